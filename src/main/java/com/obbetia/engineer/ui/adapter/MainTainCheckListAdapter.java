/*
 * Lists maintenance-check orders. Each row shows a GoodsCheckBean's order number, customer name,
 * phone, service address and accept time, using the same item layout as the goods-check list.
 * Tapping a row opens MainTainCheckDetails with the bean under the key "bean". The adapter owns
 * its list, which starts empty, grows only through addData and is emptied by clearAllData. Neither
 * method refreshes the view, so callers must call notifyDataSetChanged afterwards.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.ui.transRegion.MainTainCheckDetails;
import com.obbetia.engineer.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MainTainCheckListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Created empty in the constructor, so getCount returns 0 until data is added.
	 */
	private List<GoodsCheckBean> dataList;

	public MainTainCheckListAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		dataList = new ArrayList<GoodsCheckBean>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle. The row is inflated once and its
		// TextViews and click area are cached in a ViewHolder set as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the layout_ attributes on the item's root are not
			// applied by the ListView.
			convertView = inflater.inflate(
					R.layout.activity_goodscheck_item, null);
			holder.tvNo = (TextView) convertView
					.findViewById(R.id.tv_goods_item_no);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_goods_item_name);
			holder.tvMobile = (TextView) convertView
					.findViewById(R.id.tv_goods_item_mobile);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_goods_item_address);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_goods_item_time);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_goods_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GoodsCheckBean bean = dataList.get(position);
		holder.tvNo.setText(bean.getOrderNo());
		holder.tvName.setText(bean.getCustomerName());
		holder.tvMobile.setText(bean.getContactPhone());
		holder.tvAddress.setText(bean.getServiceAddress());
		holder.tvTime.setText(bean.getAcceptTime());

		// A new Bundle and listener are made on every bind, so a reused row always opens the bean
		// now at this position.
		final Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		holder.ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.forwardTargetActivity(mContext, MainTainCheckDetails.class, bundle,
						false);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView tvNo;
		private TextView tvName;
		private TextView tvMobile;
		private TextView tvAddress;
		private TextView tvTime;
		private LinearLayout ll;
	}

	/**
	 * Appends the given items and keeps duplicates; a null argument is ignored. To replace the
	 * contents, call clearAllData first.
	 */
	public void addData(List<GoodsCheckBean> dataList) {
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}
	}

	/**
	 * Empties the list in place rather than creating a new one.
	 */
	public void clearAllData() {
		if (dataList != null) {
			dataList.clear();
		}
	}
}
