/*
 * Drives a model's page and the configuration screen as real activities, checking the texts each
 * shows and the intents they start. One test follows a model page to its prices, the cost dialog
 * and the configuration intent, which must carry the model and series ids. The other three open
 * the configuration table for a series: they toggle the control that hides rows every model
 * shares, compare row heights once the price row is gone, and feed the model picker's result back
 * into the table. Each test builds its own activities, so no state passes between them.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.com.nordedor.autoexpert.R;

public class ModelDetailsTest extends ResearchTest {

    @Test
    public void aModelShowsItsPricesTheCostTipsAndOpensItsConfiguration() {
        CarModelInfoActivity model = open(CarModelInfoActivity.class, "model_id", "30002");
        waitForText(model, "2024款 速腾 300TSI DSG超越版");
        assertNotNull(viewWithText(screen(model), "指导价：15.49万"));
        assertNotNull(viewWithText(screen(model), "14.05万"));
        // The cost icon must open a dialog whose texts include the 费用试算 title.
        model.findViewById(R.id.cost_icon).performClick();
        assertTrue(dialogTexts().contains("费用试算"));
        model.findViewById(R.id.tv_detailConfig).performClick();
        // getNextStartedActivity returns the intent the click started, so the extras checked are
        // the ones the configuration screen will get. The test passed only model_id, so the series
        // id 2001 has to come from the loaded model data.
        Intent config = shadowOf(model).getNextStartedActivity();
        assertEquals(CarConfigActivity.class.getName(), config.getComponent().getClassName());
        assertEquals("30002", config.getStringExtra("model_id"));
        assertEquals("2001", config.getStringExtra("series_id"));
    }

    @Test
    public void theConfigurationTableHidesAndShowsTheRowsAllModelsShare() {
        CarConfigActivity config = open(CarConfigActivity.class, "series_id", "2001");
        waitForText(config, "隐藏相同项");
        assertNotNull(viewWithText(screen(config), "车身结构"));
        // Hiding shared rows turns the label into 显示相同项 and drops 车身结构, while 厂商指导价 stays in the
        // table.
        tap(viewWithText(screen(config), "隐藏相同项"));
        waitForText(config, "显示相同项");
        assertNull(viewWithText(screen(config), "车身结构"));
        assertNotNull(viewWithText(screen(config), "厂商指导价"));
        tap(viewWithText(screen(config), "显示相同项"));
        waitForText(config, "车身结构");
    }

    @Test
    public void withTheSharedRowsHiddenTheRowTakingThePriceRowsPlaceKeepsTheNormalHeight() {
        // neither 亚洲龙 model has a dealer quote, so the price row is hidden and 能源类型 moves up to its place
        CarConfigActivity config = open(CarConfigActivity.class, "series_id", "2102");
        waitForText(config, "隐藏相同项");
        tap(viewWithText(screen(config), "隐藏相同项"));
        waitForText(config, "显示相同项");
        assertNull(viewWithText(screen(config), "经销商报价"));
        // Heights are compared on the label's parent rows, so the row that moved up into the price
        // row's slot must keep the guide-price row's height.
        View guidePrice = (View) viewWithText(screen(config), "厂商指导价").getParent();
        View fuel = (View) viewWithText(screen(config), "能源类型").getParent();
        assertEquals(guidePrice.getHeight(), fuel.getHeight());
    }

    @Test
    public void editingTheModelsShownKeepsOnlyThePickedColumnsAndRefusesNone() {
        CarConfigActivity config = open(CarConfigActivity.class, "series_id", "2011");
        waitForText(config, "2024款 1.5L 手动新逸版");
        // The edit menu starts the picker for a result. The picker is built from that same intent
        // so that its result can be handed back through receiveResult below.
        menu(config, "编辑");
        ShadowActivity.IntentForResult edit = shadowOf(config).getNextStartedActivityForResult();
        EditCarModelsForParamsActivity picker = org.robolectric.Robolectric.buildActivity(
                EditCarModelsForParamsActivity.class, edit.intent).setup().get();
        ListView models = (ListView) picker.findViewById(R.id.carModelslistView);
        // Tapping these three rows leaves no model picked, so confirming must show a toast and the
        // picker must stay open.
        for (String name : new String[]{"1.5L 手动新逸版", "1.5L 自动满逸版", "300TSI DSG星空满逸版"}) {
            tapRow(models, name);
        }
        menu(picker, "确定");
        assertEquals("请至少选择一个车型", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // Picking one model again lets confirm finish the picker with a result list that holds
        // only that model's id.
        tapRow(models, "300TSI DSG星空满逸版");
        menu(picker, "确定");
        assertTrue(picker.isFinishing());
        ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("result");
        assertEquals(java.util.Collections.singletonList("30033"), picked);
        // Handing the result back must redraw the table with the picked column only.
        shadowOf(config).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitForText(config, "2024款 300TSI DSG星空满逸版");
        assertNull(viewWithText(screen(config), "2024款 1.5L 手动新逸版"));
    }
}
