/*
 * Turns a subclass's item texts into wheel rows; subclasses supply only getItemsCount and
 * getItemText. getItem checks the index, fetches the text and puts it into a TextView from
 * getTextView, which recycles or creates the view and styles it. getEmptyItem returns the same
 * styled row with no text. Data-set observers are held in one DataSetObservable.
 */
package com.obbetia.engineer.ui.view.wheelView.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred one-line TextViews built from getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	/** in sp */
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	/**
	 * Read on each getTextView call, so after setTextSize every row built or recycled from then on
	 * gets the new size.
	 */
	private int textSize = DEFAULT_TEXT_SIZE;
	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index gives null before getItemText is called, so subclasses only ever
		// see indexes 0..getItemsCount()-1.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(convertView);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		// A recycled TextView is restyled in full, because it may come from any earlier row; a
		// convertView of another type is replaced by a new TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Converts 6 dp of top and bottom padding to pixels. For example, density 2.0 gives 12 px,
		// and density 1.5 gives 9 px; the cast truncates any fraction.
		int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
