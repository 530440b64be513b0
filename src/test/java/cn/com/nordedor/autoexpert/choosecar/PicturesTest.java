/*
 * Tests the car picture browser. A category tab filters the thumbnail rows, a thumbnail opens the
 * gallery at its own index, swiping updates the counter, and saving to external storage depends on
 * both the storage state and the write permission. A custom spinner shadow makes a spinner report
 * a new selection at layout rather than inside setSelection. The @Config gives this class its own
 * instrumented-package key, so that shadow applies in a separate sandbox. Storage state and stat
 * figures are set through Robolectric's environment shadows before the activity opens.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import cn.com.nordedor.autoexpert.R;

// A sandbox of its own (the package named is only a key): the spinner shadow below must not meet spinners
// that the shared sandbox has already bound to Robolectric's own shadow.
@Config(shadows = PicturesTest.LaidOutSelectionSpinner.class, instrumentedPackages = "cn.com.nordedor.autoexpert.laidoutspinner")
public class PicturesTest extends ResearchTest {

    /** As on a device, a spinner reports a new selection when it is next laid out, not inside setSelection. */
    @Implements(AbsSpinner.class)
    public static class LaidOutSelectionSpinner extends ShadowAbsSpinner {
        /**
         * The real AbsSpinner that Robolectric injects into this shadow.
         */
        @RealObject
        private AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            reflector(SpinnerReflector.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface SpinnerReflector {
            @Direct
            void setSelection(int position);
        }
    }

    /** The first shown thumbnail of a row (it carries its category and index). */
    private static View thumbnail(View row) {
        // A view counts only if it carries an id_category tag and is visible. The search is depth
        // first, so the first such view in child order wins, and null means the row has none.
        if (row.getTag(R.id.id_category) != null && row.getVisibility() == View.VISIBLE) {
            return row;
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                View found = thumbnail(((ViewGroup) row).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPictureOfACategoryOpensTheGalleryThatSwipesAndSavesToTheCardWithPermission() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stats are registered for the external storage directory so that storage queries made
        // when saving get figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        CarPicActivity pictures = open(CarPicActivity.class, "series_id", "2011", "car_series", "朗逸");
        waitForText(pictures, "内饰(6张)");
        tap(viewWithText(screen(pictures), "内饰(6张)"));
        ListView rows = (ListView) pictures.findViewById(R.id.exlist);
        // With the 内饰 tab chosen the adapter holds two rows. The second row's first thumbnail
        // opens picture 4 of 6, as the title 4/6 shows.
        assertEquals(2, rows.getAdapter().getCount());
        View second = rows.getAdapter().getView(1, null, rows);
        thumbnail(second).performClick();
        NewCarPicGalleryActivity gallery = nextActivity(pictures, NewCarPicGalleryActivity.class);
        TextView title = (TextView) gallery.findViewById(R.id.title);
        waitUntil(() -> title.getText().toString().equals("4/6"));
        // The gallery's action-bar navigation must sit at index 1 as well as showing the 4/6
        // title.
        assertEquals(1, gallery.getActionBar().getSelectedNavigationIndex());
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.view_pager);
        // Page index 4 shows 5/6, because the title counts from one.
        pages.setCurrentItem(4);
        waitUntil(() -> title.getText().toString().equals("5/6"));

        // With storage removed, save only shows the no-card toast. The toast is then reset, so the
        // next check can see that no toast appears.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        menu(gallery, "保存");
        assertEquals("没有sdcard!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(gallery, "保存");
        // Mounted storage without the write permission makes save show no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the permission is granted, save is tapped again on each poll until a toast
        // appears, and that toast must be the success message.
        waitUntil(() -> {
            menu(gallery, "保存");
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("图片已经加入到你的相册!", ShadowToast.getTextOfLatestToast());
    }
}
