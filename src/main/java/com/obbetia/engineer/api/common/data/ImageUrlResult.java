/*
 * Holds the list of image URL items parsed from a server reply, beside the fields of the common
 * result type.
 */
package com.obbetia.engineer.api.common.data;

import com.obbetia.engineer.bean.common.ImageUrlItem;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class ImageUrlResult extends CommonResult {

    private static final long serialVersionUID = -2466849132583109248L;

    public List<ImageUrlItem> listitems;

}
