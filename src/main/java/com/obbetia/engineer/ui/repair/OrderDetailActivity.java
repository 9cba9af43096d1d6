/*
 * Shows one order and drives it through OrderLogic messages. onCreate asks for the detail, and
 * LOAD_DETAIL_END stores the OrderBean and renders it through showOrder, which also decides which
 * buttons show for the order's status. User actions show the loading dialog and send a request
 * through orderLogic, and their results come back through handleStateMessage. Successful changes
 * go through afterAction, which reloads the detail so text and buttons follow the new state. While
 * the order is working, showOrder also requests the part list and possibly the fee-type name,
 * which arrive as separate messages. The editable cost rows live only in costLay and are read back
 * by savePayment.
 */
package com.obbetia.engineer.ui.repair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.repair.data.OrderGetDetailResult;
import com.obbetia.engineer.api.repair.data.OrderPartListResult;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.bean.repair.OrderPart;
import com.obbetia.engineer.bean.repair.OrderRemark;
import com.obbetia.engineer.bean.repair.OrderStatus;
import com.obbetia.engineer.bean.repair.ServiceItem;
import com.obbetia.engineer.logic.repair.IOrderLogic;
import com.obbetia.engineer.logic.repair.OrderLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.basic.PhotoActivity;
import com.obbetia.engineer.ui.view.ChangeDetailAppendDialog;
import com.obbetia.engineer.ui.view.ChangeOrderPartsDialog;
import com.obbetia.engineer.ui.view.RemarkDialog;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 安装/维修订单详情 ("orderId"): 开始服务、改约时间、机器信息、配件、备注、费用、完工.
 * 可做的操作随订单状态而定: 待服务可改约和开始, 待服务与服务中可改机器信息/配件/费用, 服务中可完成服务,
 * 已完成未支付的订单进入完工确认 (OrderConfirmlActivity: 机器信息、业务与收费类型、费用, 然后支付管理费).
 */
public class OrderDetailActivity extends BasicActivity {

	/**
	 * Request codes for the reschedule screen and the completion confirmation; onActivityResult
	 * tells the two results apart by them.
	 */
	private static final int REQUEST_TIME = 1;
	private static final int REQUEST_CONFIRM = 2;

	/**
	 * Created in initLogics; bindView and loadDetail use it, so it must exist before onCreate
	 * reaches them.
	 */
	private IOrderLogic orderLogic;
	private String orderId;
	/**
	 * Null until the first LOAD_DETAIL_END with an item; onClick, isStatus and isOpen all treat
	 * null as no order.
	 */
	private OrderBean bean;
	/**
	 * Filled only by GET_ORDER_PARTS_END, which showOrder requests while the order is working; the
	 * change-part dialog works on this list.
	 */
	private List<OrderPart> parts = new ArrayList<OrderPart>();

	private ChangeDetailAppendDialog appendDialog;
	private ChangeOrderPartsDialog partsDialog;
	private RemarkDialog remarkDialog;

	private TextView orderNoTv, statusTv, productTv, accessoryTv, contactTv, phoneTv, addrTv, troubleTv, timeTv, remarkTv;
	private TextView machineTypeTv, machineNoTv, purchaseDateTv, warrantyTv;
	private TextView bizTypeTv, settleTypeTv, payStatusTv, totalTv;
	private ImageView productIm;
	private LinearLayout partsLay, costLay;
	private View changePartBtn, detailEditBtn, addServiceBtn, saveBtn, payBtn, startBtn, completeBtn, finishBtn;

	/**
	 * Up to two decimals with no trailing zeros: 12.0 prints as 12, 12.5 as 12.5 and 3.456 as
	 * 3.46.
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_order_detail);
		setTitleName(R.string.order_detail_title);
		setTitleBack();
		// The order id for every request on this screen; a missing extra gives null.
		orderId = getIntent().getStringExtra("orderId");
		bindView();
		loadDetail();
	}

	@Override
	protected void initLogics() {
		orderLogic = new OrderLogic(mContext);
	}

	private void bindView() {
		orderNoTv = (TextView) findViewById(R.id.order_no_tv);
		statusTv = (TextView) findViewById(R.id.status_tv);
		productIm = (ImageView) findViewById(R.id.imageView1);
		productTv = (TextView) findViewById(R.id.product_tv);
		accessoryTv = (TextView) findViewById(R.id.accessory_tv);
		partsLay = (LinearLayout) findViewById(R.id.accessory_container);
		contactTv = (TextView) findViewById(R.id.contract_tv);
		phoneTv = (TextView) findViewById(R.id.contact_phone_tv);
		addrTv = (TextView) findViewById(R.id.addr_tv);
		troubleTv = (TextView) findViewById(R.id.trouble_info_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		remarkTv = (TextView) findViewById(R.id.remark_tv);
		machineTypeTv = (TextView) findViewById(R.id.machine_type_tv);
		machineNoTv = (TextView) findViewById(R.id.machine_no_tv);
		purchaseDateTv = (TextView) findViewById(R.id.purchase_date_tv);
		warrantyTv = (TextView) findViewById(R.id.tv_warranty_expire_date);
		bizTypeTv = (TextView) findViewById(R.id.bizType_tv);
		settleTypeTv = (TextView) findViewById(R.id.settle_type_tv);
		payStatusTv = (TextView) findViewById(R.id.tv_pay_status);
		costLay = (LinearLayout) findViewById(R.id.service_detail_lay);
		totalTv = (TextView) findViewById(R.id.service_fee_tv);
		changePartBtn = findViewById(R.id.change_part_btn);
		detailEditBtn = findViewById(R.id.detail_edit_btn);
		addServiceBtn = findViewById(R.id.add_service_btn);
		saveBtn = findViewById(R.id.save_btn);
		payBtn = findViewById(R.id.pay_btn);
		startBtn = findViewById(R.id.start_btn);
		completeBtn = findViewById(R.id.complete_btn);
		finishBtn = findViewById(R.id.finish_btn);

		// Every view here must be in the layout, since a missing id gives null and
		// setOnClickListener would throw; each click goes to this activity's onClick.
		View[] clickable = {productIm, findViewById(R.id.call_phone), timeTv, remarkTv,
				warrantyTv, changePartBtn, detailEditBtn, addServiceBtn, saveBtn, payBtn, startBtn, completeBtn, finishBtn};
		for (View v : clickable) {
			v.setOnClickListener(this);
		}

		appendDialog = new ChangeDetailAppendDialog(this);
		appendDialog.setOnSaveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 对话框的 machineNo 是型号, machineCode 是机器条码 (与 editMachineInfo 的参数对应)
				Map<String, String> param = appendDialog.getSaveParam();
				// The result returns as EDIT_MACHINE_END and goes through afterAction, which
				// reloads the detail on success.
				showLoading(R.string.system_commit_message);
				orderLogic.editMachineInfo(orderId, param.get("machineNo"), param.get("machineCode"), param.get("machineTime"));
			}
		});
		partsDialog = new ChangeOrderPartsDialog(this);
		partsDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderPart part = partsDialog.getSaveParam();
				// getSaveParam gives null for input it cannot use; the dialog then stays open so
				// the entry can be corrected.
				if (part == null) {
					showToast("请填写整数的单价和数量");
					return;
				}
				partsDialog.dismiss();
				showLoading(R.string.system_commit_message);
				orderLogic.updatePart(part);
			}
		});
		remarkDialog = new RemarkDialog(this);
		// The remark dialog submits through the same logic, and its result arrives here as
		// MODIFY_REMARK_END.
		remarkDialog.setOrderLogic(orderLogic);
	}

	private void loadDetail() {
		showLoading(R.string.system_load_message);
		orderLogic.loadDetail(orderId);
	}

	/**
	 * Sets the message before showing, so one dialog serves loading, committing and deleting.
	 */
	private void showLoading(int msgId) {
		loadingDialog.setMessage(getString(msgId));
		loadingDialog.show();
	}

	/**
	 * Compares from the constant side, so a null status on the bean gives false instead of
	 * throwing; a null bean also gives false.
	 */
	private boolean isStatus(String status) {
		return bean != null && status.equals(bean.getOrderStatus());
	}

	/** 可抢的订单还没有状态 (OrderListAdapter 只对没有列出的状态开放抢单) */
	private boolean isOpen() {
		return bean != null && TextUtils.isEmpty(bean.getOrderStatus());
	}

	/** 待服务和服务中的订单可以修改机器信息、配件和费用 */
	private boolean isWorking() {
		return isStatus(OrderBean.ORDERSTATUS_SEND) || isStatus(OrderBean.ORDERSTATUS_SERVICEING);
	}

	/**
	 * Requires a non-null bean; it is only called from LOAD_DETAIL_END after the item was checked.
	 */
	private void showOrder() {
		boolean working = isWorking();
		orderNoTv.setText("订单号：" + bean.getOrderNo());
		statusTv.setText(OrderStatus.getText(bean.getOrderStatus()));

		ServiceItem product = bean.getProduct();
		productTv.setText(bean.getOrderTitle() + "\n" + product.getServiceName() + " ×" + product.getQuantity());
		if (!TextUtils.isEmpty(product.getImageUrl())) {
			ImageLoaderManager.getIntance().display(this, product.getImageUrl(), productIm);
		}
		ServiceItem accessory = bean.getAccessory();
		// With no accessory the line reads 无; otherwise it shows name, quantity and price, and a
		// price of 35.0 shows as ¥35.
		accessoryTv.setText("配件：" + (accessory == null ? "无"
				: accessory.getServiceName() + " ×" + accessory.getQuantity() + "  ¥" + moneyFormat.format(accessory.getPrice())));

		contactTv.setText("联系人：" + bean.getName());
		phoneTv.setText(bean.getMobile());
		addrTv.setText(bean.getRegionInfo() + " " + bean.getAddress());
		troubleTv.setText("故障：" + bean.getTroubleInfo());
		troubleTv.setVisibility(TextUtils.isEmpty(bean.getTroubleInfo()) ? View.GONE : View.VISIBLE);
		// A fixed service time wins; without one, the booked date from serviceMarkTime is joined
		// with the booked slot text.
		String time = !TextUtils.isEmpty(bean.getServiceTime()) ? bean.getServiceTime()
				: DateUtil.getDate(bean.getServiceMarkTime()) + " " + bean.getBookServiceTimeText();
		timeTv.setText("服务时间：" + time + (isStatus(OrderBean.ORDERSTATUS_SEND) ? "（点击改约）" : ""));
		// The tap hint is shown only when the remark can be opened, matching the isOpen check in
		// onClick.
		remarkTv.setText("备注：" + bean.getRemark() + (isOpen() ? "" : "（点击查看/添加备注）"));

		machineTypeTv.setText("产品型号：" + bean.getMachineTypeNo());
		machineNoTv.setText("机器条码：" + bean.getMachineNo());
		purchaseDateTv.setText("购机日期：" + bean.getMachineTime());

		bizTypeTv.setText("业务类型：" + bean.getBizTypeName());
		settleTypeTv.setText("收费类型：" + bean.getSettleTypeName());
		payStatusTv.setText("支付状态：" + bean.getPayStatusName());
		totalTv.setText(getString(R.string.total_feed, moneyFormat.format(bean.getTotalPayment())));
		// Cost rows are editable exactly when the save button is visible, since both follow
		// working; savePayment depends on that to find EditTexts in every row.
		showCosts(working);

		int workVisible = working ? View.VISIBLE : View.GONE;
		// Old part rows are cleared here; the list from getOrderParts below refills them.
		partsLay.removeAllViews();
		partsLay.setVisibility(workVisible);
		changePartBtn.setVisibility(workVisible);
		detailEditBtn.setVisibility(workVisible);
		warrantyTv.setVisibility(workVisible);
		addServiceBtn.setVisibility(workVisible);
		saveBtn.setVisibility(workVisible);
		startBtn.setVisibility(isStatus(OrderBean.ORDERSTATUS_SEND) ? View.VISIBLE : View.GONE);
		completeBtn.setVisibility(isStatus(OrderBean.ORDERSTATUS_SERVICEING) ? View.VISIBLE : View.GONE);
		// Worked case: a SERVICED, unpaid order with settleType 0 shows both finish and pay, with
		// settleType 1 it shows only finish, and once paid neither shows.
		finishBtn.setVisibility(isStatus(OrderBean.ORDERSTATUS_SERVICED) && !OrderBean.PAYSTATUS_YES.equals(bean.getPayStatus())
				? View.VISIBLE : View.GONE);
		// 服务费由客户支付(settleType 0)的已完成订单, 未付款时可查询支付结果
		payBtn.setVisibility(isStatus(OrderBean.ORDERSTATUS_SERVICED) && bean.getSettleType() == 0
				&& !OrderBean.PAYSTATUS_YES.equals(bean.getPayStatus()) ? View.VISIBLE : View.GONE);

		if (working) {
			// Both requests go out without the loading dialog and answer as GET_ORDER_PARTS_END
			// and GET_SERVER_TYPE_END.
			orderLogic.getOrderParts(orderId);
			// 完工前订单还没有收费类型名称, 按 settleType 取服务端的名称
			if (TextUtils.isEmpty(bean.getSettleTypeName())) {
				orderLogic.getServerType(orderId);
			}
		}
	}

	/** 费用明细: 可修改时每行可编辑, 否则只显示 */
	private void showCosts(boolean editable) {
		// Clears old rows first, so a reload after afterAction does not stack copies; a null list
		// leaves the section empty.
		costLay.removeAllViews();
		List<ServiceItem> items = bean.getPaymentDetails();
		if (items == null) {
			return;
		}
		for (ServiceItem item : items) {
			if (editable) {
				addCostRow(item.getServiceName(), moneyFormat.format(item.getPrice()));
			} else {
				View row = getLayoutInflater().inflate(R.layout.r_activity_order_detail_pay_item, costLay, false);
				((TextView) row.findViewById(R.id.pay_name_tv)).setText(item.getServiceName());
				((TextView) row.findViewById(R.id.pay_total_tv)).setText("¥" + moneyFormat.format(item.getPrice()));
				costLay.addView(row);
			}
		}
	}

	/**
	 * Builds one editable cost row; its add_opt_btn removes that same row, and add_service_btn
	 * calls this with empty fields for a new entry.
	 */
	private void addCostRow(String name, String cost) {
		final View row = getLayoutInflater().inflate(R.layout.r_plugin_service_cost, costLay, false);
		((EditText) row.findViewById(R.id.cost_option_ed)).setText(name);
		((EditText) row.findViewById(R.id.cost_ed)).setText(cost);
		row.findViewById(R.id.add_opt_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				costLay.removeView(row);
			}
		});
		costLay.addView(row);
	}

	/**
	 * Reads every row of costLay in order and stops at the first bad one without sending anything.
	 */
	private void savePayment() {
		List<ServiceItem> items = new ArrayList<ServiceItem>();
		for (int i = 0; i < costLay.getChildCount(); i++) {
			View row = costLay.getChildAt(i);
			String name = ((EditText) row.findViewById(R.id.cost_option_ed)).getText().toString().trim();
			String cost = ((EditText) row.findViewById(R.id.cost_ed)).getText().toString().trim();
			// A blank name aborts the whole save, even if other rows are fine.
			if (name.isEmpty()) {
				showToast(R.string.add_service_empty);
				return;
			}
			ServiceItem item = new ServiceItem();
			item.setServiceName(name);
			try {
				// The cost must parse as a float: 12.5 gives 12.5, while an empty field or 12元
				// throws and aborts with add_price_empty.
				item.setTotal(Float.parseFloat(cost));
			} catch (NumberFormatException e) {
				showToast(R.string.add_price_empty);
				return;
			}
			items.add(item);
		}
		showLoading(R.string.modify_payment_ing);
		// With no rows an empty list is sent; the result arrives as ORDER_MODIFYPAYMENT_END.
		orderLogic.modifyPayment(orderId, items);
	}

	/**
	 * Each row's delete button removes one part by its orderDetailId; after afterAction reloads,
	 * showOrder asks for the list again and this rebuilds it.
	 */
	private void showParts() {
		partsLay.removeAllViews();
		for (final OrderPart part : parts) {
			View row = getLayoutInflater().inflate(R.layout.r_order_detail_edit, partsLay, false);
			((TextView) row.findViewById(R.id.service_option_tv)).setText(part.getTitle());
			((TextView) row.findViewById(R.id.price_tv)).setText("¥" + part.getPrice());
			row.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading(R.string.dialog_delete_tip);
					orderLogic.delPart(part.getOrderDetailId());
				}
			});
			partsLay.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every click; the rest is skipped until the detail has
		// loaded.
		super.onClick(v);
		if (bean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.imageView1:
			if (!TextUtils.isEmpty(bean.getProduct().getImageUrl())) {
				Bundle pic = new Bundle();
				pic.putString("picUrl", bean.getProduct().getImageUrl());
				UIHelper.forwardTargetActivity(mContext, PhotoActivity.class, pic, false);
			}
			break;
		case R.id.call_phone:
			UIHelper.callMobile(mContext, bean.getMobile());
			break;
		case R.id.time_tv:
			// 只有待服务的订单可以改约
			if (isStatus(OrderBean.ORDERSTATUS_SEND)) {
				Bundle data = new Bundle();
				data.putSerializable("bean", bean);
				// The reschedule screen gets the whole bean and returns the new time as newtime.
				UIHelper.forwardTargetResultActivity(mContext, OrderTimeActivity.class, data, REQUEST_TIME);
			}
			break;
		case R.id.remark_tv:
			// Orders with an empty status get no remark request, matching the missing tap hint.
			if (!isOpen()) {
				showLoading(R.string.system_load_message);
				orderLogic.getRemark(orderId);
			}
			break;
		case R.id.detail_edit_btn:
			appendDialog.showDialog(bean.getMachineTypeNo(), bean.getMachineNo(), bean.getMachineTime());
			break;
		case R.id.tv_warranty_expire_date:
			showLoading(R.string.system_load_message);
			// The answer arrives as WARRANTY_FREE_END and replaces the warranty line text.
			orderLogic.warrantyFree(orderId);
			break;
		case R.id.change_part_btn:
			if (parts.isEmpty()) {
				showToast("该订单没有可修改的配件");
			} else {
				partsDialog.setAllOrderParts(parts);
				// The dialog starts with the order's current accessory selected.
				partsDialog.setSpinnerItemSelectedByValue(bean.getAccessory());
				partsDialog.show();
			}
			break;
		case R.id.add_service_btn:
			addCostRow("", "");
			break;
		case R.id.save_btn:
			savePayment();
			break;
		case R.id.pay_btn:
			showLoading(R.string.system_load_message);
			// Only asks the server for the payment state; CHECK_PAYMENT_END reloads the detail if
			// the customer has paid.
			orderLogic.checkPayment(orderId);
			break;
		case R.id.start_btn:
			showLoading(R.string.system_commit_message);
			orderLogic.startServiceOrder(orderId);
			break;
		case R.id.complete_btn:
			showLoading(R.string.system_commit_message);
			orderLogic.completeOrder(orderId);
			break;
		case R.id.finish_btn:
			Bundle data = new Bundle();
			data.putSerializable("orderBean", bean);
			// The confirmation screen gets the bean under orderBean; an OK result reloads the
			// detail here.
			UIHelper.forwardTargetResultActivity(mContext, OrderConfirmlActivity.class, data, REQUEST_CONFIRM);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The new time is written into the bean and the text directly, without a reload; the hint
		// is always added because only SEND orders reach that screen.
		if (requestCode == REQUEST_TIME && data != null) {
			bean.setServiceTime(data.getStringExtra("newtime"));
			timeTv.setText("服务时间：" + bean.getServiceTime() + "（点击改约）");
		} else if (requestCode == REQUEST_CONFIRM) {
			loadDetail();
		}
	}

	/** 操作成功后提示并刷新详情 */
	private void afterAction(DynaCommonResult result, String okText) {
		// On failure the server message is shown and nothing reloads. On success the reload brings
		// text and buttons up to the new status, so if start_btn moves the order into service,
		// complete_btn replaces start_btn.
		if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
			showToast(result.msg);
		} else {
			showToast(okText);
			loadDetail();
		}
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case OrderMessageType.LOAD_DETAIL_END: { // 订单详情
			OrderGetDetailResult result = (OrderGetDetailResult) msg.obj;
			// A response without an item keeps any bean already shown and only reports the server
			// message or a generic error.
			if (result.item == null) {
				showToast(TextUtils.isEmpty(result.msg) ? getString(R.string.system_data_error_message) : result.msg);
			} else {
				bean = result.item;
				showOrder();
			}
			break;
		}
		case OrderMessageType.LOAD_DETAIL_ERROR: // 详情失败
		case OrderMessageType.START_SERVICE_ERROR: // 开始服务失败
		case OrderMessageType.COMPLETE_ORDER_ERROR: // 完成服务失败
		case OrderMessageType.ORDER_MODIFYPAYMENT_ERROR: // 修改费用失败
			showToast(R.string.system_data_error_message);
			break;
		case CommonMessageType.COMMON_ERR: // 公共失败码, 其他页面(改约、完工确认)的请求失败也会收到
			if (isCurrentActivity()) {
				showToast(R.string.system_data_error_message);
			}
			break;
		case OrderMessageType.START_SERVICE_END: // 开始服务
			afterAction((DynaCommonResult) msg.obj, "已开始服务");
			break;
		case OrderMessageType.COMPLETE_ORDER_END: // 完成服务
			afterAction((DynaCommonResult) msg.obj, "服务已完成");
			break;
		case OrderMessageType.ORDER_MODIFYPAYMENT_END: // 修改费用
			afterAction((DynaCommonResult) msg.obj, "费用已保存");
			break;
		case OrderMessageType.EDIT_MACHINE_END: // 机器信息
			afterAction((DynaCommonResult) msg.obj, getString(R.string.edit_success));
			break;
		case OrderMessageType.DELETE_ORDER_PARTS_END: // 删除配件
			afterAction((DynaCommonResult) msg.obj, "配件已删除");
			break;
		case OrderMessageType.UPDATE_ORDER_PARTS_END: // 修改配件
			afterAction((DynaCommonResult) msg.obj, getString(R.string.edit_success));
			break;
		case OrderMessageType.GET_ORDER_PARTS_END: { // 配件列表
			OrderPartListResult result = (OrderPartListResult) msg.obj;
			// The list is replaced, not merged, so a reload after a deletion drops the deleted
			// part.
			parts.clear();
			if (result.listitems != null) {
				parts.addAll(result.listitems);
			}
			showParts();
			break;
		}
		case OrderMessageType.WARRANTY_FREE_END: { // 保修判定
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
			} else {
				ResultItem data = (ResultItem) result.data.get("data");
				// A successful result is read as carrying a data item with warranty and, when that
				// is true, expire_date.
				warrantyTv.setText(data.getBoolean("warranty") ? "在保修期内（至" + data.getString("expire_date") + "），保内免费"
						: "已过保修期");
			}
			break;
		}
		case OrderMessageType.CHECK_PAYMENT_END: { // 支付查询
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			// The payment state comes from data.status compared with PAYSTATUS_YES; only a paid
			// order triggers a reload.
			if (result.retcode != 0) {
				showToast(result.msg);
			} else if (OrderBean.PAYSTATUS_YES.equals(((ResultItem) result.data.get("data")).getString("status"))) {
				showToast("客户已支付");
				loadDetail();
			} else {
				showToast("客户尚未支付");
			}
			break;
		}
		case OrderMessageType.GET_SERVER_TYPE_END: { // 收费类型
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			// Fees are looked up only on success; a fee without settle_type reads as -1 and so
			// matches only a settleType of -1.
			List<ResultItem> fees = result.retcode == GlobalConstants.SUCCESS_RETCODE ? ((ResultItem) result.data.get("data")).getItems("fees") : null;
			if (fees != null && bean != null) {
				for (ResultItem fee : fees) {
					// The first fee whose settle_type equals the order's names the fee type; with
					// no match, the text from showOrder stays.
					if (fee.getInt("settle_type", -1) == bean.getSettleType()) {
						settleTypeTv.setText("收费类型：" + fee.getString("fee_name"));
						break;
					}
				}
			}
			break;
		}
		case OrderMessageType.GET_REMARK_END: { // 备注列表
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
				break;
			}
			List<OrderRemark> remarks = new ArrayList<OrderRemark>();
			// Each remark keeps only its text and time; a missing list still opens the dialog,
			// with no remarks.
			List<ResultItem> items = result.data.getItems("data");
			if (items != null) {
				for (ResultItem item : items) {
					OrderRemark remark = new OrderRemark();
					remark.setRemark(item.getString("remark"));
					remark.setTime(item.getString("time"));
					remarks.add(remark);
				}
			}
			remarkDialog.showDialog(orderId, remarks);
			break;
		}
		case OrderMessageType.MODIFY_REMARK_END: { // 备注已提交 (RemarkDialog)
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			showToast(result.retcode == GlobalConstants.SUCCESS_RETCODE ? "备注已保存" : result.msg);
			break;
		}
		}
	}
}
