/*
 * Holds the single url string that GoodsCheckRequset reads from the reply's data.data object.
 */
package com.obbetia.engineer.api.transRegion.data;

import com.obbetia.engineer.api.base.CommonResult;

public class GoodsCheckResult extends CommonResult {
    private static final long serialVersionUID = -2466849132583109248L;

    public String url;
}
