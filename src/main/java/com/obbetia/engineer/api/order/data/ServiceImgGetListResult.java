/*
 * Holds the before and after photo lists of an order, with their counts, as filled by
 * ServiceImgGetListRequest.
 */
package com.obbetia.engineer.api.order.data;

import com.obbetia.engineer.bean.order.ServiceImage;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

/**
 * 服务前后图片
 */
public class ServiceImgGetListResult extends CommonResult {

    private static final long serialVersionUID = -2466849132583109248L;

    public int beforeSize = 0;   // 前图总数量
    public int afterSize = 0;   // 后图总数量
    /**
     * Both lists stay null unless the response had at least one photo. When they are set, each
     * count equals the size of its list, so an empty group gives an empty list with count 0 rather
     * than null.
     */
    public List<ServiceImage> beforeItems;
    public List<ServiceImage> afterItems;

    public int getBeforeSize() {
        return beforeSize;
    }

    public void setBeforeSize(int beforeSize) {
        this.beforeSize = beforeSize;
    }

    public int getAfterSize() {
        return afterSize;
    }

    public void setAfterSize(int afterSize) {
        this.afterSize = afterSize;
    }

    public List<ServiceImage> getBeforeItems() {
        return beforeItems;
    }

    public void setBeforeItems(List<ServiceImage> beforeItems) {
        this.beforeItems = beforeItems;
    }

    public List<ServiceImage> getAfterItems() {
        return afterItems;
    }

    public void setAfterItems(List<ServiceImage> afterItems) {
        this.afterItems = afterItems;
    }
}
