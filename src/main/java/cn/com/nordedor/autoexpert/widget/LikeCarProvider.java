/*
 * Supplies a custom action-bar view holding a text label and a second marker view. It switches the
 * label between orange with the marker shown and white with the marker hidden. onCreateActionView
 * inflates the layout once and reuses it. setShowContent works on the views found at that point,
 * so it must run only after that first call.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

public class LikeCarProvider extends ActionProvider {
    private Context mContext = null;
    private TextView textView = null;
    private TextView img = null;
    private View view = null;

    public LikeCarProvider(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public View onCreateActionView() {
        // Inflated lazily and cached, so repeated calls return the same view and keep any state
        // set by setShowContent.
        if (null == this.view) {
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            this.view = inflater.inflate(R.layout.likecar_provider_view, null);
            this.textView = (TextView) this.view.findViewById(android.R.id.text1);
            this.img = (TextView) this.view.findViewById(android.R.id.text2);
        }

        return view;
    }

    /**
     * true shows the marker and colours the text orange; false hides the marker as GONE, so it
     * takes no space, and colours the text white.
     */
    public void setShowContent(boolean favoriteCell) {
        if (favoriteCell) {
            this.img.setVisibility(View.VISIBLE);
            this.textView.setTextColor(this.mContext.getResources().getColor(R.color.orange_color));
        } else {
            this.img.setVisibility(View.GONE);
            this.textView.setTextColor(this.mContext.getResources().getColor(R.color.white));
        }
    }

}
