/*
 * Feeds the fixed-header table from a SparseArray of columns, each column itself a SparseArray of
 * rows; position 0 of the outer array is the label column and position 0 of each column is its
 * header cell. The table passes row and column indices where -1 means the header, so every lookup
 * adds one to reach the SparseArray position. Row keys are checked against the bean to pick one of
 * six view types, which also decide the corner toggle and the ask-price link, and row heights come
 * from the keys of the label column.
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

public class CarConfigTableAdapter extends BaseTableAdapter {
	private Context mContext = null;
	private SparseArray<Object> mdatas = null;
	private CarParametersBean mBean = null;

	public CarConfigTableAdapter(Context context, CarParametersBean bean) {
		mContext = context;
		mBean = bean;
		
		// Starts on the bean's full parameter set; the activity swaps in other sets with setData
		// and then calls notifyDataSetChanged.
		mdatas = bean.getParameterData(false);
	}

	@Override
	public int getRowCount() {
		// The header at position 0 of the label column is not a row: a label column of 21 entries
		// gives 20 rows.
		return ((SparseArray) mdatas.get(-1)).size() - 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getColumnCount() {
		// The label column is not counted: 4 entries mean 3 model columns.
		return mdatas.size() - 1;
	}
	
	@SuppressWarnings("unchecked")
	public void setData(SparseArray<Object> data) {
		mdatas = data;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		int type = getItemViewType(row, column);
		switch (type) {
		case 0:// firstHeaderView
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.table_common_first_header, null);
			// With two or more model columns the corner cell calls the hosting activity's onClick,
			// so the context must be a CarConfigActivity; with fewer it is drawn disabled with its
			// own text and returned before the shared text step.
			if (getColumnCount() > 1) {
				convertView.setOnClickListener((CarConfigActivity)mContext);
				TextView textView = (TextView) convertView.findViewById(R.id.tv_text);
				textView.setTextColor(mContext.getResources().getColor(R.color.black_color_word1));
			} else {
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_color_btn_bg_enable_false));
				convertView.setEnabled(false);
				TextView textView = (TextView) convertView.findViewById(R.id.tv_text);
				textView.setText("隐藏相同项");
				textView.setTextColor(mContext.getResources().getColor(R.color.gray_color_btn_enable_false_word));
				return convertView;
			}
			break;
		case 1:// word-bg
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.table_common_category, null);
			break;
		case 2:// configHeader
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.table_param_first_row, null);
			break;
		case 3:// first column
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.table_common_first_column, null);
			break;
		case 4:// normal
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.table_common_cell, null);
			break;
		case 5:// ask price
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.table_common_cell_askprice, null);
			final TextView tv_askprice = (TextView) convertView.findViewById(R.id.tv_askprice);
			// The tag carries the model id at this column index in the bean's model list, read
			// back when the price link is tapped.
			tv_askprice.setTag(mBean.getModelIds().get(column));
			tv_askprice.setOnClickListener(new View.OnClickListener() {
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
		TextView textView = (TextView) convertView
				.findViewById(R.id.tv_text);
		// (row -1, column -1) reads position 0 of position 0, the corner; (row 0, column 0) reads
		// the first data row of the first model column.
		textView.setText((CharSequence) ((SparseArray) mdatas.valueAt(column + 1)).valueAt(row + 1));

		return convertView;
	}

	@Override
	public int getWidth(int column) {
		// Widths are density scaled: on a density of 2 the label column is 184 px and a model
		// column 240 px.
		return column == -1 ? (int) (92 * mContext.getResources().getDisplayMetrics().density)
				: (int) (120 * mContext.getResources().getDisplayMetrics().density);
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getHeight(int row) {
		// Row keys come from the label column: the header row is 90 dp, category rows 30 dp, the
		// price row 70 dp only while the bean shows ask price, and other rows 48 dp.
		return row == -1 ? (int) (90 * mContext.getResources().getDisplayMetrics().density) : 
			mBean.isCategory(((SparseArray) mdatas.get(-1)).keyAt(row + 1)) ? (int)(30 * mContext.getResources().getDisplayMetrics().density): 
			(mBean != null && mBean.isShowAskPrice() && ((SparseArray) mdatas.get(-1)).keyAt(row + 1) == mBean.getPriceRowKey() ? 
			(int)(70 * mContext.getResources().getDisplayMetrics().density) : 
				(int) (48 * mContext.getResources().getDisplayMetrics().density));
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getItemViewType(int row, int column) {
		// Tests run in order: corner, then category rows (checked before header row and label
		// column, so they are type 1 in every column), header row, label column, and price cell,
		// which is type 5 only when this column actually holds the price key; anything else is
		// type 4.
		return (row == -1 && column == -1) ? 0 : mBean.isCategory(((SparseArray) mdatas.valueAt(column + 1)).keyAt(row + 1)) ? 1
				: (row == -1 && column != -1) ? 2
				: ((row != -1 && column == -1) ? 3 
				: (mBean != null && mBean.isShowAskPrice() && ((SparseArray) mdatas.valueAt(column + 1)).keyAt(row + 1) == mBean
						.getPriceRowKey() && (-1 < ((SparseArray) mdatas.valueAt(column + 1))
						.indexOfKey(mBean.getPriceRowKey())) ? 5 : 4 ));
	}

	@Override
	public int getViewTypeCount() {
		// Matches the type numbers 0 to 5 returned by getItemViewType.
		return 6;
	}
}
