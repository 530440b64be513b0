/*
 * Estimates the costs of buying one car model at a given price. The constructor reads the model's
 * seat count, engine volume and country code through DBHelper, then loads the fee parameters into
 * a FormulaBean. Only when that load succeeds does it fill every fee field through initValues. The
 * commercial insurance total sums several component premiums, each of which can be excluded by a
 * flag; the third-party and nick components are priced by tier index. calcWholeMoney must run
 * before calcLoanMoney, since the latter adds loan interest to the stored total.
 */
package cn.com.nordedor.autoexpert.util;

import android.content.Context;

import cn.com.nordedor.autoexpert.beans.CarModelsBean;
import cn.com.nordedor.autoexpert.beans.FormulaBean;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

import java.math.BigDecimal;

/**
 * 购车费用计算类
 *
 */
public class BuyCarCalculatorUtil {
	/**
	 * Set only by calcWholeMoney and read by calcLoanMoney, so it is 0 until calcWholeMoney has
	 * run.
	 */
	private double wholeMoney_Value = 0.00; // 购车总费用
	private double loanMoney_Value = 0.00; // 最终费用

	/**
	 * Whole-number percent, so 30 means 30%; the loan methods replace 0 with 30.
	 */
	private int firstPayPercent_Value = 0; // 首付比例
	private int loanYear_Value = 0; // 贷款年限
	private double commercialInsurance_Value = 0.00; // 商业保险
	private double purchaseTax_Value = 0.00; // 购置税
	private double compulsoryInsurance_Value = 0.00; // 交强险
	private double vehicleUseTax_Value = 0.00; // 车船使用税
	private double license_Value = 0.00; // 上牌费

	private int seatCount = 0;
	private double disl = 0.00;

	/**
	 * True whenever the model's country code is not 1, and false when no model was found. It
	 * selects the purchase-tax formula and the glass-insurance rate.
	 */
	private boolean isCountry = false;

	private FormulaBean paramsBean = null; // 关于所有费用的bean类
	private double interestRate = 0.00; // 年利率
	
	private String mModelsId = "";
	private double mPrice = 0.00;
	private Context mContext;
	private CarModelsBean carModelsBean = null;
	
	private DBHelper db = null; 

	public BuyCarCalculatorUtil(Context context, String modelsId, double price) {
		mContext = context;
		mModelsId = modelsId;
		mPrice = price;
		
		// Fetches a shared helper; a null result from getCarModelById leaves seats, volume and
		// country at their zero or false defaults.
		db = DBHelper.getInstance(mContext);
		carModelsBean = db.getCarModelById(mModelsId);
		
		if(carModelsBean != null){
			seatCount = carModelsBean.getSeats();
			disl = carModelsBean.getVolume();
			if(carModelsBean.getCountry() == 1)
				isCountry = false;
			else
				isCountry = true;
		}
		
		paramsBean = new FormulaBean();
		// If unSerializable returns false, initValues is skipped and every fee field keeps its 0
		// default.
		if(paramsBean.unSerializable(mContext)){
			firstPayPercent_Value = 30;
			loanYear_Value = 3;
			initValues();
		}
	}

	/**
	 * The order matters: commercialInsuranceValue also fills the per-component price fields that
	 * the getters and getInsurancePrice return.
	 */
	private void initValues() {
		// 从参数配置文件中获取所有定值
		interestRate = paramsBean.getRate().get_3();

		purchaseTax_Value = purchaseTaxValue();
		commercialInsuranceValue();
		compulsoryInsurance_Value = compulsoryInsuranceValue();
		vehicleUseTax_Value = vehicleUseTaxValue();
		license_Value = paramsBean.getLicense();
	}

	// 购置税
	public double purchaseTaxValue() {
		// For example, a price of 117000 with a VAT of 0.17 gives 117000 / 1.17 × 0.10 = 10000 in
		// the non-country branch.
		return isCountry ? mPrice * paramsBean.getPurchase().getTax() : mPrice
				/ (1 + paramsBean.getPurchase().getVat())
				* 0.10;
	}

	// 商业保险
	private boolean calculateThird = true;
	private boolean calculateLost = true;
	private boolean calculateGlass = true;
	private boolean calculateThief = true;
	private boolean calculateFire = true;
	private boolean calculateSpecial = true;
	private boolean calculateDuty = true;
	private boolean calculatePeople = true;
	private boolean calculateNick = true;
	/**
	 * Every component is priced and stored even when its flag is off, but only flagged ones are
	 * summed. Third-party and loss must be computed before special and duty, because those two
	 * read the freshly truncated thirdPrice and lostPrice. The flag setters and changeThirdPrice
	 * or changeNickPrice do not recompute anything, so call this again afterwards.
	 */
	public void commercialInsuranceValue() {
		int insurancePrice = 0;
		// Reuses the tier last passed to changeThirdPrice (default 1).
		thirdPrice = (int)changeThirdPrice(thirdPriceIndex);
		if(calculateThird)
			insurancePrice += thirdPrice;
		
		// 车损险
		lostPrice = (int) calcLostPrice();
		if (calculateLost)
			insurancePrice += lostPrice;
		// 盗抢险
		theftPrice = (int) calcTheftPrice();
		if(calculateThief)
			insurancePrice += theftPrice;
		// 挡风玻璃险
		glassPrice = (int) calcGlassPrice();
		if(calculateGlass)
			insurancePrice += glassPrice;
		// 火灾险
		firePrice = (int) calcFirePrice();
		if(calculateFire)
			insurancePrice += firePrice;
		// 不计免赔险
		specialPrice = (int) calcSpecialPrice();
		if(calculateSpecial)
			insurancePrice += specialPrice;
		// 无责任险
		dutyPrice = (int) calcDutyPrice();
		if(calculateDuty)
			insurancePrice += dutyPrice;
		// 乘客/车上人员险
		peoplePrice = (int) calcPeoplePrice();
		if(calculatePeople)
			insurancePrice += peoplePrice;

		nickPrice = (int)changeNickPrice(nickIndex);
		if(calculateNick)
			insurancePrice += nickPrice;
		// The sum is built in an int from truncated parts, so the stored total is always a whole
		// number.
		commercialInsurance_Value = insurancePrice;
	}

	/**
	 * BigDecimal keeps the product exact before intValue drops the fraction; e.g. 4321 × 0.5 =
	 * 2160.5 becomes 2160.
	 */
	public double getCommercialInsuranceDiscountPrice(){
		BigDecimal priceBg = new BigDecimal(commercialInsurance_Value);
		BigDecimal discountBg = new BigDecimal(paramsBean.getCommerce().getDiscount());
		return priceBg.multiply(discountBg).intValue();
	}
	
	/**
	 * Same as the overload above but with a caller-supplied discount factor instead of the
	 * configured one.
	 */
	public double getCommercialInsuranceDiscountPrice(double discount){
		BigDecimal priceBg = new BigDecimal(commercialInsurance_Value);
		BigDecimal discountBg = new BigDecimal(discount);
		return priceBg.multiply(discountBg).intValue();
	}
	
	// 交强险
	public double compulsoryInsuranceValue() {
		// A seat count of 0, as left when the model is missing, takes the under-six-seat value.
		return seatCount < 6 ? paramsBean.getTraffic().get_6() : paramsBean
				.getTraffic().get_6_();
	}

	// 车船使用税
	public double vehicleUseTaxValue() {
		// Volume bands are upper-inclusive; e.g. 1.6 falls into the 1.6 band and 1.8 into the 2.0
		// band. The final get_20 branch is reached only when no comparison holds, as for NaN.
		return disl <= 1.0 ? paramsBean.getVehicle().get_1() : disl > 1.0
				&& disl <= 1.6 ? paramsBean.getVehicle().get_16() : disl > 1.6
				&& disl <= 2.0 ? paramsBean.getVehicle().get_20() : disl > 2.0
				&& disl <= 2.5 ? paramsBean.getVehicle().get_25() : disl > 2.5
				&& disl <= 3.0 ? paramsBean.getVehicle().get_30() : disl > 3.0
				&& disl <= 4.0 ? paramsBean.getVehicle().get_40() : disl > 4.0
				? paramsBean.getVehicle().get_40_()
				: paramsBean.getVehicle().get_20();
	}

	// 计算贷款明细
	private void calcLoanDetail() {
		// The returned values are discarded, so only the side effects persist: defaulting the
		// percent to 30, and resetting the rate and term when the rate is 0.
		calcFirstPayMoney();

		monthValue();
		additionalValue();
	}

	/**
	 * For example, a price of 100000 at 30% gives 30000 plus purchase tax, commercial insurance,
	 * compulsory insurance, vehicle tax and licence fee. The commercial insurance used is the
	 * undiscounted total.
	 */
	private double calcFirstPayMoney() {
		double price = 0.00;

		if (firstPayPercent_Value == 0)
			firstPayPercent_Value = 30;

		// 首付款
		price += mPrice * (firstPayPercent_Value / 100.0);

		// 购置税
		price += purchaseTax_Value;

		// 商业保险
		price += commercialInsurance_Value;

		// 交强险
		price += compulsoryInsurance_Value;

		// 车船使用税
		price += vehicleUseTax_Value;

		// 上牌费
		price += license_Value;

		return price;
	}

	// 每月还款
	private double monthValue() {
		// A zero rate falls back to the get_1 rate and forces a three-year term, overriding any
		// term set earlier.
		if (interestRate == 0.00) {
			interestRate = paramsBean.getRate().get_1();
			loanYear_Value = 3;
		}

		if (firstPayPercent_Value == 0)
			firstPayPercent_Value = 30;

		// Flat-interest instalment: the financed part plus total interest, spread over the term's
		// months. For example, 100000 at 30% down leaves 70000; at a rate of 0.05 over 3 years
		// that is 70000 × 1.15 / 36 ≈ 2236.11.
		return mPrice * (1 - firstPayPercent_Value / 100.0)
				* (interestRate * loanYear_Value + 1)
				/ (loanYear_Value * 12.0);
	}

	// 贷款附加费
	private double additionalValue() {
		if (firstPayPercent_Value == 0)
			firstPayPercent_Value = 30;

		if (interestRate == 0.00) {
			interestRate = paramsBean.getRate().get_1();
			loanYear_Value = 3;
		}

		// Total interest on the financed part; with the numbers above, 70000 × 0.05 × 3 = 10500.
		return mPrice * (1 - firstPayPercent_Value / 100.0) * interestRate
				* loanYear_Value;
	}

	// 购车总费用
	public double calcWholeMoney() {
		// Reset first so that repeated calls don't accumulate.
		wholeMoney_Value = 0.00;

		// 购置税
		wholeMoney_Value += purchaseTax_Value;

		// 商业保险
		wholeMoney_Value += commercialInsurance_Value;

		// 交强险
		wholeMoney_Value += compulsoryInsurance_Value;

		// 车船使用税
		wholeMoney_Value += vehicleUseTax_Value;

		// 上牌费
		wholeMoney_Value += license_Value;

		wholeMoney_Value += mPrice;

		return wholeMoney_Value;
	}

	// 贷款购车费用
	public double calcLoanMoney() {
		// Reads the stored total rather than recomputing it, so it gives only the interest if
		// calcWholeMoney has not run.
		loanMoney_Value = wholeMoney_Value + additionalValue();
		return loanMoney_Value;
	}
	
	public double calcNecessaryCostMoney(){
		// Excludes commercial insurance and the car price, leaving the mandatory fees only.
		return purchaseTax_Value + compulsoryInsurance_Value + vehicleUseTax_Value + license_Value;
	}

	// 费用说明文字
	public String getPurchaseTaxMsg() {
		// The rate is printed as double × 100.0, so a tax of 0.1 renders as "10.0%".
		return isCountry ? "购置税=购车款×" + paramsBean.getPurchase().getTax()
				* 100.0 + "%" : "购置税=购车款/(1+" + paramsBean.getPurchase().getVat()
				* 100.0 + "%)×购置税率(10%)";
	}

	public String getCompulsoryInsuranceMsg() {
		// Lists both seat tiers regardless of this model's seat count.
		return "家用6座以下"
				+ Util.formatPriceNumber(paramsBean.getTraffic().get_6())
				+ "元/年，家用6座及以上"
				+ Util.formatPriceNumber(paramsBean.getTraffic().get_6_())
				+ "元/年";
	}

	public String getVehicleUseTaxMsg() {
		// Mirrors the bands of vehicleUseTaxValue so that the text matches the charged value,
		// including the "其他" fallback priced at get_20.
		return disl <= 1.0 ? "1.0L(含)以下"
				+ Util.formatPriceNumber(paramsBean.getVehicle().get_1()) + "元"
				: disl > 1.0 && disl <= 1.6 ? "1.0-1.6L(含)"
						+ Util.formatPriceNumber(paramsBean.getVehicle()
								.get_16()) + "元" : disl > 1.6 && disl <= 2.0 ? "1.6-2.0L(含)"
						+ Util.formatPriceNumber(paramsBean.getVehicle()
								.get_20()) + "元"
						: disl > 2.0 && disl <= 2.5 ? "2.0-2.5L(含)"
								+ Util.formatPriceNumber(paramsBean.getVehicle()
										.get_25()) + "元"
								: disl > 2.5 && disl <= 3.0 ? "2.5-3.0L(含)"
										+ Util.formatPriceNumber(paramsBean
												.getVehicle().get_30()) + "元"
										: disl > 3.0 && disl <= 4.0 ? "3.0-4.0L(含)"
												+ Util.formatPriceNumber(paramsBean
														.getVehicle().get_40())
												+ "元"
												: disl > 4.0 ? "4.0L以上"
														+ Util.formatPriceNumber(paramsBean
																.getVehicle()
																.get_40_())
														+ "元" : "其他"
														+ Util.formatPriceNumber(paramsBean
																.getVehicle()
																.get_20())
														+ "元";
	}

	public String getLicenseFeeMsg() {
		// Uses license_Value, which is 0 if initValues never ran.
		return "商家一条龙服务收费约"
				+ Util.formatPriceNumber(license_Value)
				+ "元，个人办理约373元";
	}
	
	
	public double getLicense_Value() {
		return license_Value;
	}

	/************************ about insurance **************************/
	private int nickPrice;
	private int thirdPrice;
	private int thirdPriceIndex = 1;
	private int nickIndex = 1;
	/**
	 * Records the tier even when it is out of range; unknown indexes price like tier 1. Neither
	 * thirdPrice nor the total changes until commercialInsuranceValue runs.
	 */
	public double changeThirdPrice(int thirdIndex){
		thirdPriceIndex = thirdIndex;
		double price;
		switch (thirdIndex) {
		case 0:
			price = 516;
			break;
		case 1:
			price = 746;
			break;
		case 2:
			price = 924;
			break;
		case 3:
			price = 1252;
			break;
		case 4:
			price = 1630;
			break;
			
		default:
			price = 746;
			break;
		}
		return price;
	}
	
	public int getThirdPriceIndex(){
		return thirdPriceIndex;
	}
	
	/**
	 * Same pattern as changeThirdPrice: it stores the index and returns the tier price, with
	 * unknown indexes priced like tier 1.
	 */
	public double changeNickPrice(int nickIndex){
		this.nickIndex = nickIndex;
		double price;
		switch (nickIndex) {
		case 0:
			price = 400;
			break;
		case 1:
			price = 570;
			break;
		case 2:
			price = 760;
			break;
		case 3:
			price = 1140;
			break;
			
		default:
			price = 570;
			break;
		}
		return price;
	}
	
	public int getNickIndex(){
		return nickIndex;
	}
	
	private int lostPrice;
	private int theftPrice;
	private int glassPrice;
	private int firePrice;
	private int specialPrice;
	private int dutyPrice;
	private int peoplePrice;
	
	/**
	 * The car price times the configured rate, plus a fixed configured amount.
	 */
	private double calcLostPrice(){
		double rate = paramsBean.getCommerce().getLost().getRate();
		double num = paramsBean.getCommerce().getLost().getNum();
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(mPrice);
		double lostPrice_d = carBg.multiply(rateBg).doubleValue() + num;
		return lostPrice_d;
	}
	
	private double calcTheftPrice(){
		double rate = paramsBean.getCommerce().getTheft();
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(mPrice);
		double theftPrice_d = carBg.multiply(rateBg).doubleValue();
		return theftPrice_d;
	}
	
	/**
	 * The country flag picks the getOut rate when true and the getIn rate otherwise.
	 */
	private double calcGlassPrice(){
		double rate;
		if(isCountry)
			rate = paramsBean.getCommerce().getGlass().getOut();
		else 
			rate = paramsBean.getCommerce().getGlass().getIn();
			
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(mPrice);
		double glassPrice_d = carBg.multiply(rateBg).doubleValue();
		return glassPrice_d;
	}
	
	private double calcFirePrice(){
		double rate = paramsBean.getCommerce().getFire();
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(mPrice);
		double firePrice_d =  carBg.multiply(rateBg).doubleValue();
		return firePrice_d;
	}
	
	/**
	 * The base is the truncated loss premium plus the third-party premium from this same pass, so
	 * it depends on their prior computation.
	 */
	private double calcSpecialPrice(){
		double rate = paramsBean.getCommerce().getSpecial().getRate();
		double num = thirdPrice;
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(lostPrice + num);
		double specialPrice_d = carBg.multiply(rateBg).doubleValue();
		return specialPrice_d;
	}
	
	/**
	 * Scales the third-party premium only and does not depend on the car price.
	 */
	private double calcDutyPrice(){
		double rate = paramsBean.getCommerce().getNofault().getRate();
		double num = thirdPrice;
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal numBg = new BigDecimal(num);
		double dutyPrice_d = numBg.multiply(rateBg).doubleValue();
		return dutyPrice_d;
	}
	
	/**
	 * Per-unit amount times configured count, also independent of the car price.
	 */
	private double calcPeoplePrice(){
		double unit = paramsBean.getCommerce().getPeople().getUnit();
		double num = paramsBean.getCommerce().getPeople().getNum();
		BigDecimal unitBg = new BigDecimal(unit);
		BigDecimal numBg = new BigDecimal(num);
		double peoplePrice_d = numBg.multiply(unitBg).doubleValue();
		return peoplePrice_d;
	}
	
	public void setCalculateThird(boolean calculateThird) {
		this.calculateThird = calculateThird;
	}

	public void setCalculateLost(boolean calculateLost) {
		this.calculateLost = calculateLost;
	}

	public void setCalculateGlass(boolean calculateGlass) {
		this.calculateGlass = calculateGlass;
	}

	public void setCalculateThief(boolean calculateThief) {
		this.calculateThief = calculateThief;
	}

	public void setCalculateFire(boolean calculateFire) {
		this.calculateFire = calculateFire;
	}

	public void setCalculateSpecial(boolean calculateSpecial) {
		this.calculateSpecial = calculateSpecial;
	}

	public void setCalculateDuty(boolean calculateDuty) {
		this.calculateDuty = calculateDuty;
	}

	public void setCalculatePeople(boolean calculatePeople) {
		this.calculatePeople = calculatePeople;
	}

	public void setCalculateNick(boolean calculateNick) {
		this.calculateNick = calculateNick;
	}

	public boolean isCalculateThird() {
		return calculateThird;
	}

	public boolean isCalculateLost() {
		return calculateLost;
	}

	public boolean isCalculateGlass() {
		return calculateGlass;
	}

	public boolean isCalculateThief() {
		return calculateThief;
	}

	public boolean isCalculateFire() {
		return calculateFire;
	}

	public boolean isCalculateSpecial() {
		return calculateSpecial;
	}

	public boolean isCalculateDuty() {
		return calculateDuty;
	}

	public boolean isCalculatePeople() {
		return calculatePeople;
	}

	public boolean isCalculateNick() {
		return calculateNick;
	}

	/**
	 * The total is already whole, so the cast loses nothing.
	 */
	public int getInsurancePrice(){
		return (int)commercialInsurance_Value;
	}
	
	/**
	 * The component getters return values from the last commercialInsuranceValue pass, including
	 * components whose flag is off.
	 */
	public int getThirdPrice(){
		return thirdPrice;
	}
	public int getLostPrice(){
		return lostPrice;
	}
	
	public int getTheftPrice(){
		return theftPrice;
	}
	
	public int getGlassPrice(){
		return glassPrice;
	}
	
	public int getFirePrice(){
		return firePrice;
	}
	
	public int getSpecialPrice(){
		return specialPrice;
	}
	
	public int getDutyPrice(){
		return dutyPrice;
	}
	
	public int getPeoplePrice(){
		return peoplePrice;
	}
	
	public int getNickPrice(){
		return nickPrice;
	}
}
