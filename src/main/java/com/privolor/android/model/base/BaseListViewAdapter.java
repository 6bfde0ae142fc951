package com.privolor.android.model.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over the caller's own list (not a copy); each row is a BaseHolder from
 * getHolder, reused through the tag of its root view.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    protected List<T> list;

    public BaseListViewAdapter(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder;
        if (convertView == null) {
            holder = getHolder();
        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        holder.setData(list.get(position), position);
        return holder.getRootView();
    }

    public abstract BaseHolder getHolder();
}
