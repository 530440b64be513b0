/*
 * Works out the total cost of buying the car model named in the launching intent, and the cost of
 * a loan for it. onCreate reads the model's seats, displacement and origin from DBHelper and loads
 * the fee and rate parameters into a FormulaBean. initValues then computes each fee once and
 * caches it in a *_Value field. The checkboxes choose which fees go into the totals, and every
 * change runs calcWholeMoney, calcLoanMoney and calcLoanDetail in that order, because the loan
 * amount reads the freshly summed whole price. Results from the loan-mode and insurance screens
 * update the cached percent, term, rate or insurance and then repeat that chain.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.CarModelsBean;
import cn.com.nordedor.autoexpert.beans.FormulaBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

import java.math.BigDecimal;

/**
 * 购车计算器
 */
public class BuyCarCalculatorActivity extends SubPageFragmentActivity implements CompoundButton.OnCheckedChangeListener {

	// 当前页面接收请求方式
	private static final int CHOOSELOANMODE_REQUESTCODE = 101;
	/**
	 * Request code that marks a result from PriceInsuranceActivity in onActivityResult. The result
	 * carries a recalculated commercial insurance amount.
	 */
	private static final int MODIFY_COMMERCIALINSURANCE_REQUESTCODE = 102;

	// 完整车款
	private TextView wholeMoneyTv = null;
	/**
	 * Car price plus every checked fee, as rebuilt from zero by calcWholeMoney. calcLoanMoney
	 * reads this value, so calcLoanMoney must run after calcWholeMoney.
	 */
	private double wholeMoney_Value = 0;

	// 贷款额
	private TextView loanMoneyTv = null;
	/**
	 * Whole price plus the total interest from additionalValue.
	 */
	private double loanMoney_Value = 0;

	// 选择贷款模式
	private RelativeLayout loanModelBtn = null;

	// 首付比例
	private TextView firstPayPercentTv = null;
	/**
	 * Down payment as a whole percent, so 30 means 30%. The calc methods turn a 0 into 30.
	 */
	private int firstPayPercent_Value = 0;

	// 首付金额
	private TextView firstPayMoneyTv = null;

	// 月还款
	private TextView monthSumTv = null;
	/**
	 * Loan term in years. The label shows it times 12 as months, and it picks the rate in
	 * onActivityResult.
	 */
	private int loanYear_Value = 0;

	// 月还款金额
	private TextView monthRepaymentMoneyTv = null;

	// 超出部分还款
	private TextView outMoneyTv = null;

	// 商业险
	private LinearLayout commercialInsuranceCk_layout = null;
	private CheckBox commercialInsuranceCk = null;
	private TextView commercialInsuranceLabel = null;
	private TextView commercialInsurance = null;
	/**
	 * Kept as a double but filled only with whole numbers, from commercialInsuranceValue or an int
	 * extra.
	 */
	private double commercialInsurance_Value = 0;

	// 修改报价按钮
	private LinearLayout modifyBtn = null;

	// 购置税
	private LinearLayout purchaseTaxCk_layout = null;
	private CheckBox purchaseTaxCk = null;
	private TextView purchaseTaxLabel = null;
	private TextView purchaseTax = null;
	private double purchaseTax_Value = 0;

	// 交强险
	private LinearLayout compulsoryInsuranceCk_layout = null;
	private CheckBox compulsoryInsuranceCk = null;
	private TextView compulsoryInsuranceLabel = null;
	private TextView compulsoryInsurance = null;
	private double compulsoryInsurance_Value = 0;

	// 车船使用税
	private LinearLayout vehicleUseTaxCk_layout = null;
	private CheckBox vehicleUseTaxCk = null;
	private TextView vehicleUseTaxLabel = null;
	private TextView vehicleUseTax = null;
	private double vehicleUseTax_Value = 0;

	// 上牌费
	private LinearLayout licenseFeeCk_layout = null;
	private CheckBox licenseFeeCk = null;
	private TextView licenseFeeLabel = null;
	private TextView licenseFee = null;
	private double license_Value = 0;

	// 车型数据
	private double car_price = 0;
	/**
	 * Stays 0 when the model lookup fails, and 0 seats takes the under-6 branch of
	 * compulsoryInsuranceValue.
	 */
	private int seatCount = 0;
	/**
	 * Engine displacement compared in litres against the bands in vehicleUseTaxValue. A 0 default
	 * falls in the lowest band.
	 */
	private double disl = 0;
	/**
	 * True selects the import formulas: flat-rate purchase tax and the "out" glass rate.
	 */
	private boolean isCountry = false;
	private String models_id = "";

	// 计算器参数
	private FormulaBean paramsBean = null;

	// 贷款利息
	private double interestRate = 0;

	/**
	 * Shared helper from DBHelper.getInstance, used here only for the model lookup in onCreate.
	 */
	private DBHelper db = null;
	private CarModelsBean carModelsBean = null;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buycar_calculator);

		// 初始化导航
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle("购车计算器");

		// Model id used for the database lookup and passed on unchanged to PriceInsuranceActivity.
		models_id = getIntent().getStringExtra("modelId");
		// The extra is scaled by 10000 before any formula uses it. For example, 15.5 gives a
		// car_price of 155000. Every fee and loan figure works on this scaled value.
		car_price = getIntent().getDoubleExtra("reply_price", 0) * 10000;

		db = DBHelper.getInstance(this);
		// 根据车型id查询座位数，汽车排量，国产和进口数据
		// 获取座位数
		carModelsBean = db.getCarModelById(models_id);
		// With no matching model, seatCount, disl and isCountry keep their defaults, so the
		// domestic, under-6-seat, lowest-displacement values are used.
		if (carModelsBean != null) {
			seatCount = carModelsBean.getSeats();

			// 获取排量
			disl = carModelsBean.getVolume();

			// 获取国产或进口
			int _type = carModelsBean.getCountry();
			// Country code 1 selects the domestic formulas. Any other code, including unknown
			// ones, is treated as imported.
			if (_type == 1) {
				isCountry = false;// 国产
			} else {
				isCountry = true;// 进口
			}
		}

		// 获取计算器参数
		paramsBean = new FormulaBean();
		// Views are looked up and values computed only when the parameters load. Otherwise the
		// layout stays without listeners or numbers.
		boolean _init = paramsBean.unSerializable(this);
		if (_init) {

			// 初始化首付比例和贷款年限
			firstPayPercent_Value = 30;
			loanYear_Value = 3;

			// 初始化页面标签
			initViews();
			// 初始化数值
			initValues();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	/**
	 * Binds every view and wires the row and button clicks. initValues calls methods on these
	 * fields, so this must run before initValues.
	 */
	private void initViews() {

		// 完整车款
		wholeMoneyTv = (TextView) findViewById(R.id.wholeMoneyTv);

		// 贷款额
		loanMoneyTv = (TextView) findViewById(R.id.loanMoneyTv);

		// 选择贷款模式
		loanModelBtn = (RelativeLayout) findViewById(R.id.loanModelBtn);
		// Sends the current percent and term so the dialog can start from them. The answer returns
		// through onActivityResult under CHOOSELOANMODE_REQUESTCODE.
		loanModelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent it = new Intent(BuyCarCalculatorActivity.this, ChooseLoanModeDialogActivity.class);
				it.putExtra("firstPayPercent_Key", firstPayPercent_Value);
				it.putExtra("loanYear_Key", loanYear_Value);
				startActivityForResult(it, CHOOSELOANMODE_REQUESTCODE);
			}
		});

		// 首付比例
		firstPayPercentTv = (TextView) findViewById(R.id.firstPayPercentTv);
		// 首付金额
		firstPayMoneyTv = (TextView) findViewById(R.id.firstPayMoneyTv);
		// 月还款
		monthSumTv = (TextView) findViewById(R.id.monthSumTv);
		// 月还款金额
		monthRepaymentMoneyTv = (TextView) findViewById(R.id.monthRepaymentMoneyTv);
		// 超出部分还款
		outMoneyTv = (TextView) findViewById(R.id.outMoneyTv);

		// 商业险
		commercialInsuranceCk_layout = (LinearLayout) findViewById(R.id.commercialInsuranceCk_layout);
		commercialInsuranceCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads commercialInsuranceCk when the row is clicked, not when it is wired. The
				// field is assigned just below, so it is already set by the time any click
				// arrives. performClick toggles the box, which fires onCheckedChanged and
				// recomputes the totals.
				commercialInsuranceCk.performClick();
			}
		});
		commercialInsuranceCk = (CheckBox) findViewById(R.id.commercialInsuranceCk);
		commercialInsuranceLabel = (TextView) findViewById(R.id.commercialInsuranceLabel);
		commercialInsurance = (TextView) findViewById(R.id.commercialInsurance);

		modifyBtn = (LinearLayout) findViewById(R.id.modifyBtn);
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BuyCarCalculatorActivity.this, PriceInsuranceActivity.class);
				it.putExtra("modelId", models_id);
				// Sends the raw price extra, before the ×10000 scaling applied to car_price.
				it.putExtra("price", getIntent().getDoubleExtra("reply_price", 0));
				startActivityForResult(it, MODIFY_COMMERCIALINSURANCE_REQUESTCODE);
			}
		});

		// 购置税
		purchaseTaxCk_layout = (LinearLayout) findViewById(R.id.purchaseTaxCk_layout);
		purchaseTaxCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseTaxCk.performClick();
			}
		});
		purchaseTaxCk = (CheckBox) findViewById(R.id.purchaseTaxCk);
		purchaseTaxLabel = (TextView) findViewById(R.id.purchaseTaxLabel);
		purchaseTax = (TextView) findViewById(R.id.purchaseTax);

		// 交强险
		compulsoryInsuranceCk_layout = (LinearLayout) findViewById(R.id.compulsoryInsuranceCk_layout);
		compulsoryInsuranceCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				compulsoryInsuranceCk.performClick();
			}
		});
		compulsoryInsuranceCk = (CheckBox) findViewById(R.id.compulsoryInsuranceCk);
		compulsoryInsuranceLabel = (TextView) findViewById(R.id.compulsoryInsuranceLabel);
		compulsoryInsurance = (TextView) findViewById(R.id.compulsoryInsurance);

		// 车船使用税
		vehicleUseTaxCk_layout = (LinearLayout) findViewById(R.id.vehicleUseTaxCk_layout);
		vehicleUseTaxCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vehicleUseTaxCk.performClick();
			}
		});
		vehicleUseTaxCk = (CheckBox) findViewById(R.id.vehicleUseTaxCk);
		vehicleUseTaxLabel = (TextView) findViewById(R.id.vehicleUseTaxLabel);
		vehicleUseTax = (TextView) findViewById(R.id.vehicleUseTax);

		// 上牌费
		licenseFeeCk_layout = (LinearLayout) findViewById(R.id.licenseFeeCk_layout);
		licenseFeeCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				licenseFeeCk.performClick();
			}
		});
		licenseFeeCk = (CheckBox) findViewById(R.id.licenseFeeCk);
		licenseFeeLabel = (TextView) findViewById(R.id.licenseFeeLabel);
		licenseFee = (TextView) findViewById(R.id.licenseFee);
	}

	/**
	 * Computes and shows each fee, registers the checkbox listeners, then computes the totals. The
	 * starting rate is get_3, which matches the 3-year default term set in onCreate.
	 */
	private void initValues() {

		// 获取贷款利率
		interestRate = paramsBean.getRate().get_3();

		// 获取默认购置税
		purchaseTax_Value = purchaseTaxValue();
		purchaseTax.setText(Util.formatPriceNumber(purchaseTax_Value));
		// Each listener is registered only after its fee value is cached, so a later toggle always
		// sums a computed amount.
		purchaseTaxCk.setOnCheckedChangeListener(this);

		// 获取默认商业险
		commercialInsurance_Value = commercialInsuranceValue();
		commercialInsurance.setText(Util.formatPriceNumber(commercialInsurance_Value));
		commercialInsuranceCk.setOnCheckedChangeListener(this);

		// 获取默认交强险
		compulsoryInsurance_Value = compulsoryInsuranceValue();
		compulsoryInsurance.setText(Util.formatPriceNumber(compulsoryInsurance_Value));
		compulsoryInsuranceCk.setOnCheckedChangeListener(this);
		// The label shows both seat-band amounts, whichever band this model falls in.
		compulsoryInsuranceLabel.setText("家用6座以下"
				+ Util.formatPriceNumber(paramsBean.getTraffic().get_6())
				+ "元/年，家用6座及以上"
				+ Util.formatPriceNumber(paramsBean.getTraffic().get_6_()) + "元/年");

		// 获取默认车船使用税
		vehicleUseTax_Value = vehicleUseTaxValue();
		vehicleUseTax.setText(Util.formatPriceNumber(vehicleUseTax_Value));
		vehicleUseTaxCk.setOnCheckedChangeListener(this);

		// 获取默认上牌费
		license_Value = paramsBean.getLicense();
		licenseFee.setText(Util.formatPriceNumber(license_Value));
		licenseFeeCk.setOnCheckedChangeListener(this);
		// Only the dealer figure comes from the parameters. The individual-filing amount is fixed
		// text.
		licenseFeeLabel.setText("商家一条龙服务收费约" + Util.formatPriceNumber(license_Value) + "元，个人办理约373元。");

		// 计算完整车款
		calcWholeMoney();

		// 计算贷款数额
		calcLoanMoney();

		// 根据贷款数据计算四个分量
		calcLoanDetail();
	}

	// 购置税计算方法
	/**
	 * 进口购置税=购车款*购置税率
	 * 
	 * 国产购置税=购车款/(1+增值税率)*10%
	 * 
	 * @return 返回购置税
	 */
	private double purchaseTaxValue() {

		double purchase_Value = 0;

		if (isCountry) { // 进口汽车购置税

			// Besides returning the tax, the method writes the formula into purchaseTaxLabel, so
			// the label follows the import or domestic branch.
			purchaseTaxLabel.setText("购置税=购车款×" + (paramsBean.getPurchase().getTax() * 100) + "%");

			purchase_Value = (car_price) * paramsBean.getPurchase().getTax();
		} else { // 国产汽车购置税
			// Domestic price without VAT. For example, a car_price of 117000 with a VAT of 0.17
			// gives 100000, and the fixed 10% then gives 10000.
			double _temp_price = car_price / (1 + paramsBean.getPurchase().getVat());

			purchaseTaxLabel.setText("购置税=购车款/(1+" + (paramsBean.getPurchase().getVat() * 100) + "%)×购置税率(10%)");

			purchase_Value = _temp_price * 0.1;
		}
		return purchase_Value;
	}

	// 商业险 = (第三者责任险 + 车损险 + 全车盗抢险 + 玻璃险 + 自燃损失险 + 划痕险 + 不计免赔额 + 车上人员险 + 基础险) * 折扣率

	/**
	 * 保额=新车购置价
	 * 
	 * @return 返回商业险
	 */
	private int commercialInsuranceValue() {

		// Imported and domestic models read different glass rates from the parameters. The rate is
		// applied to the car price further down.
		double tempGlass = 0;
		if (isCountry) { // 进口
			tempGlass = paramsBean.getCommerce().getGlass().getOut();
		} else { // 国产
			tempGlass = paramsBean.getCommerce().getGlass().getIn();
		}

		// Running total of the add-on covers. Every part is truncated to an int before it is
		// added, so fractional amounts are dropped part by part.
		int other_Value = 0;
		// 第三者责任险
		int third = (int) paramsBean.getCommerce().getThird();
		other_Value += third;

		// 车损险
		double rate = paramsBean.getCommerce().getLost().getRate();
		double num = paramsBean.getCommerce().getLost().getNum();
		BigDecimal bigRate = new BigDecimal(rate);
		BigDecimal bigCarPrice = new BigDecimal(car_price);
		// Damage cover is price × rate + fixed amount. For example, 100000 × 0.01 + 500 gives
		// 1500. This truncated value is reused by the scratch cover below.
		double lostPrice_d = bigCarPrice.multiply(bigRate).doubleValue() + num;

		int lost = (int) lostPrice_d;
		other_Value += lost;

		// 全车盗抢险
		rate = paramsBean.getCommerce().getTheft();
		BigDecimal car_rate = new BigDecimal(rate);
		double theftPrice_d = bigCarPrice.multiply(car_rate).doubleValue();
		int theft = (int) theftPrice_d;
		other_Value += theft;

		// 玻璃险
		BigDecimal factGlass = new BigDecimal(tempGlass);

		int glass = (int) bigCarPrice.multiply(factGlass).doubleValue();
		other_Value += glass;

		// 自燃损失险
		rate = paramsBean.getCommerce().getFire();
		BigDecimal _fire_rate = new BigDecimal(rate);
		double firePrice_d = bigCarPrice.multiply(_fire_rate).doubleValue();
		int fire = (int) firePrice_d;
		other_Value += fire;

		// 划痕险：
		rate = paramsBean.getCommerce().getSpecial().getRate();
		num = paramsBean.getCommerce().getSpecial().getNum();
		BigDecimal special_rate = new BigDecimal(rate);
		// Scratch cover is based on the truncated damage cover plus its own fixed amount, not on
		// the car price.
		BigDecimal special_price = new BigDecimal(lost + num);
		double specialPrice_d = special_price.multiply(special_rate).doubleValue();
		int special = (int) specialPrice_d;
		other_Value += special;

		// 不计免赔额
		rate = paramsBean.getCommerce().getNofault().getRate();
		num = paramsBean.getCommerce().getNofault().getNum();
		BigDecimal _nofault_rate = new BigDecimal(rate);
		BigDecimal nofault_price = new BigDecimal(num);
		// Non-deductible cover is a fixed amount times a rate and does not depend on the price.
		double nofault_rate_value = nofault_price.multiply(_nofault_rate).doubleValue();
		int nofault = (int) nofault_rate_value;
		other_Value += nofault;

		// 车上人员险
		double unit = paramsBean.getCommerce().getPeople().getUnit();
		num = paramsBean.getCommerce().getPeople().getNum();
		BigDecimal _people_unit = new BigDecimal(unit);
		BigDecimal _people_num = new BigDecimal(num);
		// Passenger cover is per-unit amount × count from the parameters. Seat count plays no part
		// here.
		double people_temp = _people_num.multiply(_people_unit).doubleValue();
		int people = (int) people_temp;
		other_Value += people;

		// 各个附加险之和
		int other_sum = other_Value;

		// 基础险
		int base = (int) paramsBean.getCommerce().getNick();

		// 基础险 + 各个附加险之和
		int temp_other = base + other_sum;

		// 商业险 =基础险 * 折扣率
		BigDecimal discount_price = new BigDecimal(temp_other);
		BigDecimal discount_rate = new BigDecimal(paramsBean.getCommerce().getDiscount());
		// The base plus the add-ons is multiplied by the discount, and intValue truncates the
		// result toward zero.
		return discount_price.multiply(discount_rate).intValue();
	}

	// 交强险
	private double compulsoryInsuranceValue() {

		// Fewer than 6 seats, or 0 when the model was not found, uses the get_6 amount.
		if (seatCount < 6) {
			return paramsBean.getTraffic().get_6();
		} else {
			return paramsBean.getTraffic().get_6_();
		}
	}

	// 车船使用税
	private double vehicleUseTaxValue() {

		// 业务规则
		// 1.0(含)以下
		// 1.0-1.6(含)
		// 1.6-2.0(含)
		// 2.0-2.5(含)
		// 2.5-3.0(含)
		// 3.0-4.0(含)
		// 4.0以上

		// 获取车型排量
		if (disl <= 1.0) {
			// Besides returning the band amount, each branch writes the matching band text into
			// vehicleUseTaxLabel. A displacement exactly on a boundary, such as 1.6, falls in the
			// lower band.
			vehicleUseTaxLabel.setText("1.0L(含)以下" + Util.formatPriceNumber(paramsBean.getVehicle().get_1()) + "元");
			return paramsBean.getVehicle().get_1();
		} else if (disl > 1.0 && disl <= 1.6) {
			vehicleUseTaxLabel.setText("1.0-1.6L(含)" + Util.formatPriceNumber(paramsBean.getVehicle().get_16()) + "元");
			return paramsBean.getVehicle().get_16();
		} else if (disl > 1.6 && disl <= 2.0) {
			vehicleUseTaxLabel.setText("1.6-2.0L(含)" + Util.formatPriceNumber(paramsBean.getVehicle().get_20()) + "元");
			return paramsBean.getVehicle().get_20();
		} else if (disl > 2.0 && disl <= 2.5) {
			vehicleUseTaxLabel.setText("2.0-2.5L(含)" + Util.formatPriceNumber(paramsBean.getVehicle().get_25()) + "元");
			return paramsBean.getVehicle().get_25();
		} else if (disl > 2.5 && disl <= 3.0) {
			vehicleUseTaxLabel.setText("2.5-3.0L(含)" + Util.formatPriceNumber(paramsBean.getVehicle().get_30()) + "元");
			return paramsBean.getVehicle().get_30();
		} else if (disl > 3.0 && disl <= 4.0) {
			vehicleUseTaxLabel.setText("3.0-4.0L(含)" + Util.formatPriceNumber(paramsBean.getVehicle().get_40()) + "元");
			return paramsBean.getVehicle().get_40();
		} else if (disl > 4.0) {
			vehicleUseTaxLabel.setText("4.0L以上" + Util.formatPriceNumber(paramsBean.getVehicle().get_40_()) + "元");
			return paramsBean.getVehicle().get_40_();
		} else {
			// Every real displacement is caught by the bands above, so only a value that fails
			// every comparison, such as NaN, reaches this get_20 default.
			vehicleUseTaxLabel.setText("其他" + Util.formatPriceNumber(paramsBean.getVehicle().get_20()) + "元");
			return paramsBean.getVehicle().get_20();
		}
	}

	// 根据贷款数据计算四个分量
	private void calcLoanDetail() {

		// 首付
		firstPayMoneyTv.setText(Util.formatPriceNumber(calcFirstPayMoney()));

		// 月还款
		monthRepaymentMoneyTv.setText(Util.formatPriceNumber(monthValue()));

		// 超出部分资金还款
		outMoneyTv.setText(Util.formatPriceNumber(additionalValue()));

	}

	// 首付
	private double calcFirstPayMoney() {

		// Down payment is car price × percent plus every checked fee, because fees are paid up
		// front. For example, 150000 at 30% is 45000, plus the checked fees.
		double sum_temp = 0;
		if (firstPayPercent_Value == 0) {
			firstPayPercent_Value = 30;
		}

		// Refreshes the percent label each time, so a new percent from the loan dialog appears
		// after calcLoanDetail.
		firstPayPercentTv.setText("首付(" + firstPayPercent_Value + "%)");
		// 首付 ： 车价 * 首付比例
		sum_temp = car_price * (firstPayPercent_Value / 100.0);

		// 是否需要计算购置税
		if (purchaseTaxCk.isChecked()) {
			sum_temp += purchaseTax_Value;
		}
		// 是否需要计算商业险
		if (commercialInsuranceCk.isChecked()) {
			sum_temp += commercialInsurance_Value;
		}
		// 是否需要计算交强险
		if (compulsoryInsuranceCk.isChecked()) {
			sum_temp += compulsoryInsurance_Value;
		}
		// 是否需要计算车船使用税
		if (vehicleUseTaxCk.isChecked()) {
			sum_temp += vehicleUseTax_Value;
		}
		// 是否需要计算上牌费
		if (licenseFeeCk.isChecked()) {
			sum_temp += license_Value;
		}
		return sum_temp;
	}

	// 月还款
	private double monthValue() {

		// Uses flat interest on the financed part of the car price only, with fees excluded.
		// (price × (1 − percent) × (1 + rate × years)) / months.
		double sum_temp = 0;

		// A zero rate is replaced by the get_1 rate and the term is reset to 3 years.
		if (interestRate == 0) {
			interestRate = paramsBean.getRate().get_1();
			loanYear_Value = 3;
		}
		if (firstPayPercent_Value == 0) {
			firstPayPercent_Value = 30;
		}
		// 月供
		monthSumTv.setText("月还款(" + (loanYear_Value * 12) + "个月)");
		// For example, 100000 at 30% down, a rate of 0.05 and 3 years gives 70000 × 1.15 / 36 ≈
		// 2236.11.
		sum_temp = car_price * (1 - firstPayPercent_Value / 100.0) * ((interestRate * loanYear_Value + 1)) / (loanYear_Value * 12.0);

		return sum_temp;
	}

	// 超出部分还款
	private double additionalValue() {

		// Applies the same zero fallbacks as monthValue so the two results stay consistent
		// whichever runs first.
		if (firstPayPercent_Value == 0) {
			firstPayPercent_Value = 30;
		}
		if (interestRate == 0) {
			interestRate = paramsBean.getRate().get_1();
			loanYear_Value = 3;
		}
		// 超出部分还款 ： 车价 * (1-首付比例) * 利率 * 年限
		return car_price * (1 - firstPayPercent_Value / 100.0) * interestRate * loanYear_Value;
	}

	// 计算完整的车款
	private void calcWholeMoney() {
		// Rebuilt from zero on every call, so unchecking a box removes its fee instead of leaving
		// it in the total.
		wholeMoney_Value = 0;
		// 购置税
		if (purchaseTaxCk.isChecked()) {
			wholeMoney_Value += purchaseTax_Value;
		}

		// 商业险
		if (commercialInsuranceCk.isChecked()) {
			wholeMoney_Value += commercialInsurance_Value;
		}

		// 交强险
		if (compulsoryInsuranceCk.isChecked()) {
			wholeMoney_Value += compulsoryInsurance_Value;
		}

		// 车船使用税
		if (vehicleUseTaxCk.isChecked()) {
			wholeMoney_Value += vehicleUseTax_Value;
		}

		// 上牌费
		if (licenseFeeCk.isChecked()) {
			wholeMoney_Value += license_Value;
		}

		// 车价
		wholeMoney_Value += car_price;

		wholeMoneyTv.setText(Util.formatPriceNumber(wholeMoney_Value));
	}

	// 计算贷款额
	private void calcLoanMoney() {
		// 贷款额 = 完整车款 + 超出部分还款
		loanMoney_Value = wholeMoney_Value + additionalValue();

		loanMoneyTv.setText(Util.formatPriceNumber(loanMoney_Value));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// All five fee boxes trigger the same three-step recompute. The order matters because
		// calcLoanMoney reads the total from calcWholeMoney. Other ids are ignored.
		switch (buttonView.getId()) {

		case R.id.commercialInsuranceCk:
			// 重新计算完整车款，贷款额，四个分量
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		case R.id.purchaseTaxCk:
			// 重新计算完整车款，贷款额，四个分量
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		case R.id.compulsoryInsuranceCk:
			// 重新计算完整车款，贷款额，四个分量
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		case R.id.vehicleUseTaxCk:
			// 重新计算完整车款，贷款额，四个分量
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		case R.id.licenseFeeCk:
			// 重新计算完整车款，贷款额，四个分量
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (CHOOSELOANMODE_REQUESTCODE == requestCode && RESULT_OK == resultCode) {

			// The defaults of 30% and 3 years apply when the dialog returns no value.
			firstPayPercent_Value = data.getIntExtra("firstPayPercent_Key", 30);
			loanYear_Value = data.getIntExtra("loanYear_Key", 3);
			// Only terms of 1–5 years map to a rate. Any other term keeps the previous
			// interestRate.
			if (loanYear_Value == 1) {
				interestRate = paramsBean.getRate().get_1();
			} else if (loanYear_Value == 2) {
				interestRate = paramsBean.getRate().get_2();
			} else if (loanYear_Value == 3) {
				interestRate = paramsBean.getRate().get_3();
			} else if (loanYear_Value == 4) {
				interestRate = paramsBean.getRate().get_4();
			} else if (loanYear_Value == 5) {
				interestRate = paramsBean.getRate().get_5();
			}
			// 重新计算贷款额，四个分量
			calcLoanMoney();
			calcLoanDetail();
		} else if (MODIFY_COMMERCIALINSURANCE_REQUESTCODE == requestCode && RESULT_OK == resultCode) {

			// The insurance screen returns an int. When the extra is absent, the default keeps the
			// current amount, truncated.
			commercialInsurance_Value = data.getIntExtra("commerce", (int) commercialInsurance_Value);
			commercialInsurance.setText(Util.formatPriceNumber(commercialInsurance_Value));
			// 重新计算完整车款，贷款额，四个分量
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
		}
	}
}
