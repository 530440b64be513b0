// Stand-in for NiceVideoPlayer's clarity entry (not served; needs ijkplayer native code): a label and
// its video URL, which the stand-in player does not play.
package com.xiao.nicevideoplayer;

public class Clarity {
    public Clarity(String grade, String p, String videoUrl) {
    }
}
