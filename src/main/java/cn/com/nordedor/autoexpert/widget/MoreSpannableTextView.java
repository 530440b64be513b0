/*
 * Shortens long text in a text view and appends a tappable 全文 link that restores the full text.
 * setLimit stores a character limit and runs limitTextViewString on the current text. That method
 * uses getLastCharIndexForLimitTextView to find where ten lines end, then picks the cut point. It
 * builds a SpannableString with a ClickableSpan on the link and installs a movement method so the
 * span receives taps. Truncation happens only through setLimit.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.util.ClickableMovementMethod;

public class MoreSpannableTextView extends AppCompatTextView {

    /**
     * Maximum number of characters shown before the link; setLimit overwrites it with any positive
     * value before truncating.
     */
    private int mLimitTextLength = 108;

    public MoreSpannableTextView(Context context) {
        super(context, null);
    }

    public MoreSpannableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取第maxLine行之前最后一个字符的位置，不超过maxLine行时返回-1
     *
     * @param tv
     * @param content
     * @param tvWidth
     * @param maxLine
     * @return
     */
    private int getLastCharIndexForLimitTextView(TextView tv, String content, int tvWidth, int maxLine) {
        int res = -1;
        //所要 使用的 画笔 这个至关重要，因为影响包括（但不局限于）字体样式这些
        TextPaint paint = tv.getPaint();
        //文本布局类，用传过来的 tvWidth 计算文本的行数（包括换行符产生的行）
        StaticLayout mLayout = new StaticLayout(content, paint, tvWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        //显示的行数
        int lineCount = mLayout.getLineCount();
        //如果显示的行数 比我们所要的展示的多
        if (lineCount > maxLine) {
            //获取第几行 第一个字符的位置
            int offset = mLayout.getLineStart(maxLine);
            res = offset - 1;
        }
        return res;
    }

    private void limitTextViewString(String textString, int maxFirstShowCharCount, final TextView textView, View.OnClickListener onClickListener) {
        if (textString == null) {
            textString = "";
        }

        if (textView != null) {
            //textView 展示的时候的长度
            int tvWidth = textView.getWidth();
            // The measured width is replaced by 10000 px, so lines come almost only from newline
            // characters, not from wrapping at the view's width.
            tvWidth = 10000;

            //判断所要展示的行数，大于 10 就开始截取
            int firstLimitIndex = getLastCharIndexForLimitTextView(textView, textString, tvWidth, 10);

            //行数不超过限定并且长度小于等于我们所需要展示的长度，直接全部展示
            if (firstLimitIndex < 0 && textString.length() <= maxFirstShowCharCount) {
                textView.setText(textString);
            } else {
                //截取位置超过限定长度或没有超过限定行数时，使用限定长度
                if (firstLimitIndex > maxFirstShowCharCount || firstLimitIndex < 0) {
                    // The cut is now the smaller of the tenth line's end and the limit; e.g. a
                    // single 200-character line with limit 108 gives index -1, which becomes 108.
                    firstLimitIndex = maxFirstShowCharCount;
                }

                final String mSpanALL = textString;
                String restr = null;
                //截取位置是换行符
                if (textString.charAt(firstLimitIndex) == '\n') {
                    // A cut that falls on a newline drops the newline and adds no ellipsis.
                    restr = textString.substring(0, firstLimitIndex);
                } else if (firstLimitIndex > 12) {
                    // Otherwise the text stops 12 characters before the cut and gets the ellipsis
                    // and a space; with index 108 this keeps 96 characters, so restr is 100
                    // characters long.
                    restr = textString.substring(0, firstLimitIndex - 12) + "···" + " ";
                } else {
                    // Short cuts keep everything before the cut, followed by the ellipsis.
                    restr = textString.substring(0, firstLimitIndex) + "···" + " ";
                }

                // The link span starts right after the shortened text and covers only the two
                // appended characters, e.g. offsets 100 to 102.
                int spStartIndex = restr.length();
                String all = "全文";
                restr = restr + all;
                SpannableString mSpan = new SpannableString(restr);

                mSpan.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the link in the yellow colour resource, without underline and at
                        // this view's own text size.
                        super.updateDrawState(ds);
                        ds.setColor(textView.getResources().getColor(R.color.yellow_color_main3));
                        ds.setAntiAlias(true);
                        ds.setUnderlineText(false);
                        ds.setTextSize(MoreSpannableTextView.this.getTextSize());
                    }

                    @Override
                    public void onClick(View widget) {
                        // Tapping the link swaps in the full original string, which ends the
                        // truncation for this view until setLimit runs again.
                        textView.setText(mSpanALL);
                        textView.setOnClickListener(null);
                        setTextViewMovementMethod(MoreSpannableTextView.this);
                    }
                }, spStartIndex, restr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(mSpan);
                setTextViewMovementMethod(this);
            }
        }
    }

    /**
     * 设置截断实现 全文显示的长度
     *
     * @param limitTextLength 文字长度
     */
    public void setLimit(int limitTextLength) {
        if (limitTextLength > 0) {
            mLimitTextLength = limitTextLength;
            // Truncates whatever text the view holds now, so setText must come before this call.
            limitTextViewString(getText().toString(), mLimitTextLength, MoreSpannableTextView.this, null);
            setTextViewMovementMethod(this);
        }
    }

    /**
     * Installs the span-aware movement method, then clears focusable, clickable and
     * long-clickable, because TextView.setMovementMethod switches focus and click handling on.
     */
    private void setTextViewMovementMethod(TextView textView2) {
        textView2.setMovementMethod(ClickableMovementMethod.getInstance());
        textView2.setFocusable(false);
        textView2.setClickable(false);
        textView2.setLongClickable(false);
    }
}
