/*
 * Supplies grid cells for ChooseCarActivity.ItemBean entries, each an icon and a text label whose
 * icon and text colour switch with the entry's checked flag. The adapter works on the list passed
 * to its constructor, so setData, addData and clearData change that caller's list in place. None
 * of them notifies the view, so the caller must call notifyDataSetChanged afterwards.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChooseCarLevelAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list, so the default empty list is never
     * used.
     */
    private List<ChooseCarActivity.ItemBean> data = new ArrayList<>();

    private Context context;

    public ChooseCarLevelAdapter(Context context, List<ChooseCarActivity.ItemBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<ChooseCarActivity.ItemBean> data) {
        // Passing the adapter's own list is ignored: clearing first would empty that very list, so
        // the addAll after it would add nothing.
        if (data == this.data) {
            return;
        }
        clearData();
        addData(data);
    }

    public List<ChooseCarActivity.ItemBean> getData() {
        return data;
    }

    /**
     * A null list adds nothing.
     */
    public void addData(List<ChooseCarActivity.ItemBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void clearData() {
        this.data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Cells reuse the holder stored in the recycled view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_car_gridview_level_item, parent, false);
            viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.choose_item_image);
            viewHolder.itemText = (TextView) convertView.findViewById(R.id.choose_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChooseCarActivity.ItemBean itemBean = (ChooseCarActivity.ItemBean) getItem(position);
        // Entries that are null or have blank text are not bound; a checked entry gets its
        // selected icon and the black_color_word1 colour, others the normal icon and
        // black_color_word2.
        if (itemBean != null && StringUtils.isNotBlank(itemBean.getText())) {
            viewHolder.itemText.setText(itemBean.getText());
            if (itemBean.isChecked()) {
                viewHolder.itemImage.setImageResource(itemBean.getSelectedResId());
                viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.black_color_word1));
            } else {
                viewHolder.itemImage.setImageResource(itemBean.getNormalResId());
                viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.black_color_word2));
            }
        }

        return convertView;
    }

    public class ViewHolder {
        private ImageView itemImage;
        private TextView itemText;
    }

}
