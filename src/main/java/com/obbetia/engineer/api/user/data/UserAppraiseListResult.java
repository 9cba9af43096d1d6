/*
 * Result object extending CommonResult that carries a list of appraisal items, their count and an
 * average star value, which as an int can only be a whole number.
 */
package com.obbetia.engineer.api.user.data;

import com.obbetia.engineer.bean.user.UserAppraiseItem;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class UserAppraiseListResult extends CommonResult {

	public List<UserAppraiseItem> appraiseList;
	public int appraiseTotal;//评价数量
	public int appraiseAvgStar;//评价平均星
}
