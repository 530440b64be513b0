// Stand-in for GSYVideoPlayer's player view (not served; needs native players): shows the cover and
// a full-screen button, reports start and full-window changes to the callback, decodes nothing.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;

public abstract class GSYVideoPlayer extends FrameLayout {
    private View mThumbImageView;
    private ImageView mFullscreenButton;
    private VideoAllCallBack mVideoAllCallBack;
    private String mUrl;
    private String mTitle;
    private String mPlayTag = "";
    private int mPlayPosition = -1;
    private boolean mIfCurrentIsFullscreen;
    // Without a decoder no time passes: the position is where playback started or was sought to.
    private long mPosition;
    private long mSeekOnStart;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mFullscreenButton = new ImageView(context);
        addView(mFullscreenButton);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mTitle = title;
        return true;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    // The next start begins there.
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void startPlayLogic() {
        mPosition = mSeekOnStart;
        mSeekOnStart = 0;
        GSYVideoManager.instance().setCurrentPlayer(this);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    public void setThumbImageView(View view) {
        if (mThumbImageView != null) {
            removeView(mThumbImageView);
        }
        mThumbImageView = view;
        addView(view, 0);
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    // The stand-in shows full window in place rather than in a second player.
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        mIfCurrentIsFullscreen = true;
        GSYVideoManager.instance().setFullWindowPlayer(this);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, this);
        }
    }

    public void onBackFullscreen() {
        mIfCurrentIsFullscreen = false;
        GSYVideoManager.instance().setFullWindowPlayer(null);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return mIfCurrentIsFullscreen ? this : null;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void seekTo(long position) {
        mPosition = position;
    }

    public long getCurrentPositionWhenPlaying() {
        return mPosition;
    }

    // Display and gesture options of the real player; nothing is drawn or decoded here, and without
    // a lock button the lock listener is never called.
    public void setLockClickListener(LockClickListener lockClickListener) {
    }

    public void setSeekRatio(float seekRatio) {
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    public void setFullHideActionBar(boolean fullHideActionBar) {
    }

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }
}
