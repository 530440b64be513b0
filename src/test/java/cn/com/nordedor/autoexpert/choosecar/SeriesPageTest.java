/*
 * Checks the series pages against fixed backend data. The tabbed page is opened with the id and
 * name extras its callers put. It visits tabs 1 to 5, waiting for a known text on each, then
 * clicks a model row. Another test sends back a picked city as an activity result and expects the
 * page to reload with that city's promotion. It also checks that a series and a model without
 * dealer quotes there show no dealer price. The last test reaches the single-page series screen
 * from the variant two home through the brand and series lists, and follows its configuration
 * entry through the app link activity.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;

public class SeriesPageTest extends ResearchTest {

    @Test
    public void theTabbedSeriesPageShowsEachTabOfTheSeriesAndAModelOpensItsDetails() {
        SeriesMainActivity page = open(SeriesMainActivity.class, "series_id", "2011", "series_name", "朗逸");
        // Waiting for the price range ensures the series data has loaded before any tab is
        // switched.
        waitForText(page, "9.99-15.89万");
        ViewPager tabs = (ViewPager) page.findViewById(R.id.vp);
        // These texts are expected on tabs 1 to 5 in order; tab 0 is the tab shown when the page
        // opens.
        String[] expected = {"隐藏相同项", "北京运通兴华一汽-大众4S店", "在全部紧凑型车中排行第4位",
                "预算15万，家用代步", "朗逸12月终端优惠汇总"};
        // expected[tab - 1] pairs tab 1 with the first text. Each tab is set and its text awaited
        // before the next tab, so every page loads in turn.
        for (int tab = 1; tab <= expected.length; tab++) {
            tabs.setCurrentItem(tab);
            waitForText(page, expected[tab - 1]);
        }
        ListView models = (ListView) page.findViewById(R.id.list);
        // The row view's own click handler starts the model page, so the view built by the adapter
        // is clicked rather than an item click being sent to the list.
        models.getAdapter().getView(rowOf(models, "1.5L 自动满逸版"), null, models).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CarModelInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30032", next.getStringExtra("model_id"));
    }

    @Test
    public void anotherCityReloadsThePageWithThatCitysPromotionsAndDealerPrices() {
        SeriesMainActivity page = open(SeriesMainActivity.class, "series_id", "2011", "series_name", "朗逸");
        waitForText(page, "9.99-15.89万");
        // The other city's promotion must be absent before the change, so when it shows up later,
        // that proves the page reloaded.
        assertNull(viewWithText(screen(page), "朗逸 上海地区限时直降8000元"));
        page.findViewById(R.id.city_tv).performClick();
        // The city label starts the picker for a result. receiveResult sends back a city bean
        // under the "result" extra, as the picker would.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), pick.intent.getComponent().getClassName());
        CityBean shanghai = new CityBean();
        // Only the id and the name are set on the bean, and the page has to reload from those
        // alone.
        shanghai.setId(4);
        shanghai.setName("上海");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", shanghai));
        waitForText(page, "朗逸 上海地区限时直降8000元");
        assertEquals("上海", ((android.widget.TextView) page.findViewById(R.id.city_tv)).getText().toString());
        // 速腾 is quoted by Beijing dealers only: in Shanghai neither the series nor its model has a dealer price
        SeriesMainActivity sagitar = open(SeriesMainActivity.class, "series_id", "2001", "series_name", "速腾");
        waitForText(sagitar, "12.79-17.29万");
        // "暂无" is the text shown when there is no dealer price, both in the series header and on
        // the model page.
        assertEquals("暂无", ((android.widget.TextView) sagitar.findViewById(R.id.dealerPriceTV)).getText().toString());
        CarModelInfoActivity model = open(CarModelInfoActivity.class, "model_id", "30002");
        waitForText(model, "2024款 速腾 300TSI DSG超越版");
        assertEquals("暂无", ((android.widget.TextView) model.findViewById(R.id.min_price_tv)).getText().toString());
    }

    @Test
    public void theSinglePageSeriesListsItsModelsAndOpensConfigurationAndDetails() {
        // The variant two home lists brands directly. A brand opens its series list, and a series
        // opens the single-page series screen.
        HomeActivity home = variantTwoHome();
        tapRow((ListView) home.findViewById(R.id.brandsLV), "大众");
        ChooseCarSeriesListOnLineActivity series = nextActivity(home, ChooseCarSeriesListOnLineActivity.class);
        tapRow((ListView) series.findViewById(R.id.carSeriesListView), "朗逸");
        SeriesActivity page = nextActivity(series, SeriesActivity.class);
        waitForText(page, "指导价：9.99-15.89万");
        ListView models = (ListView) page.findViewById(R.id.list);
        models.getAdapter().getView(rowOf(models, "1.5L 自动满逸版"), null, models).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CarModelInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30032", next.getStringExtra("model_id"));
        // the 参数配置 entry of the page's menu follows its app link
        View config = viewWithText(screen(page), "参数配置");
        // viewWithText also finds views that are hidden, so the entry must be checked as actually
        // shown on screen.
        assertTrue(config.isShown());
        // tap climbs from the text view to its nearest clickable ancestor.
        tap(config);
        // The page starts an intent for its app link. Building the scheme activity from that
        // intent lets it route on, and the intent it starts next is the one checked.
        next = shadowOf(Robolectric.buildActivity(SchemeCenterActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get()).getNextStartedActivity();
        assertEquals(CarConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2011", next.getStringExtra("series_id"));
    }
}
