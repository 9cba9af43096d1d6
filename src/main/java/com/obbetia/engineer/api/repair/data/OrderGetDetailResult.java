/*
 * Result holder that carries a single OrderBean in item, on top of whatever CommonResult holds.
 */
package com.obbetia.engineer.api.repair.data;

import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.api.base.CommonResult;

public class OrderGetDetailResult extends CommonResult {
    private static final long serialVersionUID = -2466849132583109248L;

    public OrderBean item;

}
