/*
 * Feeds a TableFixHeaders from a SparseArray of columns, where each column is itself a SparseArray
 * of rows. The entry under key -1 is the parameter-name column, and position 0 inside each column
 * is the header row. Headers sit at coordinate -1, so row r and column c read positions r + 1 and
 * c + 1. The fragment swaps tables in through setData, the bean says which row keys are categories
 * or the price row, getItemViewType picks one of six layouts and getView fills it.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarParametersBean;
import cn.com.nordedor.autoexpert.choosecar.AskPriceActivity;
import cn.com.nordedor.autoexpert.widget.tablefixheader.BaseTableAdapter;

public class SeriesParameterTableAdapter extends BaseTableAdapter {
    private Context mContext = null;
    private SparseArray<Object> mdatas = null;
    private CarParametersBean mBean = null;
    private OnHideSameOnClickListener mOnHideSameOnClickListener;

    public SeriesParameterTableAdapter(Context context, CarParametersBean bean) {
        this.mContext = context;
        this.mBean = bean;
        // Starts on the full table, so a new adapter shows every model until setData replaces it.
        this.mdatas = bean.getParameterData(false);
    }

    @Override
    public int getRowCount() {
        // The row count is the size of the parameter-name column minus its header entry; for
        // example, a header plus 10 parameters gives size 11 and 10 rows.
        return ((SparseArray)mdatas.get(-1)).size() - 1;
    }

    @Override
    public int getColumnCount() {
        // Leaves out the parameter-name column, which the table draws as the fixed column -1.
        return mdatas.size() - 1;
    }

    /**
     * Callers on an attached table follow this with notifyDataSetChanged, as the fragment does.
     */
    public void setData(SparseArray<Object> data) {
        this.mdatas = data;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        final int type = getItemViewType(row, column);
        switch (type) {
            case 0: // 第一行第一列
                convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_first_header, null);

                // With one model there is nothing to compare, so the header is drawn grey and
                // disabled and returned early, skipping the shared text assignment below.
                if (getColumnCount() > 1) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnHideSameOnClickListener != null) {
                                mOnHideSameOnClickListener.onClick();
                            }
                        }
                    });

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

            case 1: // 第一列大类
                convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_category, null);
                break;

            case 2: // 第一行具体车型Item
                convertView = LayoutInflater.from(mContext).inflate(R.layout.table_param_first_row, null);
                break;

            case 3: // 第一列具体参数项item
                convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_first_column, null);
                break;

            case 4: //item
                convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_cell, null);
                break;

            case 5: // 预约底价cell
                convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_cell_askprice, null);

                //第一步：获取询价按钮
                TextView tv_askprice = (TextView) convertView.findViewById(R.id.tv_askprice);
                //通过column去匹配modelId，然后存放到tag中
                tv_askprice.setTag(mBean.getModelIds().get(column));

                //第二步：设置点击事件，进入询价页面
                tv_askprice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AskPriceActivity.class);
                        intent.putExtra("model_id", (String)v.getTag());
                        intent.putExtra("trail_page", 13);  // 来自车系详情页面
                        mContext.startActivity(intent);
                    }
                });

                break;

            default:
                break;
        }

        // Every layout except the disabled header fills tv_text from column c + 1, row r + 1 of
        // the current table, cast to CharSequence.
        TextView view = (TextView) convertView.findViewById(R.id.tv_text);
        view.setText((CharSequence)((SparseArray)mdatas.valueAt(column + 1)).valueAt(row + 1));
        return convertView;

    }

    @Override
    public int getWidth(int column) {
        // Column -1 is the fixed parameter-name column at 92 dp; model columns are 120 dp, both
        // scaled by density. At density 2.0 that gives 184 and 240 pixels.
        if (column == -1) {
            return (int) (92 * mContext.getResources().getDisplayMetrics().density);
        }
        return (int) (120 * mContext.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getHeight(int row) {
        // Height follows the row's key in the parameter-name column: 90 dp for the header, 30 dp
        // for a category, 70 dp for the price row when asking a price is shown, otherwise 48 dp.
        if (row == -1) {
            return (int) (90 * mContext.getResources().getDisplayMetrics().density);
        } else if (mBean.isCategory(((SparseArray)mdatas.get(-1)).keyAt(row+1))) {
            return (int) (30 * mContext.getResources().getDisplayMetrics().density);
        } else if (mBean != null && mBean.isShowAskPrice() && ((SparseArray)mdatas.get(-1)).keyAt(row+1) == mBean.getPriceRowKey()) {
            return (int) (70 * mContext.getResources().getDisplayMetrics().density);
        }
        return (int) (48 * mContext.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The category check runs before the header checks, so a category key gets the category
        // layout in any column. Type 5 also needs this column to hold a price value; otherwise the
        // row uses the plain cell.
        if (row == -1 && column == -1) {
            return 0;
        } else if (mBean.isCategory(((SparseArray)mdatas.valueAt(column + 1)).keyAt(row+1))) {
            return 1;
        } else if (row == -1 && column != -1) {
            return 2;
        } else if (row != -1 && column == -1) {
            return 3;
        } else if (mBean != null && mBean.isShowAskPrice() && ((SparseArray)mdatas.get(-1)).keyAt(row+1) == mBean.getPriceRowKey() && -1 < ((SparseArray)mdatas.valueAt(column + 1)).indexOfKey(mBean.getPriceRowKey())) { // 当前行为底价，并且有值
            return 5;
        }

        return 4;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the six values, 0 to 5, that getItemViewType returns.
        return 6;
    }

    /**
     * Raised by the enabled top-left header; the fragment responds by toggling hidden rows.
     */
    public interface OnHideSameOnClickListener {
        void onClick();
    }

    public void setOnHideSameOnClickListener(OnHideSameOnClickListener onHideSameOnClickListener) {
        this.mOnHideSameOnClickListener = onHideSameOnClickListener;
    }

}
