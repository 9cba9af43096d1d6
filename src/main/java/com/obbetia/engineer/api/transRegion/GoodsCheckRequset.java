/*
 * Sends an order's sn, workOrder, gps and type, together with device fields, to GOODSCHECK_URL and
 * reads one url string from the reply. The caller sets the public fields before the request is
 * built; buildParams sends each field under its own name, and parseData reads url from data.data
 * into a GoodsCheckResult.
 */
package com.obbetia.engineer.api.transRegion;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.transRegion.data.GoodsCheckResult;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

public class GoodsCheckRequset extends BaseRequest<GoodsCheckResult> {
    public String sn;             //		json: sn, # 服务SN（胶体码）
    public String workOrder;              //		json: workOrder, # 订单号
    public String gps;             //		json: gps, # gps
    public String type;

    /**
     * These are the same device fields, with the same parameter names, that ActiveCodeRequest
     * sends.
     */
    public String cEMMCID;
    public String cModel;
    public String cChip;
    public String mAC;
    public String cBarcode;
    public String cScreenSize;
    public String resolution;
    public String cDeviceType;
    public String cDevOwn;
    public String cSystemStatus;
    public String cSoftwareID;
    public String cDevice;


    public GoodsCheckRequset(Object invoker, IReturnCallback<GoodsCheckResult> callBack) {
        super(invoker, callBack);
    }


    @Override
    protected void buildParams() {
        // All sixteen fields are added as parameters, in the order they are declared.
        request.addParam("sn", sn);
        request.addParam("workOrder", workOrder);
        request.addParam("gps", gps);
        request.addParam("type", type);
        request.addParam("cEMMCID", cEMMCID);
        request.addParam("cModel", cModel);
        request.addParam("cChip", cChip);
        request.addParam("mAC", mAC);
        request.addParam("cBarcode", cBarcode);
        request.addParam("cScreenSize", cScreenSize);
        request.addParam("resolution", resolution);
        request.addParam("cDeviceType", cDeviceType);
        request.addParam("cDevOwn", cDevOwn);
        request.addParam("cSystemStatus", cSystemStatus);
        request.addParam("cSoftwareID", cSoftwareID);
        request.addParam("cDevice", cDevice);

    }

    @Override
    protected GoodsCheckResult getResultObj() {
        return new GoodsCheckResult();
    }


    @Override
    protected void parseData(GoodsCheckResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        // As in ActiveCodeRequest, the useful payload is at data.data, and url is the only value
        // read from it.
        ResultItem innerData = (ResultItem) data.get("data");
        result.url = innerData.getString("url");
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.GOODSCHECK_URL;
    }


}
