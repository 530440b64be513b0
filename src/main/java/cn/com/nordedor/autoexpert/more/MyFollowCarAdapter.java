/*
 * Binds a list of followed car models to rows, one item per row. Each row shows the image, the
 * name, the guide price in 万, the dealer average price or a "暂无" placeholder, and an ask-price
 * button. The adapter reads the same list object the activity edits, so it reflects changes on the
 * next notifyDataSetChanged. Rows are recycled through a holder kept in the view's tag.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyFollowCarItem;
import cn.com.nordedor.autoexpert.choosecar.AskPriceActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;

import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyFollowCarAdapter extends BaseAdapter {

    private Context context = null;
    private List<MyFollowCarItem> datas = null;
    private LayoutInflater inflater = null;

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public MyFollowCarAdapter(Context context, List<MyFollowCarItem> datas) {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position; MyFollowCarActivity relies on this and uses the click id as a
        // list index.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holdView = null;
        MyFollowCarItem item = datas.get(position);
        // A new row is inflated and its views looked up only once; recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.myfollowcar_list_item, null);
            holdView = new HolderView();
            holdView.carIv = (ImageView) convertView.findViewById(R.id.iv_carImg);
            holdView.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            holdView.guidePriceTv = (TextView) convertView.findViewById(R.id.guide_price_tv);
            holdView.dealerAvgPriceTv = (TextView) convertView.findViewById(R.id.dealer_avg_price_tv);
            holdView.dealerAvgPriceUnitTv = convertView.findViewById(R.id.dealer_avg_price_unit_tv);
            holdView.marketArrowTv = convertView.findViewById(R.id.tv_market_arrow);
            holdView.askpriceBtn = convertView.findViewById(R.id.btn_askprice);
            convertView.setTag(holdView);
        } else {
            holdView = (HolderView) convertView.getTag();
        }
        // Loads the image asynchronously, showing the default car logo until it arrives or if it
        // fails.
        Glide.with(context).load(item.getImg_url()).placeholder(R.drawable.default_car_logo_s).dontAnimate().into(holdView.carIv);
        
        holdView.contentTv.setText(item.getName());
        holdView.guidePriceTv.setText("指导价：" + item.getGuide_price() + "万");
        
        // A blank price or the literal "暂无" both take the gray placeholder branch with the unit
        // hidden. Both branches set the color, the text and the unit visibility, so a recycled row
        // never keeps the previous row's look.
        if(!StringUtils.isBlank(item.getDealer_avg_price()) && !"暂无".equals(item.getDealer_avg_price())){
            holdView.dealerAvgPriceTv.setTextColor(context.getResources().getColor(R.color.orange_color));
            holdView.dealerAvgPriceTv.setText(item.getDealer_avg_price());
            holdView.dealerAvgPriceUnitTv.setVisibility(View.VISIBLE);
        }else{
            holdView.dealerAvgPriceTv.setTextColor(context.getResources().getColor(R.color.gray_color2));
            holdView.dealerAvgPriceTv.setText("暂无");
            holdView.dealerAvgPriceUnitTv.setVisibility(View.GONE);
        }
        
        // The listener is replaced on every bind because recycled rows change position. It reads
        // the item at click time and opens the ask-price screen with that item's model_id.
        holdView.askpriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AskPriceActivity.class);
                intent.putExtra("model_id", datas.get(position).getModel_id());
                context.startActivity(intent);
                PartnerManager.getInstance().umengEvent(context, "PROFILE_WISHLIST_QUERY");
            }
        });
        
        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private static class HolderView {
        ImageView carIv;
        TextView contentTv;
        TextView guidePriceTv;
        TextView dealerAvgPriceTv;
        View dealerAvgPriceUnitTv;
        View marketArrowTv;
        View askpriceBtn;
    }

}
