/*
 * Fetches the service items (products) attached to one order and maps each entry into a
 * ServiceItem. buildParams sends the public orderId field as the id parameter, and parseData reads
 * data.product_list and stamps every parsed item with that same orderId.
 */
package com.obbetia.engineer.api.order;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.order.data.ServiceGetListResult;
import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务列表接口
 */
public class ServiceGetListRequest extends BaseRequest<ServiceGetListResult> {

    /**
     * Set this before sending; it is used twice, as the request's id parameter and again in
     * parseData on each parsed item.
     */
    public String orderId;

    public ServiceGetListRequest(Object invoker, IReturnCallback<ServiceGetListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected ServiceGetListResult getResultObj() {
        return new ServiceGetListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("id", orderId);
    }

    @Override
    protected void parseData(ServiceGetListResult result, ResultItem item) {
        List<ResultItem> items = ((ResultItem) item.get("data")).getItems("product_list");
        // The list is only assigned when product_list has entries; otherwise listitems is left as
        // it was.
        if (!BeanUtils.isEmpty(items)) {
            List<ServiceItem> vals = new ArrayList<ServiceItem>();
            for (ResultItem tmp : items) {
                ServiceItem tmpItem = new ServiceItem();
                // The order id comes from this request object, not from the response entry.
                tmpItem.setOrderId(orderId);
                tmpItem.setServiceId(tmp.getString("id"));
                tmpItem.setServiceName(tmp.getString("type_name"));
                tmpItem.setDiscountAmount(tmp.getString("discount"));
                tmpItem.setServiceAmount(tmp.getString("price"));
                tmpItem.setServiceUnit(tmp.getString("unit"));
                tmpItem.setPackage(tmp.getBoolean("is_package"));
                vals.add(tmpItem);
            }
            result.setListitems(vals);
        }
    }

    @Override
    protected String getTypeURL() {
        return "worker/product/productList.json";
    }


}
