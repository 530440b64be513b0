/*
 * Builds the choose-by-brand tab: a brand list read from the local database, topped by a header
 * grid of hot brands fetched from the server. Hot brands are loaded first from a serialized file
 * in private app storage through unSerializable. They are then loaded through a Volley request
 * whose response replaces hotBrandDataList and rewrites that file. Both paths post message 1002 to
 * a handler that attaches or refreshes the grid adapter. Taps on the grid or on the list open
 * CarModelsListActivity with the brand id and name. The side bar and its letter text view are
 * looked up in the hosting activity's layout, not in this fragment's view.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.beans.HotBrandBaseBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.HotBrandsGridView;
import cn.com.nordedor.autoexpert.widget.SideBar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据品牌选车界面
 */
public class ChooseCarByBrandFragment extends Fragment {
	private static final String LOGTAG = "ChooseCarByBrandFragment:";

	/**
	 * Index letters for the side bar; the array has no I, O, U or V.
	 */
	private final char[] sBar = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
			'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
	private LinearLayout hot_brands_layout;
	private HotBrandsGridView hotBrandsGridView;
	private TextView tip;
	private TextView tip2;
	/**
	 * Read by the grid adapter and the grid click listener, and written as a whole by the cache
	 * file and by the network response.
	 */
	private List<HotBrandBaseBean.HotBrandBean> hotBrandDataList;
	private ListView brandsLV;
	/** 数据列表 **/
	private List<CarBrandBean> dataList = null;
	private CarBrandListAdapter adapter;
	private SideBar sideBar = null;
	private TextView mDialogText = null;
	private Handler handler = null;
	private DBHelper db = null;
	private HotBrandTableAdapter hotBrandAdapter;
	/**
	 * Name of the cache file in private app storage; serializable and unSerializable use the same
	 * name.
	 */
	private String filename = "hotBrandList.ser";
	private RequestQueue mQueue = null;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the list view is taken from the fragment's own layout; everything else is wired in
		// onActivityCreated.
		View view = inflater.inflate(R.layout.choosecar_by_brand_layout,
				container, false);
		brandsLV = (ListView) view.findViewById(R.id.brandsLV);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
		// Inflated without a parent and added to the list as a header view, so the hot brands
		// scroll with the list.
		hot_brands_layout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.hot_brands_layout, null);
		hotBrandsGridView = (HotBrandsGridView) hot_brands_layout
				.findViewById(R.id.hotBrandGridView);
		hotBrandsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid adapter returns the position as the item id, so id indexes
				// hotBrandDataList directly; -1 is skipped.
				if (id != -1) {
					Intent intent = new Intent(getActivity(),
							CarModelsListActivity.class);
					intent.putExtra("brand_id",
							hotBrandDataList.get((int) id).getId());
					intent.putExtra("brand_name",
							hotBrandDataList.get((int) id).getName());
					startActivity(intent);
				}
			}
		});
		tip = (TextView) hot_brands_layout.findViewById(R.id.tip);
		tip2 = (TextView) hot_brands_layout.findViewById(R.id.tip2);
		// The brand list comes synchronously from the shared DBHelper and is not fetched from the
		// server here.
		db = DBHelper.getInstance(getActivity().getApplicationContext());
		dataList = db.getBrands();
		adapter = new CarBrandListAdapter(getActivity(), dataList);

		// The header is added before setAdapter; older ListView versions reject addHeaderView
		// after an adapter is set.
		brandsLV.addHeaderView(hot_brands_layout);
		brandsLV.setAdapter(adapter);
		brandsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With a header present, the header row reports id -1 and is ignored; any other id
				// is used as an index into dataList.
				if (id != -1) {
					Intent intent = new Intent(getActivity(),
							CarModelsListActivity.class);
					intent.putExtra("brand_id", dataList.get((int) id).getId());
					intent.putExtra("brand_name", dataList.get((int) id)
							.getName());
					startActivity(intent);
				}
			}
		});

		// The text view and side bar belong to the activity's layout, so this needs the activity
		// to have set its content.
		mDialogText = (TextView) getActivity().findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		sideBar = (SideBar) getActivity().findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		sideBar.setListView(brandsLV, adapter);

		if (dataList != null && !dataList.isEmpty()) {
			sideBar.setVisibility(View.VISIBLE);
		}

		// The handler must exist before unSerializable runs, because a successful cache read posts
		// 1002 to it straight away.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1002:
					// A missing or empty list leaves the grid untouched. The first non-empty list
					// creates the adapter and shows both tips. Later messages only notify, because
					// the adapter reads hotBrandDataList directly.
					if (hotBrandDataList != null && hotBrandDataList.size() > 0) {
						if (hotBrandAdapter == null) {
							hotBrandAdapter = new HotBrandTableAdapter();
							hotBrandsGridView.setAdapter(hotBrandAdapter);
							tip.setVisibility(View.VISIBLE);
							tip2.setVisibility(View.VISIBLE);
						} else {
							hotBrandAdapter.notifyDataSetChanged();
						}
						hotBrandsGridView.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
			}

		};

		// Cached hot brands are shown first. A failed read, such as having no file yet, is caught
		// and returns false. The network request then updates them.
		unSerializable();
		getDataFromServer();
	}

	/**
	 * 热门品牌数据获取
	 */
	private void getDataFromServer() {
		String url = ((GlobalVariable) getActivity().getApplication())
				.getHotBrandsAPI();

		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getActivity());
		}

		GsonRequest<HotBrandBaseBean> gsonRequest = new GsonRequest<HotBrandBaseBean>(
				getActivity(), Request.Method.POST, url, HotBrandBaseBean.class,
				new Response.Listener<HotBrandBaseBean>() {

					@Override
					public void onResponse(HotBrandBaseBean baseBean) {
						// A null payload becomes an empty list and leaves the cache file as it
						// was; a non-null list is written to the cache before the refresh message
						// is posted.
						hotBrandDataList = baseBean.getData();

						if (hotBrandDataList == null) {
							hotBrandDataList = new ArrayList<HotBrandBaseBean.HotBrandBean>();
						} else {
							serializable();
						}
						handler.sendEmptyMessage(1002);
						FileUtil.saveLog(LOGTAG + "getCityDataFromServer"
								+ "|onResponse");
					}
				}, new GsonErrorListener() {

					// A failed request is only logged; any hot brands already loaded from the
					// cache stay shown.
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "getCityDataFromServer"
								+ "|onGsonErrorRespinse");
					}
				}, null);
		mQueue.add(gsonRequest);
	}

	@Override
	public void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * 加载品牌LOGO网络图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url, final ImageView imageView) {
		// Uses the application's shared image loader; the callback makes the logo visible only
		// once its drawable arrives.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) getActivity()
				.getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * Writes the whole list as one serialized object, replacing the previous file. Returns true
	 * only if every step succeeded. Exceptions are printed and swallowed, and the finally block
	 * closes the file stream if an error came before the explicit close.
	 */
	private boolean serializable() {
		boolean isFinish = false;
		FileOutputStream fos = null;
		try {
			fos = getActivity().openFileOutput(filename,
					Activity.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(hotBrandDataList);
			os.flush();
			os.close();
			fos.close();
			isFinish = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
		return isFinish;
	}

	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		boolean isFinish = false;
		FileInputStream fis = null;
		try {
			fis = getActivity().openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			hotBrandDataList = (ArrayList<HotBrandBaseBean.HotBrandBean>) oin.readObject();
			oin.close();
			fis.close();
			handler.sendEmptyMessage(1002);
			isFinish = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
		}

		return isFinish;
	}

	/**
	 * 热门品牌列表模版
	 * 
	 */
	private class HotBrandTableAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero items, so the grid shows nothing until data arrives.
			return hotBrandDataList != null ? hotBrandDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return hotBrandDataList != null ? hotBrandDataList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id that the grid click listener uses to index
			// hotBrandDataList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row from the fragment's inflater and starts an
			// asynchronous logo load into it.
			View view = inflater.inflate(R.layout.hot_brand_table_item, null);
			ImageView logo = (ImageView) view.findViewById(R.id.logo);
			TextView name = (TextView) view.findViewById(R.id.name);
			loadImage(hotBrandDataList.get(position).getLogo(), logo);
			name.setText(hotBrandDataList.get(position).getName());
			return view;
		}
	}
}
