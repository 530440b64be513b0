/*
 * Robolectric tests of comparing car models. A model page opens the compare list, and models are
 * selected there, added through the brand, series and model pickers, deleted in action mode, or
 * swapped by refreshing the recommendations. Every test starts from the list for model 30002. The
 * compare set is checked through stored(), which reads what the list saved through
 * SharedPreferencesManager. The label "对比配置（n/5)" on the compare button shows how many models are
 * selected, with five the most.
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
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.ContrastItemBean;
import cn.com.nordedor.autoexpert.data.ContrastModelData;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

public class CompareCarsTest extends ResearchTest {

    /**
     * Reads the compare data the activity saved, so the asserts check what was persisted rather
     * than what is drawn. The contrast id list holds the model the list was opened for plus any
     * added through the pickers. The selected id list holds the other rows the user ticked.
     */
    private static ContrastModelData stored(Activity a) {
        return SharedPreferencesManager.getInstance().getContrastModelData(a);
    }

    @Test
    public void aModelIsComparedWithAnotherOfItsSeriesSideBySide() {
        // Model 30002 is the one whose page opens the compare list, so it stays in the set while
        // the others are picked around it.
        CarModelInfoActivity model = open(CarModelInfoActivity.class, "model_id", "30002");
        waitForText(model, "2024款 速腾 300TSI DSG超越版");
        model.findViewById(R.id.ll_pk).performClick();
        ContrastCarListActivity list = nextActivity(model, ContrastCarListActivity.class);
        TextView compare = (TextView) list.findViewById(R.id.contrast_contrast_text);
        // The count starts at 1 because the opened model counts as selected; the label fills in
        // after the list loads, hence the wait.
        waitUntil(() -> compare.getText().toString().equals("对比配置（1/5)"));
        compare.performClick();
        // With a single model the compare button refuses with a toast, and the next line shows
        // that it starts no activity.
        assertEquals("选中的车型至少2种", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        // Ticking the sibling model raises the count to 2, but stores it apart: 30002 stays in the
        // contrast list and 30001 goes into the selected list.
        tapRow((ListView) list.findViewById(R.id.contrast_data_list), "200TSI DSG飞越版");
        assertEquals("对比配置（2/5)", compare.getText().toString());
        assertEquals(Arrays.asList("30002"), stored(list).getContrastModelIdList());
        assertEquals(Arrays.asList("30001"), stored(list).getSelectedModelIdList());
        compare.performClick();
        ContrastCarActivity table = nextActivity(list, ContrastCarActivity.class);
        // The table gets one comma-joined id string with the opened model first: "30002" then
        // "30001".
        assertEquals("30002,30001", table.getIntent().getStringExtra("models_id"));
        waitForText(table, "2024款 200TSI DSG飞越版");
        assertNotNull(viewWithText(screen(table), "2024款 300TSI DSG超越版"));
    }

    @Test
    public void aModelAddedThroughTheBrandPickersStaysInTheSetAndAtMostFiveAreSelected() {
        ContrastCarListActivity list = open(ContrastCarListActivity.class, "model_id", "30002");
        TextView compare = (TextView) list.findViewById(R.id.contrast_contrast_text);
        waitUntil(() -> compare.getText().toString().equals("对比配置（1/5)"));
        // The "添加" menu item starts the brand picker for a result. Each picker below is built from
        // the intent its parent started, walking from brand to series to model.
        menu(list, "添加");
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        ChooseBrandListActivity brands = Robolectric.buildActivity(ChooseBrandListActivity.class, add.intent).setup().get();
        tapRow((ListView) brands.findViewById(R.id.brandListView), "丰田");
        ShadowActivity.IntentForResult pickSeries = shadowOf(brands).getNextStartedActivityForResult();
        ChooseCarSeriesListActivity series = Robolectric.buildActivity(ChooseCarSeriesListActivity.class, pickSeries.intent).setup().get();
        tapRow((ListView) series.findViewById(R.id.carSeriesListView), "卡罗拉");
        ShadowActivity.IntentForResult pickModel = shadowOf(series).getNextStartedActivityForResult();
        ChooseCarModelsListActivity models = Robolectric.buildActivity(ChooseCarModelsListActivity.class, pickModel.intent).setup().get();
        // a model already on the compare list can't be picked again
        tapRow((ListView) models.findViewById(R.id.carModelsListView), "智能电混双擎");
        // A row for a model already in the compare set is refused, so the model picker sets no
        // result.
        assertNull(shadowOf(models).getResultIntent());
        tapRow((ListView) models.findViewById(R.id.carModelsListView), "1.2T S-CVT 先锋版");
        Intent picked = shadowOf(models).getResultIntent();
        // Results are handed back up the chain in reverse order: the model picker's intent goes to
        // the series picker, that one's result goes to the brand picker, and the brand picker's
        // result goes to the list.
        shadowOf(series).receiveResult(pickModel.intent, Activity.RESULT_OK, picked);
        shadowOf(brands).receiveResult(pickSeries.intent, Activity.RESULT_OK, shadowOf(series).getResultIntent());
        // The brand picker finishes itself once its result arrives, so the whole picker chain
        // closes after one pick.
        assertTrue(brands.isFinishing());
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
        assertEquals("对比配置（2/5)", compare.getText().toString());
        // The picked model, 31001, is appended after the opened model in the stored contrast list.
        assertEquals(Arrays.asList("30002", "31001"), stored(list).getContrastModelIdList());

        // the set is kept: the list opened again for the same model brings the added one back
        ((GlobalVariable) list.getApplication()).contrastModelData = null;
        // With the in-memory copy cleared, the reopened list can only get 31001 back from what was
        // stored.
        ContrastCarListActivity again = open(ContrastCarListActivity.class, "model_id", "30002");
        ListView rows = (ListView) again.findViewById(R.id.contrast_data_list);
        // Added models are listed above the "速腾其他车型" header of the series' other models.
        assertTrue(rowOf(rows, "1.2T S-CVT 先锋版") < rowOf(rows, "速腾其他车型"));
        for (String name : new String[]{"1.2T S-CVT 先锋版", "200TSI DSG飞越版", "300TSI DSG卓越版"}) {
            tapRow(rows, name);
        }
        TextView compareAgain = (TextView) again.findViewById(R.id.contrast_contrast_text);
        // The opened model plus three taps make 4 of 5.
        assertEquals("对比配置（4/5)", compareAgain.getText().toString());
        // Recommended rows have no fixed names, so they are clicked by position just after their
        // header: the first raises the count to 5, and the second is refused with a toast while
        // the count stays at 5.
        int recommended = rowOf(rows, "推荐对比的同级车");
        rows.performItemClick(null, recommended + 1, recommended + 1);
        assertEquals("对比配置（5/5)", compareAgain.getText().toString());
        rows.performItemClick(null, recommended + 2, recommended + 2);
        assertEquals("最多只能选择五款车型", ShadowToast.getTextOfLatestToast());
        assertEquals("对比配置（5/5)", compareAgain.getText().toString());
    }

    /** The ids of the recommended rows, which follow their header at the end of the list. */
    private static List<String> recommended(ListView rows) {
        // Collects the ids of the rows from just after the "推荐对比的同级车" header to the end of the
        // adapter, so it needs that header to exist.
        List<String> ids = new ArrayList<>();
        for (int p = rowOf(rows, "推荐对比的同级车") + 1; p < rows.getAdapter().getCount(); p++) {
            ids.add(((ContrastItemBean) rows.getAdapter().getItem(p)).getId());
        }
        return ids;
    }

    @Test
    public void theFirstRefreshOfTheRecommendationsBringsOthersThanThoseListed() {
        // the first recommendation, compared from its own list, joins the compare set
        ListView before = (ListView) open(ContrastCarListActivity.class, "model_id", "30002").findViewById(R.id.contrast_data_list);
        // Uses the first recommendation's id, read from the list that was just opened.
        open(ContrastCarListActivity.class, "model_id", recommended(before).get(0));
        ContrastCarListActivity list = open(ContrastCarListActivity.class, "model_id", "30002");
        ListView rows = (ListView) list.findViewById(R.id.contrast_data_list);
        // shown is a snapshot of the current recommendations; listed adds the stored compare ids
        // to it, so the check after the refresh rules out both.
        List<String> shown = recommended(rows), listed = new ArrayList<>(shown);
        listed.addAll(stored(list).getContrastModelIdList());
        // Two ids: 30002 and the recommendation opened above.
        assertEquals(2, stored(list).getContrastModelIdList().size());
        // The refresh control lives inside the header row's view, so the header is inflated
        // through the adapter and its control clicked.
        rows.getAdapter().getView(rowOf(rows, "推荐对比的同级车"), null, rows)
                .findViewById(R.id.contrast_item_refresh_layout).performClick();
        // The new recommendations arrive asynchronously; waiting for a different list avoids
        // checking the old one.
        waitUntil(() -> !recommended(rows).equals(shown));
        for (String id : recommended(rows)) {
            assertFalse(id, listed.contains(id));
        }
    }

    @Test
    public void inDeleteModeNothingCheckedIsRefusedAndACheckedModelLeavesTheSet() {
        ContrastCarListActivity list = open(ContrastCarListActivity.class, "model_id", "30002");
        ListView rows = (ListView) list.findViewById(R.id.contrast_data_list);
        // Ticks 30001 before entering delete mode, so there is a selected model to remove.
        tapRow(rows, "200TSI DSG飞越版");
        assertEquals(Arrays.asList("30001"), stored(list).getSelectedModelIdList());
        int p = rowOf(rows, "200TSI DSG飞越版");
        // Calls the long-click listener directly, which puts the list into action mode.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, p, rows.getAdapter().getItemId(p));
        ActionMode mode = list.getActionMode();
        // The first action item deletes; with no row checked in this mode it only shows a toast.
        list.onActionItemClicked(mode, mode.getMenu().getItem(0));
        assertEquals("请选择需要删除的车型。", ShadowToast.getTextOfLatestToast());
        // In action mode a tap checks the row for deletion instead of selecting it for comparison;
        // the mode's title shows the checked count.
        tapRow(rows, "200TSI DSG飞越版");
        assertEquals("1", String.valueOf(mode.getTitle()));
        list.onActionItemClicked(mode, mode.getMenu().getItem(0));
        // Deleting asks for confirmation; the confirm button in the latest dialog removes the
        // model and ends action mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
        assertNull(list.getActionMode());
        // The model leaves the selected list, the count drops back to the opened model alone, and
        // no row of the list shows its name any more.
        assertTrue(stored(list).getSelectedModelIdList().isEmpty());
        assertEquals("对比配置（1/5)", ((TextView) list.findViewById(R.id.contrast_contrast_text)).getText().toString());
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            assertNull(viewWithText(rows.getAdapter().getView(row, null, rows), "200TSI DSG飞越版"));
        }
    }
}
