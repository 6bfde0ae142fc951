/*
 * Generic list-item holder. The constructor builds the item view through the subclass's initView,
 * tags that view with the holder so an adapter can recover it from a recycled view, and takes the
 * shared BitmapUtils.
 */
package com.privolor.android.model.base;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.privolor.android.model.application.WaveApplication;

public abstract class BaseHolder<T> {
    protected BitmapUtils bitmapUtils;
    protected Context context;
    private View view;
    private T mData;

    public BaseHolder(Context context) {
        this.context = context;
        // initView runs inside this constructor, before any field initialisers of the subclass.
        view = initView();
        view.setTag(this);
        bitmapUtils = WaveApplication.getBitmapUtils();
    }


    /**
     * Only stores the item; position is ignored here.
     */
    public void setData(T mData, int position) {
        this.mData = mData;
    }

    public abstract View initView();

    public View getRootView() {
        return view;
    }

    public T getData() {
        return mData;
    }
}
