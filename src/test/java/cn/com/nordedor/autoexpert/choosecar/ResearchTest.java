package cn.com.nordedor.autoexpert.choosecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

/** Helpers of the car research tests: opening a screen as its caller does, finding and tapping rows. */
public abstract class ResearchTest extends AppTest {

    /** Starts the screen with the string extras its caller puts, after the app's start (which gives the session). */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        if (SharedPreferencesManager.getInstance().getToken(RuntimeEnvironment.getApplication()).isEmpty()) {
            launchToHome();
        }
        Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            it.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    /** All texts of a view tree, shown or not (rows of lists built by their adapters). */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view in the tree whose text holds the given one. */
    static View viewWithText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest container of it that reacts to taps. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits until the activity shows the text. */
    static void waitForText(Activity activity, String text) {
        waitUntil(() -> viewWithText(screen(activity), text) != null);
    }

    /** Position of the list row (built by the adapter, headers left out) that shows the text, waiting for the list to fill. */
    static int rowOf(ListView list, String text) {
        int[] pos = {-1};
        waitUntil(() -> {
            for (int p = list.getHeaderViewsCount(); list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                if (viewWithText(list.getAdapter().getView(p, null, list), text) != null) {
                    pos[0] = p;
                    return true;
                }
            }
            return false;
        });
        return pos[0];
    }

    /** Taps the list row that shows the text, as the list reports a tap. */
    static void tapRow(ListView list, String text) {
        int p = rowOf(list, text);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
    }

    static boolean menu(Activity activity, String title) {
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Texts of the dialog shown last. */
    static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

}
