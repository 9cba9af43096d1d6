/*
 * Result holder for a list of OrderBean entries plus two order counts, extending CommonResult.
 */
package com.obbetia.engineer.api.repair.data;

import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

/**
 * 维修工作台数据集合返回封装类
 */

public class OrderGetListResult extends CommonResult {

    private static final long serialVersionUID = -2466849132583109248L;

    /**
     * Left null unless a parser assigns it.
     */
    public List<OrderBean> listitems;
    public int count;                    //已派工订单
    public int receiveCount;            //待接收订单

}
