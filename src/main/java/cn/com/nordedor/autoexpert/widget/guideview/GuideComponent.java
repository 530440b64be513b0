/*
 * Holds a view that already exists, with fixed anchor, fit and offset values, and returns them
 * unchanged through Component. The inflater passed to getView is ignored, so every call returns
 * the same view instance.
 */
package cn.com.nordedor.autoexpert.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

public class GuideComponent implements Component {
    private View mView;
    private int mAnchor;
    private int mFitPosition;
    private int mXOffset;
    private int mYOffset;
    
    /**
     * Nothing is checked: anchor and fitPosition are stored as given, even when they match no
     * Component constant.
     */
    public GuideComponent(View view, int anchor, int fitPosition, int xOffset, int yOffset) {
        this.mView = view;
        this.mAnchor = anchor;
        this.mFitPosition = fitPosition;
        this.mXOffset = xOffset;
        this.mYOffset = yOffset;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        return mView;
    }

    @Override
    public int getAnchor() {
        return mAnchor;
    }

    @Override
    public int getFitPosition() {
        return mFitPosition;
    }

    @Override
    public int getXOffset() {
        return mXOffset;
    }

    @Override
    public int getYOffset() {
        return mYOffset;
    }

}
