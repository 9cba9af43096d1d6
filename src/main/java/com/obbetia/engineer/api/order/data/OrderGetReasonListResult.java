/*
 * Holds the reasons that OrderGetReasonListRequest.parseData fills; null when the response had no
 * reasons.
 */
package com.obbetia.engineer.api.order.data;

import com.obbetia.engineer.bean.order.ReasonItem;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

/**
 * 原因列表
 */
public class OrderGetReasonListResult extends CommonResult {
    private static final long serialVersionUID = -2466849132583109248L;
    public List<ReasonItem> listitems;
}
