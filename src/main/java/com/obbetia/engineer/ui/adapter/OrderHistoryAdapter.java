/*
 * Adapter over its own list of OrderBean, which starts empty. addData appends a page of orders and
 * ignores null, and clearAllData empties the list; neither calls notifyDataSetChanged, so the
 * caller has to. Each row is inflated once, with a ViewHolder cached in its tag, and then refilled
 * on every bind with date, time slot, customer, address, amount and service content. Tapping a row
 * opens the detail screen for that row's order.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * History list of IXI (cleaning) orders; tapping a row opens the order's detail.
 */
public class OrderHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<OrderBean> dataList;

	public OrderHistoryAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		dataList = new ArrayList<OrderBean>();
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
		// A holder is created only for a freshly inflated row; a recycled row brings its holder
		// back through getTag, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the row layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.activity_order_history_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvIncomeMoney = (TextView) convertView.findViewById(R.id.tv_income_money);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture the order shown by this bind.
		final OrderBean bean = dataList.get(position);
		holder.tvDate.setText(bean.getServiceTime());
		holder.tvTime.setText(bean.getServiceTimeText());
		holder.tvName.setText(bean.getName());
		holder.tvAddress.setText(bean.getAddress());
		// The money symbol string followed by the total payment in its plain string form, with no
		// rounding or number formatting.
		holder.tvIncomeMoney.setText(mContext.getString(R.string.money_symbol) + bean.getTotalPayment());
		holder.tvType.setText(bean.getServiceContent());

		// A new listener on every bind, so a recycled row opens the order it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// Only the order id is passed; the detail screen reads it as orderId and loads
				// everything else itself.
				data.putString("orderId", bean.getOrderId());
				UIHelper.forwardTargetActivity(mContext, OrderDetailActivity.class, data, false);
			}
		});
		return convertView;
	}

	/**
	 * Appends to the rows already held instead of replacing them; call clearAllData first to
	 * replace the whole list.
	 */
	public void addData(List<OrderBean> dataList) {
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}
	}

	public void clearAllData() {
		dataList.clear();
	}

	private class ViewHolder {
		TextView tvDate;        //服务日期
		TextView tvTime;        //服务时间
		TextView tvName;        //客户
		TextView tvAddress;     //服务地址
		TextView tvIncomeMoney; //工单金额
		TextView tvType;        //服务内容
	}
}
