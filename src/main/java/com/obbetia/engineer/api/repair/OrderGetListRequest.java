/*
 * Fetches one page of either the pending-booking orders or the history orders and maps each entry
 * into a repair OrderBean. The type field picks both the server parameter and, in getTypeURL, the
 * endpoint. parseData stores the totals and the server time, then builds a bean for each
 * order_list entry with its product and, when present, its accessory.
 */
package com.obbetia.engineer.api.repair;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.api.repair.data.OrderGetListResult;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.bean.repair.ServiceItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.common.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取订单列表（待约单列表或历史订单列表）
 */
public class OrderGetListRequest extends BaseRequest<OrderGetListResult> {

    public int pageIndex;

    public int pageSize;

    /**
     * Affects both the type parameter that is sent and the endpoint chosen in getTypeURL.
     */
    public int type = 0;// 2：历史订单列表，其它：待约单列表

    public OrderGetListRequest(Object invoker, IReturnCallback<OrderGetListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected OrderGetListResult getResultObj() {
        return new OrderGetListResult();
    }

    @Override
    protected void buildParams() {
        // Paging values go out exactly as set; nothing here checks them, so unset fields are sent
        // as 0.
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        request.addParam("type", type);
    }

    @Override
    protected void parseData(OrderGetListResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        // count and count_receive are read before the list and are stored even when the page
        // itself is empty.
        result.count = data.getInt("count");
        result.receiveCount = data.getInt("count_receive");
        // Same system-time update as MyOrderGetListRequest, done before the list so it happens on
        // every parse that reaches this point.
        UserContext.setSystemTime(data.getString("system_time")); //返回系统时间

        List<ResultItem> items = data.getItems("order_list");
        if (!BeanUtils.isEmpty(items)) {
            List<OrderBean> vals = new ArrayList<OrderBean>();
            for (ResultItem tmp : items) {
                OrderBean tmpItem = new OrderBean();
                tmpItem.setOrderTitle(tmp.getString("order_title"));
                tmpItem.setAddress(tmp.getString("contact_address"));
                tmpItem.setStartTime(tmp.getString("service_start_time"));//开始时间
                tmpItem.setEndTime(tmp.getString("service_end_time"));      //结束时间
                tmpItem.setServiceTime(tmp.getString("service_time")); //可约服务时间
                tmpItem.setServiceTimeText(tmp.getString("service_time_text")); //可约服务时间描述
                tmpItem.setBookServiceTimeText(tmp.getString("booking_service_time_text"));//已约时间描述
                tmpItem.setRemark(tmp.getString("remark")); //备注
                tmpItem.setName(tmp.getString("contact_name"));//联系人
                tmpItem.setOrderId(tmp.getString("order_detail_id"));
                // The order number here comes from order_detail_no, as in the detail request.
                tmpItem.setOrderNo(tmp.getString("order_detail_no"));
                tmpItem.setOrderStatus(tmp.getString("order_status"));
                tmpItem.setOrderStatusName(tmp.getString("order_status_name_for_worker"));
                tmpItem.setCreatTime(tmp.getString("create_time"));
                tmpItem.setMobile(tmp.getString("contact_mobile"));
                tmpItem.setMapAddress(tmp.getString("contact_address"));
                tmpItem.setServiceContent(tmp.getString("order_detail_short_text")); //获取服务内容文本
                tmpItem.setServiceMarkTime(tmp.getString("booking_service_time"));  // 已约服务时间
                tmpItem.setServiceTemainingTime(tmp.getInt("service_time_count_down"));
                // total_payment and service_fee fall back to 0 when missing; the other numeric
                // reads have no explicit default.
                tmpItem.setTotalPayment(tmp.getInt("total_payment", 0));
                tmpItem.setPayStatus(tmp.getString("payment_status"));
                tmpItem.setOrderAmount(tmp.getString("total_price"));
                tmpItem.setTotalDiscount(tmp.getString("discount"));
                tmpItem.setTotalDuration(tmp.getInt("total_duration"));
                tmpItem.setOrderType(tmp.getString("order_type"));
                tmpItem.setSendTime(tmp.getString("send_time"));//接单时间
                tmpItem.setSettleType(tmp.getInt("settle_type"));
                //不带配件情况下 服务费
                tmpItem.setServiceFee(tmp.getFloat("service_fee", 0f));

                // Every entry gets a product built from its top-level product fields, even if
                // those fields are absent.
                ServiceItem serviceItem = new ServiceItem();
                serviceItem.setServiceName(tmp.getString("product_name"));
                serviceItem.setImageUrl(tmp.getString("image_url"));
                serviceItem.setPrice(tmp.getFloat("price"));
                serviceItem.setQuantity(tmp.getInt("quantity"));
                tmpItem.setProduct(serviceItem);
                //配件
                if (!StringUtils.isEmpty(tmp.getString("accessory_id"))) {
                    ServiceItem accessory = new ServiceItem();
                    accessory.setServiceName(tmp.getString("accessory_name"));
                    accessory.setPrice(tmp.getFloat("accessory_price"));
                    accessory.setQuantity(tmp.getInt("accessory_quantity"));
                    tmpItem.setAccessory(accessory);
                }

                vals.add(tmpItem);
            }
            // Left unassigned when order_list is null or empty, while count and receiveCount are
            // still set.
            result.listitems = vals;
        }

    }

    @Override
    protected String getTypeURL() {
        // Only type 2 selects HISTORY_LIST_URL; any other value, including the default 0, goes to
        // COMPETITION_LIST_URL. So type 2 gives the history endpoint and type 1 gives
        // COMPETITION_LIST_URL.
        return (this.type == 2) ?  GlobalConstants.Common.HISTORY_LIST_URL: GlobalConstants.Common.COMPETITION_LIST_URL ;
    }

}
