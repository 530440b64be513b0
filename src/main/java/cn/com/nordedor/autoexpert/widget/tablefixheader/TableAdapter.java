/*
 * Feeds a fixed-header table with its row and column counts, per-column widths, per-row heights
 * and the view for each cell. View types let cells be reused, and registered observers are told
 * when the data changes.
 */
package cn.com.nordedor.autoexpert.widget.tablefixheader;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract interface TableAdapter
{
  public static final int IGNORE_ITEM_VIEW_TYPE = -1;

  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract int getWidth(int column);

  public abstract int getHeight(int row);

  public abstract View getView(int row, int column, View convertView, ViewGroup parent);

  public abstract int getItemViewType(int row, int column);

  public abstract int getViewTypeCount();

  public abstract void registerDataSetObserver(DataSetObserver observer);

  public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
