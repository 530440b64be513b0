package cn.com.nordedor.autoexpert.widget.grideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;

import java.util.List;

/**
 * 发贴9宫格中的图片地址转换提示类，该类继承BaseAdapter自定义类
 */
public class PostingAdapter extends BaseAdapter {
	private Context context;// 上下文
	private String[] images;
	private List<Drawable> list;// 图片更新地址集合
	private int freeSlotCount = -1;
	private RefurbishmentFile mRefurbishmentFile;
	private List<String> listPath;

	/**
	 * 初始化 1.上下文 2.图片
	 * 
	 * @param context
	 * @param bitmaps
	 */
	public PostingAdapter(Activity context, List<Drawable> bitmaps) {
		super();
		this.context = context;
		this.list = bitmaps;
	}

	public PostingAdapter(Activity act, List<Drawable> list, int freeSlotCount,
			RefurbishmentFile refurbishment,List<String> listPath) {
		this.context = act;
		this.list = list;
		this.freeSlotCount = freeSlotCount;
		mRefurbishmentFile = refurbishment;
		this.listPath=listPath;
	}

	public void setFreeSlotCount(int freeSlotCount) {
		this.freeSlotCount = freeSlotCount;
	}

	public void setData(List<Drawable> list) {
		this.list = list;
	}

	/**
	 * 得到数据的长度
	 */
	public int getCount() {
		// Shows at most 10 cells. For example, a list of 12 drawables gives 10.
		return list == null ? 0 : list.size() > 9 ? 10 : list.size();
	}

	/**
	 * 根据获取指定集合中的对象
	 */
	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * 获取当前对象的Id
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取当前每一项
	 */
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// 判断converView如果为空重新对converView进行创建
		if (convertView == null) {
			holder = new Holder();
			// 定义一个LayoutInflater的对象
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_posting_image, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_posting_imageView);// 定义图片对象
			holder.deleteImageView = (ImageView) convertView
					.findViewById(R.id.item_posting_delete);// 定义删除图标对象
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled view may carry the add-button state, so image, background, clickability and
		// delete icon are reset on every bind.
		holder.imageView.setImageDrawable(list.get(position));// 设置图片地址
		holder.imageView.setBackground(context.getResources().getDrawable(
				R.drawable.iv_add_pic));
		holder.imageView.setClickable(false);//取消当前图标
		holder.deleteImageView.setVisibility(View.VISIBLE);//显示删除图标

		final ImageView deleteImageView = holder.deleteImageView;
		holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawable list, the path list and the callback are indexed alike, and all
				// three drop the same position together.
				list.remove(position);
				listPath.remove(position);
				mRefurbishmentFile.removeFile(position);
				// When freeSlotCount is 0 no add cell is shown, so deleting appends one. Then freeSlotCount grows by
				// one free slot.
				if (freeSlotCount == 0) {
					list.add(context.getResources().getDrawable(
							R.drawable.iv_add_pic));
					deleteImageView.setVisibility(View.GONE);
				}
				freeSlotCount += 1;
				notifyDataSetChanged();
			}
		});

		// Unless freeSlotCount is 0, the last cell is the add button. Its tag is 11 minus the list size, so
		// 4 entries give 7.
		if (freeSlotCount != 0&&position == (this.list.size() - 1)) {//判断长度和当前显示图标
			holder.deleteImageView.setVisibility(View.GONE);
			holder.imageView.setClickable(true);
			holder.imageView.setTag(11 - list.size());
			if (-1 != freeSlotCount) {
				// context must be an ImageReceiveActivity here. The listener asks it for up to
				// freeSlotCount images.
				holder.imageView.setOnClickListener(new SelectPhotoOnClickListener((ImageReceiveActivity) context, freeSlotCount));
				// Logged each time the add cell is bound, not when it is clicked.
				umengEvent();
			}
		} 
		return convertView;
	}

    // 添加一个发贴需要拍照的友盟统计
    private void umengEvent(){
        PartnerManager.getInstance().umengEvent(context, "FORUM_POST_PHOTO");
    }

	class Holder {
		private ImageView imageView;
		private ImageView deleteImageView;
	}
}
