package cn.com.nordedor.autoexpert.widget.loopingviewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A LoopViewPager for layouts that show the neighbouring pages beside the current one (the pager
 * narrower than its parent, with clipping off): the side pages are drawn scaled down.
 */
public class ClipLoopViewPager extends LoopViewPager {

    public ClipLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new ScalePageTransformer());
    }
}
