/*
 * Describes a view shown beside a highlighted target: getView supplies the view, getAnchor returns
 * one of the ANCHOR sides, getFitPosition one of the FIT alignments, and the offsets shift it. The
 * shape constants and anchor constants overlap in value (CIRCLE and ANCHOR_LEFT are both 1).
 */
package cn.com.nordedor.autoexpert.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {

    public static final int ROUNDRECT = 0;
    //圆
    public static final int CIRCLE = 1;
    
    // 居左
    public static final int ANCHOR_LEFT = 1;
    // 居上
    public static final int ANCHOR_TOP = 2;
    // 居右
    public static final int ANCHOR_RIGHT = 3;
    // 居底部
    public static final int ANCHOR_BOTTOM = 4;
    // 覆盖目标之上
    public static final int ANCHOR_OVER = 5;
    
    /**
     * FIT values are multiples of 16, so they never collide with the anchor values 1 to 5.
     */
    public static final int FIT_START = 16;
    public static final int FIT_CENTER = 32;
    public static final int FIT_END = 48;
    
    public View getView(LayoutInflater inflater);
    
    public int getAnchor();
    
    public int getFitPosition();
    
    public int getXOffset();
    
    public int getYOffset();
    
}
