package cn.com.nordedor.autoexpert.widget.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the settings of a Guide. Corner, paddings and component offsets are in dp. A negative
 * padding shrinks the highlighted area.
 */
public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View mTargetView;
    int mAlpha = 255;
    int mCorner;
    boolean mOverlayTarget;
    boolean mOutsideTouchable;
    boolean mAutoDismiss = true;
    int mPaddingTop;
    int mPaddingBottom;
    int mPaddingLeft;
    int mPaddingRight;
    OnVisibilityChangedListener mListener;
    final List<Component> mComponents = new ArrayList<Component>();

    /** The view to highlight; its area is left out of the mask. */
    public GuideBuilder setTargetView(View targetView) {
        mTargetView = targetView;
        return this;
    }

    /** Opacity of the black mask, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        mCorner = corner;
        return this;
    }

    /** True covers the target with the mask too. */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        mOverlayTarget = overlayTarget;
        return this;
    }

    /** True lets touches on the mask through to the screen below. */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        mOutsideTouchable = touchable;
        return this;
    }

    /** True dismisses the guide when a touch on the mask ends. */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder setHighTargetPaddingTop(int padding) {
        mPaddingTop = padding;
        return this;
    }

    public GuideBuilder setHighTargetPaddingBottom(int padding) {
        mPaddingBottom = padding;
        return this;
    }

    public GuideBuilder setHighTargetPaddingLeft(int padding) {
        mPaddingLeft = padding;
        return this;
    }

    public GuideBuilder setHighTargetPaddingRight(int padding) {
        mPaddingRight = padding;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mListener = listener;
        return this;
    }

    /** A view placed next to the target as the component's anchor and fit position say. */
    public GuideBuilder addComponent(Component component) {
        mComponents.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
