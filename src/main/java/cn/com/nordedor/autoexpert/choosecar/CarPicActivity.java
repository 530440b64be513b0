/*
 * Shows a car's pictures grouped by category. getCarPic posts the id to one of three endpoints
 * chosen by type, parseDataSource turns each category's thumbnails into rows of up to three, and
 * initWithData draws a tab per category and lists the rows of the selected one. allData holds one
 * row list per category in the bean's category order, so a tab's index is also its index into
 * allData. Tapping a tab redraws with that index. onClick reads a category and picture index from
 * a view's tags and opens the gallery with the whole bean.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.CarPicBean;
import cn.com.nordedor.autoexpert.beans.CarPicItemBean;
import cn.com.nordedor.autoexpert.beans.CarPicListItemBean;
import cn.com.nordedor.autoexpert.beans.PicCategoryBean;
import cn.com.nordedor.autoexpert.beans.PicCategoryDataBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.ViewpagerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarPicActivity extends SubPageFragmentActivity implements
		View.OnClickListener {
	/**
	 * Built in onCreate from the class name and a time value so onDestroy can cancel this screen's
	 * requests as a group.
	 */
	private String sVolleyTag = "";
	private LinearLayout cata_layout;
	private ViewpagerListView list;
	private TextView noData;
	private PicCategoryBean bean;
	private CarPicListAdapter adapter;
	/**
	 * Rows for the category currently shown; parseDataSource also reuses this field as its working
	 * list while building each category.
	 */
	private List<CarPicListItemBean> listData = new ArrayList<CarPicListItemBean>();
	/**
	 * One row list per category, in the order of bean.getCategories(); empty until a successful
	 * response has been parsed.
	 */
	private List<List<CarPicListItemBean>> allData = new ArrayList<List<CarPicListItemBean>>();
	private CustomProgressDialog progressDialog;
	private int type;// 0车系，1特色车，2特惠车
	private String car_series;
	/**
	 * Sent under a key that depends on type: series_id, special_models_id or cheap_car_id.
	 */
	private String series_id;

	private MessageDialog messageDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.car_pic_layout);
		setSlidingMenu(0);
		setTitle("查看车图");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		type = getIntent().getIntExtra("type", 0);
		car_series = getIntent().getStringExtra("car_series");
		series_id = getIntent().getStringExtra("series_id");
		cata_layout = (LinearLayout) findViewById(R.id.cata_layout);
		list = (ViewpagerListView) findViewById(R.id.exlist);
		list.setFocusable(false);
		noData = (TextView) findViewById(R.id.noData);
		progressDialog = new CustomProgressDialog(this);
		messageDialog = new MessageDialog(this);
		getCarPic();
	}

	private void getCarPic() {
		progressDialog.show();
		String url = "";
		// type picks the endpoint here and, below, the parameter name; the id always comes from
		// the series_id extra.
		if (type == 0)
			url = ApiEndpoints.GET_SERIES_PICS_URL;
		else if (type == 1)
			url = ApiEndpoints.SPECIAL_PIC_URL;
		else if (type == 2)
			url = ApiEndpoints.CHEAP_CARPIC_URL;
		Map<String, String> map = new HashMap<String, String>();
		if (type == 0)
			map.put("series_id", series_id);
		else if (type == 1)
			map.put("special_models_id", series_id);
		else if (type == 2)
			map.put("cheap_car_id", series_id);
		GsonRequest<CarPicBean> gsonRequest = new GsonRequest<CarPicBean>(
				CarPicActivity.this, Request.Method.POST, url, CarPicBean.class,
				new Response.Listener<CarPicBean>() {
					@Override
					public void onResponse(CarPicBean response) {
						// The bean is kept before the result check; on a false result the server
						// message is shown and no tabs or list are drawn.
						bean = response.getData();
						if (response.isResult()) {
							parseDataSource();
							initWithData(0);
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} else {
							String strErrmsg = response.getErrmsg();
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							messageDialog.showDialogMessage(strErrmsg
									.toString());
						}
					}
				}, new GsonErrorListener(CarPicActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The failed-network view appears only if nothing has loaded yet; a
						// failure after an earlier response leaves the shown pictures in place.
						if (bean == null)
							showNetWorkFailedView();
					}
				}, map);

		VolleyRequestQueueManager.getInstance().addRequest(CarPicActivity.this,
				gsonRequest, sVolleyTag);
	}

	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		getCarPic();
	}

	private void initWithData(int current_index) {
		// Tabs are rebuilt on every call so only the selected index is drawn in orange; they need
		// both categories in the bean and parsed rows.
		if (bean != null && bean.getCategories() != null
				&& bean.getCategories().size() > 0 && allData.size() > 0) {
			List<PicCategoryDataBean> cDataBeans = bean.getCategories();
			cata_layout.removeAllViews();
			for (int i = 0; i < cDataBeans.size(); i++) {
				PicCategoryDataBean item = cDataBeans.get(i);
				TextView tv = new TextView(this);
				tv.setText(item.getName() + "(" + item.getCount() + "张)");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				if (current_index == i) {
					tv.setTextColor(getResources().getColor(R.color.orange_color));
				} else {
					tv.setTextColor(getResources().getColor(R.color.gray_color1));
				}
				tv.setPadding(getResources()
						.getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0,
						getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
				tv.setGravity(Gravity.CENTER);
				// The tab's position is kept as its tag and passed back to initWithData on click.
				tv.setTag(i);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initWithData((Integer)v.getTag());
					}
				});
				cata_layout.addView(tv);
				View line = new View(this);
				// A 0.5 dp divider follows every tab, including the last.
				line.setLayoutParams(new ViewGroup.LayoutParams(Util.dipTopx(
						0.5f, getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
				line.setBackgroundColor(getResources().getColor(R.color.gray_color5));
				cata_layout.addView(line);
			}
		}

		// no categories at all: fall through to the empty view
		listData = allData.size() > 0 ? allData.get(current_index)
				: new ArrayList<CarPicListItemBean>();
		// An empty category hides the list; the tabs stay while any category exists.
		if (listData.size() == 0) {
			list.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			cata_layout.setVisibility(allData.size() > 0 ? View.VISIBLE : View.GONE);
		} else {
			list.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			cata_layout.setVisibility(View.VISIBLE);
			// The adapter is created for the first non-empty category shown; after that the same
			// adapter only receives the new rows.
			if (adapter == null) {
				adapter = new CarPicListAdapter(this, listData);
				list.setAdapter(adapter);
			} else {
				adapter.updateDataList(listData);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void parseDataSource() {
		// A null category list leaves allData empty, which initWithData treats as no pictures.
		List<PicCategoryDataBean> list = bean.getCategories();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// A fresh list per category keeps each entry of allData separate.
			listData = new ArrayList<CarPicListItemBean>();
			PicCategoryDataBean pcBean = list.get(i);
			List<String> pics = new ArrayList<String>();
			List<CarPicItemBean> items = pcBean.getPics();
			if (items != null) {
				for (int j = 0; j < items.size(); j++) {
					pics.add(items.get(j).getSmallpic());
				}
			}
			// Row count is l / 3 rounded up, and the last row holds the remainder: 7 pictures give
			// a = 2 and b = 1, so three rows of 3, 3 and 1.
			int l = pics.size();
			int a = l / 3;
			int b = l % 3;
			if (b != 0) {
				a += 1;
			}
			for (int j = 0; j < a; j++) {
				CarPicListItemBean item = new CarPicListItemBean();
				item.setCategory_index(i);
				int itemLength = 3;
				if (j == a - 1 && b != 0) {
					itemLength = b;
				}
				String[] paths = new String[itemLength];
				int[] indexs = new int[itemLength];
				// indexs stores each picture's position within its category; for example, row j =
				// 2 holds index 6.
				for (int z = 0; z < itemLength; z++) {
					paths[z] = pics.get(j * 3 + z);
					indexs[z] = j * 3 + z;
				}
				item.setPaths(paths);
				item.setIndexs(indexs);
				listData.add(item);
			}
			allData.add(listData);
		}

	}

	@Override
	public void onClick(View v) {
		// Both indices are parsed from the string form of the tags under id_category and id_index;
		// the gallery receives the whole bean along with them.
		Integer category_index = Integer.parseInt(v.getTag(R.id.id_category)
				.toString());
		Integer index = Integer.parseInt(v.getTag(R.id.id_index).toString());
		Intent it = new Intent(CarPicActivity.this,
				NewCarPicGalleryActivity.class);
		it.putExtra("category_index", category_index);
		it.putExtra("index", index);
		it.putExtra("bean", bean);
		it.putExtra("car_series", car_series);
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling by tag before teardown stops Volley from delivering a response to this
		// destroyed activity.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
