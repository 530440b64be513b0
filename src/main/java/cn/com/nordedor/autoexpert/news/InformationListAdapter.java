package cn.com.nordedor.autoexpert.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.CoverEmptyVideo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Rows of an information feed. Style 3 is an ad row. An item with a video source plays it inline:
 * the row holds a CoverEmptyVideo (id nice_video_player) whose play tag, also set as the row's
 * tag, is the video URL, and whose play position is the row position; the list fragments rely on
 * both to autoplay and release players. Other items use the follow-list rows: style 0 one picture,
 * style 1 a large picture, style 2 up to three pictures. News rows show an unread marker.
 */
public class InformationListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyFollowBean.MyFollowItem> mData;

    public InformationListAdapter(Context context, List<MyFollowBean.MyFollowItem> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyFollowBean.MyFollowItem bean = mData.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        if (bean.getStyle() == 3) {
            // The exposure URL is requested every time the ad row is bound.
            view = inflater.inflate(R.layout.adv_list_item, null);
            loadImage(bean.getImg_url(), (ImageView) view.findViewById(R.id.carLogo));
            ((TextView) view.findViewById(R.id.title)).setText(bean.getTitle());
            Util.httpAdExposureFun(bean.getExposure_url(), mContext);
            return view;
        }

        boolean videoLabel = false;
        if (bean.is_video() && StringUtils.isNotBlank(bean.getVideo_src())) {
            view = inflater.inflate(R.layout.information_list_item_video, null);
            CoverEmptyVideo videoPlayer = (CoverEmptyVideo) view.findViewById(R.id.nice_video_player);
            ImageView cover = new ImageView(mContext);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadImage(bean.getDetail().getPic().getSrc(), cover);
            videoPlayer.setThumbImageView(cover);
            videoPlayer.setUp(bean.getVideo_src(), true, null, bean.getDetail().getTitle());
            videoPlayer.setPlayTag(bean.getVideo_src());
            videoPlayer.setPlayPosition(position);
            view.setTag(bean.getVideo_src());
        } else if (bean.getStyle() == 2) {
            view = inflater.inflate(R.layout.myfollow_list_item_style2, null);
            // Pictures fill the three image views in order; missing ones leave them empty.
            ArrayList<MyFollowBean.PicBean> pics = bean.getDetail().getPics();
            int[] ids = {R.id.imgv_car_1, R.id.imgv_car_2, R.id.imgv_car_3};
            for (int i = 0; pics != null && i < pics.size() && i < ids.length; i++) {
                loadImage(pics.get(i).getSrc(), (ImageView) view.findViewById(ids[i]));
            }
        } else if (bean.getStyle() == 1) {
            view = inflater.inflate(R.layout.myfollow_list_item_style1, null);
            loadImage(bean.getDetail().getPic().getSrc(), (ImageView) view.findViewById(R.id.iv_pic));
            view.findViewById(R.id.v_is_video_log).setVisibility(bean.is_video() ? View.VISIBLE : View.GONE);
            videoLabel = bean.is_video();
        } else {
            view = inflater.inflate(R.layout.myfollow_list_item, null);
            loadImage(bean.getDetail().getPic().getSrc(), (ImageView) view.findViewById(R.id.carLogo));
            view.findViewById(R.id.v_is_video).setVisibility(bean.is_video() ? View.VISIBLE : View.GONE);
            videoLabel = bean.is_video();
        }

        setTitle((TextView) view.findViewById(R.id.title), bean.getDetail(), videoLabel);

        TextView desc = (TextView) view.findViewById(R.id.desc);
        // The description is shown only for item types 6 and 7.
        if (bean.getType() == 6 || bean.getType() == 7) {
            desc.setText(bean.getDetail().getDesc());
            desc.setVisibility(View.VISIBLE);
        } else {
            desc.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.source)).setText(bean.getDetail().getLeft_sub_title());
        TextView price = (TextView) view.findViewById(R.id.price);
        if (StringUtils.isNotBlank(bean.getDetail().getLeft_colored_sub_title())) {
            price.setText(bean.getDetail().getLeft_colored_sub_title());
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.date)).setText(bean.getDetail().getRight_sub_title());
        view.findViewById(R.id.is_read).setVisibility(bean.getIs_read() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Search keys in the title are highlighted. A video label replaces a leading space, so the
     * highlighting runs on the spaced title.
     */
    private void setTitle(TextView title, MyFollowBean.MyFollowDetail detail, boolean videoLabel) {
        boolean hasKeys = detail.getKeys() != null && !detail.getKeys().isEmpty();
        int highlight = mContext.getResources().getColor(R.color.yellow_color_main3);
        if (!videoLabel) {
            title.setText(hasKeys ? Util.matcherSearchText(highlight, detail.getTitle(), detail.getKeys()) : detail.getTitle());
            return;
        }
        Drawable d = mContext.getResources().getDrawable(R.drawable.ic_is_video_label);
        d.setBounds(0, 0, ScreenExtUtils.dpToPxInt(mContext, 40), ScreenExtUtils.dpToPxInt(mContext, 18));
        SpannableString ss = hasKeys ? Util.matcherSearchText(highlight, " " + detail.getTitle(), detail.getKeys())
                : new SpannableString(" " + detail.getTitle());
        ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(ss);
    }

    private void loadImage(String url, ImageView imageView) {
        Glide.with(mContext).load(url).placeholder(R.drawable.img_car_default_style1).dontAnimate().into(imageView);
    }
}
