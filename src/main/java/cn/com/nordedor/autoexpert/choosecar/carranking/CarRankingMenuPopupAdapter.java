/*
 * Adapter for a ranking filter popup, one string option per cell. setCheckItem stores one position
 * and redraws. getView marks that position selected and yellow and gives every other option the
 * normal colour, so a value matching no position, such as -1, leaves all options unmarked.
 */
package cn.com.nordedor.autoexpert.choosecar.carranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

import java.util.List;

/**
 * Options of a ranking filter menu, one per grid cell; the checked option is highlighted
 * (-1 checks none).
 */
public class CarRankingMenuPopupAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;
    /**
     * Starts at -1 so no option is checked until setCheckItem is called.
     */
    private int mCheckItem = -1;

    public CarRankingMenuPopupAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
    }

    public void setCheckItem(int checkItem) {
        mCheckItem = checkItem;
        notifyDataSetChanged();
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
        // Cells are reused, so the selected state and the colour are both set on every bind;
        // skipping either would carry an earlier option's highlight onto this one.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_ranking_menu_popup_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name_tv);
        name.setText(mData.get(position));
        boolean checked = position == mCheckItem;
        name.setSelected(checked);
        name.setTextColor(mContext.getResources().getColor(checked ? R.color.yellow_color_main3 : R.color.black_color_word1));
        return convertView;
    }
}
