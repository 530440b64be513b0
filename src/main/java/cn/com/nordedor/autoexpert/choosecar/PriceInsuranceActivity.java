/*
 * Lets the user switch each commercial insurance item on or off and pick a level for the third and
 * nick items. All prices come from one BuyCarCalculatorUtil, built in onCreate from the intent's
 * "modelId" and "price". Each checkbox or radio change first updates that calculator's flag or
 * level. Then refresh has it recompute and rewrites every item price and the discounted total. The
 * confirm button returns that total, cast to int, as the "commerce" extra with RESULT_OK.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.util.BuyCarCalculatorUtil;
import cn.com.nordedor.autoexpert.util.Util;

/**
 * The commercial-insurance items of a model at a price, each one switchable, with the third-party
 * and scratch cover levels. Returns the discounted total as the int "commerce".
 */
public class PriceInsuranceActivity extends SubPageFragmentActivity
        implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Built once in onCreate before any listener is attached, and shared by every callback and by
     * refresh; it holds the item flags and levels and produces every price shown.
     */
    private BuyCarCalculatorUtil calculatorUtil = null;
    private TextView thirdPrice, lostPrice, thiefPrice, glassPrice, firePrice, specialPrice, dutyPrice,
            peoplePrice, nickPrice, totalTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_insurance);
        getActionBar().setTitle("商业保险");

        // "price" is in units of ten thousand yuan; the calculator works in yuan.
        calculatorUtil = new BuyCarCalculatorUtil(this, getIntent().getStringExtra("modelId"),
                getIntent().getDoubleExtra("price", 0) * 10000);

        // All nine checkboxes share this activity as listener, so one switch in onCheckedChanged
        // maps each id to its flag; attaching a listener does not fire it, so the first prices
        // come from the calculator's own starting flags.
        int[] checkIds = {R.id.insurance_third_check, R.id.insurance_lost_check, R.id.insurance_thief_check,
                R.id.insurance_glass_check, R.id.insurance_fire_check, R.id.insurance_special_check,
                R.id.insurance_duty_check, R.id.insurance_people_check, R.id.insurance_nick_check};
        for (int checkId : checkIds) {
            ((CheckBox) findViewById(checkId)).setOnCheckedChangeListener(this);
        }
        ((RadioGroup) findViewById(R.id.insurance_third_rg)).setOnCheckedChangeListener(this);
        ((RadioGroup) findViewById(R.id.insurance_nick_rg)).setOnCheckedChangeListener(this);

        thirdPrice = (TextView) findViewById(R.id.insurance_third_price);
        lostPrice = (TextView) findViewById(R.id.insurance_lost_price);
        thiefPrice = (TextView) findViewById(R.id.insurance_thief_price);
        glassPrice = (TextView) findViewById(R.id.insurance_glass_price);
        firePrice = (TextView) findViewById(R.id.insurance_fire_price);
        specialPrice = (TextView) findViewById(R.id.insurance_special_price);
        dutyPrice = (TextView) findViewById(R.id.insurance_duty_price);
        peoplePrice = (TextView) findViewById(R.id.insurance_people_price);
        nickPrice = (TextView) findViewById(R.id.insurance_nick_price);
        totalTv = (TextView) findViewById(R.id.insurance_total);

        // The cast to int drops any fraction, so a total of 4321.8 is returned as 4321.
        findViewById(R.id.insurance_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("commerce", (int) calculatorUtil.getCommercialInsuranceDiscountPrice());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Fills every price view once before the user changes anything, so the screen opens with
        // the calculator's starting values.
        refresh();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An id outside this switch changes no flag but still reaches refresh below.
        switch (buttonView.getId()) {
            case R.id.insurance_third_check:
                calculatorUtil.setCalculateThird(isChecked);
                break;
            case R.id.insurance_lost_check:
                calculatorUtil.setCalculateLost(isChecked);
                break;
            case R.id.insurance_thief_check:
                calculatorUtil.setCalculateThief(isChecked);
                break;
            case R.id.insurance_glass_check:
                calculatorUtil.setCalculateGlass(isChecked);
                break;
            case R.id.insurance_fire_check:
                calculatorUtil.setCalculateFire(isChecked);
                break;
            case R.id.insurance_special_check:
                calculatorUtil.setCalculateSpecial(isChecked);
                break;
            case R.id.insurance_duty_check:
                calculatorUtil.setCalculateDuty(isChecked);
                break;
            case R.id.insurance_people_check:
                calculatorUtil.setCalculatePeople(isChecked);
                break;
            case R.id.insurance_nick_check:
                calculatorUtil.setCalculateNick(isChecked);
                break;
        }
        // Recomputed after each toggle so the item prices and the total reflect the new set of
        // items at once.
        refresh();
    }

    /**
     * The cover levels are the radio buttons in order, index 0 first, as the calculator numbers
     * them.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's position among the group's children is taken as the level, so the
        // layout must keep the buttons as direct children in level order; checking the third
        // button gives index 2.
        int index = group.indexOfChild(group.findViewById(checkedId));
        // Only the third and nick groups register this listener, so any group that is not the
        // third one is treated as the nick group.
        if (group.getId() == R.id.insurance_third_rg) {
            calculatorUtil.changeThirdPrice(index);
        } else {
            calculatorUtil.changeNickPrice(index);
        }
        refresh();
    }

    private void refresh() {
        // This must run before the getters so each one reads freshly computed values; only the
        // total gets the "元" suffix, the items are shown as bare numbers.
        calculatorUtil.commercialInsuranceValue();
        thirdPrice.setText(Util.formatPriceNumber(calculatorUtil.getThirdPrice()));
        lostPrice.setText(Util.formatPriceNumber(calculatorUtil.getLostPrice()));
        thiefPrice.setText(Util.formatPriceNumber(calculatorUtil.getTheftPrice()));
        glassPrice.setText(Util.formatPriceNumber(calculatorUtil.getGlassPrice()));
        firePrice.setText(Util.formatPriceNumber(calculatorUtil.getFirePrice()));
        specialPrice.setText(Util.formatPriceNumber(calculatorUtil.getSpecialPrice()));
        dutyPrice.setText(Util.formatPriceNumber(calculatorUtil.getDutyPrice()));
        peoplePrice.setText(Util.formatPriceNumber(calculatorUtil.getPeoplePrice()));
        nickPrice.setText(Util.formatPriceNumber(calculatorUtil.getNickPrice()));
        totalTv.setText(Util.formatPriceNumber(calculatorUtil.getCommercialInsuranceDiscountPrice()) + "元");
    }
}
