/*
 * Adapter that shows each string of the given list as one row whose whole view is a TextView. It
 * keeps the caller's list object, so later changes to that list appear after the next refresh.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.engineer.R;

import java.util.List;

/**
 * Rows of the warranty-type popup, one type name per row.
 */
public class SelectTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> dataList;

	public SelectTypeAdapter(Context context, List<String> dataList) {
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
			convertView = inflater.inflate(R.layout.keep_textview_item, parent, false);
		}
		((TextView) convertView).setText(dataList.get(position));
		return convertView;
	}
}
