/*
 * Shows each array element's toString() on a wheel row; a null element becomes an empty row, and
 * the row count is the array length.
 */
package com.obbetia.engineer.ui.view.wheelView.adapter;

import android.content.Context;

/**
 * Items of an array, each shown with toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
