/*
 * Holds a list of order-package OrderBean entries in a public field, on top of CommonResult.
 */
package com.obbetia.engineer.api.order.data;

import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

/**
 * 订单列表
 */
public class OrderGetListResult extends CommonResult {
    private static final long serialVersionUID = -2466849132583109248L;
    public List<OrderBean> listitems;
}
