/*
 * Feeds a brand picker list ordered by pinyin, grouping rows under letter headers and exposing
 * letter-to-row lookup through SectionIndexer. getView compares each row's first pinyin letter
 * with its neighbours' to decide whether to show a header and which dividers to draw. The list
 * must therefore already be sorted by pinyin for the groups to form. setData only swaps the list
 * reference; the rows change after notifyDataSetChanged.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;

import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @description:选择订阅品牌适配
 * 
 */
public class SubscribeChooseBrandAdapter extends BaseAdapter implements
		SectionIndexer {
	/**
	 * context
	 */
	private Context context = null;
	/**
	 * 数据
	 */
	private List<CarBrandBean> dataList = null;
	/**
	 * 布局inflater
	 */
	private LayoutInflater inflater = null;

	public SubscribeChooseBrandAdapter(Context context,
			List<CarBrandBean> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<CarBrandBean> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// getCount returns 0 for a null list, so no row is requested then. Every brand's pinyin
		// must be non-empty, since substring(0, 1) is taken from the current row and from its
		// neighbours.
		final CarBrandBean carBean = dataList.get(position);

		convertView = inflater.inflate(R.layout.subscribe_choose_brand_list_item, null);

		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
		TextView brandName = (TextView) convertView.findViewById(R.id.brandName);

		// 当前单词
		String currentStr = carBean.getPinyin().substring(0, 1);

		// 前一个
		String previewStr = " ";

		// 从第二个开始判断是否需要加分组字母
		if ((position - 1) >= 0) {

			CarBrandBean previewCarBean = dataList.get(position - 1);

			previewStr = previewCarBean.getPinyin().substring(0, 1);

		}

		View divider1=convertView.findViewById(R.id.divider1);
		// 如果前一个字母和当前的不相等 先显示相应的字母
		if (!previewStr.equalsIgnoreCase(currentStr)) {

			// A header appears when the letter changes, compared ignoring case. For pinyin aodi,
			// baoma, benchi: row 1 shows B with divider1 visible, and row 2 shows no header. On
			// the first row previewStr is still the single space, so the header shows without the
			// top divider.
			catalog.setText(currentStr);
			
			// 如果列表第一个字母 则关闭上面的分割线
			if(" ".equals(previewStr)){
				
				divider1.setVisibility(View.GONE);
				
			}else{
				
				divider1.setVisibility(View.VISIBLE);
				
			}

			catalog.setVisibility(View.VISIBLE);
		} else {

			// Rows inside a group clear the header text as well as hiding it, so no letter leaks
			// in from an earlier layout.
			catalog.setText("");
			catalog.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);

		}

		String logoPath = carBean.getLogo();
		Glide.with(context).load(logoPath)
				.placeholder(R.drawable.default_car_logo).dontAnimate()
				.into(logo);

		brandName.setText(carBean.getName());

		String nextStr = " ";

		// 不是最后一个
		if (position + 1 < dataList.size()) {

			CarBrandBean nextCarBean = dataList.get(position + 1);

			nextStr = nextCarBean.getPinyin().substring(0, 1);

		}

		// 显示 底线
		View divider2=convertView.findViewById(R.id.divider2);
		// divider2 is hidden only on a row followed by a new letter. The last row keeps nextStr as
		// a blank space, which isNotBlank rejects, so it shows divider2, as does any row whose
		// follower shares its letter.
		if (StringUtils.isNotBlank(nextStr)
				&& !nextStr.equalsIgnoreCase(currentStr)) {
			divider2.setVisibility(View.GONE);

		} else {
			divider2.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose upper-cased pinyin initial equals section as a char
		// code. For example, section 'B' (66) matches the first pinyin starting with b or B; -1
		// means no brand has that letter.
		for (int i = 0; i < dataList.size(); i++) {
			String l = dataList.get(i).getPinyin().substring(0, 1);
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Reverse lookup is not provided: every position reports section 0, and getSections
		// returns null.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
