/*
 * Carries the GoodsCheckBean list built by GoodsGetListRequest; listitems stays null when the
 * reply's data array is empty.
 */
package com.obbetia.engineer.api.transRegion.data;

import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class GoodsGetListResult extends CommonResult {
    private static final long serialVersionUID = -2466849132583109248L;
    public List<GoodsCheckBean> listitems;
}
