// Stand-in for NiceVideoPlayer's standard controller (not served; needs ijkplayer native code):
// shows the cover image only; title, length and clarities have no view here.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public class TxVideoPlayerController extends NiceVideoPlayerController {
    private final ImageView mImage;

    public TxVideoPlayerController(Context context) {
        super(context);
        mImage = new ImageView(context);
        addView(mImage);
    }

    public ImageView imageView() {
        return mImage;
    }

    public void setTitle(String title) {
    }

    public void setLenght(long length) {
    }

    public void setClarity(List<Clarity> clarities, int defaultClarityIndex) {
    }

    @Override
    protected void onPlayStateChanged(int playState) {
    }
}
