/*
 * Supplies cells for a table with a fixed header row and a fixed header column, comparing the
 * parameters of several car models. The data is a SparseArray of columns whose entry at index 0 is
 * the header column. Each column is itself a SparseArray keyed by parameter row key, and row or
 * column -1 maps to index 0 through a +1 offset. getItemViewType sorts each cell into one of six
 * kinds, and getView inflates the matching layout. getWidth and getHeight give sizes in dp scaled
 * by screen density. Row kinds come from checks made on the CarParametersBean.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarParametersBean;
import cn.com.nordedor.autoexpert.widget.tablefixheader.BaseTableAdapter;

import org.apache.commons.lang.StringUtils;

public class ContrastCarTableAdapter extends BaseTableAdapter {

	private Context mContext = null;
	private SparseArray<Object> mdatas = null;
	private CarParametersBean mBean = null;

	public ContrastCarTableAdapter(Context context, CarParametersBean bean) {
		mContext = context;
		mBean = bean;
		// The whole table is built once here; setData can swap it later, but it does not notify
		// the table.
		mdatas = bean.getParameterData(true);
	}

	@Override
	public int getRowCount() {
		// Counts the keys of the entry at key -1, minus one for the header row. For example, 21
		// keys give 20 body rows.
		return ((SparseArray) mdatas.get(-1)).size() - 1;
	}

	@Override
	public int getColumnCount() {
		// Minus one for the header column. For example, four entries mean three model columns,
		// numbered 0 to 2.
		return mdatas.size() - 1;
	}

	public void setData(SparseArray<Object> data) {
		mdatas = data;
	}

	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		final int type = getItemViewType(row, column);
		switch (type) {
		case 0:
			// Cells are inflated fresh each time and convertView is never reused.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_first_header, null);
			// The context must be a ContrastCarActivity, or this cast throws.
			convertView.setOnClickListener((ContrastCarActivity)mContext);
			break;
		case 1:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_category, null);
			break;
		case 2:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.table_contrast_first_row, null);
			TextView seriesView = (TextView) convertView.findViewById(R.id.tv_series);
			// A header cell holds text in the form "series,rest", split at the first comma. For
			// "A,B,C", the series view gets "A" and the text gets "B,C". With no comma, the series
			// view gets the whole string and the text is empty.
			seriesView.setText(StringUtils.substringBefore((String)(((SparseArray<Object>)mdatas.valueAt(column+1)).valueAt(row+1)),","));
			((TextView) convertView.findViewById(R.id.tv_text)).setText(StringUtils.substringAfter((String)(((SparseArray<Object>)mdatas.valueAt(column+1)).valueAt(row+1)),","));
			// Returns early because tv_text is already filled; the shared setText below would
			// overwrite it with the unsplit string.
			return convertView;
		case 3:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_first_column, null);
			break;
		case 4:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_cell, null);
			break;
		case 5:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_cell_askprice, null);
			TextView tv_askprice = (TextView) convertView.findViewById(R.id.tv_askprice);
			// The model id for this column rides on the view tag, so the click handler reads it
			// back from whichever view was tapped.
			tv_askprice.setTag(mBean.getModelIds().get(column));
			tv_askprice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AskPriceActivity.class);
					intent.putExtra("model_id", (String) v.getTag());
					intent.putExtra("trail_page", 13);
					mContext.startActivity(intent);
				}
			});
			break;

		default:
			break;
		}

		((TextView) convertView.findViewById(R.id.tv_text)).setText((CharSequence) ((SparseArray<Object>) mdatas.valueAt(column + 1))
				.valueAt(row + 1));

		return convertView;
	}

	@Override
	public int getWidth(int column) {
		// The header column is 92 dp wide and every other column 120 dp. At density 2.0 that is
		// 184 and 240 px.
		return column == -1 ? (int) (92 * mContext.getResources().getDisplayMetrics().density)
				: (int) (120 * mContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getHeight(int row) {
		// Heights are checked in order: the header row is 90 dp, category rows are 30 dp, the
		// price row is 70 dp when ask-price is shown, and all other rows are 48 dp.
		return row == -1 ? (int) (90 * mContext.getResources().getDisplayMetrics().density) : mBean.isCategory(((SparseArray<Object>) mdatas
				.get(-1)).keyAt(row + 1)) ? (int) (30 * mContext.getResources().getDisplayMetrics().density) : mBean != null
				&& mBean.isShowAskPrice() && ((SparseArray<Object>) mdatas.get(-1)).keyAt(row + 1) == mBean.getPriceRowKey()?(int) (70 * mContext.getResources().getDisplayMetrics().density):(int) (48 * mContext
				.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getItemViewType(int row, int column) {
		int type;
		if (row == -1 && column == -1) {
			type = 0;
		} else if (mBean.isCategory(((SparseArray<Object>) mdatas.valueAt(column + 1)).keyAt(row + 1))) {
			type = 1;
		} else if (row == -1 && column != -1) {
			type = 2;
		} else if (row != -1 && column == -1) {
			type = 3;
		} else if (mBean != null && mBean.isShowAskPrice() && ((SparseArray<Object>) mdatas.get(-1)).keyAt(row + 1) == mBean.getPriceRowKey()&&-1<((SparseArray<Object>) mdatas.valueAt(column + 1)).indexOfKey(mBean.getPriceRowKey())) {
			type = 5;
		}else {
			type = 4;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the six kinds 0 to 5 returned by getItemViewType.
		return 6;
	}

}
