/*
 * A dialog anchored to the bottom of the screen, filling its width, that presents a new work order
 * with accept and reject buttons. The constructor sets the layout and window attributes, then
 * binds the views. setNewOrderDialog fills the fields from an OrderBean. Button clicks go through
 * this class's onClick to separately set OK and cancel listeners; a button with no listener does
 * nothing. The constructor casts the context to an Activity, so it must be one.
 */
package com.obbetia.engineer.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.common.UserContext;

/**
 * 
 * package:com.obbetia.engineer.ui.view--NewOrderDialog.java
 * <p>
 * description:新工单提示dialog
 * 
 */
public class NewOrderDialog extends Dialog implements View.OnClickListener {

	private Button btnOK, btnCancel; // 接单和拒绝按钮

	private TextView tvServiceName, tvServiceContent, tvCustomerName,
			tvAddress, tvAppointmentTime, tvLeaveMsg;

	private View.OnClickListener onOkClickListener;
	private View.OnClickListener onCancelClickListener;

	public Context context;

	public NewOrderDialog(Context context) {
		super(context, R.style.TipsDialog);
		this.context = context;
		setContentView(R.layout.dialog_new_order);

		// The window attributes are read after setContentView and written back with setAttributes
		// below, which applies the bottom gravity, full width, wrap-content height and the window
		// animation style.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.gravity = Gravity.BOTTOM;
		((Activity) context).getWindowManager().getDefaultDisplay();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setWindowAnimations(R.style.dialog_anim_style); 
		dialogWindow.setAttributes(lp);
		bindView();
	}

	private void bindView() {
		tvServiceName = (TextView) findViewById(R.id.tv_service_name);
		tvServiceContent = (TextView) findViewById(R.id.tv_service_content);
		tvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
		tvLeaveMsg = (TextView) findViewById(R.id.tv_leave_message);

		btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	public void setOnOkClickListener(String ok,
			View.OnClickListener onOkClickListener) {
		// This overload also relabels the button; the other keeps the label from the layout.
		btnOK.setText(ok);
		this.onOkClickListener = onOkClickListener;
	}

	public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
		this.onOkClickListener = onOkClickListener;
	}

	public void setOnCancelClickListener(String cancel,
			View.OnClickListener onCancelClickListener) {
		// This overload also relabels the cancel button with the given text.
		btnCancel.setText(cancel);
		this.onCancelClickListener = onCancelClickListener;
	}

	public void setOnCancelClickListener(
			View.OnClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	@Override
	public void onClick(View v) {
		// This dialog listens to both buttons, so the view id decides which listener gets the
		// click.
		if (v.getId() == R.id.btn_ok) {
			if (onOkClickListener != null) {
				onOkClickListener.onClick(v);
			}
		} else if (v.getId() == R.id.btn_cancel) {
			if (onCancelClickListener != null) {
				onCancelClickListener.onClick(v);
			}
		}
	}

	/**
	 * 提示新单的dialog。
	 * 
	 * @param data 约单记录实体类.
	 */
	public void setNewOrderDialog(OrderBean data) {

		setCustomerAddress(data.getAddress());
		// The customer name is shown after the newOrder_default_text string.
		setCustomerName(context.getString(R.string.newOrder_default_text)
				+ data.getName());
		setServiceContent(data.getOrderTitle());
		setUserLeaveMsg(data.getRemark());

		String mTime = data.getServiceMarkTime(); // 客户选择的约单时间

		// With a service time, the field shows that time formatted by DateUtil.dateFormat against
		// UserContext.getSystemTime(), then a space and the booked time text. Without one, it
		// shows the newOrder_default_timer string.
		if (!TextUtils.isEmpty(mTime)) { // 判断约单时间是否为空
			String str = DateUtil.dateFormat(mTime, UserContext.getSystemTime());

			setAppointmentTime(str + " " + data.getBookServiceTimeText());
		} else {
			setAppointmentTime(context.getString(R.string.newOrder_default_timer));
		}
	}

	public void setServiceName(String serviceName) {
		tvServiceName.setText(serviceName);
	}

	public void setServiceContent(String serviceContent) {
		tvServiceContent.setText(serviceContent);
	}

	public void setCustomerName(String customerName) {
		tvCustomerName.setText(customerName);
	}

	public void setCustomerAddress(String address) {
		tvAddress.setText(address);
	}

	public void setUserLeaveMsg(String msg) {

		// A null or empty message leaves the TextView as it was, so text from the layout or an
		// earlier call stays shown.
		if (!TextUtils.isEmpty(msg)) {
			tvLeaveMsg.setText(msg);
		} 

	}

	public void setAppointmentTime(String appointmentTime) {
		tvAppointmentTime.setText(appointmentTime);
	}

	public TextView getTvServiceName() {
		return tvServiceName;
	}

	/**
	 * This replaces only the field, not the view in the layout; later setServiceName calls write
	 * to the given TextView.
	 */
	public void setTvServiceName(TextView tvServiceName) {
		this.tvServiceName = tvServiceName;
	}

}
