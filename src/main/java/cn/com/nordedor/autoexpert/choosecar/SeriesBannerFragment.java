/*
 * Shows one banner image in a fragment, with all of its settings taken from the fragment's
 * argument bundle. The image is loaded with Glide from the "src" argument. Tapping it opens one of
 * three targets, chosen from the arguments in a fixed order. A non-blank source_url goes through
 * the scheme router and records statistics and click tracking. Without one, a login-gated web
 * page, a plain web page for type 1, or the car picture screen for type 2 is opened.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.DealerInfoBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class SeriesBannerFragment extends Fragment {
	private static final String TAG = "AdFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null: the fragment has to be created with a bundle, or these
		// reads throw.
		final String src = getArguments().getString("src");
		final String url = getArguments().getString("url");
		final String title = getArguments().getString("title");
		final String content = getArguments().getString("content");
		// Defaults used when a key is missing: need_login false, share_flg true, action 1 and type
		// 1, so a bare bundle behaves as an ungated web banner.
		final boolean need_login = getArguments()
				.getBoolean("need_login", false);
		final boolean share_flg = getArguments()
				.getBoolean("share_flg", true);
		final DealerInfoBean dealer = (DealerInfoBean) getArguments()
				.getSerializable("dealer");
		final int action = getArguments().getInt("action", 1);
		final int type = getArguments().getInt("type", 1);
		final String car_series = getArguments().getString("car_series");
		final String series_id = getArguments().getString("series_id");
		final String source_url = getArguments().getString("source_url");
		final String source_id = getArguments().getString("source_id");
		final ArrayList<String> click_url = getArguments()
				.getStringArrayList("click_url");

		View view = inflater.inflate(R.layout.series_banner_layout, container,
				false);

		ImageView iv = (ImageView) view.findViewById(R.id.ad_view);
		final View adLableView = view.findViewById(R.id.ad_label);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtil.saveLog(TAG + "AdFragment" + "|tv|" + "onClick"
						+ "|src:" + src);
				FileUtil.saveLog(TAG + "AdFragment" + "|tv|" + "onClick"
						+ "|url:" + url);
				// source_url takes priority over every other key; when it is set, need_login is
				// passed to the scheme router and url and type are not consulted.
				if (StringUtils.isNotBlank(source_url)) {
					SchemeCenterActivity.startScheme(getActivity(), source_url,
							need_login);
					Util.httpStatistic(source_id, "", "", false, getActivity());
					Util.httpAdClickFun(click_url, getActivity());
				} else {
					// The login-gated path ignores type and opens the web view only when
					// checkAnony returns true and url is non-blank.
					if (need_login) {
						if (Util.checkAnony(getActivity(), null)
								&& StringUtils.isNotBlank(url)) {
							Intent it = new Intent(getActivity(), HomeWebView.class);
							it.putExtra("url", url);
							it.putExtra("img_url", src);
							it.putExtra("title", title);
							it.putExtra("content", content);
							it.putExtra("share_flg", share_flg);
							it.putExtra("action", action);
							if (dealer != null) {
								it.putExtra("dealer", dealer);
							}
							startActivity(it);
						}
					} else {
						// Only types 1 and 2 do anything in the ungated path; any other type, such
						// as 3, makes the tap a no-op.
						if (type == 1) {
							if (StringUtils.isNotBlank(url)) {
								Intent it = new Intent(getActivity(),
										HomeWebView.class);
								it.putExtra("url", url);
								it.putExtra("img_url", src);
								it.putExtra("title", title);
								it.putExtra("content", content);
								it.putExtra("share_flg", share_flg);
								it.putExtra("action", action);
								if (dealer != null) {
									it.putExtra("dealer", dealer);
								}
								startActivity(it);
							}
						} else if (type == 2) {
							// The picture screen needs only the series name and id, so the
							// web-view extras are not passed here.
							Intent car_ImgsIntent = new Intent(getActivity(),
									CarPicActivity.class);
							car_ImgsIntent.putExtra("car_series", car_series);
							car_ImgsIntent.putExtra("series_id", series_id);
							startActivity(car_ImgsIntent);
						}
					}
				}
			}
		});

		if (3 == type) {
			adLableView.setVisibility(View.GONE);
		} else {
			adLableView.setVisibility(View.GONE);
		}

		// dontAnimate stops Glide's fade-in when the image is set.
		Glide.with(getActivity()).load(src)
				.dontAnimate().into(iv);

		return view;
	}
}
