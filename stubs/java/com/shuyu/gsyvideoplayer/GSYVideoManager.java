// Stand-in for GSYVideoPlayer's playback manager (not served; needs native players): tracks the one
// video playing (its tag and list position) and the player shown full window; no media is decoded.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager sInstance = new GSYVideoManager();

    private GSYVideoPlayer mCurrentPlayer;
    private String mPlayTag = "";
    private int mPlayPosition = -1;
    private boolean mPlaying;
    private GSYVideoPlayer mFullWindowPlayer;

    private GSYVideoManager() {
    }

    public static GSYVideoManager instance() {
        return sInstance;
    }

    // Called by GSYVideoPlayer.startPlayLogic: this video replaces any other and plays.
    public void setCurrentPlayer(GSYVideoPlayer player) {
        mCurrentPlayer = player;
        mPlayTag = player.getPlayTag();
        mPlayPosition = player.getPlayPosition();
        mPlaying = true;
    }

    // Called by GSYVideoPlayer when it enters (player) or leaves (null) full window.
    public void setFullWindowPlayer(GSYVideoPlayer player) {
        mFullWindowPlayer = player;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    // No sound is played.
    public void setNeedMute(boolean needMute) {
    }

    public static void onPause() {
        sInstance.mPlaying = false;
    }

    public static void onResume() {
        sInstance.mPlaying = sInstance.mCurrentPlayer != null;
    }

    public static void releaseAllVideos() {
        sInstance.mCurrentPlayer = null;
        sInstance.mPlayTag = "";
        sInstance.mPlayPosition = -1;
        sInstance.mPlaying = false;
    }

    // Leaves full window if a player is shown that way; true when it did.
    public static boolean backFromWindowFull(Context context) {
        if (sInstance.mFullWindowPlayer == null) {
            return false;
        }
        sInstance.mFullWindowPlayer.onBackFullscreen();
        return true;
    }
}
