/*
 * Builds the ranking-list request and turns its reply into a DemoGetListResult. It overrides four
 * BaseRequest hooks: a fresh result object, a fixed set of query parameters, the path "popo/100",
 * and a parser. The parser maps each "rankList" entry to a ListItem. The filled result then
 * reaches the IReturnCallback given to the constructor.
 */
package com.obbetia.engineer.api.demo;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.demo.data.DemoGetListResult;
import com.obbetia.engineer.api.demo.data.ListItem;

import java.util.ArrayList;
import java.util.List;

public class DemoGetListRequest extends BaseRequest<DemoGetListResult>{

    public DemoGetListRequest(Object invoker, IReturnCallback<DemoGetListResult> callBack) {
        super(invoker, callBack);
    }

    public String id;

    @Override
    protected DemoGetListResult getResultObj() {
        return new DemoGetListResult();
    }

    @Override
    protected void buildParams() {
        // Every value here is a constant, so each call sends the same query; none of them comes
        // from the request's own fields.
        request.addParam("appKey","100101");
        request.addParam("channel","1");
        request.addParam("deviceId","1");
        request.addParam("ver","1");
        request.addParam("op","1");
        request.addParam("cid","1");
        request.addParam("requestType","Rangking");
    }

    @Override
    protected void parseData(DemoGetListResult result, ResultItem data) {
        // Each rankList entry becomes one ListItem in reply order, and the reply key nickName is
        // stored as name. When the list is empty, listitems is left unset, so callers must handle
        // null.
        List<ResultItem> list = data.getItems("rankList");
        if(!BeanUtils.isEmpty(list)){
            List<ListItem> items = new ArrayList<ListItem>();
            for(ResultItem tmp : list){
                ListItem tmpItem = new ListItem();
                tmpItem.index = tmp.getInt("index");
                tmpItem.name = tmp.getString("nickName");
                tmpItem.score = tmp.getInt("score");
                items.add(tmpItem);
            }
            result.listitems = items;
        }
    }

    @Override
    protected String getTypeURL() {
        // Path joined by BaseRequest to its base address; DemoLogic.loadList2 points its generic
        // request at the same path.
        return "popo/100";
    }
}
