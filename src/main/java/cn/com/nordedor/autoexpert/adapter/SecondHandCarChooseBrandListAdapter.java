/*
 * Lists car brands, adding a letter heading whenever a row's first pinyin letter differs, ignoring
 * case, from the row before; this expects the list to be grouped by that letter already. Divider
 * visibility also comes from comparing each row with its neighbours. getPositionForSection maps a
 * letter to the first row starting with it, and the other two SectionIndexer methods return fixed
 * values.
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
import cn.com.nordedor.autoexpert.beans.SecondHandCarBrandBean;

import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Classname:SecondHandCarChooseBrandListAdapter<br>
 * 
 */
public class SecondHandCarChooseBrandListAdapter extends BaseAdapter implements SectionIndexer{
	private Context context = null;
	private List<SecondHandCarBrandBean> dataList = null;
	private LayoutInflater inflater = null;
	
	public SecondHandCarChooseBrandListAdapter(Context context,List<SecondHandCarBrandBean> dataList){
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged; the caller has to do that.
	 */
	public void setData(List<SecondHandCarBrandBean> dataList){
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before data arrives.
		if(null != dataList){
			return dataList.size();
		}else{
			return 0;
		}
	}
	
	@Override
	public Object getItem(int position) {
		if(null != dataList){
			return dataList.get(position);
		}else{
			return null;
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each brand's pinyin must have at least one character, since substring(0, 1) throws on an
		// empty string.
		SecondHandCarBrandBean carBean = dataList.get(position);
		View view = inflater.inflate(R.layout.carbrand_item, null);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        TextView brandName = (TextView) view.findViewById(R.id.brandName);
        TextView salesCnt = (TextView) view.findViewById(R.id.salesCntTV);
        
        String currentStr = carBean.getPinyin().substring(0, 1);
        String previewStr;
        // A missing neighbour becomes a single space, which never equals a letter, so the first
        // row always gets a heading.
        if((position - 1) >= 0){
        	previewStr = dataList.get(position - 1).getPinyin().substring(0, 1);
        }else{
        	previewStr = " ";
        }
        String nextStr;
        if((position + 1) < dataList.size()){
        	nextStr = dataList.get(position + 1).getPinyin().substring(0, 1);
        }else{
        	nextStr = " ";
        }
        View divider1 = view.findViewById(R.id.divider1);
        //品牌拼音首字母
        if (!previewStr.equalsIgnoreCase(currentStr)) {
            catalog.setText(currentStr);
            if(" ".equals(previewStr)){
            	divider1.setVisibility(View.GONE);
            }else{
            	divider1.setVisibility(View.VISIBLE);
            }
        } else {
            // Each row is inflated afresh, so the heading keeps the layout's visibility unless
            // this branch hides it.
            catalog.setText("");
            catalog.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }
        Glide.with(context).load(carBean.getLogo())
    		.placeholder(R.drawable.default_car_logo)
    		.dontAnimate()
    		.into(logo);
        
        brandName.setText(carBean.getName());
        View divider2 = view.findViewById(R.id.divider2);
        // The bottom divider is hidden on the last row of a letter group, for example a "b" row
        // followed by a "c" row. The last row of the whole list has a blank neighbour and keeps
        // its divider.
        if(StringUtils.isNotBlank(nextStr) && !nextStr.equalsIgnoreCase(currentStr)){
        	divider2.setVisibility(View.GONE);
        }else{
        	divider2.setVisibility(View.VISIBLE);
        }
		return view;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans in order and compares the upper-cased first letter with the section as a character
		// code, so section 'C' finds the first row starting with "c" or "C"; it returns -1 when
		// none does.
		for(int i=0;i<dataList.size();i++){
			String firstLetter = dataList.get(i).getPinyin().substring(0, 1);
			char carFirstLetter = firstLetter.toUpperCase().charAt(0);
			if(carFirstLetter == section){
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
