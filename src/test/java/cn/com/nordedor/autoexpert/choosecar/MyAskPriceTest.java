/*
 * Tests the history of price asks from start to end. The shared setup logs in, submits an ask the
 * way a model page does, and opens the user's list of asks; the tests then open the newest ask's
 * dealer reply. Static helpers build each row of a ListView straight from its adapter and flatten
 * a row into its visible texts, so assertions can search rows that are not attached on screen. The
 * quote tests cover calling and mapping the dealer, rating and reporting once, and booking
 * insurance, and one test covers deleting from the list's action mode. Each step waits with
 * waitUntil for data that loads asynchronously.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.dialog.ExposeDialog;
import cn.com.nordedor.autoexpert.dialog.InsuranceDialog;
import cn.com.nordedor.autoexpert.dialog.RatingBarDialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceInputDialog;
import cn.com.nordedor.autoexpert.login.AccountLoginActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

public class MyAskPriceTest extends AppTest {

    /** Logs in through the account login screen. */
    static void login(String phone, String password) {
        // The login screen is built on its own. Login counts as finished once the preferences stop
        // marking the user as anonymous, and that is the condition waited on, not any change of
        // screen.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.agrreement_ll).performClick();
        login.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(() -> !SharedPreferencesManager.getInstance().isAnony(login));
    }

    /** Asks for the model through the A flow, as a model page opens it; returns when the success page shows. */
    static void ask(String modelId, String name, String phone) {
        // The extras match what a model page sends. After idling, the input dialog the screen has
        // shown is filled with the name and phone, and the continue button appearing marks the
        // success page.
        AskPriceActivity ask = Robolectric.buildActivity(AskPriceActivity.class,
                new Intent().putExtra("model_id", modelId).putExtra("trail_page", 12)).setup().get();
        AskPriceTest.idle();
        AskPriceTest.fillInputDialog(AskPriceTest.shown(SendAskPriceInputDialog.class), name, phone);
        waitUntil(() -> ask.findViewById(R.id.tv_askpriceContinue) != null);
    }

    /** The row views of a list, built by its adapter. */
    static List<View> rows(ListView list) {
        // Each row is built fresh with getView and no convert view, so it does not depend on
        // scrolling or layout. Tests below still call performClick on these detached rows to reach
        // the listeners the adapter set.
        ListAdapter a = list.getAdapter();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            views.add(a.getView(i, null, list));
        }
        return views;
    }

    /** The texts of a row view (built off-screen), skipping what is hidden. */
    static List<String> rowTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view drops its whole subtree, so no text inside a GONE or INVISIBLE container
        // is reported, even when the child itself is visible.
        if (view.getVisibility() == View.VISIBLE) {
            // Empty texts are skipped, so blank placeholder views add nothing to the list.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** A view with the id in one of the list's rows. */
    static View inRows(ListView list, int id) {
        // Rows are searched in adapter order and the first match wins, so if several rows carry
        // the id only the topmost is returned. If no row has it, the test fails with the raw id
        // number in the message.
        for (View row : rows(list)) {
            View v = row.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no row has " + id);
    }

    /**
     * A text matches only if it equals one visible text of a row exactly; a substring does not
     * match.
     */
    static boolean anyRowHas(ListView list, String text) {
        for (View row : rows(list)) {
            if (rowTexts(row).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** From the app's start: log in, ask for a 思域 in 北京 (one dealer, 王磊 of 博瑞祥云, answers), open My asks. */
    static MyAskPriceActivity myAsksAfterAsking() {
        // The run starts from the home screen so that the my-asks button is tapped on a real home.
        // The login comes before the ask, so the ask belongs to that account.
        HomeActivity home = launchToHome();
        login("13800138000", "abc12345");
        ask(AskPriceTest.CIVIC, "张伟", "13800138000");
        waitUntil(() -> home.findViewById(R.id.my_askprice_Btn) != null);
        home.findViewById(R.id.my_askprice_Btn).performClick();
        MyAskPriceActivity mine = nextActivity(home, MyAskPriceActivity.class);
        ListView list = (ListView) mine.findViewById(android.R.id.list);
        // The wait needs more than one item, not just a set adapter, before the list is returned;
        // callers expect the newest ask at position 0.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return mine;
    }

    /** My asks → the newest ask → its first dealer reply. */
    static QuoteDetailActivity openNewestQuote(MyAskPriceActivity mine) {
        ListView list = (ListView) mine.findViewById(android.R.id.list);
        // Position 0 must be the ask just made: it has to name the model and show one new quote.
        List<String> newest = rowTexts(rows(list).get(0));
        assertTrue(newest.toString(), newest.contains("思域") && newest.contains("1个新报价"));
        // performItemClick with a null view still reaches the list's item click listener, with
        // position 0 and that row's id.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        AskPriceDetailActivity detail = nextActivity(mine, AskPriceDetailActivity.class);
        ListView replies = (ListView) detail.findViewById(R.id.ask_price_detail_list);
        waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 1);
        // The first dealer reply sits at adapter index 1, which is why the wait asks for more than
        // one item. Its visible texts must hold the dealer's name, the quoted price and the
        // saving.
        View reply = rows(replies).get(1);
        assertTrue(rowTexts(reply).toString(), rowTexts(reply).containsAll(java.util.Arrays.asList("王磊", "12.21万", "节省 0.78万")));
        reply.performClick();
        QuoteDetailActivity quote = nextActivity(detail, QuoteDetailActivity.class);
        ListView rows = (ListView) quote.findViewById(android.R.id.list);
        // The quote list counts as ready once it has more than two items. The tests below find
        // controls in its rows by view id with inRows.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        return quote;
    }

    @Test
    public void myAskShowsTheDealersQuoteWhichCallsAndMapsTheDealer() {
        QuoteDetailActivity quote = openNewestQuote(myAsksAfterAsking());
        ListView rows = (ListView) quote.findViewById(android.R.id.list);
        assertTrue(anyRowHas(rows, "北京博瑞祥云东风本田特约店"));
        assertTrue(anyRowHas(rows, "CR-V两驱版有现车，四驱需预订。"));

        inRows(rows, R.id.call_phone_layout).performClick();
        Intent dial = shadowOf(quote).getNextStartedActivity();
        // The call row starts a dial intent with the dealer's number, not a direct call, so no
        // call permission is involved.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13511112208", dial.getDataString());

        inRows(rows, R.id.ll_companyLayout).performClick();
        // The map page gets the dealer id as an extra and loads the dealer's name into the company
        // label later. endsWith allows any prefix before the name.
        MapViewActivity map = nextActivity(quote, MapViewActivity.class);
        assertEquals("107", map.getIntent().getStringExtra("dealer_id"));
        TextView company = (TextView) map.findViewById(R.id.company);
        waitUntil(() -> company.getText().toString().endsWith(" 北京博瑞祥云东风本田特约店"));
    }

    @Test
    public void aQuoteIsRatedOnceAndReportedAfterCallingTheDealer() {
        QuoteDetailActivity quote = openNewestQuote(myAsksAfterAsking());
        ListView rows = (ListView) quote.findViewById(android.R.id.list);
        ((RatingBar) inRows(rows, R.id.scoreRB)).setRating(4);
        Dialog rating = AskPriceTest.shown(RatingBarDialog.class);
        rating.findViewById(R.id.confirmTV).performClick();
        waitUntil(() -> "满意度打分成功".equals(ShadowToast.getTextOfLatestToast()));

        // before a call the report button only offers to call the dealer
        inRows(rows, R.id.tv_report).performClick();
        // Before any call, the expose dialog's confirm only starts a dial intent. After that call,
        // the same report button opens the report page, so the call has to come first.
        AskPriceTest.shown(ExposeDialog.class).findViewById(R.id.confirmTV).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(quote).getNextStartedActivity().getAction());
        inRows(rows, R.id.tv_report).performClick();
        ReportActivity report = nextActivity(quote, ReportActivity.class);
        // Submitting with an empty reason is refused with a toast. Only a filled reason goes on to
        // the confirmation dialog.
        report.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写投诉理由", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.et_reportreason)).setText("到店后价格不认");
        report.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> AskPriceTest.shown(ExposeDialog.class) != null);
        AskPriceTest.shown(ExposeDialog.class).findViewById(R.id.confirmTV).performClick();
        // The report page's result is handed back to the quote page, which then refuses a second
        // report with a toast.
        AskPriceTest.returnResult(quote, report);
        inRows(rows, R.id.tv_report).performClick();
        assertEquals("你已经投诉过该报价", ShadowToast.getTextOfLatestToast());

        // opened again, the quote keeps its rating and its report
        QuoteDetailActivity again = Robolectric.buildActivity(QuoteDetailActivity.class, quote.getIntent()).setup().get();
        ListView againRows = (ListView) again.findViewById(android.R.id.list);
        waitUntil(() -> againRows.getAdapter() != null && againRows.getAdapter().getCount() > 2);
        assertEquals(4f, ((RatingBar) inRows(againRows, R.id.scoreRB)).getRating(), 0f);
        inRows(againRows, R.id.tv_report).performClick();
        assertEquals("你已经投诉过该报价", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuoteBooksInsuranceAndItsCalculatorAddsTheChosenInsurance() {
        QuoteDetailActivity quote = openNewestQuote(myAsksAfterAsking());
        ListView rows = (ListView) quote.findViewById(android.R.id.list);
        inRows(rows, R.id.appointment_tv).performClick();
        Dialog insurance = AskPriceTest.shown(InsuranceDialog.class);
        // Idling lets the dialog lay out, so both buttons have real widths to compare.
        AskPriceTest.idle();
        View book = insurance.findViewById(R.id.confirmTV);
        // 取消 and 立即预约 share the row
        assertTrue(book.getWidth() > 0 && book.getWidth() == insurance.findViewById(R.id.cancelTV).getWidth());
        book.performClick();
        waitUntil(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));

        // The full-payment total is read before and after ticking glass insurance. Only the change
        // is asserted, not a value.
        TextView total = (TextView) inRows(rows, R.id.full_payment_tv);
        String before = total.getText().toString();
        inRows(rows, R.id.glass_check_layout).performClick();
        assertFalse(before.equals(total.getText().toString()));
    }

    @Test
    public void deletingNeedsASelectionThenRemovesTheAsk() {
        MyAskPriceActivity mine = myAsksAfterAsking();
        ListView list = (ListView) mine.findViewById(android.R.id.list);
        // The newest ask's id is kept to show afterwards that position 0 holds a different ask.
        String newestId = ((cn.com.nordedor.autoexpert.beans.MyAskPriceBean.MyAskPrices) list.getAdapter().getItem(0)).getId();
        int before = list.getAdapter().getCount();
        // Calling onItemLongClick directly starts the action mode without a view; the first menu
        // item is used as delete.
        mine.onItemLongClick(list, null, 0, 0);
        assertTrue(mine.getActionMode() != null);
        android.view.MenuItem delete = mine.getActionMode().getMenu().getItem(0);
        // With nothing selected, delete only shows a toast and the action mode stays open, so the
        // same mode is used again after row 0 is picked.
        mine.onActionItemClicked(mine.getActionMode(), delete);
        assertEquals("请选择需要删除的询价记录。", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 0, 0);
        mine.onActionItemClicked(mine.getActionMode(), delete);
        // Confirming the alert deletes the selected ask. The action mode closing marks the request
        // as done, and after that the list must be one item shorter.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        waitUntil(() -> mine.getActionMode() == null);
        assertEquals(before - 1, list.getAdapter().getCount());
        assertFalse(newestId.equals(((cn.com.nordedor.autoexpert.beans.MyAskPriceBean.MyAskPrices) list.getAdapter().getItem(0)).getId()));
    }
}
