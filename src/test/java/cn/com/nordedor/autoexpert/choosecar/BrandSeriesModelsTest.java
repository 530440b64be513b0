/*
 * Follows the path from brand to series to model through the online lists and the activities each
 * row starts. From home a brand row opens the series list; from outside home the same list is
 * opened directly with a brand id and name. Header rows for a maker or an engine sit above their
 * entries and start nothing when tapped, which the null next-activity checks show. A series row
 * opens the series page, and a model row opens the ask screen with the model and series in its
 * intent.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;

public class BrandSeriesModelsTest extends ResearchTest {

    @Test
    public void aBrandOnHomeListsItsSeriesByMakerAndASeriesOpensTheSeriesPage() {
        HomeActivity home = launchToHome();
        tapRow((ListView) home.findViewById(R.id.brandsLV), "大众");
        ChooseCarSeriesListOnLineActivity series = nextActivity(home, ChooseCarSeriesListOnLineActivity.class);
        ListView list = (ListView) series.findViewById(R.id.carSeriesListView);
        // The maker header must come before the series it groups.
        assertTrue(rowOf(list, "一汽-大众") < rowOf(list, "速腾"));
        // The row view is built straight from the adapter, so the price text is checked without
        // scrolling the list.
        assertTrue(texts(list.getAdapter().getView(rowOf(list, "速腾"), null, list)).contains("12.79-17.29万"));
        tapRow(list, "速腾");
        SeriesMainActivity page = nextActivity(series, SeriesMainActivity.class);
        assertEquals("2001", page.getIntent().getStringExtra("series_id"));
        waitForText(page, "12.79-17.29万");
    }

    @Test
    public void outsideHomeASeriesListsItsModelsByEngineAndAModelOpensTheAskPrice() {
        ChooseCarSeriesListOnLineActivity series = open(ChooseCarSeriesListOnLineActivity.class, "brand_id", "568", "brand_name", "大众");
        ListView list = (ListView) series.findViewById(R.id.carSeriesListView);
        tapRow(list, "一汽-大众");
        // Tapping a maker header starts no activity.
        assertNull(shadowOf(series).getNextStartedActivity());
        tapRow(list, "速腾");
        ChooseCarModelsListOnLineActivity models = nextActivity(series, ChooseCarModelsListOnLineActivity.class);
        ListView modelList = (ListView) models.findViewById(R.id.carModelsListView);
        // The engine header must come before the models it groups.
        assertTrue(rowOf(modelList, "1.2T") < rowOf(modelList, "2024款 200TSI"));
        tapRow(modelList, "1.5T");
        assertNull(shadowOf(models).getNextStartedActivity());
        tapRow(modelList, "2024款 300TSI");
        AskPriceActivity ask = nextActivity(models, AskPriceActivity.class);
        assertEquals("30002", ask.getIntent().getStringExtra("model_id"));
        assertEquals("速腾", ask.getIntent().getStringExtra("series_name"));
    }
}
