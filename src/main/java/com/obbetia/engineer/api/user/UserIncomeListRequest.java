/*
 * Requests one page of income records filtered by orderType and maps each entry of
 * data.income_list into an IncomeListItem. buildParams sends pageIndex, pageSize and orderType;
 * parseData leaves incomeDetailList null when the list is empty or absent.
 */
package com.obbetia.engineer.api.user;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.user.data.UserIncomeListResult;
import com.obbetia.engineer.bean.user.IncomeListItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益列表获取
 */

public class UserIncomeListRequest extends BaseRequest<UserIncomeListResult> {

    public int pageIndex;          //分页索引
    public int pageSize;           //分页大小
    /**
     * Unlike the int paging fields, orderType is a String and stays null unless it is set.
     */
    public String orderType;       //订单类型

    public UserIncomeListRequest(Object invoker, IReturnCallback<UserIncomeListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected UserIncomeListResult getResultObj() {
        return new UserIncomeListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        request.addParam("orderType", orderType);
    }

    @Override
    protected void parseData(UserIncomeListResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        List<ResultItem> incomeListTemp = data.getItems("income_list");
        if (!BeanUtils.isEmpty(incomeListTemp)) {
            List<IncomeListItem> incomeList = new ArrayList<>();
            for (ResultItem tmp : incomeListTemp) {
                final IncomeListItem tmpItem = new IncomeListItem();
                // Setter names differ from the keys: order_no goes to setInComeNum, contact_name
                // to setInComeName, contact_address to setInComeAddr, total_payment to
                // setInComeMoney, and pay_time to setInComeDate.
                tmpItem.setInComeNum(tmp.getString("order_no"));
                tmpItem.setInComeName(tmp.getString("contact_name"));
                tmpItem.setInComeAddr(tmp.getString("contact_address"));
                // total_payment is kept as a string, so no number parsing or rounding happens
                // here.
                tmpItem.setInComeMoney(tmp.getString("total_payment"));
                // is_reward is the only boolean read, and setGive receives it.
                tmpItem.setGive(tmp.getBoolean("is_reward"));
                tmpItem.setInComeDate(tmp.getString("pay_time"));
                tmpItem.setOrderStatus(tmp.getString("order_status"));
                // The record's id key becomes the order id.
                tmpItem.setOrderId(tmp.getString("id"));
                tmpItem.setOrderType(tmp.getString("order_type"));

                incomeList.add(tmpItem);
            }
            result.incomeDetailList = incomeList;
        }
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.USER_INCOMELIST_URL;
    }
}
