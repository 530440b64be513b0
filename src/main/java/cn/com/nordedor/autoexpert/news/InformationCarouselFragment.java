/*
 * Shows one page of a news carousel from the strings in its arguments Bundle: it loads the "pic"
 * image with Glide and fills in the title and description text. Tapping the page opens
 * ThemeDetailActivity with type "2" and the "id" argument as sub_id. The arguments must be set
 * before the view is created, because onCreateView reads them straight away.
 */
package cn.com.nordedor.autoexpert.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

import com.bumptech.glide.Glide;

import org.apache.commons.lang.StringUtils;

/**
 * 资讯轮播效果
 */
public class InformationCarouselFragment extends Fragment {
    private final static String TAG=InformationCarouselFragment.class.getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // id is final because the click listener below captures it.
        final String id=getArguments().getString("id");
        String type=getArguments().getString("type");
        String title=getArguments().getString("title");
        String desc=getArguments().getString("desc");
        String pic=getArguments().getString("pic");
        String level=getArguments().getString("level");
        String status=getArguments().getString("status");
        String subscribe_cnt=getArguments().getString("subscribe_cnt");
        View view= inflater.inflate(R.layout.information_carousel_item_layout,container,false);

        //展示图
        ImageView img_bg= (ImageView) view.findViewById(R.id.img_bg);
        // dontAnimate shows the image without Glide's fade-in.
        Glide.with(getActivity()).load(pic).dontAnimate().into(img_bg);
        //标题
        TextView title_tv=(TextView)view.findViewById(R.id.title_tv);
        // A blank or null title leaves whatever text the layout already holds.
        if(StringUtils.isNotBlank(title)){
            title_tv.setText(title);
        }
        //描述
        TextView desc_tv=(TextView)view.findViewById(R.id.desc_tv);
        if(StringUtils.isNotBlank(desc)){
            desc_tv.setText(desc);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(InformationCarouselFragment.this.getActivity(), ThemeDetailActivity.class);
                // Type "2" marks this as a carousel item, unlike the type "1" series rows, and the
                // carousel id is passed as sub_id.
                it.putExtra("type", "2");
                it.putExtra("sub_id", id);
                InformationCarouselFragment.this.getActivity().startActivity(it);
            }
        });
        return view;
    }
}
