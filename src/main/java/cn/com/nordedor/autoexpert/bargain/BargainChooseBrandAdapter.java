/*
 * Builds the rows of a brand list grouped by the first letter of each brand's pinyin, and lets a
 * side index find the first row of a letter. Each row shows a letter header only when its letter
 * differs from the row above, and the two dividers mark where a letter group starts and ends.
 * Every item's pinyin must be non-empty, because its first character is read with substring(0, 1).
 */
package cn.com.nordedor.autoexpert.bargain;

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
 * 品牌简易adapter实现类
 */
public class BargainChooseBrandAdapter extends BaseAdapter implements SectionIndexer {
    // list数据
	private Context context = null;
    private List<CarBrandBean> dataList = null;

    private LayoutInflater inflater = null;
    /**
     * Keeps the caller's list reference, so rows added to that list later show up after
     * notifyDataSetChanged.
     */
    public BargainChooseBrandAdapter(Context context, List<CarBrandBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(this.context);
    }
    
    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged to redraw.
     */
    public void setData(List<CarBrandBean> dataList)
    {
		this.dataList = dataList;
    }

    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call and compares this item's first letter with its neighbours
     * to set the header and dividers.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final CarBrandBean carBean = dataList.get(position);

        View view = inflater.inflate(R.layout.carbrand_item, null);
        
        //序列草首字母
        TextView catalog =  (TextView) view.findViewById(R.id.catalog);
        //汽车logo
        ImageView logo =  (ImageView) view.findViewById(R.id.logo);
        //汽车名称
        TextView brandName =  (TextView) view.findViewById(R.id.brandName);
        //销售车型数量
        TextView salesCntTV =  (TextView) view.findViewById(R.id.salesCntTV);
        
        if (carBean.getSales_cnt() > 0) {
        	salesCntTV.setText(carBean.getSales_cnt() + "位销售在线");
    	} else {
    		salesCntTV.setText("");
    	}
        
        String currentStr  = carBean.getPinyin().substring(0, 1);
        String previewStr  = " ";
        String nextStr     = " ";
        // A single space stands for "no neighbour", so the first row always gets a header and the
        // last row has no next letter.
        if (position - 1 >= 0)
        {
        	previewStr = dataList.get(position - 1).getPinyin().substring(0, 1);
        }
        if (position + 1 < dataList.size())
        {
        	nextStr = dataList.get(position + 1).getPinyin().substring(0, 1);
        }
        View divider1			= view.findViewById(R.id.divider1);
        View divider2			= view.findViewById(R.id.divider2);
               
        // The comparison ignores case. With keys "A","A","B", row 0 shows header "A" with divider1
        // hidden, while row 1 hides both header and divider1.
        if (!previewStr.equalsIgnoreCase(currentStr))
        {
        	catalog.setText(currentStr);
        	// No divider above the very first header.
        	if (" ".equals(previewStr))
        	{
        		divider1.setVisibility(View.GONE);
        	}
        	else
        	{
        		divider1.setVisibility(View.VISIBLE);
        	}
        	catalog.setVisibility(View.VISIBLE);
        }
        else
        {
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
        
        // divider2 is hidden before a new letter group and shown otherwise. With "A","A","B", row
        // 0 shows it, row 1 hides it, and the last row shows it because the blank next letter
        // fails isNotBlank.
        if (StringUtils.isNotBlank(nextStr) && !nextStr.equalsIgnoreCase(currentStr))
        {
        	divider2.setVisibility(View.GONE);
        }
        else
        {
        	divider2.setVisibility(View.VISIBLE);
        }
          
        return view;
    }

	/**
	 * The section is compared as a character code against the uppercased first letter. For section
	 * 'B' with keys "a","b", it returns 1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < dataList.size(); i++) {
			String l = dataList.get(i).getPinyin().substring(0, 1);
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		// -1 means no brand starts with that letter.
		return -1;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}

}
