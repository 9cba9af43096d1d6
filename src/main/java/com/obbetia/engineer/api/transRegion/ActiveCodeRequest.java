/*
 * Sends device and order fields to ACTIVECODE_URL and reads back two strings, activename and mac,
 * into an ActiveCodeResult. Callers fill the public fields first; buildParams then copies each one
 * into a request parameter with the same name, and parseData reads the reply nested at data.data.
 */
package com.obbetia.engineer.api.transRegion;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.transRegion.data.ActiveCodeResult;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

/**
 * 获取激活码 和 码率码
 */

public class ActiveCodeRequest extends BaseRequest<ActiveCodeResult> {


    /**
     * Each public field below is sent under a parameter of the same name; any field left unset
     * stays null.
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

    public String sn;
    public String boardID;

    public String PModule;
    public String GlassID;
    public String newBoardID;
    public String powerID;
    public String workOrder;


    public ActiveCodeRequest(Object invoker, IReturnCallback<ActiveCodeResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected ActiveCodeResult getResultObj() {
        return new ActiveCodeResult();
    }

    @Override
    protected void buildParams() {
        // The parameter strings match the field names exactly, including case as in PModule and
        // GlassID, so changing a string here changes the name the server receives.
        request.addParam("cEMMCID",cEMMCID);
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
        request.addParam("sn", sn);
        request.addParam("boardID", boardID);

        request.addParam("PModule", PModule);
        request.addParam("GlassID", GlassID);
        request.addParam("newBoardID", newBoardID);
        request.addParam("powerID", powerID);
        request.addParam("workOrder", workOrder);

    }

    @Override
    protected void parseData(ActiveCodeResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        // The payload is nested twice: the outer data object holds another data object with the
        // codes, and both casts assume objects at those keys.
        ResultItem innerData = (ResultItem) data.get("data");

        result.activeCode = innerData.getString("activename");
        // mac comes from the server reply, not from the mAC field sent in the request.
        result.mac = innerData.getString("mac");
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.ACTIVECODE_URL;
    }
}
