/*
 * Adapter for the brand list, grouped under first-letter headers taken from each brand's pinyin.
 * getView compares a row's letter with its neighbours to decide whether to show a header above it
 * and a divider below it. getPositionForSection maps a letter to the first row starting with it.
 * Rows are expected in pinyin order, and each pinyin must be non-empty because its first character
 * is always taken.
 */
package cn.com.nordedor.autoexpert.choosecar;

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

public class ChooseBrandListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context = null;
	private List<CarBrandBean> dataList = null;
	private LayoutInflater inflater = null;

	public ChooseBrandListAdapter(Context context,List<CarBrandBean> dataList){
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the list; the caller calls notifyDataSetChanged.
	 */
	public void setData(List<CarBrandBean> dataList){
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return (dataList!=null?dataList.size():0);
	}

	@Override
	public Object getItem(int position) {
		return (dataList!=null?dataList.get(position):null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarBrandBean carBean = (CarBrandBean)dataList.get(position);
		View view = inflater.inflate(R.layout.carbrand_item,null);

		TextView catalog = (TextView)view.findViewById(R.id.catalog);
		ImageView logo = (ImageView)view.findViewById(R.id.logo);
		TextView brandName =(TextView)view.findViewById(R.id.brandName);
        TextView salesCntTV =(TextView)view.findViewById(R.id.salesCntTV);
        // The online sales text is shown only for a positive count; otherwise it is cleared.
        if (carBean.getSales_cnt()>0){
        	salesCntTV.setText(carBean.getSales_cnt()+"位销售在线");
        }else{
        	salesCntTV.setText("");
        }

		// 取得首字母当做标题头
		String currentStr = carBean.getPinyin().substring(0, 1);
		// 如果前一条为空或者和当前条首字母不同，则显示标题头
		String previewStr = (position - 1) >= 0 ? ((CarBrandBean) dataList.get(position - 1)).getPinyin().substring(0, 1) : " ";
		String nextStr = (position + 1) < dataList.size() ? ((CarBrandBean) dataList.get(position + 1)).getPinyin().substring(0, 1) : " ";
		
		View divider1 = view.findViewById(R.id.divider1);
		// E.g. a "B" row after an "A" row shows header "B" with the top divider; on the first row
		// the header shows without the divider; a row whose letter matches the one before hides
		// both.
		if (!previewStr.equalsIgnoreCase(currentStr)) {
			catalog.setText(currentStr);
			if(" ".equals(previewStr)){//是第一条 不显示
			    divider1.setVisibility(View.GONE);
			}else{
			    divider1.setVisibility(View.VISIBLE);
			}
		} else {
			catalog.setText("");
			catalog.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		}

		Glide.with(context)
				.load(carBean.getLogo())
				.placeholder(R.drawable.default_car_logo)
				.dontAnimate()
				.into(logo);
		brandName.setText(carBean.getName());

		View dividerBottom = view.findViewById(R.id.divider2);
		// The bottom divider hides only where the next row starts a new letter; on the last row
		// nextStr is " ", which is blank, so the divider shows.
		if (StringUtils.isNotBlank(nextStr) && !nextStr.equalsIgnoreCase(currentStr)) {
		    dividerBottom.setVisibility(View.GONE);
		} else {
			dividerBottom.setVisibility(View.VISIBLE);
        }
		
		return view;
	}
	
	@Override
    public int getPositionForSection(int section) {
        // Linear scan; the first upper-cased pinyin letter equal to the section char wins, e.g.
        // section 'C' returns the first row whose pinyin starts with c. Returns -1 when no row
        // matches.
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
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
