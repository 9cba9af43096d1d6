/*
 * Adapter over its own list of UserAppraiseItem, which starts empty. addData appends pages and
 * clearAllData empties the list; neither refreshes the view by itself. Each row caches its phone,
 * rating and comment views in a ViewHolder kept in the view tag. Every bind rewrites all three, so
 * a recycled row shows only its current item.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.user.UserAppraiseItem;
import com.obbetia.engineer.ui.view.RatingBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the customers' ratings: customer phone, stars and comment.
 */
public class UserAppraiseListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserAppraiseItem> dataList;

	public UserAppraiseListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		dataList = new ArrayList<UserAppraiseItem>();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.user_appraise_list_item, null);
			holder.phone = (TextView) convertView.findViewById(R.id.user_appraise_list_item_phone);
			holder.ratingBar = (RatingBarView) convertView.findViewById(R.id.user_appraise_list_item_ratingbar);
			holder.info = (TextView) convertView.findViewById(R.id.user_appraise_list_item_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserAppraiseItem item = dataList.get(position);
		holder.phone.setText(item.getPhoneNum());
		// The int rating is passed straight to the rating view as its count of full stars; nothing
		// here clamps it to a range.
		holder.ratingBar.setFullCount(item.getAppraiseRating());
		holder.info.setText(item.getAppraiseInfo());
		return convertView;
	}

	/**
	 * Null is ignored, and new items are added after those already held.
	 */
	public void addData(List<UserAppraiseItem> dataList) {
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}
	}

	public void clearAllData() {
		dataList.clear();
	}

	private class ViewHolder {
		TextView phone;
		RatingBarView ratingBar;
		TextView info;
	}
}
