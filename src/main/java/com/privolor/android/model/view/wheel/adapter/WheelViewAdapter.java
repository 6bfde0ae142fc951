package com.privolor.android.model.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Returns view for specified item
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Returns view for empty item
	 * 
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            parent view that this view will be attached to
	 * @return the empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Registers an {@link DataSetObserver} to receive notification of changes to the adapter's data set.
	 * 
	 * @param observer
	 *            the {@link DataSetObserver} to register
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregisters an {@link DataSetObserver}
	 * 
	 * @param observer
	 *            the {@link DataSetObserver} to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
