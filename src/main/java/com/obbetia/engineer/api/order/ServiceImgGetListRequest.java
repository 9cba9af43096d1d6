/*
 * Fetches the photos of one order and sorts them into before and after groups. buildParams sends
 * orderId, and parseData walks data.service_photo_list, builds a ServiceImage from each entry and
 * files it by its ex_type. It then stores both lists and their counts on the result.
 */
package com.obbetia.engineer.api.order;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.order.data.ServiceImgGetListResult;
import com.obbetia.engineer.bean.order.ServiceImage;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务照片
 */
public class ServiceImgGetListRequest extends BaseRequest<ServiceImgGetListResult> {

    public String orderId;

    public ServiceImgGetListRequest(Object invoker, IReturnCallback<ServiceImgGetListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected ServiceImgGetListResult getResultObj() {
        return new ServiceImgGetListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("orderId", orderId);
    }

    @Override
    protected void parseData(ServiceImgGetListResult result, ResultItem item) {
        List<ResultItem> items = ((ResultItem) item.get("data")).getItems("service_photo_list");
        if (!BeanUtils.isEmpty(items)) {
            List<ServiceImage> beforeVals = new ArrayList<ServiceImage>();
            List<ServiceImage> afterVals = new ArrayList<ServiceImage>();
            // Each counter rises alongside its list, so it always equals that list's size.
            int beforeSize = 0;
            int afterSize = 0;
            for (ResultItem tmp : items) {
                ServiceImage service = new ServiceImage();
                service.setOrderId(orderId);
                service.setImageId(tmp.getString("id"));
                service.setImageUrl(tmp.getString("url"));
                service.setType(tmp.getString("ex_type"));
                service.setFileSize(tmp.getString("length"));
                service.setFileName(tmp.getString("file_name"));
                // Only an ex_type equal to SERVICE_IMGAGE_BEFORE counts as a before photo; any
                // other value, including a missing one, lands in the after group. For types
                // before, after, before the result is beforeSize 2 and afterSize 1.
                if (GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE.equals(service.getType())) {
                    ++ beforeSize;
                    beforeVals.add(service);
                } else {
                    ++ afterSize;
                    afterVals.add(service);
                }
            }
            // Reached only with a non-empty list; otherwise both sizes keep their default 0 and
            // both lists stay null.
            result.beforeSize = beforeSize;
            result.setBeforeItems(beforeVals);
            result.afterSize = afterSize;
            result.setAfterItems(afterVals);
        }
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.ORDER_QUERYORDERIMAGE_URL;
    }

}
