/*
 * Backs a list of payment-stage orders: callers fill it with addData and empty it with
 * clearAllData, and getView binds each OrderBean into a recycled row. A tap on a row's pay text
 * hands the row's position to the OnPayClicklistener given at construction. A tap anywhere else on
 * the row opens the order detail screen for a result, keyed by the order id. Neither addData nor
 * clearAllData calls notifyDataSetChanged, so whoever changes the list must refresh the view
 * afterwards.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderPaymentAdapter extends BaseAdapter{
	/**
	 * Created empty in the constructor and never reassigned, so getCount is zero until addData
	 * runs.
	 */
	private List<OrderBean> dataList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * May be null; the pay click checks it before calling, so a null listener makes the pay text
	 * do nothing.
	 */
	private OnPayClicklistener onPayClicklistener;
	public OrderPaymentAdapter(Context context,OnPayClicklistener onPayClicklistener){
		this.mContext = context;
		this.onPayClicklistener = onPayClicklistener;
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
	    // The id is only the position, so it does not identify an order once the list is cleared
	    // and refilled.
	    return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    if (convertView == null) {
	        holder = new ViewHolder();
	        
	        convertView = inflater.inflate(R.layout.main_tab_order_payment_item, null);
	        
	        holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
	        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
	        holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
	        holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
	        holder.tvUserPhone = (TextView) convertView.findViewById(R.id.tv_user_phone);
	        holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
	        holder.tvEngineerPay = (TextView) convertView.findViewById(R.id.tv_engineer_pay);
	        
	        holder.itemWrap = (LinearLayout) convertView.findViewById(R.id.ll_item_wrap);
	        holder.tvEngineerName = (TextView) convertView.findViewById(R.id.tv_order_engineers_name);

	        // Keeping the holder in the tag lets later calls that get a recycled view skip every
	        // findViewById lookup.
	        convertView.setTag(holder);
	    }
	    else {
	        holder = (ViewHolder) convertView.getTag();
	    }
	    
	    final OrderBean bean = dataList.get(position);
	    holder.tvAddress.setText(bean.getAddress());
	    
	    holder.tvDate.setText(bean.getServiceTime());
	    
	   
	    holder.tvTime.setText(bean.getServiceTimeText());
	    
	    // An empty mobile clears the phone text, so a recycled row keeps no previous order's number.
	    if (!TextUtils.isEmpty(bean.getMobile())) {
	    	holder.tvUserPhone.setText(bean.getMobile());
	    } else {
	    	holder.tvUserPhone.setText("");
	    }
	    
	    holder.tvName.setText(bean.getName());
	    
	    // The tag is set, but the pay handler below reports the position rather than reading the
	    // tag.
	    holder.tvEngineerPay.setTag(bean);
	    holder.tvEngineerPay.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		if (OrderPaymentAdapter.this.onPayClicklistener!=null) {
	    			// position is captured for this binding only; every bind installs a fresh
	    			// listener, so a recycled row reports its current position.
	    			OrderPaymentAdapter.this.onPayClicklistener.payClick(v, position);
	    		}
	    	}
	    });
	    
	    holder.itemWrap.setTag(bean);
	    holder.itemWrap.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // The bean is read back from the tag rather than captured, so the screen opened is
	            // for whichever order this row shows now.
	            OrderBean bean = (OrderBean) v.getTag();
	            
	            Bundle data = new Bundle();
	            data.putString("orderId", bean.getOrderId());
	            // Started for a result with REQUESTCODE_ORDER_DETAIL, so the calling activity's
	            // onActivityResult receives the detail screen's outcome under that code.
	            UIHelper.forwardTargetResultActivity(mContext,
	                    OrderDetailActivity.class, data,
	                    GlobalConstants.ORDER.REQUESTCODE_ORDER_DETAIL);
	        }
	    });
	    // Visibility is reset on every bind, so a recycled row hides names left over from an order
	    // that had them.
	    if (StringUtils.isEmpty(bean.getWorkerNames())) {
			holder.tvEngineerName.setVisibility(View.GONE);
		}else {
			holder.tvEngineerName.setVisibility(View.VISIBLE);
		}
	    if (!StringUtils.isEmpty(bean.getWorkerNames())) {
	    	// The names are parsed as HTML, so markup in them is rendered. On empty the old text
	    	// is left but the view is already hidden.
	    	holder.tvEngineerName.setText(Html.fromHtml(bean.getWorkerNames()));
		}
	    return convertView;
	}
	
	/**
	 * Appends; a null list is ignored.
	 */
	public void addData(List<OrderBean> dataList){
		if (dataList!=null) {
			this.dataList.addAll(dataList);
		}
	}
	public void clearAllData(){
		if (dataList!=null) {
			this.dataList.clear();
		}
	}
	private class ViewHolder {
		TextView tvName;         //用户姓名
		TextView tvTime;         //预约时间
		TextView tvDate;         //预约日期
		TextView tvAddress;      //服务地址
		TextView tvUserPhone;    //联系电话
		TextView tvStatus;       //订单状态
		TextView tvEngineerPay; //支付给工程师的费用
		LinearLayout itemWrap;
		TextView tvEngineerName;
	}
	/**
	 * Callback for the pay text; pisition is the adapter position of the tapped row.
	 */
	public interface OnPayClicklistener{
		public void payClick(View v,int pisition);
	}
}
