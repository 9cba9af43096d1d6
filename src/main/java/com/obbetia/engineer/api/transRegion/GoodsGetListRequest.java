/*
 * Fetches a page of goods-check orders. buildParams sends six int filters covering paging, order
 * type, day, status type and type, and parseData maps each entry of the top-level data array into
 * a GoodsCheckBean. The array is read directly from data, not from a key inside a data object as
 * in the other list requests here.
 */
package com.obbetia.engineer.api.transRegion;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.transRegion.data.GoodsGetListResult;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

public class GoodsGetListRequest extends BaseRequest<GoodsGetListResult> {

    /**
     * All six filters are ints, so an unset one defaults to 0, and that 0 is passed to addParam.
     */
    public int pageIndex;
    public int pageSize;
    public int orderType;
    public int day;
    public int statusType;
    public int type;

    public GoodsGetListRequest(Object invoker, IReturnCallback<GoodsGetListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected GoodsGetListResult getResultObj() {
        return new GoodsGetListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        request.addParam("orderType", orderType);
        request.addParam("day", day);
        request.addParam("statusType", statusType);
        request.addParam("type", type);
    }

    @Override
    protected void parseData(GoodsGetListResult result, ResultItem item) {
        // Reads data itself as the array of orders.
        List<ResultItem> temp = item.getItems("data");
        // An empty or absent array leaves listitems null.
        if (!BeanUtils.isEmpty(temp)) {
            List<GoodsCheckBean> goodsList = new ArrayList<GoodsCheckBean>();
            for (ResultItem goodsItem : temp) {
                final GoodsCheckBean tmp = new GoodsCheckBean();
                // Every field is copied as a string, including accept_time, so no parsing happens
                // here.
                tmp.setEngineerName(goodsItem.getString("engineer_name"));
                tmp.setEngineerCode(goodsItem.getString("engineer_code"));
                tmp.setCustomerName(goodsItem.getString("customer_name"));
                tmp.setContactPhone(goodsItem.getString("contact_phone"));
                tmp.setServiceAddress(goodsItem.getString("service_address"));
                tmp.setAcceptTime(goodsItem.getString("accept_time"));
                tmp.setFacilitatorName(goodsItem.getString("facilitator_name"));
                tmp.setSubDepartment(goodsItem.getString("sub_department"));
                tmp.setOrderNo(goodsItem.getString("order_no"));
                // The JSON key order_state feeds setOrderStatus, so the key and the setter name
                // differ.
                tmp.setOrderStatus(goodsItem.getString("order_state"));
                tmp.setProductName(goodsItem.getString("product_name"));
                tmp.setServiceAreaCode(goodsItem.getString("service_area_code"));
                tmp.setServiceTypeName(goodsItem.getString("service_type_name"));
                goodsList.add(tmp);
            }
            result.listitems = goodsList;
        }
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.GOODSCHECK_LIST_URL;
    }
}
