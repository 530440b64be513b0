package cn.com.nordedor.autoexpert.widget.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Player for list rows: the cover (thumb) and the video only, without a fullscreen button. The
 * row adapter sets it up (setUp, setThumbImageView, setPlayTag, setPlayPosition); the lists start
 * it with startPlayLogic and match it to the playing video by play tag and position.
 */
public class CoverEmptyVideo extends StandardGSYVideoPlayer {

    public CoverEmptyVideo(Context context) {
        super(context);
        initEmpty();
    }

    public CoverEmptyVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmpty();
    }

    private void initEmpty() {
        getFullscreenButton().setVisibility(GONE);
    }
}
