/*
 * Builds a single reply row of the quote detail adapter that holds nine sales terms, lays it out
 * by hand at a width of 1080 pixels, and reads the top edges of the grid's children to check that
 * the terms wrap four to a row.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.R;

/** A dealer's terms under the quote sit four to a row, however many there are. */
public class QuoteTermsTest extends AppTest {

    @Test
    public void nineTermsTakeThreeRows() {
        // A bare activity is enough here because the adapter needs only a context to inflate from;
        // setup() moves it to the resumed state.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> reply = new HashMap<>();
        reply.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.replyContent);
        reply.put("first_content", "到店可再优惠");
        reply.put("sales_terms", Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"));
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(reply);
        // The FrameLayout is only a parent for inflation, and the row never joins a window, so it
        // has to be measured and laid out by hand below.
        View row = new QuoteDetailAdapter(activity, rows).getView(0, null, new FrameLayout(activity));
        // The width is exact and the height unspecified, so the row grows to fit every term;
        // without measure and layout, every child's top would still be 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        GridLayout grid = (GridLayout) row.findViewById(R.id.gl_content);
        assertEquals(9, grid.getChildCount());
        // Indices 0 to 3 make up the first row. Index 4 starts the second row, which ends at 7, so
        // index 8, the ninth term, must sit lower again on a third row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(3).getTop());
        assertTrue(grid.getChildAt(4).getTop() > grid.getChildAt(3).getTop());
        assertTrue(grid.getChildAt(8).getTop() > grid.getChildAt(7).getTop());
    }
}
