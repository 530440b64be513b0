// Stand-in for GSYVideoPlayer's full-screen lock listener (not served; needs native players).
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
