// Stand-in for NiceVideoPlayer's controller base (not served; needs ijkplayer native code).
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {
    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    protected abstract void onPlayStateChanged(int playState);
}
