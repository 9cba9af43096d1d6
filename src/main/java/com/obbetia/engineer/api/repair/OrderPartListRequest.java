/*
 * Requests the spare-part list for one order detail. buildParams sends orderDetailId to
 * GET_ORDER_PARTS_URL, and parseData turns each entry under data.order_info into an OrderPart
 * stored in an OrderPartListResult. orderDetailId is read only in buildParams, so it has to be set
 * before that hook runs.
 */
package com.obbetia.engineer.api.repair;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.repair.data.OrderPartListResult;
import com.obbetia.engineer.bean.repair.OrderPart;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取订单备件列表
 */

public class OrderPartListRequest extends BaseRequest<OrderPartListResult> {


    /**
     * Sent as the orderDetailId parameter; it stays null unless the caller assigns it.
     */
    public String orderDetailId;            //订单详情ID
    public OrderPartListRequest(Object invoker, IReturnCallback<OrderPartListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected OrderPartListResult getResultObj() {
        return new OrderPartListResult();
    }

    @Override
    protected void parseData(OrderPartListResult result, ResultItem item) {
        // Entries sit two levels deep, under data and then order_info, and the cast requires the
        // value at data to be an object.
        List<ResultItem> partItems = ((ResultItem) item.get("data")).getItems("order_info");
        // When the list is empty or absent, listitems is left null rather than set to an empty
        // list.
        if (!BeanUtils.isEmpty(partItems)) {
            List<OrderPart> vals = new ArrayList<OrderPart>();
            for (ResultItem temp : partItems) {
                final OrderPart tmpItem = new OrderPart();
                tmpItem.setOrderDetailId(temp.getString("order_detail_id"));
                tmpItem.setOrderId(temp.getString("order_id"));
                tmpItem.setTitle(temp.getString("title"));
                tmpItem.setTopId(temp.getString("top_id"));
                tmpItem.setProductId(temp.getString("product_id"));
                // Price is read as an int, while every other field here is read as a string.
                tmpItem.setPrice(temp.getInt("price"));
                vals.add(tmpItem);
            }
            result.listitems = vals;
        }
    }

    @Override
    protected void buildParams() {
        request.addParam("orderDetailId", orderDetailId);
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.GET_ORDER_PARTS_URL;
    }
}
