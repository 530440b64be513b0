package cn.com.nordedor.autoexpert.secondhandcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.SecondCityBean;

public class UsedCarValuationTest extends AppTest {

    @Test
    public void valuationRequestFromItsLinkIsSubmittedAndConfirmed() {
        SecondHandCarMainActivity main = openValuation();

        main.findViewById(R.id.ll_car_type).performClick();
        SecondHandCarChooseBrandListActivity brands = nextActivity(main, SecondHandCarChooseBrandListActivity.class);
        ListView brandList = (ListView) brands.findViewById(R.id.brandListView);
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
        returnResult(models, series);
        returnResult(series, brands);
        returnResult(brands, main);

        main.findViewById(R.id.ll_car_time).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((EditText) main.findViewById(R.id.edt_mileage)).setText("3.5");

        main.findViewById(R.id.ll_buy_car_city).performClick();
        SecondHandCarSelectCityActivity provinces = nextActivity(main, SecondHandCarSelectCityActivity.class);
        ListView provinceList = (ListView) provinces.findViewById(R.id.citys_list);
        waitUntil(() -> provinceList.getAdapter().getCount() > 0);
        clickRow(provinceList, rowOf(provinceList, "江苏"));
        SecondHandCarChooseCityAty cities = nextActivity(provinces, SecondHandCarChooseCityAty.class);
        clickRow((ListView) cities.findViewById(R.id.second_hand_car_choose_city_list), 0);
        returnResult(cities, provinces);
        returnResult(provinces, main);

        ((EditText) main.findViewById(R.id.txtv_car_ower_name)).setText("张三");
        ((EditText) main.findViewById(R.id.txtv_car_phone)).setText("13800138000");
        main.findViewById(R.id.ll_car_buy_intent).performClick();
        BuyCarIntentionActivity intentions = nextActivity(main, BuyCarIntentionActivity.class);
        ListView intentionList = (ListView) intentions.findViewById(R.id.lv_car_buy);
        waitUntil(() -> intentionList.getAdapter().getCount() > 0);
        intentionList.getAdapter().getView(0, null, intentionList).findViewById(R.id.txtv_car_intent).performClick();
        returnResult(intentions, main);
        System.out.println(visibleTexts(main.getWindow().getDecorView()));

        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.btn_value).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != agreement);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("信息已提交，稍后会有客服联系您", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    private static SecondHandCarMainActivity openValuation() {
        launchToHome();
        SchemeCenterActivity scheme = Robolectric.buildActivity(SchemeCenterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("autoexpert://second_car/?ak=42wsf4axd"))).setup().get();
        SecondHandCarMainActivity main = nextActivity(scheme, SecondHandCarMainActivity.class);
        assertEquals(HomeActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SecondCityBean) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Hands the result a picker finished with to the screen that started it. */
    private static void returnResult(Activity picker, Activity caller) {
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
