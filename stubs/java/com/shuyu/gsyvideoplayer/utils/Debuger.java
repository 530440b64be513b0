// Stand-in for GSYVideoPlayer's debug logging switch (not served; needs native players): the
// stand-in logs nothing.
package com.shuyu.gsyvideoplayer.utils;

public class Debuger {
    public static void enable() {
    }
}
