/*
 * Touch handling for TextViews with ClickableSpan text, shared through one lazily created
 * instance. A DOWN on a span selects the span's text as visual feedback, and an UP on a span fires
 * its onClick. Any other touch returns false so the parent view can handle it.
 */
package cn.com.nordedor.autoexpert.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只处理ClickableSpan的点击；点在别处不消费事件，交给父控件（如列表行）
 */
public class ClickableMovementMethod extends BaseMovementMethod {

    private static ClickableMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the view-relative touch point into layout coordinates by removing the
            // padding and adding the scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // getLineForVertical clamps, so a touch below the last line maps to the last line.
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // getOffsetForHorizontal snaps to the nearest character, so a touch right of a line's
            // end would still land on a span ending there. The getLineRight check rejects those
            // touches.
            if (links.length > 0 && x <= layout.getLineRight(line)) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
            // A touch outside any span clears a selection left by an earlier DOWN.
            Selection.removeSelection(buffer);
        }
        return false;
    }
}
