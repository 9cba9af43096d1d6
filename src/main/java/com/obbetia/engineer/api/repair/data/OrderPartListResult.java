/*
 * Carries the OrderPart list that OrderPartListRequest builds from data.order_info.
 */
package com.obbetia.engineer.api.repair.data;

import com.obbetia.engineer.bean.repair.OrderPart;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class OrderPartListResult extends CommonResult {

    /**
     * Stays null when the response has no parts.
     */
    public List<OrderPart> listitems;            //订单备件
}
