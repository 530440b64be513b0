/*
 * Draws the letters in equal slots from top to bottom, and a touch maps its y position to a slot
 * the same way. setBar, setTextView and setListView must all be called first: onDraw and
 * onTouchEvent use letters, overlay, listView and sectionIndexer directly.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Vertical index bar. Touching a letter shows it in the overlay TextView and moves the list to
 * the first row of that letter: the adapter's getPositionForSection gets the letter's char code
 * and returns the row, or -1 when no row has that letter.
 */
public class SideBar extends View {

    private char[] letters;
    private ListView listView;
    private SectionIndexer sectionIndexer;
    private TextView overlay;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff666666);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    public void setBar(char[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setListView(ListView listView, SectionIndexer sectionIndexer) {
        this.listView = listView;
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Example: height 520, 26 letters, y 130 gives 130*26/520 = 6. The clamp keeps a
            // finger dragged above or below the bar on the first or last letter.
            int index = (int) (event.getY() * letters.length / getHeight());
            index = Math.max(0, Math.min(letters.length - 1, index));
            overlay.setText(String.valueOf(letters[index]));
            overlay.setVisibility(VISIBLE);
            // The char is widened to its int code for getPositionForSection.
            int position = sectionIndexer.getPositionForSection(letters[index]);
            if (position != -1) {
                // The indexer gives an adapter row, but setSelection counts list headers, so the
                // header count is added.
                listView.setSelection(position + listView.getHeaderViewsCount());
            }
        } else {
            // Up and cancel hide the overlay.
            overlay.setVisibility(GONE);
        }
        // Returning true keeps the whole gesture on the bar, so moves keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (float) getHeight() / letters.length;
        // The text size is 80% of the slot height or of the bar width, whichever is smaller.
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.length; i++) {
            // ascent is negative, so slot top + (slot height - ascent - descent) / 2 puts the
            // baseline where the glyphs are vertically centred in slot i.
            float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(String.valueOf(letters[i]), x, y, paint);
        }
    }
}
