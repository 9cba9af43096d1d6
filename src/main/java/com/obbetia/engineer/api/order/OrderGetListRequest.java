/*
 * Fetches one page of orders, optionally filtered by keyword, and turns each order_list entry into
 * an OrderBean with contact, timing, price and location fields. Parsing first stores the server's
 * system time in UserContext, then builds the beans, trimming each string field. For orders with
 * two co-workers, it also builds an HTML-styled label naming the partners other than the current
 * user, compared by id.
 */
package com.obbetia.engineer.api.order;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.order.data.OrderGetListResult;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.common.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 *订单列表获取
 */
public class OrderGetListRequest extends BaseRequest<OrderGetListResult> {

    /**
     * Optional search text; when it is null, the keyword parameter is not sent at all.
     */
    public String keyword;
    public int pageIndex;
    public int pageSize;
    /**
     * Order type chosen by the caller; the keep-order list posts to the same URL with a fixed type
     * instead.
     */
    public int type;

    public OrderGetListRequest(Object invoker, IReturnCallback<OrderGetListResult> cb) {
        super(invoker, cb);
    }

    @Override
    protected OrderGetListResult getResultObj() {
        return new OrderGetListResult();
    }

    @Override
    protected void buildParams() {
        if (keyword != null) {
            request.addParam("keyword", keyword);
        }
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        request.addParam("type", type);
    }

    @SuppressWarnings("unused")
    @Override
    protected void parseData(OrderGetListResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        //获取系统时间
        UserContext.setSystemTime(data.getString("system_time"));
        List<ResultItem> items = data.getItems("order_list");
        // An absent or empty list returns after the system time has been stored and leaves
        // listitems unset.
        if (BeanUtils.isEmpty(items)) {
            return;
        }

        List<OrderBean> vals = new ArrayList<OrderBean>();
        for (ResultItem tmp : items) {
            OrderBean tmpItem = new OrderBean();
            tmpItem.setAddress(tmp.getString("contact_address").trim());
            tmpItem.setStartTime(tmp.getString("service_start_time").trim());
            tmpItem.setEndTime(tmp.getString("service_end_time").trim());
            tmpItem.setServiceTime(tmp.getString("confirm_service_date").trim());
            tmpItem.setServiceTimeText(tmp.getString("confirm_service_time").trim());
            tmpItem.setBookServiceTimeText(tmp.getString("booking_service_time_text").trim());
            tmpItem.setRemark(tmp.getString("remark").trim());
            tmpItem.setName(tmp.getString("contact_name").trim());
            tmpItem.setOrderId(tmp.getString("id").trim());
            tmpItem.setOrderNo(tmp.getString("order_no").trim());
            tmpItem.setOrderStatus(tmp.getString("order_status").trim());
            tmpItem.setOrderStatusName(tmp.getString("order_status_name_for_worker").trim());
            tmpItem.setCreatTime(tmp.getString("create_time").trim());
            tmpItem.setMobile(tmp.getString("contact_mobile").trim());
            tmpItem.setMapAddress(tmp.getString("contact_address").trim());
            // Coordinates stay strings as received, only trimmed; no number parsing happens here.
            tmpItem.setLatitude(tmp.getString("latitude").trim());
            tmpItem.setLongitude(tmp.getString("longitude").trim());
            tmpItem.setServiceContent(tmp.getString("order_detail_short_text").trim());
            tmpItem.setServiceMarkTime(tmp.getString("booking_service_time").trim());
            tmpItem.setServiceTemainingTime(tmp.getInt("service_time_count_down"));
            tmpItem.setTotalPayment(tmp.getString("total_payment").trim());//订单支付金额
            tmpItem.setOrderAmount(tmp.getString("total_price").trim());//订单原价
            tmpItem.setTotalDiscount(tmp.getString("discount").trim());//订单优惠
            tmpItem.setTotalDuration(tmp.getInt("total_duration"));//预估服务时长
            //订单其他工程师
            ResultItem workerA = (ResultItem) tmp.get("worker_a");
            ResultItem workerB = (ResultItem) tmp.get("worker_b");
            // The partner label is built only when both worker_a and worker_b are present. With
            // one or none, the worker names stay unset.
            if (workerA != null && workerB != null) {
                String workerId = UserContext.getUserId();
                // The prefix is wrapped in a coloured font tag, so the label is HTML markup rather
                // than plain text.
                String displayName = "<font color=\"#B8860B\">合作: </font>";
                // Each worker whose id matches the current user id from UserContext, ignoring
                // case, is left out. For example, if worker_a is the current user and worker_b has
                // name N and mobile M, the label ends in N(M). If neither matches, both
                // name(mobile) parts are appended with no separator.
                if (!workerA.getString("id").equalsIgnoreCase(workerId))
                    displayName += (workerA.getString("name") + "(" + workerA.getString("mobile") + ")");
                if (!workerB.getString("id").equalsIgnoreCase(workerId))
                    displayName += (workerB.getString("name") + "(" + workerB.getString("mobile") + ")");
                tmpItem.setWorkerNames(displayName);
            }
            vals.add(tmpItem);
        }
        result.listitems = vals;
    }

    @Override
    protected String getTypeURL() {
        return "worker/orderlist.json";
    }

}
