/*
 * Requests one page of appraisals by pageIndex and pageSize and fills a UserAppraiseListResult
 * with a total count, a star figure and the entries for that page. parseData reads everything from
 * the data object and stores the totals whatever the list holds.
 */
package com.obbetia.engineer.api.user;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.user.data.UserAppraiseListResult;
import com.obbetia.engineer.bean.user.UserAppraiseItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取评价列表
 */

public class UserAppraiseListRequest extends BaseRequest<UserAppraiseListResult> {

    /**
     * Both paging values are ints, so unset ones are passed as 0.
     */
    public int pageIndex;       //分页索引
    public int pageSize;        //分页大小

    public UserAppraiseListRequest(Object invoker, IReturnCallback<UserAppraiseListResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected UserAppraiseListResult getResultObj() {
        return new UserAppraiseListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
    }

    @Override
    protected void parseData(UserAppraiseListResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        // Both totals are read before the list and assigned after it, so appraiseTotal and
        // appraiseAvgStar are set even when the list is empty.
        final int total = data.getInt("total_appraise_count");
        final int avgStar = data.getInt("total_appraise_star");
        // The key is spelled apprise_list, as is apprise_a below, and these strings must match the
        // server keys exactly.
        List<ResultItem> appraiseListTmp = data.getItems("apprise_list");
        // This checks for null and size directly, and an empty or absent list leaves appraiseList
        // unset.
        if (appraiseListTmp != null && appraiseListTmp.size() > 0) {
            List<UserAppraiseItem> appraiseList = new ArrayList<>();
            for (ResultItem tmp : appraiseListTmp) {
                final UserAppraiseItem tmpItem = new UserAppraiseItem();
                tmpItem.setAppraiseInfo(tmp.getString("content"));
                // The rating is read as an int from apprise_a.
                tmpItem.setAppraiseRating(tmp.getInt("apprise_a"));
                tmpItem.setPhoneNum(tmp.getString("contact_mobile"));
                appraiseList.add(tmpItem);
            }
            result.appraiseList = appraiseList;
        }
        result.appraiseTotal = total;
        result.appraiseAvgStar = avgStar;
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.USER_APPRAISELIST_URL;
    }
}
