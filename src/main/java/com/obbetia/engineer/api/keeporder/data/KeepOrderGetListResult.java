/*
 * Carries the keep-order beans built by the keep-order list request, beside the common result
 * fields.
 */
package com.obbetia.engineer.api.keeporder.data;

import com.obbetia.engineer.bean.keeporder.KeepOrderBean;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class KeepOrderGetListResult extends CommonResult {

    private static final long serialVersionUID = -2466849132583109248L;

    public List<KeepOrderBean> listitems;

}
