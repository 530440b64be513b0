/*
 * Tests the app's share dialog from three screens (a news article, the series and model pages, and
 * the Me tab): which targets it offers and what picking each one does. The targets helper reads
 * the labels out of the dialog's grid adapter. shareTo opens the dialog from a button and clicks
 * one target by its label's index. copiedLink keeps opening the dialog until a ShareDialog is
 * showing, then copies the link and reads it back from the clipboard. The tests depend on
 * AppTest's launchToHome, nextActivity and waitUntil.
 */
package cn.com.nordedor.autoexpert.widget.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.CarModelInfoActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.ReadNewsTest;

public class ShareTest extends AppTest {

    /** The targets the open share dialog offers, by name. */
    static List<String> targets(Dialog dialog) {
        GridView grid = (GridView) dialog.findViewById(R.id.shareGV);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each label comes from a view the adapter builds for position i, so it can be read
            // whether or not the grid has laid out any children.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Opens the share dialog with the button and picks the target. */
    static void shareTo(View button, String target) {
        button.performClick();
        // The dialog the click just opened is taken to be the newest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.shareGV);
        // The target must be one of the offered labels, because its list index is used as the grid
        // position and the item id.
        int i = targets(dialog).indexOf(target);
        grid.performItemClick(null, i, i);
        // Picking a target is expected to close the dialog in every case.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void anArticleIsSharedToEachTarget() {
        HomeActivity home = launchToHome();
        // Confirms the dialog shown after launch before the news tab is opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        ListView news = ReadNewsTest.openNewsTab(home);
        ReadNewsTest.clickNews(news, "2");
        InformationDetailWebViewActivity article = nextActivity(home, InformationDetailWebViewActivity.class);
        View share = article.findViewById(R.id.information_share);
        // The expected link is built from the server setting and the id "2" of the article clicked
        // above.
        String url = ApiEndpoints.SERVER_URL + "/h5/news/2";

        share.performClick();
        assertEquals(Arrays.asList("微信朋友圈", "微信好友", "QQ好友", "新浪微博", "复制链接", "更多"),
                targets(ShadowDialog.getLatestDialog()));
        // Dismissed so that each shareTo below starts from a closed dialog and finds its own new
        // one.
        ShadowDialog.getLatestDialog().dismiss();

        shareTo(share, "微信好友");
        // The WeChat target only gives a toast saying no client is installed; no activity is
        // started.
        assertEquals("未安装微信客户端，请下载安装", ShadowToast.getTextOfLatestToast());
        shareTo(share, "QQ好友");
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        shareTo(share, "新浪微博");
        // getNextStartedActivity takes this intent off the queue, so the check below for the "更多"
        // target sees the chooser and not this intent.
        Intent weibo = shadowOf(article).getNextStartedActivity();
        assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals(url, weibo.getStringExtra(WeiboShareActivity.INTENT_SHARE_URL));
        shareTo(share, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shareTo(share, "更多");
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the shared text is checked: a newline and then the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));
    }

    /** Copies the link of the page's share dialog once the page has its data; returns the link. */
    static String copiedLink(Activity page, Runnable openShare) {
        // Opening is retried until the page has its data; before that a click may show no share
        // dialog.
        waitUntil(() -> {
            openShare.run();
            // The instanceof check stops some other dialog that happens to be the latest one from
            // being taken for the share dialog.
            return ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        int i = targets(dialog).indexOf("复制链接");
        ((GridView) dialog.findViewById(R.id.shareGV)).performItemClick(null, i, i);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void seriesAndModelPagesShareTheirLinks() {
        launchToHome();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SeriesMainActivity.class);
        it.putExtra("series_id", "2011");
        it.putExtra("series_name", "朗逸");
        // setup() takes the activity through create, start and resume, so its views and data
        // loading exist before sharing.
        SeriesMainActivity series = Robolectric.buildActivity(SeriesMainActivity.class, it).setup().get();
        String seriesLink = copiedLink(series, () -> series.findViewById(R.id.shareView).performClick());
        assertEquals(ApiEndpoints.SERVER_URL + "/h5/series/2011", seriesLink);

        it = new Intent(RuntimeEnvironment.getApplication(), CarModelInfoActivity.class);
        it.putExtra("model_id", "30031");
        CarModelInfoActivity model = Robolectric.buildActivity(CarModelInfoActivity.class, it).setup().get();
        // The model page shares from an options menu item, so the selection is made directly with
        // a fake item.
        String modelLink = copiedLink(model, () -> model.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share)));
        // the backend gives a model the page of its series
        assertEquals(ApiEndpoints.SERVER_URL + "/h5/series/2011", modelLink);
    }

    @Test
    public void theMeTabSharesTheAppWithoutCopyLinkAndWithoutWeiboBeforeTheAgreement() {
        HomeActivity home = launchToHome();
        home.findViewById(R.id.rb_mine).performClick();
        // The click is repeated until a ShareDialog appears, because the Me tab may not be able to
        // share yet.
        waitUntil(() -> {
            home.findViewById(R.id.share_iv).performClick();
            return ShadowDialog.getLatestDialog() instanceof ShareDialog;
        });
        // Here only four targets are expected: there is no Weibo and no copy-link entry.
        assertEquals(Arrays.asList("微信朋友圈", "微信好友", "QQ好友", "更多"), targets(ShadowDialog.getLatestDialog()));
    }
}
