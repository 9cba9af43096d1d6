/*
 * Fetches a list of reasons for a given type and turns the response into ReasonItem objects. The
 * overrides here feed BaseRequest: getResultObj supplies an empty result, buildParams sends the
 * public type field, getTypeURL names the reason-list endpoint, and parseData copies each reason
 * string into the result.
 */
package com.obbetia.engineer.api.order;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.order.data.OrderGetReasonListResult;
import com.obbetia.engineer.bean.order.ReasonItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统原因列表接口
 */
public class OrderGetReasonListRequest extends BaseRequest<OrderGetReasonListResult> {

    /**
     * Must be assigned before the request is built, since buildParams reads it when adding the
     * type parameter.
     */
    public String type;

    public OrderGetReasonListRequest(Object invoker, IReturnCallback<OrderGetReasonListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected OrderGetReasonListResult getResultObj() {
        return new OrderGetReasonListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("type", type);
    }

    @Override
    protected void parseData(OrderGetReasonListResult result, ResultItem item) {
        // Expects data to be an object holding reason_list; when that list is null or empty,
        // listitems is not assigned.
        List<ResultItem> items = ((ResultItem) item.get("data")).getItems("reason_list");
        if (!BeanUtils.isEmpty(items)) {
            List<ReasonItem> vals = new ArrayList<ReasonItem>();
            for (ResultItem tmp : items) {
                ReasonItem tmpItem = new ReasonItem();
                tmpItem.setReason(tmp.getString("reason"));
                vals.add(tmpItem);
            }
            result.listitems = vals;
        }
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.REASONLIST_URL;
    }


}
