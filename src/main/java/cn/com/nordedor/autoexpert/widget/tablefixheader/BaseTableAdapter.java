/*
 * Backs the observer half of TableAdapter with one DataSetObservable: register and unregister add
 * or drop observers, and notifyDataSetChanged calls onChanged on each registered one.
 */
package cn.com.nordedor.autoexpert.widget.tablefixheader;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Holds the observers of a TableAdapter; subclasses supply the table data.
 */
public abstract class BaseTableAdapter implements TableAdapter {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Subclasses call this after their data changes; a TableFixHeaders observer then rebuilds its
     * cells.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
