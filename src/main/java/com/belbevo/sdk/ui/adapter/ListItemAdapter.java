/*
 * Generic list adapter that builds every row from one layout given by resource name and leaves
 * filling each row to an ItemBinder callback. ViewHolder.obtain supplies the holder for each
 * position, and the binder receives that holder, the row position, the current selection and the
 * whole list. The selected position starts at -1, meaning no selection. selectItem changes it and
 * redraws the list, while setSelectedIndex changes it without a redraw.
 */
package com.belbevo.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belbevo.sdk.util.ViewHolder;

import java.util.List;

/**
 * 用于列表展示的适配器
 *
 * @param <T> 实体类型
 */

public class ListItemAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> items;
    private ItemBinder itemBinder;
    private String layoutResName;
    private int selectedPosition = -1;

    private ListItemAdapter() {
    }

    public ListItemAdapter(Context context, List<T> items, String layoutResName) {
        this.context = context;
        this.items = items;
        this.layoutResName = layoutResName;
    }

    public void setItemBinder(ItemBinder itemBinder) {
        this.itemBinder = itemBinder;
    }

    public void setSelectedIndex(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position, including the -1 used for no selection, gives null instead of
        // throwing.
        if (items == null || items.isEmpty()) {
            return null;
        }
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutResName);
        View view = holder.getRootView();
        // With no binder set, the row view is returned without any data bound to it.
        if (itemBinder != null) {
            itemBinder.bind(holder, position, selectedPosition, items);
        }
        return view;
    }

    public void selectItem(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Gives null while nothing is selected, since getItem(-1) returns null.
     */
    public T getSelectedItem() {
        return getItem(selectedPosition);
    }

    public List<T> getItems() {
        return items;
    }


    public interface ItemBinder<T> {
        void bind(ViewHolder viewHolder, int currentPosition, int selectedPosition, List<T> items);
    }
}
