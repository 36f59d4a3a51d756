/*
 * List adapter base that holds the item list for subclasses, which supply getView. setItems keeps
 * the caller's own list, while addItems and getItems create an empty list when none is set.
 */
package com.velberia.cartoon.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void addItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public List<T> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Expects a list to be set; with none, getCount reports 0.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when items are inserted.
        return position;
    }

}
