/*
 * Shows pending orders and routes taps on each row to the detail, time, route map, phone call, SMS
 * or order code actions. getView binds an OrderBean into a cached ViewHolder and tags each
 * clickable child with the bean, its mobile or its order id. The adapter itself is the one click
 * listener: onClick switches on the view id and reads those tags back. newMap marks order ids as
 * new: addItem sets a mark, getView shows the new label for marked ids, and opening the detail
 * screen removes the mark. Location and phone actions first go through RequestPermissionUtil with
 * the held Activity.
 */
package com.obbetia.engineer.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.map.BaiduMapActivity;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.order.OrderTimeActivity;
import com.obbetia.engineer.utils.RequestPermissionUtil;
import com.obbetia.engineer.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderPendingAdapter extends BaseAdapter implements View.OnClickListener{
	private List<OrderBean> dataList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Request codes passed to the permission check for calling and for the route map.
	 */
	private final int READPHOHECODE=1;        //拨打电话权限请求码
	private final int READGPSCODE=2;      //查看路线
	private Activity activity;
	/**
	 * Keys are order ids; only whether a key is present matters, and its value is never read.
	 * clearAllData leaves these entries, so an order stays marked until its detail is opened or
	 * removeNewText is called.
	 */
	private Map<String,Boolean> newMap = new HashMap<String, Boolean>();
	/**
	 * The context inflates rows, reads resources and starts screens, while the activity is used
	 * for permission checks. The order code action casts mContext to IxIMainActivity, so that
	 * action needs the context to be one.
	 */
	public OrderPendingAdapter(Context context,Activity activity){
		this.activity = activity;
		mContext = context;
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
	public void removeNewText(String orderId){
		if (!TextUtils.isEmpty(orderId)) {
			newMap.remove(orderId);
		}
	}
	/**
	 * A null or empty id gives false. Otherwise the result is true only if addItem marked the id
	 * and nothing has removed it since.
	 */
	public boolean isNewText(String orderId){
		boolean isNew =false;
		if (TextUtils.isEmpty(orderId)) {
			isNew = false;
		}else {
			isNew = newMap.get(orderId)!=null;
		}
		return isNew;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.main_tab_order_pending_item, null);

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);

			holder.itemWrap = (LinearLayout) convertView.findViewById(R.id.ll_item_wrap);
			holder.tvMap=(TextView)convertView.findViewById(R.id.tv_map);   //查看路线
			holder.tvPhone=(TextView)convertView.findViewById(R.id.tv_phone);  //打电话
			holder.tvUserPhone = (TextView) convertView.findViewById(R.id.tv_user_phone);//联系电话
			holder.tvNote=(TextView)convertView.findViewById(R.id.tv_note); //发短信
			holder.tv_order_qrcode=(TextView)convertView.findViewById(R.id.tv_order_qrcode);//订单码
			holder.tvNew =  (TextView) convertView.findViewById(R.id.tv_new);
			holder.timeWrap = (LinearLayout) convertView.findViewById(R.id.ll_time_wrap);
			holder.tvEngineerNames =  (TextView) convertView.findViewById(R.id.tv_order_engineers_name);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderBean bean = dataList.get(position);

		// Set on every bind, so a recycled row shows the label only for the order it now holds.
		if (newMap.get(bean.getOrderId())!=null) {
			holder.tvNew.setVisibility(View.VISIBLE);
		} else {
			holder.tvNew.setVisibility(View.GONE);
		}

		holder.tvAddress.setText(bean.getAddress());

		bean.getServiceTime();
		holder.tvDate.setText(bean.getServiceTime());

		holder.tvTime.setText(bean.getServiceTimeText());

		holder.tvName.setText(bean.getName());

		// Only the two statuses handled in setOrderStatus change tvStatus; any other status leaves
		// whatever the row last showed.
		setOrderStatus(bean.getOrderStatus(), holder.tvStatus);

		if (!TextUtils.isEmpty(bean.getMobile())) {
			holder.tvUserPhone.setText(bean.getMobile());
		} else {
			holder.tvUserPhone.setText("");
		}

		// Each tag carries what onClick needs: the bean for detail, time and map, the raw mobile
		// for call and SMS, and the order id for the order code. Because this adapter is the
		// listener on all of them, every tap goes through the one switch in onClick.
		holder.itemWrap.setTag(bean);
		holder.itemWrap.setOnClickListener(this);
		holder.timeWrap.setTag(bean);
		holder.timeWrap.setOnClickListener(this);
		holder.tvMap.setTag(bean);          //查看路线
		holder.tvMap.setOnClickListener(this);
		holder.tvPhone.setTag(bean.getMobile()); //打电话
		holder.tvPhone.setOnClickListener(this);
		holder.tvNote.setTag(bean.getMobile());  //发短信
		holder.tvNote.setOnClickListener(this);
		holder.tv_order_qrcode.setTag(bean.getOrderId()); //订单码
		holder.tv_order_qrcode.setOnClickListener(this);
		if (StringUtils.isEmpty(bean.getWorkerNames())) {
			holder.tvEngineerNames.setVisibility(View.GONE);
		}else {
			holder.tvEngineerNames.setVisibility(View.VISIBLE);
		}
		if (!StringUtils.isEmpty(bean.getWorkerNames())) {
			holder.tvEngineerNames.setText(Html.fromHtml(bean.getWorkerNames()));
		}
		return convertView;
	}

	private void setOrderStatus(String orderStatus, TextView tvStatus) {
		// orderStatus must be non-null, since equals is called on it.
		if (orderStatus.equals(GlobalConstants.ORDER.ORDER_STATUS_WHIT)) {
			tvStatus.setText(R.string.waiting_service);
			tvStatus.setBackgroundResource(R.drawable.btn_round_green_bg_selector);
			tvStatus.setTextColor(mContext.getResources().getColor(R.color.white));
			setDrawableLeft(R.drawable.ic_time, tvStatus);
		} else if (orderStatus.equals(GlobalConstants.ORDER.ORDER_STATUS_UNUSUAL)) {
			tvStatus.setText(R.string.order_exception_text);
			// Resource 0 removes the green background a waiting-service row may have left on a
			// recycled view.
			tvStatus.setBackgroundResource(0);
			tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_FFF3B60D));
			setDrawableLeft(R.drawable.ic_exception, tvStatus);
		}
	}

	//设置左边图标
	private void setDrawableLeft(int rescourcesId,TextView tv){

		Drawable drawable = mContext.getResources().getDrawable(rescourcesId);

		// setCompoundDrawables draws the drawable with its own bounds, so they are set to its
		// minimum size first; without bounds it would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		tv.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * The null check is on the field, which is never null, so datas itself must be non-null or
	 * addAll throws. No view refresh happens here.
	 */
	public void addData(List<OrderBean> datas){
		if (dataList!=null) {
			dataList.addAll(datas);
		}
	}
	public void clearAllData(){
		if (dataList!=null) {
			dataList.clear();
		}
	}
	/**
	 * Only marks the order as new; it does not add the order to the list, so the caller must also
	 * add it with addData and refresh the view.
	 */
	public void addItem(OrderBean itemData) {
		newMap.put(itemData.getOrderId(), true);
	}


	private class ViewHolder {
		TextView tvName;         //用户姓名
		TextView tvTime;         //预约时间
		TextView tvDate;         //预约日期
		TextView tvAddress;      //服务地址
		TextView tvUserPhone;    //联系电话
		TextView tvStatus;       //订单状态
		LinearLayout itemWrap;
		TextView tvMap; 
		TextView tvPhone;
		TextView tvNote;
		TextView tv_order_qrcode;
		LinearLayout timeWrap;
		TextView tvNew;
		TextView tvEngineerNames;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_item_wrap:                          //订单详情
			OrderBean bean = (OrderBean) v.getTag();
			// Clearing the mark here hides the new label the next time this row is bound.
			if (isNewText(bean.getOrderId())) {
				removeNewText(bean.getOrderId());
			}

			// The detail screen gets only the order id, while the time and map screens below get
			// the whole bean as a Serializable.
			Bundle data = new Bundle();

			data.putString("orderId", bean.getOrderId());
			UIHelper.forwardTargetResultActivity(mContext,
					OrderDetailActivity.class, data,
					GlobalConstants.ORDER.REQUESTCODE_ORDER_DETAIL);	
			break;
		case R.id.ll_time_wrap: 
			OrderBean bean1 = (OrderBean) v.getTag();

			Bundle data1 = new Bundle();
			data1.putSerializable("bean", bean1);
			UIHelper.forwardTargetActivity(mContext, OrderTimeActivity.class, data1, false);
			break;
		case R.id.tv_map:   
		
			// The route opens if either location check returns true; because of short-circuit
			// evaluation the fine-location check runs only when the coarse one returns false, and
			// both use READGPSCODE.
			if (RequestPermissionUtil.getInstance().CheckRequestPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION,READGPSCODE)|| 
				RequestPermissionUtil.getInstance().CheckRequestPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION, READGPSCODE)){

				OrderBean bean2 = (OrderBean) v.getTag();
				
				Bundle data2 = new Bundle();
				data2.putSerializable("bean", bean2);
				UIHelper.forwardTargetActivity(mContext, BaiduMapActivity.class, data2, false);
			}
			break;
		case R.id.tv_phone:                                          //打电话
				// When the check returns false nothing else happens here, so the user has to tap
				// again after granting.
				if(RequestPermissionUtil.getInstance().CheckRequestPermission(activity,Manifest.permission.CALL_PHONE, READPHOHECODE)){
				String mobile=(String)v.getTag();
				UIHelper.callMobile(mContext, mobile);
			}
			break;
		case R.id.tv_note:                                       //发短信
			// No permission check; the mobile tag was set straight from getMobile, so it may be
			// null or empty.
			String mobile=(String)v.getTag();
			UIHelper.sendSms(mContext, mobile);
			break;
		case R.id.tv_order_qrcode:            //显示订单码
            // Hands the order id to the hosting IxIMainActivity, which loads and shows the order
            // code.
            String orderId=(String)v.getTag();
            ((IxIMainActivity) mContext).loadOrderQrCode(orderId);
			break;
		default:

			break;
		}
	}

}
