/*
 * Collects a used car's sale details and posts them as a valuation request. City, model and
 * selling intention are picked in other activities started for a result. onActivityResult shows
 * each choice and keeps its ID in a field, and getDataFromServer later reads those fields into the
 * POST parameters. A model must be chosen before the registration month, because the month
 * picker's year range comes from the model's year, and picking a new model clears the month. The
 * submit button checks every field in turn, and requests carry a per-instance tag that onDestroy
 * cancels.
 */
package cn.com.nordedor.autoexpert.secondhandcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarModelsIntentBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarInfoBean;
import cn.com.nordedor.autoexpert.beans.SellingIntentionBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.datetimepicker.DatePicker;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class SecondHandCarMainActivity extends BaseFragmentActivity {

	private static final String LOGTAG = "SecondHandCarMainActivity:";
	/**
	 * Made unique per instance in onCreate from the class name and current time, so onDestroy
	 * cancels only this screen's requests.
	 */
	private String sVolleyTag = "";
	private DatePicker picker;


	private LinearLayout ll_buy_car_city = null;
	private TextView txtv_buy_car_city = null;

	private LinearLayout ll_car_type = null;
	private TextView txtv_car_type = null;

	private LinearLayout ll_car_time = null;
	private TextView txtv_car_time = null;

	private EditText edt_mileage;
	private EditText txtv_car_ower_name;
	private EditText txtv_car_phone;

	private LinearLayout ll_car_buy_intent = null;
	private TextView txtv_car_buy_intent = null;

	private Button btn_value;


	/**
	 * Set from the picker activities' results and the month picker, and null until chosen; carYear
	 * bounds the month picker and the others become request parameters.
	 */
	private String carYear=null;
	private String modelID=null;
	private String cityID=null;
	private String monthStr=null;
	private String sellingIntentionID=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.second_hand_car_value);
		setTitle("二手车估价");
		initViews();
		initData();
	}

	private void initViews() {
		ll_buy_car_city = (LinearLayout) findViewById(R.id.ll_buy_car_city);//卖车城市
		txtv_buy_car_city = (TextView) findViewById(R.id.txtv_buy_car_city);
		ll_car_type = (LinearLayout) findViewById(R.id.ll_car_type);  //型号
		txtv_car_type = (TextView) findViewById(R.id.txtv_car_type);
		ll_car_time = (LinearLayout) findViewById(R.id.ll_car_time);  //上牌时间
		txtv_car_time = (TextView) findViewById(R.id.txtv_car_time);
		edt_mileage = (EditText) findViewById(R.id.edt_mileage);      //公里数
		txtv_car_ower_name = (EditText) findViewById(R.id.txtv_car_ower_name);  //车主姓名
		txtv_car_phone = (EditText) findViewById(R.id.txtv_car_phone);     //手机号
		ll_car_buy_intent = (LinearLayout) findViewById(R.id.ll_car_buy_intent);  //卖车意向
		txtv_car_buy_intent = (TextView) findViewById(R.id.txtv_car_buy_intent);
		btn_value = (Button) findViewById(R.id.btn_value);      //马上估价

		// 里程
		edt_mileage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String num = s.toString();
				// A leading zero before a digit is dropped, so '05' becomes '5'; setText fires
				// this watcher again on the new text.
				if (num.length() > 1 && num.startsWith("0") && !num.startsWith("0.")) {
					edt_mileage.setText(num.substring(1));
					edt_mileage.setSelection(edt_mileage.getText().length());
				} else {
					// A second dot removes the first dot, so '1.2.' becomes '12.'; the checks
					// below in this same pass still read the earlier string num.
					if (num.indexOf(".")!= num.lastIndexOf(".")) {
						s.delete(num.indexOf("."), num.indexOf(".") + 1);
					}
					// Text starting with a dot gets a leading zero: '.5' becomes '0.5', and '.123'
					// is first cut to '.12' and then becomes '0.12'. A lone '.' has length 1 and
					// is left as is, which is why submit rejects it separately.
					if (num.length() > 1 && num.substring(0, 1).equals(".")) {


						int posDot = num.indexOf(".");
						if (num.length() - posDot - 1 > 2) {
							s.delete(posDot + 3, posDot + 4);
							edt_mileage.setText("0" + s);
							edt_mileage.setSelection(edt_mileage.getText().length());
						} else {
							edt_mileage.setText("0" + s);
							edt_mileage.setSelection(edt_mileage.getText().length());
						}
					}
					else {
						// Deleting from s inside afterTextChanged fires the watcher again, so
						// judgeNumber trims one character per pass until the text fits.
						judgeNumber(s);
					}
				}
			}
		});

		//限制车主的姓名输入字数小于等于5 需要输入中文
		txtv_car_ower_name.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// If any inserted character fails Util.isChinese, the whole insertion is dropped
				// by returning an empty string. Returning null keeps it, and the LengthFilter then
				// caps the name at five characters.
				for (int i = start; i < end; i++) {
					if (!Util.isChinese(String.valueOf(source.charAt(i)))) {
						return "";
					}
				}

				return null;
			}
		}, new InputFilter.LengthFilter(5)});

		btn_value.setOnClickListener(new View.OnClickListener() {
			// 校验输入后提交估价信息

			@Override
			public void onClick(View view) {
				// Checks run in this order and only the first failing one is shown before
				// returning.
				if (StringUtils.isBlank(txtv_buy_car_city.getText().toString())) {
					messageDialog.showDialogMessage("请先选卖车城市");
					return;
				} else if (StringUtils.isBlank(txtv_car_type.getText().toString())) {
					messageDialog.showDialogMessage("请选择车型");
					return;
				} else if (StringUtils.isBlank(txtv_car_time.getText().toString())) {
					messageDialog.showDialogMessage("请选择上牌时间");
					return;
				} else if (StringUtils.isBlank(edt_mileage.getText().toString())) {
					messageDialog.showDialogMessage("请输入行驶里程数");
					return;
				} else if (StringUtils.isBlank(txtv_car_ower_name.getText().toString())) {
					messageDialog.showDialogMessage("请输入车主姓名");
					return;
				} else if (11 != txtv_car_phone.getText().toString().length()) {
					messageDialog.showDialogMessage("请填写正确的手机号");
					return;
				} else if (!Util.isMobile(txtv_car_phone.getText().toString())) {
					messageDialog.showDialogMessage("手机号码输入有误");
					return;
				} else if (StringUtils.isBlank(txtv_car_buy_intent.getText().toString())) {
					messageDialog.showDialogMessage("请选择卖车意向");
					return;
				}
				else if(edt_mileage.getText().toString()=="."||edt_mileage.getText().toString().equals(".")){
					messageDialog.showDialogMessage("行驶里程应大于0");
					return;
				}
				else if(Util.doubleCompare(Double.valueOf("0").doubleValue(),Double.valueOf(edt_mileage.getText().toString()).doubleValue())==0){
					messageDialog.showDialogMessage("行驶里程应大于0");
					return;
				}
				getDataFromServer();
			}
		});

		ll_car_buy_intent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SecondHandCarMainActivity.this, BuyCarIntentionActivity.class);
				startActivityForResult(intent, CHOOSE_BUY_CAR_INTENT);
			}
		});

		ll_car_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The picker's range needs carYear, which is only set when a model result arrives,
				// so the date picker waits until a model is shown.
				if (txtv_car_type.getText().equals("")) {
					Toast.makeText(SecondHandCarMainActivity.this, "请先选择车型", Toast.LENGTH_SHORT).show();
				} else {
					initYearMonthPicker();
				}
			}

		});
		ll_car_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SecondHandCarMainActivity.this, SecondHandCarChooseBrandListActivity.class);
				startActivityForResult(intent, CHOOSE_CAR_MODEL);
			}
		});

		ll_buy_car_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SecondHandCarMainActivity.this, SecondHandCarSelectCityActivity.class);
				startActivityForResult(intent, CHOOSE_CITY);
			}
		});

	}


	private void initYearMonthPicker() {
		Calendar nowCalendar =Calendar.getInstance();
		int year = nowCalendar.get(Calendar.YEAR);
		picker = new DatePicker(this, 1);
		picker.setLabel("年", "月", "");
		picker.setTitleText("");
		picker.setTextSize(16);
		picker.setTextColor(getResources().getColor(R.color.yellow_color_main3), getResources().getColor(R.color.black_color_word3));
		picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
			@Override
			public void onDatePicked(String year, String month) {
				// Shows the month as year年month月 and keeps year-month for the month request
				// parameter.
				txtv_car_time.setText(year + "年" + month + "月");
				monthStr=year+"-"+month;
			}
		});
		picker.setCancelTextColor(getResources().getColor(R.color.black_color_word2));
		picker.setSubmitTextColor(getResources().getColor(R.color.black_color_word2));
		picker.setCancelTextSize(14);
		picker.setSubmitTextSize(14);
		picker.setLineColor(getResources().getColor(R.color.default_stroke_color));
		// Years run from one before the model's year through the current year, so model year N
		// allows N-1 up to now; carYear must hold an integer string here.
		picker.setRange(Integer.valueOf(carYear)-1,year);
		picker.show();
	}


	private void initData() {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards pause and resume to PartnerManager so its hooks follow this screen's
		// visibility.
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}
	@Override
	protected void onDestroy() {
		// Cancels requests queued under this screen's tag before teardown.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

	/**
	 * Request codes that onActivityResult uses to tell which picker returned.
	 */
	public static final int CHOOSE_BUY_CAR_INTENT = 20014; // 卖车意向
	public static final int CHOOSE_CAR_MODEL = 20015; //汽车车型
	public static final int CHOOSE_CITY = 20016; // 城市


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored, keeping any earlier choice.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CHOOSE_BUY_CAR_INTENT: //卖车意向
					SellingIntentionBean carBuyItemBeans = (SellingIntentionBean) data.getSerializableExtra("carBuyItemBeans");
					 txtv_car_buy_intent.setText(carBuyItemBeans.getName()) ;
					sellingIntentionID=String.valueOf(carBuyItemBeans.getId());
					break;
				case CHOOSE_CAR_MODEL:// 汽车车型
					CarModelsIntentBean carModelsIntentBean = (CarModelsIntentBean) data.getSerializableExtra("result");
					txtv_car_type.setText(carModelsIntentBean.getModelsName());
					modelID=carModelsIntentBean.getModelsId();
					carYear=carModelsIntentBean.getYear();
					// A new model changes carYear and thus the allowed registration years, so the
					// old month text is cleared and the submit check forces a new pick.
					txtv_car_time.setText("");
					break;
				case CHOOSE_CITY: // 城市
					// The city activity returns its name and ID as separate string extras.
					txtv_buy_car_city.setText(data.getStringExtra("Name"));
					cityID=data.getStringExtra("ID");
					break;

				default:
					break;
			}


		}
	}


	private void getDataFromServer() {
		// The loading view stays up until one of the two callbacks dismisses it.
		showLoadingView(false);
		String url = ApiEndpoints.SECOND_HAND_INFO_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		// IDs and month come from the stored fields, which the submit checks require to be shown
		// first; mileage, name and phone are read live from the inputs.
		params.put("model_id", modelID);
		params.put("city_id", cityID);
		params.put("month", monthStr);
		params.put("mileage", edt_mileage.getText().toString());
		params.put("owner_name", txtv_car_ower_name.getText().toString());
		params.put("phone", txtv_car_phone.getText().toString());
		params.put("selling_intention", sellingIntentionID);
		GsonRequest<SecondHandCarInfoBean> gsonRequest = new GsonRequest<SecondHandCarInfoBean>(this,
				Request.Method.POST, url, SecondHandCarInfoBean.class,
				new Response.Listener<SecondHandCarInfoBean>() {
					@Override
					public void onResponse(SecondHandCarInfoBean baseBean) {
						dismissLoadingView();
						// The response body is not read; success only confirms the submission and
						// closes the screen when the confirm button is tapped.
						new AlertDialog.Builder(SecondHandCarMainActivity.this).setMessage("信息已提交，稍后会有客服联系您").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}
						}).show();
					}
				}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				dismissLoadingView();
				// A failure only hides the loading view and writes a log line, leaving the form
				// open for another try.
				FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
			}
		}, params);

		// Tagging with sVolleyTag lets onDestroy cancel this request if the screen closes first.
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}


	//限制里程数最多两位整数和两位小数
	public void judgeNumber(Editable edt){
		String temp = edt.toString();
		int posDot = temp.indexOf(".");
		// With no dot, or a dot in first place, more than two characters loses the third, so '123'
		// becomes '12'.
		if (posDot <= 0){
			if (temp.length() > 2){
				edt.delete(2, 3);
				Toast.makeText(this, "里程数最多两位整数和两位小数", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		else {
			// More than two digits before the dot loses the third digit, so '123.4' becomes
			// '12.4'.
			if (posDot > 2) {
				edt.delete(2, 3);
				Toast.makeText(this, "里程数最多两位整数和两位小数", Toast.LENGTH_SHORT).show();
				return;
			}
			// More than two decimals loses the third decimal, so '12.345' becomes '12.34'; each
			// delete fires the watcher again for another check.
			if (temp.length() - posDot - 1 > 2) {
				edt.delete(posDot + 3, posDot + 4);
				Toast.makeText(this, "里程数最多两位整数和两位小数", Toast.LENGTH_SHORT).show();
				return;
			}
		}

	}

}
