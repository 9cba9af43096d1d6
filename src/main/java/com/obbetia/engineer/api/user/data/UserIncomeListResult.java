/*
 * Result object extending CommonResult that carries income totals and a time value as plain
 * strings, plus a list of income detail items; nothing here parses or checks them.
 */
package com.obbetia.engineer.api.user.data;

import com.obbetia.engineer.bean.user.IncomeListItem;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class UserIncomeListResult extends CommonResult {
    
    public String totalIncome;
    public String closeIncome;
    public String giveMoney;
    public String time;
    public List<IncomeListItem> incomeDetailList;

}
