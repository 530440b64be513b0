/*
 * Robolectric tests of a series' dealers. They cover the dealer list for a series, the map of one
 * dealer and of all dealers, the ask-price form, a sales person's page with a test-drive booking,
 * and the dealer list an article link opens. Each test reaches the home screen first and uses it
 * as the context for the intents that build the screen under test. It then waits for that screen's
 * data to load and checks the extras of the activities it starts. Series 2212 (CR-V) in 北京 has one
 * dealer, and that dealer's sales person has id 208.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.DealersMapViewActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesQuoteDetailFragment;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.special.MyOrderListActivity;

/** A series' dealers, their map, a sales person's page and a test drive. */
public class DealersTest extends AppTest {

    @Test
    public void seriesDealersShowTheCityDealerItsMapsAndAskForThePrice() {
        // The home activity serves only as the context for the intent below.
        HomeActivity home = launchToHome();
        // as the series page opens it: the CR-V's dealers in 北京
        NewQuoteDetailActivity dealers = Robolectric.buildActivity(NewQuoteDetailActivity.class,
                new Intent(home, NewQuoteDetailActivity.class).putExtra("series_id", "2212").putExtra("series_name", "CR-V"))
                .setup().get();
        ListView list = (ListView) dealers.findViewById(R.id.listView);
        // The dealers load asynchronously, so the test waits for a first row; for this series and
        // city there is exactly one.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("北京博瑞祥云东风本田特约店", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("北京市朝阳区东四环中路39号", ((TextView) row.findViewById(R.id.address_tv)).getText().toString());

        // Tapping the dealer row opens that dealer's map, with the dealer id 107 passed as a
        // string extra.
        list.performItemClick(row, 0, 0);
        MapViewActivity map = nextActivity(dealers, MapViewActivity.class);
        assertEquals("107", map.getIntent().getStringExtra("dealer_id"));

        // Menu item id 100 opens the map of all dealers, which shows a hint and keeps the dealer
        // panel hidden until a dealer is tapped. The assert message prints every visible text so
        // that a failure shows what the screen held.
        dealers.onOptionsItemSelected(new RoboMenuItem(100));
        DealersMapViewActivity all = nextActivity(dealers, DealersMapViewActivity.class);
        assertTrue(visibleTexts(all.getWindow().getDecorView()).toString(),
                visibleTexts(all.getWindow().getDecorView()).contains("点击地图上的经销商查看详情"));
        assertFalse(all.findViewById(R.id.dealer_info_rl).isShown());

        // The ask-price button inside the row starts AskPriceActivity for model 32111, with
        // trail_page 14 as an int extra.
        row.findViewById(R.id.quote_price_tv).performClick();
        Intent ask = shadowOf(dealers).getNextStartedActivity();
        assertEquals(AskPriceActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("32111", ask.getStringExtra("model_id"));
        assertEquals(14, ask.getIntExtra("trail_page", 0));
    }

    @Test
    public void aTestDriveNeedsALoginThenIsBookedWithTheChosenModel() {
        HomeActivity home = launchToHome();
        Intent open = new Intent(home, SalerHomeActivity.class).putExtra("sales_id", "208");
        SalerHomeActivity saler = Robolectric.buildActivity(SalerHomeActivity.class, open).setup().get();
        TextView company = (TextView) saler.findViewById(R.id.company);
        // The company name arrives with the sales person's data, so the wait ensures the page has
        // loaded before anything is checked.
        waitUntil(() -> company.getText().toString().contains("北京博瑞祥云东风本田特约店"));
        Spinner models = (Spinner) saler.findViewById(R.id.model);
        // The model spinner must have items before submitting, or the booking has nothing to send.
        waitUntil(() -> models.getAdapter().getCount() > 0);

        // Submitting without a login opens the login screen instead of booking.
        saler.findViewById(R.id.submit).performClick();
        nextActivity(saler, LoginActivity.class);

        // Logs in with a fixed account through MyAskPriceTest, then the same page is used again
        // without being reopened.
        MyAskPriceTest.login("13900139000", "pass8888");
        choose((Spinner) saler.findViewById(R.id.series), "CR-V");
        choose(models, "2024款 240TURBO 四驱尊耀版 7座");
        saler.findViewById(R.id.submit).performClick();
        // The booking result comes back from the server, so the test waits for the success toast.
        waitUntil(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // the server booked that model: the user's orders list it first
        ListView orders = (ListView) Robolectric.buildActivity(MyOrderListActivity.class).setup().get().findViewById(R.id.list_view);
        waitUntil(() -> orders.getAdapter().getCount() > 0);
        // The order title joins the order kind, the series name and the model name, so it shows
        // that the server booked the chosen model.
        assertEquals("试驾预约 CR-V 2024款 240TURBO 四驱尊耀版 7座", ((Map<?, ?>) orders.getAdapter().getItem(0)).get("title"));
    }

    /** Picks the item in the spinner once the spinner lists it. */
    private static void choose(Spinner spinner, String item) {
        // A one-element array lets the lambda store the index it finds; -1 means not found yet.
        int[] at = {-1};
        waitUntil(() -> {
            // The loop stops at the first match, because the condition ends once at[0] is no
            // longer negative; on later polls it starts again from index 0.
            for (int i = 0; i < spinner.getAdapter().getCount() && at[0] < 0; i++) {
                // item.equals is true only for a String with the same text, so the adapter must
                // hold the names as Strings.
                at[0] = item.equals(spinner.getAdapter().getItem(i)) ? i : -1;
            }
            return at[0] >= 0;
        });
        // Selecting the item and then idling the main looper lets the selection callbacks queued
        // there run before the test goes on.
        spinner.setSelection(at[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theSeriesDealerTabListsTheCityDealersAndMapsThem() {
        // Opens the series page directly on the quote-detail tab, as a series link would.
        HomeActivity home = launchToHome();
        // as a series link opens the dealer tab
        SeriesMainActivity series = Robolectric.buildActivity(SeriesMainActivity.class, new Intent(home, SeriesMainActivity.class)
                .putExtra("series_id", "2212").putExtra("series_name", "CR-V").putExtra("index", SeriesMainActivity.INDEX_SERIES_QUOTE_DETAIL))
                .setup().get();
        // the tab is selected 200 ms after the page opens
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // A one-element holder so the lambda can hand the found list back to the test.
        ListView[] list = new ListView[1];
        waitUntil(() -> {
            // The dealer tab is a fragment, so the test searches the fragment manager for the
            // quote-detail fragment whose list has loaded at least one row.
            for (android.support.v4.app.Fragment f : series.getSupportFragmentManager().getFragments()) {
                if (f instanceof SeriesQuoteDetailFragment && f.getView() != null
                        && ((ListView) f.getView().findViewById(R.id.listView)).getAdapter().getCount() > 0) {
                    list[0] = (ListView) f.getView().findViewById(R.id.listView);
                }
            }
            return list[0] != null;
        });
        View row = list[0].getAdapter().getView(0, null, list[0]);
        assertEquals("北京博瑞祥云东风本田特约店", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());

        // The page's map option opens the all-dealers map, with the loaded dealers passed as a
        // serializable list; there is one here.
        series.findViewById(R.id.quotedetail_option).performClick();
        DealersMapViewActivity map = nextActivity(series, DealersMapViewActivity.class);
        assertEquals(1, ((java.util.List<?>) map.getIntent().getSerializableExtra("dealers")).size());
    }

    @Test
    public void anArticlesDealerLinkListsTheSeriesDealersAndTheirStaffInTheChosenCity() {
        HomeActivity home = launchToHome();
        InformationDetailWebViewActivity article = Robolectric.buildActivity(InformationDetailWebViewActivity.class,
                new Intent(home, InformationDetailWebViewActivity.class).putExtra("newID", "1")
                        .putExtra("url", ApiEndpoints.SERVER_URL + "/h5/news/1")).setup().get();
        WebView web = (WebView) article.findViewById(R.id.web_view);
        // Waits until the web view has loaded a page, by which time the article's web view client
        // is in place.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The client claims the app-scheme dealer link (it returns true) and opens the dealer list
        // for series 2212 instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tk-topdeals://dealer_list.topdeals/2212"));
        DealerListActivity dealers = nextActivity(article, DealerListActivity.class);
        ListView list = (ListView) dealers.findViewById(R.id.dealerInfoList);
        waitUntil(() -> list.getAdapter() != null);
        // the CR-V's dealer in 北京 and its sales person
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("北京博瑞祥云东风本田特约店", text(list, 0, R.id.dealer_name));
        assertEquals("王磊", text(list, 1, R.id.saler_name));
        // Tapping the sales person row opens their page with sales_id 208.
        list.performItemClick(null, 1, 1);
        assertEquals("208", nextActivity(dealers, SalerHomeActivity.class).getIntent().getStringExtra("sales_id"));

        // change the city to 成都
        dealers.onOptionsItemSelected(new RoboMenuItem(100));
        // After menu item 100 opens the city choice, the inherited helper picks 成都 from the hot
        // cities.
        pickHotCity(dealers, "成都");
        waitUntil(() -> "成都港宏东风本田4S店".equals(text(list, 0, R.id.dealer_name)));
        // In 成都 row 0 is a dealer, and tapping it opens its map with dealer id 104.
        list.performItemClick(null, 0, 0);
        assertEquals("104", nextActivity(dealers, MapViewActivity.class).getIntent().getStringExtra("dealer_id"));
    }

    /**
     * Inflates the row afresh through the adapter and reads one TextView in it.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
