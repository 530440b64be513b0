/*
 * Shows the detail screen for one price inquiry. onCreate reads the inquiry id from the intent and
 * posts it to the ask-price detail endpoint through Volley. A successful response stores the
 * parsed bean and runs initView, which starts a countdown, fills the bottom button strip and the
 * recommended-car footer, and then flattens the bean into row maps for the list adapter. Rows are
 * one header map (view_type 0) followed by one map per reply (view_type 1). Requests carry a
 * per-instance tag so onDestroy can cancel them, and netWorkFailedRetry sends the same request
 * again.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.AskPriceDetailBaseBean;
import cn.com.nordedor.autoexpert.beans.AskPriceDetailBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemHorizontalListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 询价详情
 * 
 */
public class AskPriceDetailActivity extends BaseFragmentActivity {
	/**
	 * Tag built in onCreate from the class name plus the current time, so onDestroy cancels only
	 * this instance's pending requests.
	 */
	private String sVolleyTag = "";
	/**
	 * Stays null until the first successful response; the error listener uses that to decide
	 * whether to show the failure view.
	 */
	private AskPriceDetailBean detailBean = null;
	private PinnedSectionListView mListView = null;
	private LinearLayout ask_price_layout = null;
	private AskPriceDetailAdapter adapter = null;
	private Chronometer time_tv;
	private String ask_price_id = "";
	private List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Deadline in whole seconds on the elapsedRealtime clock, not wall-clock time.
	 */
	private long limit_sys_time = 0;

	private View footerView, ll_sibling_car;
	private AutoWeightItemHorizontalListView horizontallistview;
	private LinearLayout ll_sibling_car_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.ask_price_detail_view);
		init();
		PartnerManager.getInstance()
				.umengEvent(this, "MYQUERY_DETAIL_OPEN");
	}

	private void init() {
		setTitle("询价详情");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		// Sent as the "id" request parameter; it is null if the extra was not supplied.
		ask_price_id = getIntent().getStringExtra("ask_price_id");

		time_tv = (Chronometer) findViewById(R.id.time_tv);
		mListView = (PinnedSectionListView) findViewById(R.id.ask_price_detail_list);
		// Inflated with no parent and added to the list only when there are recommended cars.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.ask_price_detail_footer_layout, null);
		ll_sibling_car = footerView.findViewById(R.id.ll_sibling_car);
		ll_sibling_car_content = (LinearLayout) footerView
				.findViewById(R.id.ll_sibling_car_content);
		ask_price_layout = (LinearLayout) findViewById(R.id.ask_price_layout);
		// The adapter gets no rows here; setData and setAdapter happen only in initView, after
		// data arrives.
		adapter = new AskPriceDetailAdapter(this, mListView);
		adapter.setAsk_price_id(ask_price_id);
		horizontallistview = (AutoWeightItemHorizontalListView) findViewById(R.id.horizontallistview);
		// Runs last, so every view field is assigned before a response can reach initView.
		getDataFromServer();
	}

	private void initView() {
		// The server's remaining seconds are added to boot-relative seconds. For example,
		// limit_time 600 at elapsedRealtime 5,000,000 ms gives a deadline of 5600; a tick at
		// 5,300,000 ms shows 300 s left. Integer division truncates to whole seconds.
		limit_sys_time = detailBean.getLimit_time()
				+ SystemClock.elapsedRealtime() / 1000;

		time_tv.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Each tick recomputes the remaining time. Once it reaches zero, the chronometer
				// stops and the adapter is marked as ended.
				if (limit_sys_time - SystemClock.elapsedRealtime() / 1000 > 0) {
					time_tv.setText("本轮询价剩余 "
							+ Util.secToTimeZn(limit_sys_time
									- SystemClock.elapsedRealtime() / 1000));
				} else {
					time_tv.stop();
					time_tv.setText("本轮询价已结束");
					// getAdapterData reads this flag only when it runs from initView.
					adapter.setIs_price_end(true);
				}
			}

		});
		// Checked before the rows are built, so an inquiry that has already expired sets the ended
		// flag in time for getAdapterData to pull the min-price reply into the header.
		if (limit_sys_time - SystemClock.elapsedRealtime() / 1000 > 0)
			time_tv.start();
		else {
			time_tv.setText("本轮询价已结束");
			adapter.setIs_price_end(true);
		}
		time_tv.setVisibility(View.VISIBLE);

		// 初始化底部工具栏
		if (detailBean != null && detailBean.getBtn_list() != null
				&& !detailBean.getBtn_list().isEmpty()) {
			// This local shadows the adapter field, and the click listener below reads from this
			// bottom-bar adapter.
			BottomAutoWeightItemArrayAdapter adapter = new BottomAutoWeightItemArrayAdapter(
					this, detailBean.getBtn_list(), horizontallistview);
			horizontallistview.setAdapter(adapter);
			horizontallistview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Adds trail_page=16 to the item's link and opens it through the
							// scheme center, passing whether login is required. It then records a
							// statistic with the item's source id.
							String url = Util.addUrlParameter(((AutoWeightItemDataBean) adapter
									.getItem(position)).getLinkUrl(), "trail_page",
									"16");
							SchemeCenterActivity.startScheme(
									AskPriceDetailActivity.this, url, ((AutoWeightItemDataBean) adapter
											.getItem(position)).isLogin());
							Util.httpStatistic(((AutoWeightItemDataBean) adapter.getItem(position))
									.getSourceId(), "", "", false,
									AskPriceDetailActivity.this);
						}

					});
			horizontallistview.setVisibility(View.VISIBLE);
		} else {
			horizontallistview.setVisibility(View.GONE);
		}

		// The ask-price layout is shown only when the model exists and its status is true.
		if (detailBean.getModel() != null && detailBean.getModel().isStatus())
			ask_price_layout.setVisibility(View.VISIBLE);
		else
			ask_price_layout.setVisibility(View.GONE);

		if (detailBean != null) {
			if (detailBean.getRecommends() != null
					&& !detailBean.getRecommends().isEmpty()) {
				// Clears earlier rows so that rebuilding the screen does not duplicate the
				// recommended cars.
				ll_sibling_car_content.removeAllViews();
				for (int i = 0; i < detailBean.getRecommends().size(); i++) {
					View thisView = LayoutInflater.from(this).inflate(
							R.layout.ask_price_detail_sibling_car_item_layout,
							null);

					// Each field is set only when it is non-blank; otherwise the item layout keeps
					// its defaults.
					if (StringUtils.isNotBlank(detailBean.getRecommends()
							.get(i).getSeries().getPic())) {
						Glide.with(this)
								.load(detailBean.getRecommends().get(i)
										.getSeries().getPic())
								.placeholder(R.drawable.default_car_logo_s)
								.dontAnimate()
								.into((ImageView) thisView
										.findViewById(R.id.car_img));
					}
					if (StringUtils.isNotBlank(detailBean.getRecommends()
							.get(i).getSeries().getName()))
						((TextView) thisView
								.findViewById(R.id.tv_series_name)).setText(detailBean
								.getRecommends().get(i).getSeries().getName());
					if (StringUtils.isNotBlank(detailBean.getRecommends()
							.get(i).getFull_name()))
						((TextView) thisView
								.findViewById(R.id.tv_model_name)).setText(detailBean
								.getRecommends().get(i).getFull_name());
					// The price is shown with the suffix "万起".
					if (StringUtils.isNotBlank(detailBean.getRecommends()
							.get(i).getPrice()))
						((TextView) thisView
								.findViewById(R.id.tv_price)).setText(detailBean
								.getRecommends().get(i).getPrice() + "万起");
					// Click handlers are attached only when the id is non-blank. The id is kept as
					// the view's tag, so each listener reads it from the clicked view instead of
					// capturing the loop index.
					if (StringUtils.isNotBlank(detailBean.getRecommends()
							.get(i).getId())) {
						thisView.findViewById(R.id.tv_askprice).setTag(
								detailBean.getRecommends().get(i).getId());
						thisView.findViewById(R.id.tv_askprice)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Opens the ask-price form for the recommended model, with
										// source "likeit", trail_page 16 as an int, and a_flow
										// true.
										Intent mIntent = new Intent(
												AskPriceDetailActivity.this,
												AskPriceActivity.class);
										mIntent.putExtra("model_id",
												(String) v.getTag());
										mIntent.putExtra("source", "likeit");
										mIntent.putExtra("trail_page", 16);
										mIntent.putExtra("a_flow", true);
										startActivity(mIntent);
										PartnerManager.getInstance()
												.umengEvent(AskPriceDetailActivity.this, "MYQUERY_DETAIL_QUERY");
									}
								});
						thisView.setTag(detailBean.getRecommends().get(i)
								.getId());
						// Tapping anywhere else on the row opens the model detail screen for the
						// same id.
						thisView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent(
										AskPriceDetailActivity.this,
										CarModelInfoActivity.class);
								mIntent.putExtra("model_id", (String) v.getTag());
								startActivity(mIntent);
								PartnerManager.getInstance()
										.umengEvent(AskPriceDetailActivity.this, "MYQUERY_DETAIL_OTHER");
							}
						});
					}

					// The last row's divider is hidden with INVISIBLE, so its space is kept.
					if (i == detailBean.getRecommends().size() - 1)
						thisView.findViewById(R.id.divider).setVisibility(
								View.INVISIBLE);
					ll_sibling_car_content.addView(thisView);
				}
				ll_sibling_car.setVisibility(View.VISIBLE);

				// The footer is added before setAdapter below; ListView on platform versions
				// before KitKat rejects footers added after an adapter is set.
				mListView.addFooterView(footerView);
			} else
				ll_sibling_car.setVisibility(View.GONE);
		}

		// Rows must be built and handed to the adapter before the adapter is attached to the list.
		getAdapterData();
		adapter.setData(adapterData);
		mListView.setAdapter(adapter);
	}

	/**
	 * Fills adapterData with the header map followed by one map per reply. Clearing in place keeps
	 * the same list object the adapter may already hold.
	 */
	private void getAdapterData() {
		if (adapterData != null) {
			adapterData.clear();
		} else
			adapterData = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("view_type", 0);
		headerMap.put("city_name", detailBean.getCity());
		headerMap.put("brand_name", detailBean.getBrand_name());
		headerMap.put("model_id", detailBean.getModel().getId());
		headerMap.put("model_name", detailBean.getModel().getName());
		headerMap.put("model_price", detailBean.getModel().getPrice());
		headerMap.put("model_status", detailBean.getModel().isStatus());
		headerMap.put("series_id", detailBean.getSeries().getId());
		headerMap.put("series_name", detailBean.getSeries().getName());
		headerMap.put("series_pic", detailBean.getSeries().getPic());
		headerMap.put("sales_cnt", detailBean.getSales_cnt());
		headerMap.put("empty_reply_prices_text",
				detailBean.getEmpty_reply_prices_text());
		headerMap.put("empty_bargain_prices_text",
				detailBean.getEmpty_bargain_prices_text());
		// The count is stored alongside numbered keys. Two demands give buycar_demand0 and
		// buycar_demand1, each "label：value" joined with a full-width colon.
		headerMap.put("buycar_demand_cnt", detailBean.getBuycar_demand().size());
		for (int i = 0; i < detailBean.getBuycar_demand().size(); i++) {
			headerMap.put(
					"buycar_demand" + i,
					detailBean.getBuycar_demand().get(i).getLabel_name()
							+ "："
							+ detailBean.getBuycar_demand().get(i).getValue());
		}
		headerMap.put("created_at", detailBean.getCreated_at());
		headerMap.put("reply_cnt", detailBean.getReply_cnt());
		headerMap.put("min_price", detailBean.getMin_price());
		headerMap.put("ask_price_id", detailBean.getAsk_price_id());
		// When the inquiry has ended, the first reply flagged as min price is copied into the
		// header, including user_gender, which reply rows do not carry.
		if (adapter.isIs_price_end()) {
			for (AskPriceDetailBean.Reply_price temp_reply_price : detailBean.getReply_prices()) {
				if (temp_reply_price.getReply_price().isIs_min_price()) {
					headerMap.put("user_type",
							temp_reply_price.getUser_type());
					headerMap.put("user_id", temp_reply_price.getUser().getId());
					headerMap.put("user_name",
							temp_reply_price.getUser().getName());
					headerMap.put("user_avatar",
							temp_reply_price.getUser().getAvatar());
					headerMap.put("user_phone",
							temp_reply_price.getUser().getPhone());
					headerMap.put("user_is_star",
							temp_reply_price.getUser().isIs_star());
					headerMap.put("user_is_service",
							temp_reply_price.getUser().isIs_service());
					headerMap.put("user_gender",
							temp_reply_price.getUser().getGender());
					headerMap.put("reply_id", temp_reply_price
							.getReply_price().getId());
					headerMap.put("reply_is_read", temp_reply_price
							.getReply_price().isRead());
					headerMap.put("reply_price", temp_reply_price
							.getReply_price().getPrice());
					headerMap.put("reply_is_droped", temp_reply_price
							.getReply_price().isDroped());
					headerMap.put("reply_dif_price", temp_reply_price
							.getReply_price().getDif_price());
					headerMap.put("reply_first_content", temp_reply_price
							.getReply_price().getFirst_content());
					headerMap.put("reply_first_time", temp_reply_price
							.getReply_price().getFirst_time());
					headerMap.put("reply_second_content", temp_reply_price
							.getReply_price().getSecond_content());
					headerMap.put("reply_second_time", temp_reply_price
							.getReply_price().getSecond_time());
					headerMap.put("reply_is_min_price", temp_reply_price
							.getReply_price().isIs_min_price());
					headerMap.put("reply_is_new_price", temp_reply_price
							.getReply_price().isIs_new_price());
					headerMap.put("reply_is_min_price_des", temp_reply_price
							.getReply_price().getIs_min_price_des());
					// Removes that reply from the bean so it is not repeated as a row below. The
					// immediate break keeps the for-each loop from advancing over the changed
					// list, and the removal persists in detailBean.
					detailBean.getReply_prices().remove(temp_reply_price);
					break;
				}
			}
		}
		adapterData.add(headerMap);

		// Each remaining reply becomes one view_type 1 row with the same user and reply keys as
		// the header, except user_gender.
		for (AskPriceDetailBean.Reply_price temp_reply_price : detailBean.getReply_prices()) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("view_type", 1);
			tempMap.put("user_type", temp_reply_price.getUser_type());
			tempMap.put("user_id", temp_reply_price.getUser().getId());
			tempMap.put("user_name", temp_reply_price.getUser().getName());
			tempMap.put("user_avatar", temp_reply_price.getUser().getAvatar());
			tempMap.put("user_phone", temp_reply_price.getUser().getPhone());
			tempMap.put("user_is_star", temp_reply_price.getUser().isIs_star());
			tempMap.put("user_is_service", temp_reply_price.getUser()
					.isIs_service());
			tempMap.put("reply_id", temp_reply_price.getReply_price().getId());
			tempMap.put("reply_is_read", temp_reply_price.getReply_price()
					.isRead());
			tempMap.put("reply_price", temp_reply_price.getReply_price()
					.getPrice());
			tempMap.put("reply_is_droped", temp_reply_price.getReply_price()
					.isDroped());
			tempMap.put("reply_dif_price", temp_reply_price.getReply_price()
					.getDif_price());
			tempMap.put("reply_first_content", temp_reply_price
					.getReply_price().getFirst_content());
			tempMap.put("reply_first_time", temp_reply_price.getReply_price()
					.getFirst_time());
			tempMap.put("reply_second_content", temp_reply_price
					.getReply_price().getSecond_content());
			tempMap.put("reply_second_time", temp_reply_price.getReply_price()
					.getSecond_time());
			tempMap.put("reply_is_min_price", temp_reply_price.getReply_price()
					.isIs_min_price());
			tempMap.put("reply_is_new_price", temp_reply_price.getReply_price()
					.isIs_new_price());
			tempMap.put("reply_is_min_price_des", temp_reply_price
					.getReply_price().getIs_min_price_des());
			adapterData.add(tempMap);
		}
	}

	/**
	 * Shows the loading view and posts the inquiry id. The success listener builds the screen; the
	 * error listener handles failure.
	 */
	private void getDataFromServer() {
		showLoadingView(true);
		String url = ApiEndpoints.ASK_PRICE_DETAIL_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", ask_price_id);

		// method 1 = POST
		GsonRequest<AskPriceDetailBaseBean> gsonRequest = new GsonRequest<AskPriceDetailBaseBean>(
				this, Request.Method.POST, url, AskPriceDetailBaseBean.class,
				new Response.Listener<AskPriceDetailBaseBean>() {

					@Override
					public void onResponse(AskPriceDetailBaseBean baseBean) {
						// Only a true result stores data and builds the view; a false result
						// leaves the screen unchanged here.
						if (baseBean.isResult()) {
							detailBean = baseBean.getData();

							dismissLoadingView();
							initView();
						}
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
						// The failure view appears only when nothing has loaded yet, so content
						// from an earlier success stays visible.
						if (detailBean == null)
							showNetWorkFailedView();
					}
				}, params);

		// Queued with this instance's tag so onDestroy can cancel it.
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance()
				.umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PartnerManager.getInstance()
				.umengOnResume(this);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before the activity is torn down, so no response runs
		// initView on a destroyed screen.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		// Retry sends the same request again, which shows the loading view once more.
		getDataFromServer();
	}
}
