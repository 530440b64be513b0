/*
 * Extends the standard player with a list of alternative sources for one video and a text label
 * over the player naming the current source. setUp with a list stores it with the caching options
 * and starts on entry 0. Tapping the label opens a single-choice dialog; choosing a different
 * entry runs the inherited setUp with that url, seeks to the old playback position and starts
 * playing. sourcePosition records which entry is loaded and preselects it in the dialog.
 */
package cn.com.nordedor.autoexpert.widget.gsyvideoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.model.SwitchVideoModel;

/**
 * Detail-page player with several sources (e.g. definitions) of one video. The "switch size"
 * label at the top right shows the current source; tapping it lists the sources, and picking
 * another one continues playback from the same position.
 */
public class DetailVideo extends StandardGSYVideoPlayer {

    private TextView switchSize;
    /**
     * Empty until the list setUp replaces it, so the dialog lists no entries before then.
     */
    private List<SwitchVideoModel> urlList = new ArrayList<SwitchVideoModel>();
    private int sourcePosition;
    /**
     * cacheWithPlay, cachePath and title are kept so a switch calls the inherited setUp with the
     * same options.
     */
    private boolean cacheWithPlay;
    private File cachePath;
    private String title;

    public DetailVideo(Context context) {
        super(context);
        initSwitchSize(context);
    }

    public DetailVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSwitchSize(context);
    }

    private void initSwitchSize(Context context) {
        float density = getResources().getDisplayMetrics().density;
        switchSize = new TextView(context);
        switchSize.setTextColor(Color.WHITE);
        switchSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 10dp converted to pixels, e.g. 30px at density 3, which enlarges the tap area.
        int padding = (int) (10 * density);
        switchSize.setPadding(padding, padding, padding, padding);
        switchSize.setVisibility(GONE);
        switchSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchDialog();
            }
        });
        // FrameLayout params with TOP|END pin the label to the player's top end corner.
        addView(switchSize, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /** Sets up the first source; the others can be picked from the switch label. */
    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, File cachePath, String title) {
        urlList = url;
        sourcePosition = 0;
        this.cacheWithPlay = cacheWithPlay;
        this.cachePath = cachePath;
        this.title = title;
        // The list must hold at least one entry; get(0) throws on an empty list.
        switchSize.setText(url.get(0).getName());
        // Delegates to the inherited single-url setUp and returns its result.
        return setUp(url.get(0).getUrl(), cacheWithPlay, cachePath, title);
    }

    /** Shows or hides the switch label (the caller shows it only in full window). */
    public void setSwitchSizeVisibility(boolean visible) {
        switchSize.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showSwitchDialog() {
        String[] names = new String[urlList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = urlList.get(i).getName();
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(names, sourcePosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes first, so it also closes when the loaded source is
                        // picked again.
                        dialog.dismiss();
                        switchSource(which);
                    }
                })
                .show();
    }

    private void switchSource(int position) {
        // Picking the loaded source does nothing, so playback is not restarted.
        if (position == sourcePosition) {
            return;
        }
        // Read before setUp reloads the player, which would lose the position.
        long seek = getCurrentPositionWhenPlaying();
        sourcePosition = position;
        switchSize.setText(urlList.get(position).getName());
        setUp(urlList.get(position).getUrl(), cacheWithPlay, cachePath, title);
        // Set after setUp and before startPlayLogic, so the new source opens at the saved
        // position.
        setSeekOnStart(seek);
        startPlayLogic();
    }
}
