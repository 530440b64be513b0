// Stand-in for NiceVideoPlayer's manager (not served; needs ijkplayer native code): there is no
// media to release and no full-screen or small window to leave on back.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {
    private static final NiceVideoPlayerManager sInstance = new NiceVideoPlayerManager();

    private NiceVideoPlayerManager() {
    }

    public static NiceVideoPlayerManager instance() {
        return sInstance;
    }

    public void releaseNiceVideoPlayer() {
    }

    public boolean onBackPressd() {
        return false;
    }
}
