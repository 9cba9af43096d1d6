/*
 * Fetches one page of keep orders from the worker order-list endpoint and turns each JSON entry
 * into a KeepOrderBean. The three overrides split the work: buildParams sends paging plus a fixed
 * order type, getResultObj supplies an empty result, and parseData fills it from the reply's data
 * object. Parsing first records the server's system time in UserContext. It then maps order fields
 * and the nested warranty and warranty_product objects of every entry.
 */
package com.obbetia.engineer.api.keeporder;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.keeporder.data.KeepOrderGetListResult;
import com.obbetia.engineer.bean.keeporder.KeepOrderBean;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.common.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 包保工单列表获取
 */
public class KeepOrderGetListRequest extends BaseRequest<KeepOrderGetListResult> {

	/**
	 * Page number and page size are sent unchanged as pageIndex and pageSize, and no range check
	 * is made here.
	 */
	public int pageIndex;
	public int pageSize;

	public KeepOrderGetListRequest(Object invoker, IReturnCallback<KeepOrderGetListResult> cb) {
		super(invoker, cb);
	}

	@Override
	protected KeepOrderGetListResult getResultObj() {
		return new KeepOrderGetListResult();
	}

	@Override
	protected void buildParams() {
		request.addParam("pageIndex", pageIndex);
		request.addParam("pageSize", pageSize);
		// The general order list posts to the same URL with a caller-chosen type, but here the
		// type is always the keep-history constant.
		request.addParam("type", GlobalConstants.ORDER.ORDER_TYPE_KEEP_HISTORY);
	}

	@Override
	protected void parseData(KeepOrderGetListResult result, ResultItem item) {

		ResultItem data = (ResultItem) item.get("data");

		//获取系统时间
		UserContext.setSystemTime(data.getString("system_time"));

		List<ResultItem> items = data.getItems("order_list");
		// The system time above is stored even when the list is empty. An absent or empty
		// order_list leaves listitems unset.
		if (BeanUtils.isEmpty(items)) {
			return;
		}

		List<KeepOrderBean> vals = new ArrayList<KeepOrderBean>();
		KeepOrderBean bean = null;

		ResultItem tmpwarrant = null;
		ResultItem tmpWarantyType = null;

		for (ResultItem tmp : items) {
			// Null entries are skipped, so the result can hold fewer beans than the reply had
			// entries.
			if(tmp == null) continue;

			bean = new KeepOrderBean();
			bean.setId(tmp.getString("id"));
			bean.setOrderId(tmp.getString("order_id"));
			bean.setOrderNo(tmp.getString("protocal_no"));
			bean.setOrderStatus(tmp.getString("status"));
			bean.setOrderType(tmp.getString("insurance_type"));// 包修类型

			bean.setMachineNo(tmp.getString("machine_no"));//压机编号
			bean.setMachineTypeNo(tmp.getString("machine_type_no"));//物料型号

			// Buyer, payment, region and invoice details come from the nested warranty object, not
			// from the order entry itself.
			tmpwarrant = (ResultItem) tmp.get("warranty");
			bean.setPaymentStatus(tmpwarrant.getString("payment_status"));
			bean.setWarrantyUserName(tmpwarrant.getString("user_name"));
			bean.setWarrantyUserPhone(tmpwarrant.getString("user_phone"));
			bean.setWarrantyUserIdentityCard(tmpwarrant.getString("user_identity_card"));
			bean.setWarrantyUserAddress(tmpwarrant.getString("user_address"));
			bean.setRegionCode(tmpwarrant.getString("region_code"));
			bean.setRegionText(tmpwarrant.getString("region_text"));
			
			String invoiceInfo = tmpwarrant.getString("invoice_info");
			bean.setInvoiceInfo(invoiceInfo);
			
			String invoiceType = tmpwarrant.getString("invoice_type");
			bean.setInvoiceType(invoiceType);
			

			tmpWarantyType = (ResultItem) tmp.get("warranty_product");
			bean.setWarrantyTypeId(tmpWarantyType.getString("id"));
			bean.setWarrantyTypeName(tmpWarantyType.getString("name"));

			bean.setMachineBuyPrice(tmp.getString("purchase_price"));
			// Keeps only the first 10 characters, the date part of a timestamp. A 19-character
			// value of date, space and time yields just the date, and a value shorter than 10
			// characters becomes an empty string.
			bean.setMachineBuyDate(tmp.getString("purchase_date").length() >= 10 ? tmp.getString("purchase_date").substring(0, 10) : "");
			String workdateStr = tmp.getString("affective_date_string");
			bean.setWarrantyWorkDate(workdateStr);
			String expiredateStr = tmp.getString("expire_date_string");
			bean.setWarrantyExpireDate(expiredateStr);

			vals.add(bean);

		}

		result.listitems = vals;

	}

	@Override
	protected String getTypeURL() {
		return "worker/orderlist.json";
	}

}
