/*
 * Lists maintenance orders together with their extended-warranty details. getView binds a
 * KeepOrderBean into a recycled row. It uses getPaymentStatusName and getMachineTypeName to turn
 * raw status and order-type codes into Chinese labels, and colours the status label. Tapping the
 * row opens KeepServerActivity only for unpaid or failed payments, while tapping the invoice text
 * opens InvoiceActivity for any order; both pass the bean under "bean". The list starts empty,
 * grows through addData and is emptied by clearAllData, and neither method refreshes the view.
 */
package com.obbetia.engineer.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.keeporder.KeepOrderBean;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.order.InvoiceActivity;
import com.obbetia.engineer.ui.user.KeepServerActivity;
import com.obbetia.engineer.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养订单历史adapter
 * 
 */
@SuppressLint("ResourceAsColor")
public class KeepOrderHistoryAdapter extends BaseAdapter {

	private static final String TAG = KeepOrderHistoryAdapter.class
			.getSimpleName();

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Created empty in the constructor and owned by the adapter. Callers change it only through
	 * addData and clearAllData.
	 */
	private List<KeepOrderBean> dataList;

	public KeepOrderHistoryAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		dataList = new ArrayList<KeepOrderBean>();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public KeepOrderBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the item views only when there is no recycled row to reuse.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.activity_keep_order_history_item,
					null);
			holder.tvOrderNo = (TextView) view.findViewById(R.id.tv_order_no);
			holder.tvPaymentStatus = (TextView) view
					.findViewById(R.id.tv_payment_status);
			holder.tvWarrantyTypeName = (TextView) view
					.findViewById(R.id.tv_warranty_type_name);
			holder.tvMachineBuyPrice = (TextView) view
					.findViewById(R.id.tv_machine_buy_price);
			holder.tvMachineBuyDate = (TextView) view
					.findViewById(R.id.tv_machine_buy_date);
			holder.tvWarrantyWorkDate = (TextView) view
					.findViewById(R.id.tv_warranty_work_date);
			holder.tvWarrantyExpireDate = (TextView) view
					.findViewById(R.id.tv_warranty_expire_date);
			holder.tvUserInfo = (TextView) view.findViewById(R.id.tv_user_info);
			holder.tvUserIdCard = (TextView) view
					.findViewById(R.id.tv_user_identity_card);
			holder.tvUserAddress = (TextView) view
					.findViewById(R.id.tv_user_address);
			holder.itemWrap = (LinearLayout) view
					.findViewById(R.id.ll_item_wrap);
			holder.tvWarrantyInvoice = (TextView) view
					.findViewById(R.id.tv_warranty_invoice);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final KeepOrderBean bean = dataList.get(position);
		// Shown with a "NO." prefix, for example "NO." followed by the order number.
		holder.tvOrderNo.setText("NO." + bean.getOrderNo());

		// Yields "" for any code that matches none of the five constants, including null. The
		// colouring below relies on that empty string.
		String paymentStatusName = getPaymentStatusName(bean
				.getPaymentStatus());

		holder.tvPaymentStatus.setText(paymentStatusName);

		// Any status other than paid, including refunded, partly refunded, failed or an unknown
		// value, is shown in red; an unknown value reads "未支付". Only paid shows green.
		if (!"已支付".equalsIgnoreCase(paymentStatusName)) {
			holder.tvPaymentStatus.setTextColor(mContext.getResources()
					.getColor(R.color.red_FF0000));

			holder.tvPaymentStatus.setText("".equals(paymentStatusName) ? "未支付" : paymentStatusName);
		} else {
			holder.tvPaymentStatus.setTextColor(mContext.getResources()
					.getColor(R.color.green_00FF00));
		}

		holder.tvWarrantyTypeName.setText(bean
				.getWarrantyTypeName());

		// Builds the label as machine type, then the price in brackets after the money symbol. For
		// example, type "2" with price 1999 gives 冰箱(symbol1999). An unknown type leaves only the
		// bracketed price.
		String machinebuyprice = getMachineTypeName(bean.getOrderType())
				+ "(" + mContext.getString(R.string.money_symbol) + bean.getMachineBuyPrice()
				+ ")";
		holder.tvMachineBuyPrice.setText(machinebuyprice);
		holder.tvMachineBuyDate.setText("购于" + bean.getMachineBuyDate());

		// An empty work date is replaced by one space, so the text reads "延保服务 起生效". Only "" is
		// replaced; any other value, null included, is concatenated as it stands.
		String warrantyWorkDate = "延保服务"
				+ ("".equalsIgnoreCase(bean.getWarrantyWorkDate()) ? " " : bean
						.getWarrantyWorkDate()) + "起生效";
		holder.tvWarrantyWorkDate.setText(warrantyWorkDate);

		// Same handling as the work date: an empty expire date becomes a single space between "于"
		// and "截止".
		String warrantyExpireDate = "于"
				+ ("".equalsIgnoreCase(bean.getWarrantyExpireDate()) ? " "
						: bean.getWarrantyExpireDate()) + "截止";
		holder.tvWarrantyExpireDate.setText(warrantyExpireDate);

		// Shown as name(phone).
		String userInfo = bean.getWarrantyUserName() + "("
				+ bean.getWarrantyUserPhone() + ")";
		holder.tvUserInfo.setText(userInfo);
		holder.tvUserIdCard.setText(bean.getWarrantyUserIdentityCard());
		holder.tvUserAddress.setText(bean.getWarrantyUserAddress());

		// The listener is replaced on every bind. For any status other than unpaid or failed, a
		// tap does nothing.
		holder.itemWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This test compares the raw code with case-sensitive equals, whereas
				// getPaymentStatusName ignores case.
				if (GlobalConstants.ORDER.PAY_STATUS_NOT.equals(bean
						.getPaymentStatus())
						|| GlobalConstants.ORDER.PAY_STATUS_FAIL
								.equals(bean.getPaymentStatus())) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", bean);
					UIHelper.forwardTargetActivity(mContext,
							KeepServerActivity.class, bundle, false);
				}
			}
		});

		// The invoice screen opens whatever the payment status is.
		holder.tvWarrantyInvoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", bean);
				UIHelper.forwardTargetActivity(mContext, InvoiceActivity.class,
						bundle, false);
			}
		});
		return view;
	}

	private class ViewHolder {
		TextView tvOrderNo;
		TextView tvPaymentStatus;
		TextView tvWarrantyTypeName;
		TextView tvMachineBuyPrice;
		TextView tvMachineBuyDate;
		TextView tvWarrantyWorkDate;
		TextView tvWarrantyExpireDate;
		TextView tvUserInfo;
		TextView tvUserIdCard;
		TextView tvUserAddress;
		TextView tvWarrantyInvoice;
		LinearLayout itemWrap;
	}

	/**
	 * Appends the given items and keeps duplicates; a null argument is ignored.
	 */
	public void addData(List<KeepOrderBean> dataList) {
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}
	}

	/**
	 * Empties the list in place; the same instance stays bound to the adapter.
	 */
	public void clearAllData() {
		if (dataList != null) {
			dataList.clear();
		}
	}

	/**
	 * 根据type的值返回对应的中文类型字符串
	 * 
	 * @param type
	 * @return
	 */
	public String getMachineTypeName(String type) {

		// The codes "1", "2" and "3" give the three appliance names. null or any other code
		// returns "", which leaves the price label without a type prefix.
		String name = "";

		if ("1".equalsIgnoreCase(type)) {

			name = "彩电";

		} else if ("2".equalsIgnoreCase(type)) {

			name = "冰箱";

		} else if ("3".equalsIgnoreCase(type)) {

			name = "洗衣机";

		} 
		return name;
	}

	/**
	 * 保养订单支付状态
	 * 
	 * @param paymentStatus
	 * @return
	 */
	public String getPaymentStatusName(String paymentStatus) {

		// The constants are tried in order and the first case-insensitive match wins. Calling
		// equalsIgnoreCase on the constant lets a null status fall through and return "".
		String name = "";

		if (GlobalConstants.ORDER.PAY_STATUS_NOT
				.equalsIgnoreCase(paymentStatus)) {

			name = "未支付";

		} else if (GlobalConstants.ORDER.PAY_STATUS_SUCCESS
				.equalsIgnoreCase(paymentStatus)) {

			name = "已支付";

		} else if (GlobalConstants.ORDER.PAY_STATUS_FAIL
				.equalsIgnoreCase(paymentStatus)) {

			name = "支付失败";

		} else if (GlobalConstants.ORDER.PAY_STATUS_REFUND
				.equalsIgnoreCase(paymentStatus)) {

			name = "已退款";

		} else if (GlobalConstants.ORDER.PAY_STATUS_PARTREFUND
				.equalsIgnoreCase(paymentStatus)) {

			name = "部分退款";
		}

		return name;
	}
}
