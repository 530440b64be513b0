/*
 * Robolectric tests for two home-screen behaviours: the three guide overlays on the first loaded
 * feed, and the confirmation dialog that the back key raises. Both tests start from
 * HomeJobsTest.homeWithFeed, which accepts the agreement and waits for the feed. The first test
 * then walks the guides in the order given by GUIDES and checks that a second HomeActivity shows
 * none of them. The second test opens the exit dialog twice. Cancelling it must leave the activity
 * and the database open, and confirming it must finish the activity and close the database.
 */
package cn.com.nordedor.autoexpert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

public class CoachMarksAndExitTest extends HomeJobsTest {

    /**
     * The guide texts in the order the test expects them to appear; each one is matched against a
     * whole visible text.
     */
    private static final String[] GUIDES = {"在这里一键询底价，点击继续", "在这里按条件选车，点击继续", "在这里查看消息，点击继续"};

    @Test
    public void theThreeHomeGuidesFollowEachOtherOnTheFirstFeedOnly() {
        // The task is reported before home is built, so the activity manager already shows
        // HomeActivity on top while the feed loads; the @After hook in HomeJobsTest empties the
        // list again.
        taskOnTop(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = homeWithFeed();
        View content = home.findViewById(android.R.id.content);
        for (String guide : GUIDES) {
            // The next guide is awaited only after the previous one was tapped and was checked to
            // be gone, so the loop also checks their order.
            waitUntil(() -> visibleTexts(content).contains(guide));
            tap(content, guide);
            assertFalse(visibleTexts(content).contains(guide));
        }
        assertTrue(SharedPreferencesManager.getInstance().isGuideShowed(home));

        // the next start's feed shows none
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        taskOnTop(again);
        View view = again.findViewById(android.R.id.content);
        // Waiting for a quick-button text makes the checks below run on a drawn feed, not pass on
        // an empty screen.
        waitUntil(() -> visibleTexts(view).contains("条件选车"));
        // Idles the main looper, so anything posted runs before the guides are checked.
        latestDialog();
        for (String guide : GUIDES) {
            assertFalse(visibleTexts(view).contains(guide));
        }
    }

    @Test
    public void backOnHomeAsksAndOnlyQuittingClosesTheDatabaseAndTheApp() {
        HomeActivity home = homeWithFeed();
        // The handle is taken before any back press, so isOpen later shows whether quitting closed
        // the helper's database.
        SQLiteDatabase db = DBHelper.getInstance(home).getReadableDatabase();

        back(home);
        AlertDialog ask = latestDialog();
        assertTrue(visibleTexts(ask.getWindow().getDecorView()).contains("确定要退出吗？"));
        ask.findViewById(R.id.cancelTV).performClick();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());
        assertTrue(db.isOpen());

        back(home);
        AlertDialog again = latestDialog();
        again.findViewById(R.id.confirmTV).performClick();
        assertFalse(again.isShowing());
        assertTrue(home.isFinishing());
        assertFalse(db.isOpen());
    }

    private static void back(HomeActivity home) {
        // A key down followed by its key up, as a real press sends them.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the guide whose text this is (its whole layout takes the tap). */
    private static void tap(View root, String text) {
        // The text must match whole. The search goes on through all children after a match, so
        // every view with this text has its parent clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            ((View) root.getParent()).performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
