package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.FormulaBean;
import cn.com.nordedor.autoexpert.util.BuyCarCalculatorUtil;
import cn.com.nordedor.autoexpert.util.Util;

/** The total-cost and loan calculator from a model's page: fees, loan mode and commercial insurance. */
public class CalculatorTest extends AppTest {

    static String text(BuyCarCalculatorActivity calc, int id) {
        return ((TextView) calc.findViewById(id)).getText().toString();
    }

    @Test
    public void totalsFollowTheCalculatorRulesThroughEachSwitchLoanModeAndInsurance() {
        HomeActivity home = launchToHome();
        CarModelInfoActivity info = Robolectric.buildActivity(CarModelInfoActivity.class,
                new Intent(home, CarModelInfoActivity.class).putExtra("model_id", AskPriceTest.CIVIC)).setup().get();
        waitUntil(() -> new FormulaBean().unSerializable(info));
        AskPriceTest.idle();
        info.findViewById(R.id.ll_expense).performClick();
        BuyCarCalculatorActivity calc = nextActivity(info, BuyCarCalculatorActivity.class);
        double price = calc.getIntent().getDoubleExtra("reply_price", 0) * 10000;

        // every tax and fee is worked out by the calculator rules and is in the total
        BuyCarCalculatorUtil rules = new BuyCarCalculatorUtil(calc, AskPriceTest.CIVIC, price);
        assertEquals(Util.formatPriceNumber(rules.purchaseTaxValue()), text(calc, R.id.purchaseTax));
        assertEquals(Util.formatPriceNumber(rules.compulsoryInsuranceValue()), text(calc, R.id.compulsoryInsurance));
        assertEquals(Util.formatPriceNumber(rules.vehicleUseTaxValue()), text(calc, R.id.vehicleUseTax));
        assertEquals(Util.formatPriceNumber(rules.getLicense_Value()), text(calc, R.id.licenseFee));
        double whole = price + rules.purchaseTaxValue() + rules.compulsoryInsuranceValue() + rules.vehicleUseTaxValue()
                + rules.getLicense_Value() + Double.parseDouble(text(calc, R.id.commercialInsurance).replace(",", ""));
        assertEquals(Util.formatPriceNumber(whole), text(calc, R.id.wholeMoneyTv));

        // each switch takes its fee out of the total
        calc.findViewById(R.id.purchaseTaxCk_layout).performClick();
        assertEquals(Util.formatPriceNumber(whole - rules.purchaseTaxValue()), text(calc, R.id.wholeMoneyTv));
        calc.findViewById(R.id.licenseFeeCk_layout).performClick();
        assertEquals(Util.formatPriceNumber(whole - rules.purchaseTaxValue() - rules.getLicense_Value()), text(calc, R.id.wholeMoneyTv));
        calc.findViewById(R.id.purchaseTaxCk_layout).performClick();
        calc.findViewById(R.id.licenseFeeCk_layout).performClick();
        assertEquals(Util.formatPriceNumber(whole), text(calc, R.id.wholeMoneyTv));

        // loan mode: 40% down over 5 years
        calc.findViewById(R.id.loanModelBtn).performClick();
        ChooseLoanModeDialogActivity mode = nextActivity(calc, ChooseLoanModeDialogActivity.class);
        mode.findViewById(R.id.firstPayPercent40_Rb).performClick();
        mode.findViewById(R.id.loanYear5_Rb).performClick();
        mode.findViewById(R.id.confirmBtn).performClick();
        AskPriceTest.returnResult(calc, mode);
        double rate5 = new FormulaBeanReader(calc).rate5();
        assertEquals("首付(40%)", text(calc, R.id.firstPayPercentTv));
        assertEquals("月还款(60个月)", text(calc, R.id.monthSumTv));
        assertEquals(Util.formatPriceNumber(price * 0.6 * (rate5 * 5 + 1) / 60), text(calc, R.id.monthRepaymentMoneyTv));
        assertEquals(Util.formatPriceNumber(price * 0.6 * rate5 * 5), text(calc, R.id.outMoneyTv));

        // commercial insurance without glass cover
        calc.findViewById(R.id.modifyBtn).performClick();
        PriceInsuranceActivity insurance = nextActivity(calc, PriceInsuranceActivity.class);
        insurance.findViewById(R.id.insurance_glass_check).performClick();
        insurance.findViewById(R.id.insurance_confirm).performClick();
        AskPriceTest.returnResult(calc, insurance);
        rules.setCalculateGlass(false);
        rules.commercialInsuranceValue();
        int commerce = (int) rules.getCommercialInsuranceDiscountPrice();
        assertEquals(Util.formatPriceNumber(commerce), text(calc, R.id.commercialInsurance));
    }

    /** The stored formula's five-year rate. */
    static class FormulaBeanReader {
        final FormulaBean bean = new FormulaBean();

        FormulaBeanReader(android.content.Context context) {
            bean.unSerializable(context);
        }

        double rate5() {
            return bean.getRate().get_5();
        }
    }
}
