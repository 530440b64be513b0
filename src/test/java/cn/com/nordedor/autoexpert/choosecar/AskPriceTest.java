/*
 * Drives the ask-price screen through its input-dialog flow and its form flow against the
 * backend's fixed dealer data. Static helpers reach the screen (openAsk, askFromHome, openForm),
 * click rows in the picker activities (pickModel, clickRow, pickCity) and find and fill dialogs.
 * Because Robolectric never delivers results between activities, returnResult and returnResults
 * hand each finished picker's result back by hand. The helpers are package-visible statics, so
 * other tests such as the calculator test reuse them along with the model ids. Tests then assert
 * on toasts, dialog texts, button state and whether the screen finishes.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.bargain.BargainChooseBrandOnLineActivity;
import cn.com.nordedor.autoexpert.bargain.BargainChooseCarModelsOnLineActivity;
import cn.com.nordedor.autoexpert.bargain.BargainChooseCarSeriesOnLineActivity;
import cn.com.nordedor.autoexpert.beans.InquiryCityBean;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityNoDealer1Dialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityNoDealer2Dialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceInputDialog;

/** Asking dealers for the lowest price: the A flow (input dialog) and the form flow. */
public class AskPriceTest extends AppTest {
    /**
     * Package-visible so other tests can open the same models; one model per dealer case: dealers
     * here, dealers only elsewhere, none at all.
     */
    static final String CIVIC = "32101";   // 东风本田 思域: dealers in 北京 and 成都
    static final String BMW_320 = "35001"; // 华晨宝马 3系: dealers only in 上海
    static final String TOUAREG = "30051"; // 大众(进口) 途锐: no dealer

    /** Opens the ask screen as a model page does (model_id, trail_page), in the flow given, after the app's start. */
    static AskPriceActivity openAsk(String modelId, Boolean aFlow) {
        HomeActivity home = launchToHome();
        Intent it = new Intent(home, AskPriceActivity.class);
        it.putExtra("model_id", modelId);
        it.putExtra("trail_page", 12);
        // Null leaves the extra unset, so the screen uses its default flow; with CIVIC that
        // default shows the input dialog, as the agreement test relies on.
        if (aFlow != null) {
            it.putExtra(AskPriceActivity.INTENT_KEY_A_FLOW, aFlow);
        }
        return Robolectric.buildActivity(AskPriceActivity.class, it).setup().get();
    }

    /** 询底价 on home opens the ask screen. */
    static AskPriceActivity askFromHome(HomeActivity home) {
        // The button is awaited because home may not have inflated it yet when the test starts.
        waitUntil(() -> home.findViewById(R.id.btn_askprice) != null);
        home.findViewById(R.id.btn_askprice).performClick();
        return nextActivity(home, AskPriceActivity.class);
    }

    /** Picks the brand, series and model in the pickers the ask screen opens; returns the screen and the pickers. */
    static Activity[] pickModel(AskPriceActivity ask, String brandId, String seriesId, String modelId) {
        // Each picker is built from the intent its predecessor queued, and rows are matched by the
        // bean's id rather than by position, so list order does not matter.
        BargainChooseBrandOnLineActivity brands = nextActivity(ask, BargainChooseBrandOnLineActivity.class);
        clickRow((ListView) brands.findViewById(R.id.brandListView), hasId(brandId));
        BargainChooseCarSeriesOnLineActivity series = nextActivity(brands, BargainChooseCarSeriesOnLineActivity.class);
        clickRow((ListView) series.findViewById(R.id.carSeriesListView), hasId(seriesId));
        BargainChooseCarModelsOnLineActivity models = nextActivity(series, BargainChooseCarModelsOnLineActivity.class);
        clickRow((ListView) models.findViewById(R.id.carModelsListView), hasId(modelId));
        // The order ask, brands, series, models is what returnResults walks backwards.
        return new Activity[] {ask, brands, series, models};
    }

    /** Hands each finished picker's result back to the one that started it, the model picker's first. */
    static void returnResults(Activity[] chain) {
        // Runs from the last pair down: i=3 hands models to series, i=2 series to brands, i=1
        // brands to ask; chain[0] starts the walk's last hand-off and has no parent of its own.
        for (int i = chain.length - 1; i > 0; i--) {
            returnResult(chain[i - 1], chain[i]);
        }
    }

    /** The form flow as a variant-2 user gets it from home: 询底价, then the car picked in the form. */
    static AskPriceActivity openForm(String brandId, String seriesId, String modelId) {
        AskPriceActivity ask = askFromHome(variantTwoHome());
        // Tapping the empty car slot opens the brand picker that pickModel expects next.
        ask.findViewById(R.id.fl_noCarLayout).performClick();
        returnResults(pickModel(ask, brandId, seriesId, modelId));
        return ask;
    }

    static void idle() {
        // Runs only the main-looper tasks already due; waiting for network answers is left to
        // waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first row of the list whose item matches, once the rows are there. */
    static void clickRow(AdapterView<?> list, Predicate<Object> which) {
        // Both the adapter and a matching row are awaited because rows arrive after a server
        // answer; find is run again for the position because the lambda's result is not kept.
        waitUntil(() -> list.getAdapter() != null && find(list.getAdapter(), which) >= 0);
        int pos = find(list.getAdapter(), which);
        // The click carries a null view, only the position and the adapter's id for it.
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        idle();
    }

    static int find(Adapter a, Predicate<Object> which) {
        // Linear scan that returns the first matching index, or -1 when no row matches.
        for (int i = 0; i < a.getCount(); i++) {
            if (which.test(a.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    static Predicate<Object> hasId(String id) {
        return o -> {
            try {
                // Reflection lets any bean with a public getId() match, and String.valueOf makes a
                // numeric id compare as text, so an int 566 matches "566". A bean without getId
                // throws IllegalStateException.
                return id.equals(String.valueOf(o.getClass().getMethod("getId").invoke(o)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** Hands a finished child's result back to the activity that started it. */
    static void returnResult(Activity parent, Activity child) {
        // A result is delivered only for a child that has called finish, so a picker that never
        // finished fails here instead of passing silently.
        assertTrue(child.isFinishing());
        // The child's own intent is the one the parent started it with, which is how the shadow
        // finds the matching request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps a city in the ask-city picker. */
    static void pickCity(SelectInquiryCityActivity picker, String cityId) {
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.selectcity_qs_expendlist);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Searches every group and child for the id and throws AssertionError when none matches.
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (cityId.equals(((InquiryCityBean) a.getChild(g, c)).getId())) {
                    // The group is expanded first because flat list positions count only the
                    // children of expanded groups.
                    list.expandGroup(g);
                    idle();
                    // The packed child position is turned into a flat list index, the position
                    // performItemClick needs.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no city " + cityId);
    }

    /** The latest dialog of the given class that is showing. */
    static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        // Keeps overwriting with each match, so the last showing dialog of the type wins; the
        // result is null when none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(d) && d.isShowing() ? d : found;
        }
        return found;
    }

    /**
     * Sets both fields and taps confirm in one go; idle() lets the resulting toast or dismissal
     * happen before the caller checks.
     */
    static void fillInputDialog(Dialog input, String name, String phone) {
        ((EditText) input.findViewById(R.id.name_et)).setText(name);
        ((EditText) input.findViewById(R.id.phone_et)).setText(phone);
        input.findViewById(R.id.confirm_tv).performClick();
        idle();
    }

    static List<String> texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    @Test
    public void aFlowFromHomePicksTheModelAsksAndBooksInsurance() {
        AskPriceActivity ask = askFromHome(launchToHome());
        idle();
        // 566 and 2211 are the brand and series ids the picker rows carry for the 思域.
        Activity[] pickers = pickModel(ask, "566", "2211", CIVIC);

        Dialog input = shown(SendAskPriceInputDialog.class);
        assertEquals("北京", ((TextView) input.findViewById(R.id.city_tv)).getText().toString());
        // any 11-digit number starting with 1 passes the dialog, and the ask and the booking take it
        fillInputDialog(input, "张三", "16612345678");
        // Submitting the dialog finishes the model picker, and only then can the results be handed
        // back.
        waitUntil(pickers[3]::isFinishing);
        returnResults(pickers);

        List<String> success = texts(ask);
        assertTrue(success.toString(), success.contains("热嗑推荐"));
        assertTrue(success.toString(), success.contains("车险比价，最高省30%"));
        assertTrue(success.toString(), success.stream().anyMatch(t -> t.endsWith("万起")));

        // Booking insurance goes through a confirmation dialog whose confirm button ends in the
        // "预约成功" toast.
        ask.findViewById(R.id.rl_order).performClick();
        AlertDialog booking = ShadowAlertDialog.getLatestAlertDialog();
        booking.findViewById(R.id.confirmTV).performClick();
        waitUntil(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(booking.isShowing());

        // a sibling car is asked from the success page with the saved name and phone; closing its dialog keeps the page
        android.view.ViewGroup siblings = (android.view.ViewGroup) ask.findViewById(R.id.ll_sibling_car_content);
        siblings.getChildAt(0).findViewById(R.id.tv_askprice).performClick();
        idle();
        Dialog again = shown(SendAskPriceInputDialog.class);
        assertEquals("张三", ((EditText) again.findViewById(R.id.name_et)).getText().toString());
        assertEquals("16612345678", ((EditText) again.findViewById(R.id.phone_et)).getText().toString());
        // Unlike the first dialog, whose dismissal finishes the screen, closing a sibling's dialog
        // leaves the success page open.
        again.dismiss();
        idle();
        assertFalse(ask.isFinishing());
        siblings.getChildAt(0).findViewById(R.id.tv_askprice).performClick();
        idle();
        // Confirms without refilling, so the saved name and phone are what gets sent.
        shown(SendAskPriceInputDialog.class).findViewById(R.id.confirm_tv).performClick();
        // the page now recommends cars like the 速腾 just asked for
        waitUntil(() -> !"速腾".equals(((TextView) siblings.getChildAt(0).findViewById(R.id.tv_series_name)).getText().toString()));
        assertFalse(ask.isFinishing());
    }

    @Test
    public void aFlowInputDialogChecksAgreementNameAndPhoneAndClosingItEndsTheAsk() {
        AskPriceActivity ask = openAsk(CIVIC, null);
        idle();
        Dialog input = shown(SendAskPriceInputDialog.class);
        assertTrue(input.isShowing());
        // The agreement starts checked: this tap unchecks it, so the submit below is refused, and
        // the next tap checks it again.
        input.findViewById(R.id.agrreement_ll).performClick();
        fillInputDialog(input, "张三", "13812345678");
        assertEquals("请勾选《服务协议&隐私条款》", ShadowToast.getTextOfLatestToast());
        input.findViewById(R.id.agrreement_ll).performClick();
        // Each submit breaks one rule at a time: empty name, one-character name, then a ten-digit
        // phone.
        fillInputDialog(input, "", "13812345678");
        assertEquals("请输入称呼", ShadowToast.getTextOfLatestToast());
        fillInputDialog(input, "张", "13812345678");
        assertEquals("请输入正确的称呼", ShadowToast.getTextOfLatestToast());
        fillInputDialog(input, "张三", "1381234567");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        assertFalse(ask.isFinishing());

        input.dismiss();
        idle();
        // Dismissing this first dialog ends the whole ask, unlike the sibling dialog on the
        // success page.
        assertTrue(ask.isFinishing());
    }

    @Test
    public void aFlowInACityWithoutDealersOffersTheNearestCityAndAsksThere() {
        // Forces the input-dialog flow; the 3系 has dealers only in 上海, so the no-dealer dialog
        // offers that city.
        AskPriceActivity ask = openAsk(BMW_320, true);
        idle();
        fillInputDialog(shown(SendAskPriceInputDialog.class), "李四", "13912345678");
        waitUntil(() -> shown(SendAskPriceForCityNoDealer1Dialog.class) != null);
        Dialog noDealer = shown(SendAskPriceForCityNoDealer1Dialog.class);
        assertEquals("询价上海", ((TextView) noDealer.findViewById(R.id.confirmTV)).getText().toString());
        noDealer.findViewById(R.id.confirmTV).performClick();
        // The continue button exists only on the success page, so its appearance marks the ask as
        // done.
        waitUntil(() -> ask.findViewById(R.id.tv_askpriceContinue) != null);
        assertFalse(ask.isFinishing());
        assertTrue(texts(ask).contains("询价成功！稍后将有销售顾问与您联系"));
    }

    @Test
    public void aModelQuotedBelowItsGuidePriceShowsThePriceTrendArrow() {
        // 朗逸 30002: two dealer quotes, both below the guide price
        AskPriceActivity ask = openAsk("30002", false);
        // The series text fills in once the model's data has loaded, and only then is the arrow's
        // visibility settled.
        waitUntil(() -> ((TextView) ask.findViewById(R.id.tv_carSeries)).getText().length() > 0);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.tv_market_arrow).getVisibility());
    }

    @Test
    public void aModelNoDealerSellsCannotBeAskedInEitherFlow() {
        // 途锐 is imported: no dealer lists 大众(进口)
        AskPriceActivity form = openForm("568", "2021", TOUAREG);
        TextView submit = (TextView) form.findViewById(R.id.tv_askprice);
        waitUntil(() -> "暂无经销商报价".equals(submit.getText().toString()));
        assertFalse(submit.isEnabled());

        // The same model is opened again in the forced input-dialog flow, from the form's context
        // and without trail_page.
        AskPriceActivity ask = Robolectric.buildActivity(AskPriceActivity.class, new Intent(form, AskPriceActivity.class)
                .putExtra("model_id", TOUAREG).putExtra(AskPriceActivity.INTENT_KEY_A_FLOW, true)).setup().get();
        idle();
        fillInputDialog(shown(SendAskPriceInputDialog.class), "李四", "13912345678");
        waitUntil(() -> shown(SendAskPriceForCityNoDealer2Dialog.class) != null);
        Dialog none = shown(SendAskPriceForCityNoDealer2Dialog.class);
        assertEquals("该车型暂无经销商报价，我们会尽快引入经销商", ((TextView) none.findViewById(R.id.contentTV)).getText().toString());
        none.findViewById(R.id.confirmTV).performClick();
        idle();
        // Confirming the no-dealer notice ends the ask screen.
        assertTrue(ask.isFinishing());
    }

    @Test
    public void formFlowChecksNameAndPhoneAsksInTheChosenCityAndBooksAnInstalmentConsultation() {
        AskPriceActivity ask = openForm("566", "2211", CIVIC);
        TextView submit = (TextView) ask.findViewById(R.id.tv_askprice);
        waitUntil(() -> ((TextView) ask.findViewById(R.id.tv_carSeries)).getText().length() > 0);
        assertEquals("思域 2024款 240TURBO CVT 燃擎版", ((TextView) ask.findViewById(R.id.tv_carSeries)).getText().toString());
        assertEquals("一键询遍北京", submit.getText().toString());

        EditText name = (EditText) ask.findViewById(R.id.et_buyerName);
        EditText phone = (EditText) ask.findViewById(R.id.et_buyerPhone);
        // The checks fire in order: name, empty phone, phone length, then a number the app refuses
        // even at eleven digits.
        submit.performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        submit.performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("1381234567");
        submit.performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("12812345678");
        submit.performClick();
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());

        // the ask city: 成都 has one dealer whose sales person is online
        ask.findViewById(R.id.ll_askCityLayout).performClick();
        SelectInquiryCityActivity picker = nextActivity(ask, SelectInquiryCityActivity.class);
        // City id 41 is 成都, as the texts asserted below show.
        pickCity(picker, "41");
        waitUntil(picker::isFinishing);
        returnResult(ask, picker);
        assertEquals("成都1位销售顾问在线", ((TextView) ask.findViewById(R.id.tv_onLine)).getText().toString());
        assertEquals("一键询遍成都", submit.getText().toString());
        // Once an ask city is chosen, the online row opens the sales staff list instead of the
        // dealer list the next test sees.
        ask.findViewById(R.id.ll_salesOnLineLayout).performClick();
        DealerListActivity staff = nextActivity(ask, DealerListActivity.class);
        waitUntil(() -> texts(staff).contains("吴刚"));

        phone.setText("13812345678");
        // Ticking the loan box is what makes the success page offer the instalment consultation.
        ask.findViewById(R.id.cb_loan).performClick();
        submit.performClick();
        waitUntil(() -> ask.findViewById(R.id.tv_consult) != null);
        assertTrue(texts(ask).contains("思域分期购车咨询"));
        ask.findViewById(R.id.tv_consult).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm).performClick();
        ReserverSuccessActivity reserved = nextActivity(ask, ReserverSuccessActivity.class);
        reserved.findViewById(R.id.reserver_success_done).performClick();
        // Finishing the reservation page hands its result back, and the ask screen finishes in
        // turn.
        returnResult(ask, reserved);
        assertTrue(ask.isFinishing());
    }

    @Test
    public void formFlowListsTheDealersAskedPicksThePlateCityAndTakesTheCityOfferedForOneWithoutDealers() {
        AskPriceActivity ask = openForm("566", "2211", CIVIC);
        waitUntil(() -> ((TextView) ask.findViewById(R.id.tv_carSeries)).getText().length() > 0);
        // before any ask-city choice the online row lists the dealers the ask goes to
        ask.findViewById(R.id.ll_salesOnLineLayout).performClick();
        NewDealerListActivity dealers = nextActivity(ask, NewDealerListActivity.class);
        waitUntil(() -> texts(dealers).contains("北京博瑞祥云东风本田特约店"));
        assertEquals(1, ((ListView) dealers.findViewById(R.id.dealerInfoList)).getAdapter().getCount());

        // the plate city is picked from the whole city list, without a dealer check
        ask.findViewById(R.id.ll_cityLayout).performClick();
        SelectInquiryCityActivity plate = nextActivity(ask, SelectInquiryCityActivity.class);
        // Id 21 is 杭州; as the plate city it is taken without any dealer check.
        pickCity(plate, "21");
        returnResult(ask, plate);
        assertEquals("杭州", ((TextView) ask.findViewById(R.id.tv_city)).getText().toString());

        ask.findViewById(R.id.ll_askCityLayout).performClick();
        SelectInquiryCityActivity picker = nextActivity(ask, SelectInquiryCityActivity.class);
        pickCity(picker, "21"); // 杭州: no Honda dealer
        waitUntil(() -> shown(SendAskPriceForCityNoDealer1Dialog.class) != null);
        shown(SendAskPriceForCityNoDealer1Dialog.class).findViewById(R.id.confirmTV).performClick();
        waitUntil(picker::isFinishing);
        returnResult(ask, picker);
        String city = ((TextView) ask.findViewById(R.id.tv_askCity)).getText().toString();
        // The offered nearest city is not pinned down, so either dealer city passes, as long as
        // the button names the same city.
        assertTrue(city, city.equals("北京") || city.equals("成都"));
        assertEquals("一键询遍" + city, ((TextView) ask.findViewById(R.id.tv_askprice)).getText().toString());
    }
}
