/*
 * Checks two list widgets against adapters that change under them: the horizontal list must never
 * hand an adapter a recycled view of another view type, and the looping pager must follow a change
 * in the adapter's page count. Each test sets the widget as the content of a plain activity and
 * then measures and lays it out at a fixed 300 × 100 pixels after every change, so that the widget
 * builds its child views again.
 */
package cn.com.nordedor.autoexpert.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.widget.horizontallistview.HorizontalListView;
import cn.com.nordedor.autoexpert.widget.loopingviewpager.LoopViewPager;

public class ListWidgetsTest extends AppTest {

    /** Text cells and picture cells ("img…"); notes a view handed back for the other type. */
    private static class Cells extends BaseAdapter {
        final List<String> items;
        /**
         * Set when getView receives a view of the other type; the view itself is never reused, so
         * a wrong view changes only this flag and not what is shown.
         */
        boolean wrongViewHandedBack;

        Cells(String... items) {
            this.items = new ArrayList<>(Arrays.asList(items));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a picture cell and type 0 a text cell, decided by the "img" prefix.
            return items.get(position).startsWith("img") ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean picture = getItemViewType(position) == 1;
            // An ImageView is expected for a picture cell and any other view for a text cell, so a
            // type mismatch shows up as unequal booleans.
            if (convertView != null && convertView instanceof ImageView != picture) {
                wrongViewHandedBack = true;
            }
            return picture ? new ImageView(parent.getContext()) : new TextView(parent.getContext());
        }
    }

    private static void show(Activity host, View view) {
        host.setContentView(view);
        layout(view);
    }

    private static void layout(View view) {
        // Exact measure specs make the size the same on every pass, whatever the parent or the
        // screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
    }

    @Test
    public void aHorizontalListHandsEachAdapterOnlyViewsOfItsOwnTypes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView list = new HorizontalListView(host, null);
        list.setAdapter(new Cells("a", "b"));
        show(host, list);
        Cells pictures = new Cells("img1", "img2");
        // Switching from text cells to picture cells must not hand the old TextViews to the new
        // adapter.
        list.setAdapter(pictures);
        layout(list);
        assertEquals(2, list.getChildCount());
        // Both picture cells got a child view, and neither got a text cell to reuse.
        assertFalse(pictures.wrongViewHandedBack);

        Cells mixed = new Cells("a", "img");
        list.setAdapter(mixed);
        layout(list);
        // one item fewer, and the first one changes type
        mixed.items.remove(0);
        mixed.notifyDataSetChanged();
        layout(list);
        // After the text row is removed, the row at position 0 is a picture; the list must drop
        // the old text view and not recycle it for that row.
        assertEquals(1, list.getChildCount());
        assertFalse(mixed.wrongViewHandedBack);
    }

    @Test
    public void aLoopingPagerFollowsItsAdaptersChanges() {
        List<String> pages = new ArrayList<>(Arrays.asList("1", "2"));
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(pages.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoopViewPager pager = new LoopViewPager(host, null);
        pager.setAdapter(adapter);
        show(host, pager);
        // The list grows to three pages after the pager has already been shown, and the change is
        // announced only through notifyDataSetChanged.
        pages.add("3");
        adapter.notifyDataSetChanged();
        // Position 2 exists only in the new count, so the pager can move there only if it took in
        // the change.
        pager.setCurrentItem(2, false);
        layout(pager);
        // Staying on 2 after the next layout shows that the pager kept the new count.
        assertEquals(2, pager.getCurrentItem());
    }
}
