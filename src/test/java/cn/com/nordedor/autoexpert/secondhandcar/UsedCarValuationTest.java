/*
 * Drives the used-car valuation form from start to end: it picks the model through the brand,
 * series and model screens, picks the plate month in a dialog, enters the mileage, picks the city
 * through the province and city screens, enters the owner and phone, picks a selling intention,
 * and submits. Picker screens are finished by tapping their rows, and their results are carried
 * back by hand to the screen that started them. Some tests skip the pickers and hand the form a
 * ready result intent instead. Other tests check the order of the submit checks, the input filters
 * on the mileage and name fields, how plate years follow the model year, and the letter bar of the
 * province list. Error messages are read from the latest toast or dialog.
 */
package cn.com.nordedor.autoexpert.secondhandcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.CarModelsIntentBean;
import cn.com.nordedor.autoexpert.beans.SecondCityBean;
import cn.com.nordedor.autoexpert.beans.SellingIntentionBean;

public class UsedCarValuationTest extends AppTest {

    @Test
    public void valuationRequestFromItsLinkIsSubmittedAndConfirmed() {
        SecondHandCarMainActivity main = openValuation();

        // The model is picked in three nested screens, each started by the one before it.
        main.findViewById(R.id.ll_car_type).performClick();
        SecondHandCarChooseBrandListActivity brands = nextActivity(main, SecondHandCarChooseBrandListActivity.class);
        ListView brandList = (ListView) brands.findViewById(R.id.brandListView);
        // Lists fill from the network, so each wait has to come before any row is clicked.
        waitUntil(() -> brandList.getAdapter().getCount() > 0);
        clickRow(brandList, 0);
        SecondHandCarChooseCarSeriesListActivity series = nextActivity(brands, SecondHandCarChooseCarSeriesListActivity.class);
        ListView seriesList = (ListView) series.findViewById(R.id.carSeriesListView);
        waitUntil(() -> seriesList.getAdapter().getCount() > 1);
        clickRow(seriesList, 1);
        SecondHandCarChooseCarModelsListActivity models = nextActivity(series, SecondHandCarChooseCarModelsListActivity.class);
        ListView modelList = (ListView) models.findViewById(R.id.carModelsListView);
        waitUntil(() -> modelList.getAdapter().getCount() > 1);
        clickRow(modelList, 1);
        // Results go back innermost first; each picker passes its choice up to its caller, and the
        // form sees a model only once the brand screen returns.
        returnResult(models, series);
        returnResult(series, brands);
        returnResult(brands, main);

        main.findViewById(R.id.ll_car_time).performClick();
        // The date dialog is confirmed by finding and clicking the view whose text is the confirm
        // label, because the dialog's own buttons are not used.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((EditText) main.findViewById(R.id.edt_mileage)).setText("3.5");

        main.findViewById(R.id.ll_buy_car_city).performClick();
        SecondHandCarSelectCityActivity provinces = nextActivity(main, SecondHandCarSelectCityActivity.class);
        ListView provinceList = (ListView) provinces.findViewById(R.id.citys_list);
        waitUntil(() -> provinceList.getAdapter().getCount() > 0);
        // Provinces are found by name, because their positions depend on the list the server
        // returns.
        clickRow(provinceList, rowOf(provinceList, "江苏"));
        SecondHandCarChooseCityAty cities = nextActivity(provinces, SecondHandCarChooseCityAty.class);
        ListView cityList = (ListView) cities.findViewById(R.id.second_hand_car_choose_city_list);
        clickRow(cityList, 0);
        returnResult(cities, provinces);
        returnResult(provinces, main);
        // The form shows exactly the name of the city row that was chosen.
        assertEquals(cityList.getAdapter().getItem(0), ((TextView) main.findViewById(R.id.txtv_buy_car_city)).getText().toString());

        ((EditText) main.findViewById(R.id.txtv_car_ower_name)).setText("张三");
        ((EditText) main.findViewById(R.id.txtv_car_phone)).setText("13800138000");
        main.findViewById(R.id.ll_car_buy_intent).performClick();
        BuyCarIntentionActivity intentions = nextActivity(main, BuyCarIntentionActivity.class);
        ListView intentionList = (ListView) intentions.findViewById(R.id.lv_car_buy);
        waitUntil(() -> intentionList.getAdapter().getCount() > 0);
        // The intention is chosen by clicking a view inside the row, not the row itself; the view
        // is built through the adapter, so it is not attached to the list.
        intentionList.getAdapter().getView(0, null, intentionList).findViewById(R.id.txtv_car_intent).performClick();
        returnResult(intentions, main);
        assertEquals("一个月内卖车", ((TextView) main.findViewById(R.id.txtv_car_buy_intent)).getText().toString());

        // The dialog that is latest before the tap is kept, so the wait below ends only when
        // submitting has shown a new one.
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.btn_value).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != agreement);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("信息已提交，稍后会有客服联系您", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing after the confirm button is queued on the main looper, so the looper has to
        // run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void submitNamesTheFirstFieldThatIsMissingOrWrong() {
        // Built directly, without the link, so the form starts empty and every check fails in
        // turn.
        SecondHandCarMainActivity main = Robolectric.buildActivity(SecondHandCarMainActivity.class).setup().get();
        // Each step fills one more field and expects the next message, which pins the order of the
        // checks: city, model, plate month, mileage, owner name, phone, selling intention, and
        // only then the mileage value.
        assertSubmitSays(main, "请先选卖车城市");
        pick(main, R.id.ll_buy_car_city, new Intent().putExtra("Name", "北京").putExtra("ID", "2"));
        assertSubmitSays(main, "请选择车型");
        // Choosing the month before a model is refused with a toast, and no dialog is shown.
        main.findViewById(R.id.ll_car_time).performClick();
        assertEquals("请先选择车型", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        pick(main, R.id.ll_car_type, new Intent().putExtra("result", model("2018")));
        assertSubmitSays(main, "请选择上牌时间");
        main.findViewById(R.id.ll_car_time).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertSubmitSays(main, "请输入行驶里程数");
        ((EditText) main.findViewById(R.id.edt_mileage)).setText("0");
        assertSubmitSays(main, "请输入车主姓名");
        ((EditText) main.findViewById(R.id.txtv_car_ower_name)).setText("张三");
        assertSubmitSays(main, "请填写正确的手机号");
        EditText phone = (EditText) main.findViewById(R.id.txtv_car_phone);
        // Ten digits fail the same format check as an empty phone field.
        phone.setText("1380013800");
        assertSubmitSays(main, "请填写正确的手机号");
        // Eleven digits that start with 12 pass the format check but are refused by a second check
        // with another message.
        phone.setText("12800138000");
        assertSubmitSays(main, "手机号码输入有误");
        phone.setText("13800138000");
        assertSubmitSays(main, "请选择卖车意向");
        pick(main, R.id.ll_car_buy_intent, new Intent().putExtra("carBuyItemBeans",
                new Gson().fromJson("{\"id\":\"1\",\"name\":\"一个月内卖车\"}", SellingIntentionBean.class)));
        assertSubmitSays(main, "行驶里程应大于0");
        ((EditText) main.findViewById(R.id.edt_mileage)).setText(".");
        assertSubmitSays(main, "行驶里程应大于0");
    }

    @Test
    public void mileageKeepsTwoIntegerAndTwoDecimalDigitsAndTheNameFiveChineseCharacters() {
        SecondHandCarMainActivity main = Robolectric.buildActivity(SecondHandCarMainActivity.class).setup().get();
        EditText mileage = (EditText) main.findViewById(R.id.edt_mileage);
        // A third integer digit is refused, the field keeps "12", and a toast explains the limit.
        assertEquals("12", type(mileage, "123"));
        assertEquals("里程数最多两位整数和两位小数", ShadowToast.getTextOfLatestToast());
        assertEquals("1.23", type(mileage, "1.234"));
        // A leading zero followed by a digit leaves only the digit, and ".5" gains a leading zero.
        assertEquals("5", type(mileage, "05"));
        assertEquals("0.5", type(mileage, ".5"));
        // A second point is refused and the field keeps "1.2".
        assertEquals("1.2", type(mileage, "1.2."));

        EditText name = (EditText) main.findViewById(R.id.txtv_car_ower_name);
        // Latin letters are refused, so the field stays empty; the sixth Chinese character is cut
        // off, which leaves five.
        assertEquals("", type(name, "Tom"));
        assertEquals("张三李四王", type(name, "张三李四王五"));
    }

    @Test
    public void plateYearsStartTheYearBeforeTheModelAndANewModelClearsTheMonth() {
        SecondHandCarMainActivity main = Robolectric.buildActivity(SecondHandCarMainActivity.class).setup().get();
        pick(main, R.id.ll_car_type, new Intent().putExtra("result", model("2018")));
        main.findViewById(R.id.ll_car_time).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        TextView month = (TextView) main.findViewById(R.id.txtv_car_time);
        // For a 2018 model the confirmed dialog gives January 2017, the first month of the year
        // before the model year.
        assertEquals("2017年01月", month.getText().toString());
        pick(main, R.id.ll_car_type, new Intent().putExtra("result", model("2020")));
        // A different model clears the chosen month, because the allowed years depend on the model
        // year.
        assertEquals("", month.getText().toString());
    }

    @Test
    public void cityPickerJumpsByLetterChoosesACityWithoutDistrictsAtOnceAndBackingOutKeepsTheChoice() {
        SecondHandCarMainActivity main = Robolectric.buildActivity(SecondHandCarMainActivity.class).setup().get();
        main.findViewById(R.id.ll_buy_car_city).performClick();
        SecondHandCarSelectCityActivity provinces = nextActivity(main, SecondHandCarSelectCityActivity.class);
        ListView provinceList = (ListView) provinces.findViewById(R.id.citys_list);
        waitUntil(() -> provinceList.getAdapter().getCount() > 0);
        // the letter bar jumps to the first province of a letter
        View bar = provinces.findViewById(R.id.sideBar);
        // The bar is split into 23 equal slots; index 3 is 'C', and the touch goes to the slot's
        // centre, at height × 3.5 / 23.
        int letter = 3; // 'C' of #ABCDEFGHJKLMNPQRSTWXYZ
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * (letter + 0.5f) / 23, 0));
        assertEquals("C", ((TextView) provinces.findViewById(R.id.signText)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The jump has to put the first province under 'C' at the top of the list.
        assertEquals(rowOf(provinceList, "重庆"), provinceList.getFirstVisiblePosition());
        clickRow(provinceList, rowOf(provinceList, "北京"));
        returnResult(provinces, main);
        TextView city = (TextView) main.findViewById(R.id.txtv_buy_car_city);
        assertEquals("北京", city.getText().toString());

        main.findViewById(R.id.ll_buy_car_city).performClick();
        // Cancelling the next pick hands back no data, and the city chosen before is kept.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("北京", city.getText().toString());
    }

    private static SecondHandCarMainActivity openValuation() {
        launchToHome();
        SchemeCenterActivity scheme = Robolectric.buildActivity(SchemeCenterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("autoexpert://second_car/?ak=42wsf4axd"))).setup().get();
        SecondHandCarMainActivity main = nextActivity(scheme, SecondHandCarMainActivity.class);
        assertEquals(HomeActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    private static void assertSubmitSays(SecondHandCarMainActivity main, String message) {
        // The toast record is cleared first, so a toast left from an earlier step cannot pass the
        // check.
        ShadowToast.reset();
        main.findViewById(R.id.btn_value).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a row of the form and hands back what its picker would return. */
    private static void pick(SecondHandCarMainActivity main, int row, Intent result) {
        main.findViewById(row).performClick();
        // The intent the form started is used as the request, so the form matches the result to
        // the row that asked for it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    private static CarModelsIntentBean model(String year) {
        CarModelsIntentBean model = new CarModelsIntentBean();
        model.setModelsId("1");
        model.setModelsName(year + "款");
        model.setYear(year);
        return model;
    }

    /** Types the text a key at a time into an empty field. */
    private static String type(EditText field, String text) {
        // Appending one character at a time runs the field's input filters on each keystroke, as
        // typing would, whereas setting the whole text would filter it only once.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return field.getText().toString();
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SecondCityBean) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        // A missing name fails the test and reports the name, rather than returning an index that
        // could not be used.
        throw new AssertionError(name);
    }

    private static void clickText(View root, String text) {
        // Depth-first search of the view tree; every TextView whose text matches is clicked, not
        // only the first one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void clickRow(ListView list, int position) {
        // The row view is built through the adapter, and the click goes through the list so that
        // its item click listener is called.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Hands the result a picker finished with to the screen that started it. */
    private static void returnResult(Activity picker, Activity caller) {
        // A picker that has not finished has no result to return yet, so this fails early.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
