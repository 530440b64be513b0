/*
 * Covers promotion lists and followed cars. It tests the promotion list filtered by region or by
 * series, marking wanted models from a series page, and the average price shown for a followed
 * car. It also adds an intended car through the brand, series and model pickers, then asks a price
 * for it, opens it and deletes it. Each picker is built from the intent its caller started for a
 * result, and results are passed back from the innermost picker outward. Rows are found through
 * adapter-built views, and each test that needs an account signs in with a distinct number.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.bargain.BargainChooseBrandOnLineActivity;
import cn.com.nordedor.autoexpert.bargain.BargainChooseCarModelsOnLineActivity;
import cn.com.nordedor.autoexpert.bargain.BargainChooseCarSeriesOnLineActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.more.MyFollowCarActivity;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

public class PromotionsAndFollowsTest extends ResearchTest {

    /**
     * Returns the first spinner position whose adapter-built view contains the name; a missing
     * name fails the test.
     */
    private static int positionOf(Spinner spinner, String name) {
        for (int p = 0; p < spinner.getAdapter().getCount(); p++) {
            if (viewWithText(spinner.getAdapter().getView(p, null, spinner), name) != null) {
                return p;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void allPromotionsAreOfTheCityAndAnotherRegionListsItsOwn() {
        FavorListActivity favors = open(FavorListActivity.class);
        ListView list = (ListView) favors.findViewById(R.id.favor_list);
        rowOf(list, "速腾 年终钜惠 置换补贴5000元");
        Spinner regions = (Spinner) favors.findViewById(R.id.spinner_erea);
        // Picking another region reloads the list, and the first city's promotion must be gone
        // afterwards.
        regions.setSelection(positionOf(regions, "上海"));
        rowOf(list, "朗逸 上海地区限时直降8000元");
        assertEquals(-1, indexOf(list, "速腾 年终钜惠"));
        tapRow(list, "朗逸 上海地区限时直降8000元");
        Intent page = shadowOf(favors).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), page.getComponent().getClassName());
        // A promotion opens in the web view, with a url that starts at the test backend's base
        // address.
        assertTrue(page.getStringExtra("url").startsWith(backend().baseUrl()));
    }

    @Test
    public void aSeriesPromotionsListShowsOnlyThatSeries() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FavorListActivity.class)
                .putExtra("series_id", "2001").putExtra("action", 1);
        launchToHome();
        // The list is built directly from an intent carrying series_id and action 1, so it is
        // limited to that series.
        FavorListActivity favors = Robolectric.buildActivity(FavorListActivity.class, it).setup().get();
        ListView list = (ListView) favors.findViewById(R.id.favor_list);
        rowOf(list, "速腾 年终钜惠 置换补贴5000元");
        // The adapter count includes footer views, so they are subtracted; exactly one promotion
        // row must remain.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void modelsIWantAreMarkedAndTheSeriesKeepsThem() {
        smsLogin(open(LoginActivity.class), "13512340142");
        SeriesMainActivity page = open(SeriesMainActivity.class, "series_id", "2011", "series_name", "朗逸");
        waitForText(page, "9.99-15.89万");
        page.findViewById(R.id.add_concern_menu_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        SeriesFollowActivity want = Robolectric.buildActivity(SeriesFollowActivity.class, pick.intent).setup().get();
        TextView submit = (TextView) want.findViewById(R.id.tv_follow);
        // The submit label counts picked models against a limit of three and starts at 0/3.
        assertEquals("想买选定车型（0/3）", submit.getText().toString());
        ListView rows = (ListView) want.findViewById(R.id.list);
        // The row is clicked through its adapter-built view, so the row's own listener moves the
        // label to 1/3.
        rows.getAdapter().getView(rowOf(rows, "1.5L 自动满逸版"), null, rows).performClick();
        assertEquals("想买选定车型（1/3）", submit.getText().toString());
        submit.performClick();
        // The confirmation dialog appears only after the submit request, so the wait checks that
        // it is showing and already has its confirm button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
        assertTrue(want.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(want).getResultCode());

        // The result intent is null, so the series page has to fetch the follow count itself. The
        // wait reopens the picker until its intent reports total_follow 1.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, null);
        waitUntil(() -> {
            page.findViewById(R.id.add_concern_menu_layout).performClick();
            ShadowActivity.IntentForResult again = shadowOf(page).getNextStartedActivityForResult();
            return again != null && again.intent.getIntExtra("total_follow", 0) == 1;
        });
    }

    @Test
    public void aFollowedCarThatDealersQuoteShowsTheirAveragePriceInWan() {
        smsLogin(open(LoginActivity.class), "13800138000");
        ListView cars = (ListView) open(MyFollowCarActivity.class).findViewById(R.id.listView);
        View row = cars.getAdapter().getView(rowOf(cars, "300TSI"), null, cars);
        // The followed car's row must show the average quote with the number and the 万 unit as
        // separate texts.
        assertTrue(texts(row).toString(), texts(row).containsAll(java.util.Arrays.asList("14.05", "万")));
    }

    @Test
    public void intendedCarsAreAddedThroughThePickersOpenedAskedAndDeleted() {
        smsLogin(open(LoginActivity.class), "13512340143");
        MyFollowCarActivity mine = open(MyFollowCarActivity.class);
        // A new account starts with the no-data view shown.
        waitUntil(() -> mine.findViewById(R.id.noDataView).isShown());

        mine.findViewById(R.id.add_car_ll).performClick();
        ShadowActivity.IntentForResult add = shadowOf(mine).getNextStartedActivityForResult();
        BargainChooseBrandOnLineActivity brands = Robolectric.buildActivity(BargainChooseBrandOnLineActivity.class, add.intent).setup().get();
        tapRow((ListView) brands.findViewById(R.id.brandListView), "本田");
        ShadowActivity.IntentForResult pickSeries = shadowOf(brands).getNextStartedActivityForResult();
        BargainChooseCarSeriesOnLineActivity series = Robolectric.buildActivity(BargainChooseCarSeriesOnLineActivity.class, pickSeries.intent).setup().get();
        tapRow((ListView) series.findViewById(R.id.carSeriesListView), "CR-V");
        ShadowActivity.IntentForResult pickModel = shadowOf(series).getNextStartedActivityForResult();
        BargainChooseCarModelsOnLineActivity models = Robolectric.buildActivity(BargainChooseCarModelsOnLineActivity.class, pickModel.intent).setup().get();
        tapRow((ListView) models.findViewById(R.id.carModelsListView), "两驱活力版");
        // Results go back innermost first: model picker to series, series to brands, then brands
        // to the list. Each uses the intent that started the inner picker.
        shadowOf(series).receiveResult(pickModel.intent, Activity.RESULT_OK, shadowOf(models).getResultIntent());
        shadowOf(brands).receiveResult(pickSeries.intent, Activity.RESULT_OK, shadowOf(series).getResultIntent());
        shadowOf(mine).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
        ListView cars = (ListView) mine.findViewById(R.id.listView);
        View row = cars.getAdapter().getView(rowOf(cars, "CR-V"), null, cars);
        // The empty view is hidden once the list has a row.
        assertEquals(View.GONE, mine.findViewById(R.id.noDataView).getVisibility());

        // The row's ask button starts the ask screen with a model id, and tapping the row must
        // start a result activity with that same id.
        row.findViewById(R.id.btn_askprice).performClick();
        Intent ask = shadowOf(mine).getNextStartedActivity();
        assertEquals(AskPriceActivity.class.getName(), ask.getComponent().getClassName());
        String modelId = ask.getStringExtra("model_id");
        tapRow(cars, "CR-V");
        assertEquals(modelId, shadowOf(mine).getNextStartedActivityForResult().intent.getStringExtra("model_id"));

        // the list comes back from the server, and a long press deletes
        MyFollowCarActivity again = open(MyFollowCarActivity.class);
        ListView kept = (ListView) again.findViewById(R.id.listView);
        int p = rowOf(kept, "CR-V");
        // The long-click listener is called directly with the row's position and id. The dialog's
        // delete option then removes the car, and the empty view shows again.
        kept.getOnItemLongClickListener().onItemLongClick(kept, null, p, kept.getAdapter().getItemId(p));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delFollow).performClick();
        waitUntil(() -> again.findViewById(R.id.noDataView).isShown());
    }

    static int indexOf(ListView list, String text) {
        // The search starts after the header views because adapter positions include headers; -1
        // means no row has the text.
        for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount(); p++) {
            if (viewWithText(list.getAdapter().getView(p, null, list), text) != null) {
                return p;
            }
        }
        return -1;
    }
}
