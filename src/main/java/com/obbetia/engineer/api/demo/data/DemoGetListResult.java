/*
 * Typed reply of the ranking request; listitems stays null when no rows arrive.
 */
package com.obbetia.engineer.api.demo.data;

import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class DemoGetListResult extends CommonResult{

    public List<ListItem> listitems;

}
