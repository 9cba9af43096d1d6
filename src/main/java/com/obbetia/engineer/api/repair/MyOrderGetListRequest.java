/*
 * Fetches one page of the current worker's own orders and maps each entry into a repair OrderBean.
 * buildParams sends the pageIndex and pageSize fields. parseData first stores the server's
 * system_time in UserContext, then reads data.order_list. Only the list is written to the result;
 * no count fields are read here.
 */
package com.obbetia.engineer.api.repair;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.repair.data.OrderGetListResult;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.common.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取我的订单列表
 */
public class MyOrderGetListRequest extends BaseRequest<OrderGetListResult> {

    /**
     * Both paging fields are sent as given, with no range check; an unset field goes out as 0.
     */
    public int pageIndex;

    public int pageSize;

    public MyOrderGetListRequest(Object invoker, IReturnCallback<OrderGetListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected OrderGetListResult getResultObj() {
        return new OrderGetListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
    }

    @Override
    protected void parseData(OrderGetListResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        // Runs before the list check, so the stored system time is updated even when the page has
        // no orders.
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
                // The id comes from order_detail_id while the number comes from order_no, unlike
                // OrderGetListRequest, which reads order_detail_no.
                tmpItem.setOrderId(tmp.getString("order_detail_id"));
                tmpItem.setOrderNo(tmp.getString("order_no"));
                tmpItem.setOrderStatus(tmp.getString("order_status"));
                tmpItem.setOrderStatusName(tmp.getString("order_status_name_for_worker"));
                tmpItem.setCreatTime(tmp.getString("create_time"));
                tmpItem.setMobile(tmp.getString("contact_mobile"));
                // The map address reuses contact_address, so it always matches the plain address
                // set above.
                tmpItem.setMapAddress(tmp.getString("contact_address"));
                tmpItem.setServiceContent(tmp.getString("order_detail_short_text")); //获取服务内容文本
                tmpItem.setServiceMarkTime(tmp.getString("booking_service_time"));  // 已约服务时间
                tmpItem.setServiceTemainingTime(tmp.getInt("service_time_count_down"));
                // Only total_payment has an explicit fallback of 0; the other numeric fields rely
                // on whatever getInt returns for a missing key.
                tmpItem.setTotalPayment(tmp.getInt("total_payment", 0));
                tmpItem.setOrderAmount(tmp.getString("total_price"));
                tmpItem.setTotalDiscount(tmp.getString("discount"));
                tmpItem.setTotalDuration(tmp.getInt("total_duration"));
                tmpItem.setAppraiseStars(tmp.getInt("appraise_stars"));
                tmpItem.setOrderType(tmp.getString("order_type"));
                tmpItem.setSendTime(tmp.getString("send_time"));
                vals.add(tmpItem);
            }
            // listitems is left unassigned when order_list is null or empty, so callers must
            // handle a null list.
            result.listitems = vals;
        }
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.MY_ORDER_URL;
    }

}
