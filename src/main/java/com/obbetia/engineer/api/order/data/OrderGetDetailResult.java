/*
 * Holds one order-package OrderBean in a public field, on top of whatever CommonResult carries.
 */
package com.obbetia.engineer.api.order.data;

import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.api.base.CommonResult;

/**
 * 订单详情
 */
public class OrderGetDetailResult extends CommonResult {
    private static final long serialVersionUID = -2466849132583109248L;
    public OrderBean item;
}
