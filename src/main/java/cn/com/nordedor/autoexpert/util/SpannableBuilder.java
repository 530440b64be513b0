/*
 * Fluent builder that appends text segments and puts each segment's styles on exactly that
 * segment's range.
 */
package cn.com.nordedor.autoexpert.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.List;

/**
 * 按调用顺序拼接文字，每段可带一个样式或一组样式（null为无样式）
 */
public class SpannableBuilder {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SpannableBuilder addSpanStyle(String text, Object style) {
        // start is taken before the append, so the span covers only the newly added text.
        int start = builder.length();
        builder.append(text);
        if (style instanceof List) {
            for (Object span : (List<?>) style) {
                // SPAN_EXCLUSIVE_EXCLUSIVE stops a span from growing over text appended later.
                // Each list element needs its own span object, because setting the same object
                // again moves it to the new range.
                builder.setSpan(span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (style != null) {
            builder.setSpan(style, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence build() {
        // Returns the live builder, not a copy, so later addSpanStyle calls change text that has
        // already been handed out.
        return builder;
    }
}
