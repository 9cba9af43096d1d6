/*
 * Holds the ServiceItem list built by ServiceGetListRequest. The field is public and also
 * reachable through a plain getter and setter, and it stays null when no products came back.
 */
package com.obbetia.engineer.api.order.data;

import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

/**
 * 服务列表
 */
public class ServiceGetListResult extends CommonResult {
    private static final long serialVersionUID = -2466849132583109248L;
    public List<ServiceItem> listitems;

    public List<ServiceItem> getListitems() {
        return listitems;
    }

    public void setListitems(List<ServiceItem> listitems) {
        this.listitems = listitems;
    }
}
