/*
 * Shows an order's customer, payment and service lines and lets the user confirm the work as
 * complete. onCreate reads orderId from the intent, binds the views and starts loadDetail; the
 * LOAD_DETAIL_END result fills mBean and the views. The confirm button picks a result code from
 * the pay status and calls completeOrder. A success answer ends the activity with that code
 * through exit.
 */
package com.obbetia.engineer.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.order.data.OrderGetDetailResult;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;

public class OrderWorkActivity extends BasicActivity {

	private TextView mTvName, mTvPhone, mTvServiceType, mTvDiscount,
			mTvOrderPayStatus, mTvOrderMoney;
	private LinearLayout mServiceContent;
	private OrderBean mBean;
	private String orderId;
	private IOrderLogic orderLogic;
	/**
	 * Result code returned through exit; it stays -1 unless the pay status is unpaid or paid when
	 * confirm is pressed.
	 */
	private int ISPAY = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("orderId");
		// An empty orderId closes the screen before any layout is set or query is sent.
		if (BeanUtils.isEmpty(orderId)) {
			showToast(R.string.map_default_text_tip);
			finish();
		} else {
			setContentView(R.layout.activity_order_work);
			setTitleName(R.string.order_work);
			setTitleBack();
			bindView();
			// Runs after bindView so the views exist when the detail result arrives.
			queryDetail();
		}

	}
	/**
	 * 绑定组件
	 */
	private void bindView() {
		mTvName = (TextView) findViewById(R.id.tv_customer_name);
		mTvPhone = (TextView) findViewById(R.id.tv_customer_phone);
		mTvServiceType = (TextView) findViewById(R.id.tv_service_type);
		mTvOrderPayStatus = (TextView) findViewById(R.id.tv_order_pay_status);
		mTvOrderMoney = (TextView) findViewById(R.id.tv_order_money);
		mServiceContent = (LinearLayout) findViewById(R.id.ll_order_service_item_content);
		mTvDiscount = (TextView) findViewById(R.id.tv_order_favorable);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	private void setView() {
		// mBean is null until the detail query succeeds; onClick checks it too.
		if (mBean != null) {
			mTvName.setText(mBean.getName());
			mTvPhone.setText(mBean.getMobile());
			mTvServiceType
					.setText(R.string.service_type_applianceswashing);
			mTvOrderPayStatus.setText(mBean.getPayStatusName());
			mTvOrderMoney.setText(mBean.getTotalPayment());
			// A non-numeric discount string makes Float.parseFloat throw. A zero discount shows
			// the bare symbol and 0; any other value gets a minus before the symbol, so 5 becomes
			// minus, symbol, 5.
			if (Float.parseFloat(mBean.getTotalDiscount()) == 0) {
				mTvDiscount.setText(getString(R.string.money_symbol) + "0");
			}else {
				mTvDiscount.setText("-" + mContext.getString(R.string.money_symbol) + mBean.getTotalDiscount());
			}
			setServiceView();
		}
	}

	private void setServiceView() {
		// Appends one inflated row per service item without clearing the container, so rows pile
		// up if this runs more than once.
		for (int i = 0; i < mBean.getServiceItems().size(); i++) {
			ServiceItem item = mBean.getServiceItems().get(i);
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_end_service_item, null);
			TextView itemName = (TextView) contentView.findViewById(R.id.order_service_item_name);
			itemName.setTextSize(14);
			TextView itemMoney = (TextView) contentView.findViewById(R.id.order_service_item_money);
			itemMoney.setTextSize(13);
			TextView itemSize = (TextView) contentView.findViewById(R.id.order_service_item_size);
			itemSize.setTextSize(2.1313618E09F);
			itemSize.setTextSize(10);
			// The name reads name (number unit) with a trailing space, and the count column
			// repeats the number after an x, so 2 gives x2.
			String name = new StringBuilder().append(item.getServiceName() + " ("
					+ item.getServiceNumber() + item.getServiceUnit()).append(")").append(" ").toString();
			itemName.setText(name);
			itemMoney.setText(new StringBuilder().append(getString(R.string.money_symbol)).append(item.getServiceAmount()).toString());
			itemSize.setText(new StringBuilder().append("x").append(item.getServiceNumber()).toString());
			mServiceContent.addView(contentView);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ok:
			// Unpaid and paid orders report their own result code. Any other pay status, or a
			// detail not loaded, leaves ISPAY at -1, and that value is passed to setResult on success.
			if (mBean != null && GlobalConstants.ORDER.PAY_STATUS_NOT.equals(mBean.getPayStatus())) {
				ISPAY = GlobalConstants.ORDER.REQUESTCODE_PAY_NOT;
			}else if (mBean != null && GlobalConstants.ORDER.PAY_STATUS_SUCCESS.equals(mBean.getPayStatus())) {
				ISPAY = GlobalConstants.ORDER.REQUESTCODE_PAY_SUCCESS;
			}
			loadingDialog.setMessage(getString(R.string.system_commit_message));
			loadingDialog.show();
			orderLogic.completeOrder(orderId);
			break;
		}
	}
	
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		// Hides the loading dialog for every message, both after the detail load and after
		// completion.
		hideLoadingDialog();
		switch (message.what) {
		case OrderMessageType.LOAD_DETAIL_END:
			OrderGetDetailResult result = (OrderGetDetailResult) message.obj;
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
			}
			else {
				// mBean is set only on a successful load; a failed load leaves it null and the
				// views empty.
				mBean = result.item;
				setView();
			}
			break;
		case OrderMessageType.COMPLETE_ORDER_END:
			DynaCommonResult completeResult = (DynaCommonResult) message.obj;
			if (completeResult.retcode!=GlobalConstants.SUCCESS_RETCODE) {
				showToast(completeResult.msg);
			}else{
				// Success needs both the retcode and the data code. A code other than SUCCESS_CODE
				// shows the data text, and null data does nothing.
				ResultItem data =  completeResult.data;
				if(data!=null){
					String code = data.getString("code");
					if(!GlobalConstants.SUCCESS_CODE.equals(code)){
						String msg = data.getString("text");
						UIHelper.showMsg(mContext, msg);
					}else{
						exit(ISPAY);
					}
				}
			}
			break;
		case OrderMessageType.COMPLETE_ORDER_ERROR:
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.system_data_error_message));
			break;
		}
	}
	
	/**
	 * 退出
	 */
	private void exit(int resultCode) {
		// setResult must come before finish for the caller to receive the code.
		setResult(resultCode);
		finish();
	}
	
	/**
	 * 查询详情
	 */
	private void queryDetail(){
		loadingDialog.setMessage(getString(R.string.system_load_message));
		loadingDialog.show();
		orderLogic.loadDetail(orderId);
	}
	@Override
	protected void initLogics() {
		// onClick and queryDetail use orderLogic for completeOrder and loadDetail.
		orderLogic = new OrderLogic(mContext);
	}

}
