/*
 * Holds the two strings ActiveCodeRequest reads from data.data: activeCode comes from activename,
 * and mac comes from mac.
 */
package com.obbetia.engineer.api.transRegion.data;

import com.obbetia.engineer.api.base.CommonResult;

/**
 * 获取激活码 和码率码 返回类
 */

public class ActiveCodeResult extends CommonResult {
    private static final long serialVersionUID = -2466849132583109248L;

    public String mac;            //            	mac
    public String activeCode;           //            	activename
}
