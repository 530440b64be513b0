/*
 * Shows one banner image, read from the fragment's argument bundle and loaded with Glide. On tap
 * it opens the banner's source_url through SchemeCenterActivity and reports the click to the
 * statistics, ad-click and analytics calls. All of its state comes from the arguments, held in
 * final locals so the click listener can use them.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.util.Util;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class BannerFragment extends Fragment {

    private static final String TAG = "BannerFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // argument bundle, and these string keys must match the ones used to fill that bundle.
        final String src =getArguments().getString("src");
        final String url = getArguments().getString("url");
        String title = getArguments().getString("title");
        String content = getArguments().getString("content");
        // When a boolean key is absent, the default given here applies: no login is required
        // unless need_login is set.
        final boolean need_login = getArguments().getBoolean("need_login",false);
        boolean share_flg = getArguments().getBoolean("share_flg",true);
        final String source_id = getArguments().getString("source_id");
        final String source_url = getArguments().getString("source_url");
        // isad is 0 when the key is missing.
        int isAd = getArguments().getInt("isad",0);
        final ArrayList<String> click_url =getArguments().getStringArrayList("click_url");

        final View view = inflater.inflate(R.layout.main_banner_layout, container, false);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_inmobi_ad);
        ImageView ad_view = (ImageView) view.findViewById(R.id.ad_view);

        View adLableView = view.findViewById(R.id.ad_label);

        if(1 == isAd){
            adLableView.setVisibility(View.GONE);
        }else{
            adLableView.setVisibility(View.GONE);
        }
        // Glide ties the load to this fragment's context, and dontAnimate skips the transition so
        // the banner shows at once.
        Glide.with(getContext()).load(src).dontAnimate().into(ad_view);

        ad_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while source_url is blank, so a banner without a target is only
                // for display. The logging, navigation and every reporting call happen only
                // together.
                if(StringUtils.isNotBlank(source_url)){
                    FileUtil.saveLog(TAG + TAG + "|tv|onClick|src:" + src);
                    FileUtil.saveLog(TAG + TAG + "|tv|onClick|url:" + url);

                    // need_login is passed through to startScheme along with the target.
                    SchemeCenterActivity.startScheme(getActivity(),source_url,need_login);
                    Util.httpStatistic(source_id, "", "", false, getActivity());
                    // click_url is null when the bundle lacks that key, and it is passed on as is.
                    Util.httpAdClickFun(click_url,getActivity());
                    PartnerManager.getInstance().umengEvent(getActivity(), "INDEX_BANNER");
                }
            }
        });
        return view;
    }
}
