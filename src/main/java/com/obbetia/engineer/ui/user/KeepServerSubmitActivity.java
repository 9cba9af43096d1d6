/*
 * Collects a contact's ID card, name, region, street address and mobile number for the KeepItem
 * passed in as the "item" extra, submits it, and then takes the user through a scan-to-pay step.
 * The submit button validates the form in getInputData and sends it. Each server reply arrives in
 * handleStateMessage, which chains the steps: submit reply, then payment-code request, then pay
 * dialog, then timer status check, then invoice prompt. The shared OrderBean carries the order id,
 * order number, total and trade number between these replies. The region label is filled through
 * AddressSelectDialog, whose street lists load per district. Every exit goes through onfinish,
 * which reports RESULT_OK only when datastatus is "SUCCESS".
 */
package com.obbetia.engineer.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.Logger;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.common.data.AddressGetListResult;
import com.obbetia.engineer.bean.common.AddressItem;
import com.obbetia.engineer.bean.keeporder.KeepOrderBean;
import com.obbetia.engineer.bean.keepserver.KeepItem;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.common.WXPayConstants;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.logic.keepserver.IKeepServerLogic;
import com.obbetia.engineer.logic.keepserver.KeepServerLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.order.InvoiceActivity;
import com.obbetia.engineer.ui.pay.WechatPayApplocation;
import com.obbetia.engineer.ui.view.AddressSelectDialog;
import com.obbetia.engineer.ui.view.InvoiceDialog;
import com.obbetia.engineer.ui.view.PayDialog;
import com.obbetia.engineer.utils.RegexUtils;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.KeepServerType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class KeepServerSubmitActivity extends BasicActivity {
	private Button btnSubmit;
	/**
	 * The object from the "item" extra; getInputData writes the validated form into this same
	 * instance, and onfinish hands it back on a cancelled exit.
	 */
	private KeepItem item;
	private EditText editIdCard, editContacts, editContactsMobile, ed_contacts_addr;
	private IKeepServerLogic keepServerLogic;
	/**
	 * Filled from the submit reply: content is the payment description passed to payDialog,
	 * paymentTotal the amount shown in the pay dialog.
	 */
	private String content ;
	private String paymentTotal;

	/**
	 * Its order id comes from the opening order or from the submit reply; the trade number is
	 * added by the payment-code reply and is read by payClick.
	 */
	private OrderBean bean;  //支付信息
	private KeepOrderBean keepOrderBean;
	private ICommonLogic commonLogic;
	
	/**
	 * Replaced each time showAddressSelect opens a dialog, so street-list replies always update
	 * the newest dialog.
	 */
	AddressSelectDialog selectDialog;
	AddressSelectDialog okDialog;// 按确定关闭的那次选择，即地区标签所示
	private TextView tv_contacts_addr ;
	
	/**
	 * Cached province list: null until the first successful address reply, so only the first tap
	 * on the region label makes a request.
	 */
	private List<AddressItem> adds;

	// 确认支付
	private View.OnClickListener payClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The listener is registered before payDialog runs so that a completed payment reaches
			// payOk; the trade number must already be set by the payment-code reply.
			WechatPayApplocation pay = WechatPayApplocation.getInstance(mContext);
			pay.setOnPayListener(payListener);
			WechatPayApplocation.payDialog(mContext, bean.getOutTradeNo(), bean.getTotalPayment(), content, WXPayConstants.notify_url);
		}
	};

	

	private WechatPayApplocation.onPayListener payListener = new WechatPayApplocation.onPayListener(){

		@Override
		public void payOk() {
			// Marking the status lets onfinish report RESULT_OK to the caller.
			datastatus = "SUCCESS" ;
			onfinish();
		}

		@Override
		public void payError() {
			
		}

		@Override
		public void payCancel() {
			
			
		}
		
	};
	
	
	
	/** 扫码支付Dialog */
	public PayDialog paydialog;
	public Handler checkPayHandler;
	public Runnable checkPayRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keep_server_submit);
		setTitleName(R.string.keep_text);
		item = (KeepItem) this.getIntent().getSerializableExtra("item");
		// finish() does not stop onCreate, so initView still runs and dereferences item.
		if (item == null) {
			this.finish();
		}
		initView();
		intiListener();
		
	}

	private void initView() {
		 // A fresh bean has no order id, so a new submission gets "-1" in getInputData unless
		 // initData copies one from an opening order.
		 bean = new OrderBean();
		 keepOrderBean = (KeepOrderBean) this.getIntent().getSerializableExtra("bean");
		 
		btnSubmit = (Button) this.findViewById(R.id.btn_submit);
		editIdCard = (EditText) this.findViewById(R.id.edit_id_card);
		editContacts = (EditText) this.findViewById(R.id.edit_contacts);
		ed_contacts_addr = (EditText) this.findViewById(R.id.ed_contacts_addr);
		tv_contacts_addr = (TextView) this.findViewById(R.id.tv_contacts_addr);
		editContactsMobile = (EditText) this
				.findViewById(R.id.edit_contacts_mobile);
		if (keepOrderBean != null) {
			//跳转订单过来
			initData() ;
		}
		// the item holds what KeepServerInfoActivity took, which wins over the opening order
		editIdCard
		.setText(!TextUtils.isEmpty(item.getIdCard()) ? item.getIdCard()
				: "");
		editContacts.setText(!TextUtils.isEmpty(item.getContacts()) ? item
				.getContacts() : "");
		ed_contacts_addr.setText(!TextUtils.isEmpty(item.getContactsAddr()) ? item
				.getContactsAddr() : "");
		editContactsMobile.setText(!TextUtils.isEmpty(item
				.getContactsMobile()) ? item.getContactsMobile() : "");
		// Runs after initData, so the "region" extra replaces the region text of an opening order.
		tv_contacts_addr.setText(getIntent().getStringExtra("region"));
		
	}
	
	
	private void initData() {
		
		editContactsMobile.setText(keepOrderBean.getWarrantyUserPhone());
		editIdCard.setText(keepOrderBean.getWarrantyUserIdentityCard());
		ed_contacts_addr.setText(keepOrderBean.getWarrantyUserAddress());
		editContacts.setText(keepOrderBean.getWarrantyUserName());
		tv_contacts_addr.setText(keepOrderBean.getRegionText());
		// With this id set, getInputData puts the existing order's id on the item instead of "-1".
		bean.setOrderId(keepOrderBean.getOrderId());
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key also goes through onfinish so the caller always gets a result code.
			onfinish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void intiListener() {
		this.setTitleBack(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onfinish();
			}
		});

		editContactsMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean focus) {
				// The lookup runs only when focus leaves the field and the number passes the phone
				// check; its reply fills ID card, name and address only when it reports status
				// "SUCCESS".
				if (!focus) {
					String mobile = editContactsMobile.getText().toString();
					if (RegexUtils.checkPhoneNum(mobile)) {
						loadingDialog
								.setMessage(getString(R.string.system_load_message));
						loadingDialog.show();
						keepServerLogic.loadUserInfo(mobile);
					}
				}
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A null result means a toast for the first invalid field has already been shown,
				// so nothing is sent.
				final KeepItem kItem = getInputData();
				if (kItem != null) {
					loadingDialog
							.setMessage(getString(R.string.system_commit_message));
					loadingDialog.show();
					keepServerLogic.submitInfo(kItem);
				}
			}
		});
		
		tv_contacts_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap fetches the province list; the reply caches it and opens the
				// dialog, and later taps open it directly.
				if (adds == null) {
					loadingDialog.setMessage(getString(R.string.system_load_message));
					loadingDialog.show();
					commonLogic.getAddress();//获取省市县列表
				}else{
					showAddressSelect(adds);
				}
			}
		});
	}

	/**
	 * 弹出扫码支付的DIALOG
	 */
	private void showPayDialog(String barCodeUrl) {
		// Without a barcode URL no dialog opens and the user stays on the form.
		if (TextUtils.isEmpty(barCodeUrl)) {
			showToast(R.string.pay_load_message_err);
		} else {
			paydialog = new PayDialog(mContext);
			paydialog.setOnOkClickListener(payClick);
			paydialog.setbarCodeUrl(barCodeUrl);
			paydialog.setPayMoney(paymentTotal);
			paydialog.show();
		}
	}
	
	// 定时器查询支付结果
		public void payCheckByTimer() {
			// Asks for the payment status of the current order; the reply arrives as
			// PAY_CHECK_BY_TIMER_END. The order id must be a numeric string.
			keepServerLogic.payCheckByTimer(Long.parseLong(bean.getOrderId()));
		}
		

	/**
	 * Empty until a payment reports "SUCCESS"; set by payOk and by the timer reply, and read only
	 * by onfinish.
	 */
	private String datastatus ;
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so an empty ID card shows only
	 * id_card_null even when the mobile field is empty as well.
	 */
	private KeepItem getInputData() {
		KeepItem item = null;
		String idCard = editIdCard.getText().toString();
		String contacts = editContacts.getText().toString();
		String contactsAddr = ed_contacts_addr.getText().toString();
		String contactsMobile = editContactsMobile.getText().toString();

		if (TextUtils.isEmpty(idCard)) {
			showToast(R.string.id_card_null);
		} else if (!RegexUtils.checkIDCard(idCard)) {
			showToast(R.string.id_card_error);
		} else if (TextUtils.isEmpty(contacts)) {
			showToast(R.string.contacts_null);
		}else if (TextUtils.isEmpty(tv_contacts_addr.getText().toString())) {
			showToast(R.string.area_addr_null);
		}else if (TextUtils.isEmpty(contactsAddr)) {
			showToast(R.string.contacts_addr_null);
		} else if(TextUtils.isEmpty(contactsMobile)){
			showToast(R.string.contacts_mobile_null);
		}else if (!RegexUtils.checkPhoneNum(contactsMobile)) {
			showToast(R.string.contacts_mobile_error);
		} else {
			// Order id precedence: the bean's id, else the item's own, else "-1". A new submission
			// whose item has no order id is sent with "-1".
			if(bean!=null&&!TextUtils.isEmpty(bean.getOrderId())){//订单
				this.item.setOrderId(bean.getOrderId());	
			}else{
				if (TextUtils.isEmpty(this.item.getOrderId())) {
					this.item.setOrderId("-1");	
				}
			}
			
			//判断省市区镇地址
			// A chosen street code is preferred over the district code. If no dialog was closed with
			// OK here, the code KeepServerInfoActivity put in the item stays; if that is empty,
			// the opening order's region code is used.
			String regionCode = this.item.getRegionCode();
			if (okDialog != null && okDialog.mCurrentArea != null) {
				regionCode =okDialog.mCurrentArea.getStreet_code();
			}else if(okDialog != null){
				// A dialog closed with OK but with no street chosen supplies its district code.
				regionCode = okDialog.mCurrentDistrict.getDistrict_code();
			}
			if (keepOrderBean!=null&&TextUtils.isEmpty(regionCode)) {
				regionCode = keepOrderBean.getRegionCode();
			}
			this.item.setIdCard(idCard);
			this.item.setContacts(contacts);
			this.item.setContactsAddr(contactsAddr);
			this.item.setContactsMobile(contactsMobile);
			this.item.setRegionCode(regionCode);
			
			// Returns the field object itself, so the edits are also what onfinish returns on a
			// cancelled exit.
			item = this.item;
		}
		return item;
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		//产生延保订单
		case KeepServerType.SUBMIT_INFO_END:
			DynaCommonResult result = (DynaCommonResult) message.obj;
			// On success this chains straight into the payment-code request; the loading dialog
			// stays up until that reply, case KeepServerType.GET_PAYMENTCODE_END, closes it.
			if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
				
				
				ResultItem data = result.data;
				ResultItem item = (ResultItem) data.get("data");
				if (item != null) {
					// Stored in the bean so the payment-code request, the timer check and the
					// invoice screen all use the same order.
					bean.setOrderId(item.getString("order_id"));//订单号
					bean.setOrderNo(item.getString("order_no"));
					bean.setTotalPayment(item.getString("payment_total"));
					
					
					content = item.getString("payment_desc") ;
					paymentTotal = item.getString("payment_total") ;
					
				
					loadingDialog.setMessage(getString(R.string.pay_load_message));//请稍侯
					loadingDialog.show();
					//获取支付码
					keepServerLogic.getPaymentCode(bean.getOrderId());
				}
			} else {
				String msg = result.msg;
				showToast(msg);
			}
			break;
		case KeepServerType.SUBMIT_INFO_ERROR:
		case CommonMessageType.GET_ADDRESS_ERROR:
			showToast(R.string.server_error_tip);
			break;
		case KeepServerType.KEEP_LOAD_USER_INFO_END:
			DynaCommonResult userResult = (DynaCommonResult) message.obj;
			if (userResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
				ResultItem userData = userResult.data;
				ResultItem userItem = (ResultItem) userData.get("data");
				// This local datastatus hides the field, so a user lookup never changes the result
				// that onfinish reports.
				String datastatus = userItem.getString("status");
				String userIdCard = userItem.getString("id_no");
				String userAddress = userItem.getString("user_address");
				String userName = userItem.getString("user_name") ;
				// The mobile field is left alone; only the other three fields are overwritten.
				if ("SUCCESS".equals(datastatus)) {
					editIdCard.setText(userIdCard);
					editContacts.setText(userName);
					ed_contacts_addr.setText(userAddress);
				}
			}
			break;
		case KeepServerType.GET_PAYMENTCODE_END:
			// Closes the loading dialog kept open since the submit, whether the code was fetched
			// or not.
			this.dimssDialog(loadingDialog);//关闭dialog
			DynaCommonResult resultCode = (DynaCommonResult) message.obj;
			if (resultCode.retcode == GlobalConstants.SUCCESS_RETCODE) {
				ResultItem dataCode = resultCode.data;
				ResultItem itemCode = (ResultItem) dataCode.get("data");
				
				// Saved for payClick, which passes it to payDialog as the trade number.
				bean.setOutTradeNo(itemCode.getString("out_trade_no"));//商户订单号
				//显示支付的二维码
				showPayDialog(itemCode.getString("payment_barcode_url"));
			} else {
				String msg = resultCode.msg;
				showToast(msg);

			}
			break;
		case KeepServerType.PAY_CHECK_BY_TIMER_END:
			DynaCommonResult payByTimerResult = (DynaCommonResult) message.obj;
			if (payByTimerResult.retcode == 0) {
				ResultItem payByTimerData = payByTimerResult.data;
				ResultItem payByTimerItem = (ResultItem) payByTimerData.get("data");
				// Stored in the field so that either invoice choice, through onfinish, reports
				// RESULT_OK.
				datastatus = payByTimerItem.getString("status");
				Logger.e("----延保支付(后台定时器运行)-----", "延保支付结果：" + datastatus);
				if (("SUCCESS").equals(datastatus)) {
					if (paydialog != null) {
						// The pay dialog's timer is stopped before it is dismissed so no further
						// status checks start.
						paydialog.stopTimerTask();
						paydialog.dismiss();
					}
					showToast("已支付");
					final InvoiceDialog dialog = new InvoiceDialog(mContext);
					dialog.setMessage("是否填写发票");
					dialog.show();
					dialog.setOnInvoiceClickListener(new InvoiceDialog.OnInvoiceClickListener() {
						@Override
						public void onInvoiceClick(View v) {
							switch (v.getId()) {
							case R.id.btn_invoice_cancel:
								dialog.dismiss() ;
								onfinish() ;
								break;
							case R.id.btn_invoice_confirm:
									Bundle bundle = new Bundle();
									// InvoiceActivity reads the paid order as a KeepOrderBean
									KeepOrderBean order = new KeepOrderBean();
									order.setOrderId(bean.getOrderId());
									order.setOrderNo(bean.getOrderNo());
									bundle.putSerializable("bean", order);
									UIHelper.forwardTargetActivity(mContext,
											InvoiceActivity.class, bundle, false);
									onfinish() ;
								break;
							}
						}
					});
				}
			}
			break;
			
		case CommonMessageType.GET_ADDRESS_END:
			AddressGetListResult addResult = (AddressGetListResult) message.obj;
			if (addResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
				// Cached so later taps on the region label reuse the list.
				adds = addResult.listitems;
				showAddressSelect(adds);
			}
			break;
		case CommonMessageType.GET_AREA_END:
			DynaCommonResult areaResult = (DynaCommonResult) message.obj;
			if(areaResult.retcode==GlobalConstants.SUCCESS_RETCODE)
			{
				ResultItem areaData = areaResult.data;
				// Each street row becomes an AddressItem; a missing or empty list gives the dialog
				// an empty list.
				List<ResultItem> items = areaData.getItems("data");
				List<AddressItem> areas= new ArrayList<AddressItem>();
				if(items!=null && items.size()>0)
				{
					for (ResultItem areaItem : items) {
						AddressItem area = new AddressItem() ;
						area.setStreet_code(areaItem.getString("street_code"));
						area.setStreet_id(areaItem.getInt("street_id"));
						area.setStreet_name(areaItem.getString("street_name"));
						areas.add(area);
					}
				}
				selectDialog.notifiAreaUpdate(areas);
			}
			break;
		case CommonMessageType.GET_AREA_ERROR:
			showToast(R.string.server_error_tip);
			// On failure the dialog is given null rather than an empty list.
			selectDialog.notifiAreaUpdate(null);
			break;
		}
	}
	
	
	private void onfinish() {
		if (!TextUtils.isEmpty(datastatus)&&"SUCCESS".equals(datastatus)) {
			// A paid order returns RESULT_OK with no data; any other exit returns RESULT_CANCELED
			// with the item, carrying the form values only if a submit passed validation.
			setResult(RESULT_OK);
		}else{
			Intent data = new Intent();
			data.putExtra("item", item);
			setResult(RESULT_CANCELED, data);	
		}
		finish();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// Province and district must be set in the dialog, and city too outside the four
				// listed province codes; the street may be null and then adds nothing to the
				// label.
				AddressItem province= selectDialog.mCurrentProvice;
				AddressItem city= selectDialog.mCurrentCity;
				AddressItem district= selectDialog.mCurrentDistrict;
				AddressItem area= selectDialog.mCurrentArea;
				//判断省是市或区 则不显示市
				if ("11".equals(province.getProvince_code())||"12".equals(province.getProvince_code())||"31".equals(province.getProvince_code())||"50".equals(province.getProvince_code())) {
					String areaName = "";
					if (area!=null) {
						 areaName = area.getStreet_name() ;
					}
					tv_contacts_addr.setText(
							province.getProvince_name()
							+district.getDistrict_name()
							+areaName							);
				}else{
					String areaName = "";
					if (area!=null) {
						 areaName = area.getStreet_name() ;
					}
					tv_contacts_addr.setText(
							province.getProvince_name()
							+city.getCity_name()
							+district.getDistrict_name()
							+areaName);
				}
				// Only an OK press records the dialog; one closed without OK leaves okDialog on
				// the earlier choice, which getInputData then reads.
				okDialog = selectDialog;
				break;

			case R.id.btn_next:
				// Street lists are loaded per district; the reply arrives as case GET_AREA_END.
				commonLogic.getArea(selectDialog.mCurrentDistrict.getDistrict_code());
				break;
			}
			
		}
	};
	
	/**
	 * 选择区域对话框
	 */
	private void showAddressSelect(List<AddressItem> adds){
		// A null or empty list opens nothing.
		if (adds != null && adds.size()>0) {
			selectDialog = new AddressSelectDialog(mContext,adds);
			selectDialog.setNextClicklistener(clickListener);
			selectDialog.setOkClicklistener(clickListener);
			selectDialog.show();
		}	
	}

	

	@Override
	protected void initLogics() {
		this.keepServerLogic = new KeepServerLogic(mContext);
		this.commonLogic = new CommonLogic(mContext);
	}

}
