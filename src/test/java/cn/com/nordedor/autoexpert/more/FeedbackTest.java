/*
 * Drives the feedback screen end to end under Robolectric. An empty submit is refused first. Two
 * JPEGs made by picture are then fed back as the picker's answer, and tapping a thumbnail opens
 * the preview. A filled-in submit closes the screen. No started activity ever runs: each intent is
 * read off the activity's shadow and checked by class name and extras. After receiveResult and
 * after the last submit, the main looper has to be advanced before the grid or the finishing state
 * shows the change.
 */
package cn.com.nordedor.autoexpert.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import cn.com.nordedor.autoexpert.AccountJobsTest;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.ImageExhibitionAty;
import cn.com.nordedor.autoexpert.widget.grideview.MultiImageSelectorActivity;

/** Feedback from the settings: text, contact, and pictures picked from the album. */
public class FeedbackTest extends AccountJobsTest {

    /**
     * Writes a 40×30 ARGB bitmap as a JPEG at quality 90 into the activity's private files
     * directory and returns its absolute path. The width and height hints tie that same absolute
     * path to 40×30 in Robolectric's bitmap factory, so decoding the path the app receives reports
     * that size.
     */
    private static String picture(Activity a, String name) throws IOException {
        File file = new File(a.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowBitmapFactory.provideWidthAndHeightHints(file.getAbsolutePath(), 40, 30);
        return file.getAbsolutePath();
    }

    @Test
    public void feedbackWithPicturesIsSent() throws IOException {
        meTab();
        FeedbackActivity feedback = front(Robolectric.buildActivity(FeedbackActivity.class).setup().get());
        // Granted before the add cell is tapped, so the album flow below runs with storage and
        // camera access.
        shadowOf(feedback.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Menu item 0 is the submit action. With nothing typed it is refused, and the toast is
        // read at once without waiting.
        shadowOf(feedback).clickMenuItem(0);
        assertEquals("请填写意见或反馈", toast());

        GridView grid = (GridView) feedback.findViewById(R.id.gv_pics);
        // While no picture is chosen, child 0 is the add cell. Tapping it opens a dialog whose
        // album button starts the multi-image selector.
        grid.getChildAt(0).findViewById(R.id.item_posting_imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_pictures_from_album_selection_button).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture(feedback, "a.jpg"));
        chosen.add(picture(feedback, "b.jpg"));
        // The selector's answer is simulated on the very intent that was started: RESULT_OK with
        // both paths under the "select_result" extra.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // Idling lets the work the activity posts after the result run before the adapter count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount()); // two pictures and the add cell

        // Position 1 is the second picture. The preview's "posion" extra is "2", one more than the
        // clicked position, and "picList" holds both paths but not the add cell.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent preview = shadowOf(feedback).getNextStartedActivity();
        assertEquals(ImageExhibitionAty.class.getName(), preview.getComponent().getClassName());
        assertEquals("2", preview.getStringExtra("posion"));
        assertEquals(2, preview.getStringArrayExtra("picList").length);

        type(feedback, R.id.et_suggestion, "车型对比页希望能加上油耗");
        type(feedback, R.id.edt_phone, "13812345678");
        // The second submit carries both text and a phone number, so it goes to the server instead
        // of being refused.
        shadowOf(feedback).clickMenuItem(0);
        // the screen closes half a second after the answer
        waitUntil(() -> {
            // Each check advances the main looper's clock by 100 ms, so the half-second delay
            // takes about five rounds once the answer is in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return feedback.isFinishing();
        });
        // The success toast is checked only after the screen is finishing, so it must still be the
        // latest toast then.
        assertEquals("提交成功，感谢您的反馈", toast());
    }
}
