/*
 * Adapter that shows one CheckedTextView row per MultiChoiceItem. It keeps the caller's list
 * object rather than a copy, so changes made to the items or to the list appear the next time the
 * list view asks for its rows.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obbetia.engineer.R;
import com.obbetia.engineerlibs.bean.common.MultiChoiceItem;

import java.util.List;

/**
 * Rows of a multiple-choice list: the item's text with a check mark that follows the item's own
 * checked state (the screen toggles the items themselves).
 */
public class MultiChoiceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MultiChoiceItem> dataList;

	public MultiChoiceAdapter(Context context, List<MultiChoiceItem> dataList) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false keeps the row layout's own layout params without attaching
			// the row; the list view attaches it itself.
			convertView = inflater.inflate(R.layout.r_listview_multichoice_item, parent, false);
		}
		CheckedTextView checkTv = (CheckedTextView) convertView.findViewById(R.id.check_tv);
		MultiChoiceItem item = dataList.get(position);
		checkTv.setText(item.getText());
		// Set on every bind, including false, so a recycled row never keeps the check mark of the
		// item it showed before.
		checkTv.setChecked(item.isChecked());
		return convertView;
	}
}
