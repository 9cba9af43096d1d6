/*
 * Holds the list of address items parsed from a server reply, beside the fields of the common
 * result type.
 */
package com.obbetia.engineer.api.common.data;

import com.obbetia.engineer.bean.common.AddressItem;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class AddressGetListResult extends CommonResult {

    private static final long serialVersionUID = -2466849132583109248L;

    public List<AddressItem> listitems;

}
