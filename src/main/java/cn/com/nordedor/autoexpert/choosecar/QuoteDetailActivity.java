/*
 * Shows the detail of one dealer quote. onCreate reads the reply and ask ids from the launching
 * Intent and builds an empty list adapter. getData then posts the reply id and, on success, fills
 * the shared mData list, keeps the response in detailBean and builds an optional bottom button
 * bar. The later actions (purchase calculator, dealer map, complaint flow, satisfaction rating and
 * insurance booking) all read detailBean, which stays null until that first response arrives.
 * Every request is queued under one tag per screen instance, and onDestroy uses that tag to cancel
 * pending requests before it dismisses any open dialog.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.FormulaBean;
import cn.com.nordedor.autoexpert.beans.QuoteDetailBean;
import cn.com.nordedor.autoexpert.dialog.ExposeDialog;
import cn.com.nordedor.autoexpert.dialog.InsuranceDialog;
import cn.com.nordedor.autoexpert.dialog.RatingBarDialog;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemHorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *
 * 类描述：经销商报价明细
 */
public class QuoteDetailActivity  extends BaseFragmentActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener{

	/**
	 * Request tag for every call from this screen. onCreate builds it from the class name and
	 * Util.getCurTimeLong() so instances can be told apart when onDestroy cancels by tag.
	 */
	private String sVolleyTag = "";

	/**
	 * reply_price_id comes from the Intent extras and keys the detail request, the rating post and
	 * the complaint page.
	 */
	private String reply_price_id = null;
	private String ask_price_id = null;

	private ListView mListView = null;
	private QuoteDetailAdapter mAdapter = null;
	/**
	 * Rows for the list. The adapter holds this same list instance, so rows are appended in place
	 * and then shown with notifyDataSetChanged; the rating handler also edits the satisfaction
	 * row's map in place.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * Last successful detail response, null until getData succeeds; the error handler checks it to
	 * decide whether to show the failure view.
	 */
	private QuoteDetailBean detailBean = null;
	private ExposeDialog exposeDialog = null;
	private RatingBarDialog ratingBarDialog = null;
	private InsuranceDialog insuranceDialog = null;
	private Dialog priceTipsDialog = null;
	private AutoWeightItemHorizontalListView horizontallistview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sVolleyTag = getClass().getName() + Util.getCurTimeLong();

		setContentView(R.layout.quote_detail_layout);
		setTitle("报价明细");

		reply_price_id = getIntent().getStringExtra("reply_price_id");
		ask_price_id = getIntent().getStringExtra("ask_price_id");

		// initView must run before getData, because the response handler uses mAdapter and
		// horizontallistview.
		initView();
		getData();
		PartnerManager.getInstance().umengEvent(this, "MYQUERY_DETAIL_QUOTATION");
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mListView = (ListView)findViewById(android.R.id.list);
		mAdapter = new QuoteDetailAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		horizontallistview = (AutoWeightItemHorizontalListView) findViewById(R.id.horizontallistview);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		showLoadingView(true);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("reply_price_id", reply_price_id);
		// Posts reply_price_id. On success it appends rows, saves the price formula if it has a
		// version, and shows the bottom bar and commands_layout only when btn_list is non-empty,
		// otherwise hiding both.
		GsonRequest<QuoteDetailBean> gsonRequest = new GsonRequest<QuoteDetailBean>(this,
				Request.Method.POST, ApiEndpoints.QUOTED_PRICE_DETAIL_URL, QuoteDetailBean.class, new Response.Listener<QuoteDetailBean>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(QuoteDetailBean arg0) {
						detailBean = arg0;
						// Rows are appended to the existing list, not replaced.
						mData.addAll(arg0.getListData());
						if (arg0.getData() != null && arg0.getData().getFormula() != null && arg0.getData().getFormula().getVersion() != null) {
							// The saved formula is what calcFun later restores with
							// unSerializable; without a version nothing is saved here, and the
							// calculator shows its error message instead.
							arg0.getData().getFormula().serializable(QuoteDetailActivity.this);
						}
						if(arg0.getData()!=null && arg0.getData().getBtn_list()!=null && !arg0.getData().getBtn_list().isEmpty()){
							BottomAutoWeightItemArrayAdapter adapter = new BottomAutoWeightItemArrayAdapter(QuoteDetailActivity.this, 
									arg0.getData().getBtn_list(), horizontallistview);
							horizontallistview.setAdapter(adapter);
							horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Each tap adds trail_page=17 to the button's link, hands it
									// to the scheme router with the item's login flag, and records
									// a statistic by the item's source id; links containing
									// require_price also log an analytics event.
									String url = (Util.addUrlParameter(
											((AutoWeightItemDataBean)adapter.getItem(position)).getLinkUrl(),
											"trail_page", "17"));
									SchemeCenterActivity.startScheme(QuoteDetailActivity.this, 
											url, 
											((AutoWeightItemDataBean)adapter.getItem(position)).isLogin());
									Util.httpStatistic(((AutoWeightItemDataBean)adapter.getItem(position)).getSourceId(), 
											"", "", false, QuoteDetailActivity.this);
									if (StringUtils.contains(((AutoWeightItemDataBean)adapter.getItem(position)).getLinkUrl(), "require_price"))
										PartnerManager.getInstance().umengEvent(QuoteDetailActivity.this, "MYQUERY_QUOTATION_OTHER");
								}
							});
							horizontallistview.setVisibility(View.VISIBLE);
							findViewById(R.id.commands_layout).setVisibility(View.VISIBLE);
						}else{
							horizontallistview.setVisibility(View.GONE);
							findViewById(R.id.commands_layout).setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
						dismissLoadingView();
					}

				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
						// The failure view appears only when nothing has loaded yet; a failure
						// after a successful load just hides the spinner.
						if (detailBean == null) 
							showNetWorkFailedView();
					}

				}, parameter);

		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		getData();
	}

	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	protected void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_calculatorLayout:
			//购车计算器
			calcFun();
			break;
		case R.id.ll_companyLayout:
			//点击商家信息
		{
			// The clicked view's tag is expected to carry the dealer bean whose id is passed to
			// the map screen.
			QuoteDetailBean.Dealer dealer = (QuoteDetailBean.Dealer) v.getTag();
			Intent it = new Intent(this, MapViewActivity.class);
			it.putExtra("dealer_id", dealer.getId());
			startActivity(it);
			//友盟统计
			PartnerManager.getInstance().umengEvent(this, "MYQUERY_QUOTATION_LOCATION");
		}
		break;
		case R.id.tv_report:
			//点击投诉
			if(detailBean != null && detailBean.getData() != null) {
				// report_status drives the flow. 0 shows the expose dialog, whose confirm calls
				// the seller and moves the status to 1. 1 opens ReportActivity with request code
				// 0. 2 means the quote was already reported, which onActivityResult sets after a
				// successful report.
				switch (detailBean.getData().getReport_status()) {
				case 0:
					//曝光信息
					exposeDialogFun();
					break;
				case 1:
				{
					//跳转投诉页面
					Intent intent = new Intent(this, ReportActivity.class);
					intent.putExtra("reply_price_id", reply_price_id);
					startActivityForResult(intent, 0);
				}
					break;
				case 2:
					//已投诉过
					messageDialog.showDialogMessage("你已经投诉过该报价");
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示曝光信息
	 */
	private void exposeDialogFun() {
		if(detailBean != null && detailBean.getData() != null) {
			// Built once and reused on later taps.
			if (exposeDialog == null) {
				exposeDialog = new ExposeDialog(this, new ExposeDialog.OnConfirm2ClickListener() {
					@Override
					public void onConfirmClick(String exposeString) {
						callFun();
					}
				});
			}
			exposeDialog.show();
		}
	}

	/**
	 * 商户电话 QuoteDetailBean.Dealer user
	 */
	private void callFun() {
		if(detailBean != null ) {
			// Phone and id come from the quote's user entry; nothing is dialled or recorded when
			// the phone is blank.
			final String phone = detailBean.getData().getUser().getPhone();
			final String userId = detailBean.getData().getUser().getUser_id();
			if(StringUtils.isNotBlank(phone)) {
				Map<String, String> params = new HashMap<String, String>();//统计参数
				params.put("object_id", userId);
				params.put("source", "quotations");//固定quotations
				params.put("term", "newcar");//固定为newcar
				// A type of 1 records the callee as a user; any other type records it as a dealer.
				if (1 == detailBean.getType()) {
					//用户
					params.put("object_type", "user");
				} else {
					//商家
					params.put("object_type", "dealer");
				}
				Util.callFun(this, phone, params, getIntent()); 
				// Moving 0 to 1 after a call means the next report tap opens the complaint page
				// instead of the expose dialog.
				if (detailBean.getData().getReport_status() == 0) {
					detailBean.getData().setReport_status(1);
				}
			}
		}
	}

	/**
	 * 打开购车计算器
	 */
	private void calcFun() {
		// The calculator opens only when a saved formula restores, its version is non-blank and
		// the detail has loaded; each failure shows the same message. The price string is parsed
		// to a double, e.g. "123000" becomes 123000.0.
		FormulaBean formulaBean = new FormulaBean();
		if (formulaBean.unSerializable(this)) {
			String formula_version = formulaBean.getVersion();
			if (StringUtils.isNotBlank(formula_version)) {
				if (detailBean != null) {
					Intent intent = new Intent(this, BuyCarCalculatorActivity.class);
					intent.putExtra("modelId", detailBean.getData().getModel_id());
					intent.putExtra("reply_price", Double.parseDouble(detailBean.getData().getPrice()));
					startActivity(intent);
				} else {
					messageDialog.showDialogMessage("落地价预估出现问题。");
				}
			} else {
				messageDialog.showDialogMessage("落地价预估出现问题。");
			}
		} else {
			messageDialog.showDialogMessage("落地价预估出现问题。");
		}
	}



	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The cast truncates, so a half star counts as 0 and opens nothing. The dialog opens only
		// for at least one whole star that differs from the saved satisfaction; once a rating
		// succeeds and is stored, setting the same value again does nothing.
		if ((int)ratingBar.getRating() > 0 
				&& detailBean.getData().getSatisfaction() != ratingBar.getRating()) {
			ratingBarDialogFun(rating);
			PartnerManager.getInstance().umengEvent(this, "MYQUERY_QUOTATION_RATE");
		}
	}

	/**
	 * 显示评分dialog
	 */
	private void ratingBarDialogFun (float rating) {
		if (detailBean != null) {
			// The first call builds the dialog with this rating; later calls update the stars on
			// the existing dialog.
			if (ratingBarDialog == null)
				ratingBarDialog = new RatingBarDialog(this, rating, new RatingBarDialog.OnConfirmClickListener() {

					@Override
					public void onConfirmClick(int numStars) {
						httpQuotedPriceDetailRatingFun(numStars);
					}
				});
			else 
				ratingBarDialog.setRationgNumstars(rating);

			ratingBarDialog.show();
		}
	}

	/**
	 * 提交评分到用户
	 * 
	 * @param rating
	 */
	private void httpQuotedPriceDetailRatingFun(final int rating) {
		// Satisfaction is sent as a decimal string, e.g. 4 becomes "4".
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("reply_price_id", reply_price_id);
		parameter.put("satisfaction", ("" + rating));
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST,
				ApiEndpoints.SATISFACTION_URL, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

			@Override
			public void onResponse(BaseJsonBean arg0) {
				messageDialog.showDialogMessage("满意度打分成功");
				if (ratingBarDialog != null) {
					// Clearing the reference makes the next rating build a fresh dialog.
					ratingBarDialog = null;
				}
				detailBean.getData().setSatisfaction(rating);
				// Updates only the first row whose itemType is satisfaction.
				for (Map<String, Object> map:mData) {
					if ((QuoteDetailAdapter.QuoteDetailItemType)map.get("itemType") == QuoteDetailAdapter.QuoteDetailItemType.satisfaction) {
						map.put("satisfaction", rating);
						break;
					}
				}
			}

		}, new GsonErrorListener(this){

			@Override
			public void onGsonErrorRespinse(VolleyError error) {

			}

		}, parameter);

		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	@Override
	protected void onDestroy() {

		// Pending requests under this screen's tag are cancelled first; then each dialog still
		// showing is dismissed and its reference cleared.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();

		if (ratingBarDialog != null) {
			if (ratingBarDialog.isShowing())
				ratingBarDialog.dismiss();
			ratingBarDialog = null;
		}

		if (exposeDialog != null) {
			if (exposeDialog.isShowing())
				exposeDialog.dismiss();
			exposeDialog = null;
		}

		if (insuranceDialog != null) {
			if (insuranceDialog.isShowing())
				insuranceDialog.dismiss();
			insuranceDialog = null;
		}

		if (priceTipsDialog != null) {
			if (priceTipsDialog.isShowing())
				priceTipsDialog.dismiss();
			priceTipsDialog = null;
		}
	}

	/**
	 * 返回结果
	 */
	@Override
	protected void onActivityResult(int request, int respone, Intent intent) {
		// Request code 0 matches the complaint launch in onClick. RESULT_OK marks the quote as
		// reported (2), so later taps show the already-reported message.
		if (request == 0 && respone == RESULT_OK) {
			//如果是投诉
			if (detailBean != null && detailBean.getData() != null) {
				detailBean.getData().setReport_status(2);
			}
		}
	}

	public void showInsuranceDialog() {
		// The dialog is built once. Its texts come from the insurance dialog list (index 0
		// content, 1 confirm, 2 cancel); a null or empty list leaves all three blank.
		if (insuranceDialog == null) {
			String contentText = "";
			String confirmText = "";
			String cancelText = "";
			if (detailBean.getData().getInsurance().getDialog() != null
					&& !detailBean.getData().getInsurance().getDialog().isEmpty()) {
				contentText = (String) detailBean.getData().getInsurance().getDialog().get(0);
				confirmText = (String) detailBean.getData().getInsurance().getDialog().get(1);
				cancelText = (String) detailBean.getData().getInsurance().getDialog().get(2);
			}
			insuranceDialog = new InsuranceDialog(this, contentText, confirmText, cancelText,
					new InsuranceDialog.OnConfirm2ClickListener() {
				@Override
				public void onConfirmClickListener() {
					// Confirm shows the loading view and then starts the booking request.
					showLoadingView(false);
					orderInsurance();

				}
			}, new InsuranceDialog.OnCancel2ClickListener() {
				@Override
				public void onCancelClickListener() {

				}
			});
		}

		insuranceDialog.show();

		//友盟统计
		PartnerManager.getInstance().umengEvent(this, "MYQUERY_QUOTATION_ORDER");

	}

	public void orderInsurance() {
		String url = ApiEndpoints.BOOKING_INSURANCE_URL;
		Map<String, String> params = new HashMap<String, String>();
		// buyer_mobile prefers the ask-price phone and falls back to the account phone when that
		// is blank.
		params.put("buyer_name", SharedPreferencesManager.getInstance().getAskPriceName(this));
		String phone = SharedPreferencesManager.getInstance().getAskPricePhone(this);
		if (StringUtils.isNotBlank(phone)) {
			params.put("buyer_mobile", phone);
		} else {
			params.put("buyer_mobile", SharedPreferencesManager.getInstance().getPhone(this));
		}
		params.put("model_id", detailBean.getData().getModel_id());
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST,
				url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean arg0) {
						// Confirm has already closed the dialog; success and errors close the
						// loading view.
						if (insuranceDialog.isShowing())
							insuranceDialog.dismiss();
						dismissLoadingView();
						messageDialog.showDialogMessage("预约成功");
					}
				}, new GsonErrorListener(QuoteDetailActivity.this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(QuoteDetailActivity.this, gsonRequest, sVolleyTag);
	}

	public void showPriceTipsDialog() {
		// A new dialog is built on each call and replaces the field, so onDestroy only sees the
		// latest one; its close button dismisses it.
		priceTipsDialog = new Dialog(this, R.style.cornersDialog);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(R.layout.buy_car_total_dialog_layout, null);
		view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceTipsDialog.dismiss();
			}
		});
		priceTipsDialog.setContentView(view);
		priceTipsDialog.show();
		// Applied after show(), these params stretch the dialog to full width with content height.
		WindowManager.LayoutParams lp = priceTipsDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		priceTipsDialog.getWindow().setAttributes(lp);
	}
}
