/*
 * Numbers each row from minValue upward and formats it with the optional format string, or with
 * plain Integer.toString when there is none.
 */
package com.obbetia.engineer.ui.view.wheelView.adapter;

import android.content.Context;

/**
 * Items minValue..maxValue, each shown as the number or with the given format (e.g. "%02d").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 1..12 gives 12 rows; a maxValue below minValue gives zero or
		// fewer.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Row 0 is minValue. With minValue 0 and format "%02d", row 5 reads "05".
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
