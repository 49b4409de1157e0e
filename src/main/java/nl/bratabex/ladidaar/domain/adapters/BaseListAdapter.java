/*
 * Base for ListView adapters backed by a List held in mData; subclasses supply getView and read
 * rows through getItem. Both setData and removeItem call notifyDataSetChanged, so the list redraws
 * after each change.
 */
package nl.bratabex.ladidaar.domain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mData; subclasses build the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    protected LayoutInflater mInflater;

    public BaseListAdapter(Context context) {
        // Starts with an empty, mutable ArrayList so subclasses can add to mData at once.
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> data) {
        mContext = context;
        // The list is kept by reference, not copied. Changes the caller makes to it show up after
        // the next notify.
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }
}
