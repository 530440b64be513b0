/*
 * Backs the comment ListView with an internal list that setData replaces and addData extends, and
 * binds each item's avatar, name, time and content into a recycled row. The activity calls setData
 * for first-page results and addData for later pages, then calls notifyDataSetChanged itself,
 * because neither method does.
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
import cn.com.nordedor.autoexpert.beans.CommentListBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list and is changed only in place; addData skips null input, so
     * setData(null) just empties the adapter.
     */
    private List<CommentListBean.CommentItemBean> data = new ArrayList<CommentListBean.CommentItemBean>();

    public CommentListAdapter(Context context, List<CommentListBean.CommentItemBean> data) {
        this.context = context;
        setData(data);
    }

    public void setData(List<CommentListBean.CommentItemBean> data) {
        clearData();
        addData(data);
    }

    public List<CommentListBean.CommentItemBean> getData() {
        return data;
    }

    public void addData(List<CommentListBean.CommentItemBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void clearData() {
        data.clear();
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

    /**
     * Inflates a row only when the ListView has none to recycle. The looked-up child views are
     * stored in a ViewHolder tag, so recycled rows skip findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.comment_list_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarsImage = (ImageView) convertView.findViewById(R.id.comment_item_avatars_image);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.comment_item_name_text);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.comment_item_time_text);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.comment_item_content_text);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CommentListBean.CommentItemBean itemBean = (CommentListBean.CommentItemBean) getItem(position);
        if (itemBean != null) {
            // Glide shows the default avatar while the image loads, and dontAnimate turns off the
            // transition animation as the image appears.
            Glide.with(this.context).load(itemBean.getAvatar()).placeholder(R.drawable.default_user_logo_l_n).dontAnimate().into(viewHolder.avatarsImage);
            viewHolder.nameText.setText(itemBean.getName());
            viewHolder.timeText.setText(itemBean.getCreated_at());
            viewHolder.contentText.setText(itemBean.getContent());
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView avatarsImage;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
    }


}
