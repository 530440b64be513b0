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
        // no 北京 dealer quotes the 思域 240TURBO CVT: the price is its guide price, 12.99万
        assertEquals(12.99, calc.getIntent().getDoubleExtra("reply_price", 0), 0);

        // the formula's fees for 129,900: 5 seats, 1.5L, country 3 (only 1 is taken as domestic, so import rules)
        assertEquals("12,990", text(calc, R.id.purchaseTax));          // 129900 × tax 10%
        assertEquals("950", text(calc, R.id.compulsoryInsurance));     // up to 6 seats
        assertEquals("360", text(calc, R.id.vehicleUseTax));           // 1.0-1.6L
        assertEquals("500", text(calc, R.id.licenseFee));
        // (third 1270 + lost ⌊129900×0.95%+459⌋ 1693 + theft ⌊129900×0.45%⌋ 584 + glass (import) ⌊129900×0.25%⌋ 324
        //  + fire ⌊129900×0.12%⌋ 155 + special ⌊1693×20%⌋ 338 + nofault 0×20% + people 4×50 + base 400) × 0.7 = ⌊4964×0.7⌋
        assertEquals("3,474", text(calc, R.id.commercialInsurance));
        assertEquals("148,174", text(calc, R.id.wholeMoneyTv));       // 129900+12990+3474+950+360+500
        // the default loan: 30% down over 3 years, at the formula's three-year rate
        assertEquals("月还款(36个月)", text(calc, R.id.monthSumTv));
        assertEquals("2,897", text(calc, R.id.monthRepaymentMoneyTv));  // 90930 × (1 + 4.9%×3) / 36 = 2897.13

        // each switch takes its fee out of the total
        calc.findViewById(R.id.purchaseTaxCk_layout).performClick();
        assertEquals("135,184", text(calc, R.id.wholeMoneyTv));
        calc.findViewById(R.id.licenseFeeCk_layout).performClick();
        assertEquals("134,684", text(calc, R.id.wholeMoneyTv));
        calc.findViewById(R.id.purchaseTaxCk_layout).performClick();
        calc.findViewById(R.id.licenseFeeCk_layout).performClick();
        assertEquals("148,174", text(calc, R.id.wholeMoneyTv));

        // loan mode: 40% down over 5 years at the formula's 4.9%
        calc.findViewById(R.id.loanModelBtn).performClick();
        ChooseLoanModeDialogActivity mode = nextActivity(calc, ChooseLoanModeDialogActivity.class);
        mode.findViewById(R.id.firstPayPercent40_Rb).performClick();
        mode.findViewById(R.id.loanYear5_Rb).performClick();
        mode.findViewById(R.id.confirmBtn).performClick();
        AskPriceTest.returnResult(calc, mode);
        assertEquals("首付(40%)", text(calc, R.id.firstPayPercentTv));
        assertEquals("月还款(60个月)", text(calc, R.id.monthSumTv));
        assertEquals("1,617", text(calc, R.id.monthRepaymentMoneyTv));  // 77940 × (1 + 4.9%×5) / 60 = 1617.26
        assertEquals("19,095", text(calc, R.id.outMoneyTv));            // 77940 × 4.9% × 5 = 19095.3

        // commercial insurance without glass cover, at the insurance page's default levels
        calc.findViewById(R.id.modifyBtn).performClick();
        PriceInsuranceActivity insurance = nextActivity(calc, PriceInsuranceActivity.class);
        insurance.findViewById(R.id.insurance_glass_check).performClick();
        insurance.findViewById(R.id.insurance_confirm).performClick();
        AskPriceTest.returnResult(calc, insurance);
        // (third 746 + lost 1693 + theft 584 + fire 155 + special ⌊(1693+746)×20%⌋ 487 + duty ⌊746×20%⌋ 149
        //  + people 200 + nick 570) × 0.7 = ⌊4584×0.7⌋
        assertEquals("3,208", text(calc, R.id.commercialInsurance));
    }
}
