/*
 * Starts the app from its manifest launcher entry against the local backend and walks the
 * first-start path. That path runs through the launcher activity, every guide page, and home after
 * an optional agreement dialog. At each stop show() idles the main looper, then prints and renders
 * the decor view. The shot counter numbers the files in the order they were taken within one run.
 * Native graphics and a fixed 360x640dp xhdpi configuration give the drawing real pixels and a
 * stable size.
 */
package cn.com.nordedor.autoexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command of the README (mvn -B test -Dtest=StartApp): the replacement backend runs on 127.0.0.1 and
 * Robolectric starts the manifest's MAIN/LAUNCHER activity as a device would. The program goes its own way; each
 * screen's visible texts are printed and a PNG of it is written to target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
    /**
     * Incremented before use, so the first file is 1-<Activity>.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("backend: " + backend().baseUrl());
        // The class is loaded by name from the launch intent, so the test follows whichever
        // activity the manifest declares as the launcher.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show(main);
        GuideActivity guide = nextActivity(main, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
        // Each page is made current and then rendered; show() idles first, so the page switch is
        // drawn.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            show(guide);
        }
        guide.findViewById(R.id.comeinBtn).performClick();
        HomeActivity home = nextActivity(guide, HomeActivity.class);
        settle();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        // The agreement dialog may not appear, so only a showing one is printed and confirmed.
        if (agreement != null && agreement.isShowing()) {
            System.out.println("== dialog: " + visibleTexts(agreement.getWindow().getDecorView()));
            agreement.findViewById(R.id.confirmTV).performClick();
        }
        settle();
        show(home);
    }

    /** Lets the network answers arrive and the screen lay out. */
    private static void settle() {
        // Always runs the full 3 seconds whatever the state, idling every 50 ms so that responses
        // posted to the main looper from background threads get handled.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + visibleTexts(decor));
        // The bitmap takes the decor's laid-out size; createBitmap rejects a width or height of
        // zero, so the view must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/start on the first shot; the return value is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file);
    }
}
