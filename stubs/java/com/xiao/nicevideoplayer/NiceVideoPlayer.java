// Stand-in for NiceVideoPlayer's player view (not served; needs ijkplayer native code): shows its
// controller; start() tells the controller it plays, but nothing is decoded.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NiceVideoPlayer extends FrameLayout {
    public static final int TYPE_IJK = 111;
    public static final int STATE_PLAYING = 3;

    private NiceVideoPlayerController mController;

    public NiceVideoPlayer(Context context) {
        super(context);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Only one kind of (non-)player here.
    public void setPlayerType(int playerType) {
    }

    public void setController(NiceVideoPlayerController controller) {
        removeView(mController);
        mController = controller;
        addView(controller);
    }

    public void start() {
        if (mController != null) {
            mController.onPlayStateChanged(STATE_PLAYING);
        }
    }
}
