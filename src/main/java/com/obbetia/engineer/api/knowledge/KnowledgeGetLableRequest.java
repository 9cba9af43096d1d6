/*
 * Requests knowledge-base tags and collects the lable string of each knowLable entry into the tags
 * list of the shared knowledge result. The knowledgeItems list of that result is not touched here.
 */
package com.obbetia.engineer.api.knowledge;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.knowledge.data.KnowledgeGetListResult;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库标签获取
 */
public class KnowledgeGetLableRequest extends BaseRequest<KnowledgeGetListResult> {

    /**
     * Passed through unchanged as the size parameter.
     */
    public int size;

    public KnowledgeGetLableRequest(Object invoker, IReturnCallback<KnowledgeGetListResult> cb) {
        super(invoker, cb);
    }

    @Override
    protected KnowledgeGetListResult getResultObj() {
        return new KnowledgeGetListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("size", size);
    }

    @Override
    protected void parseData(KnowledgeGetListResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        List<ResultItem> items = data.getItems("knowLable");
        // With no knowLable entries, tags stays unset rather than becoming an empty list.
        if (BeanUtils.isEmpty(items)) {
            return;
        }
        List<String> vals = new ArrayList<String>();
        // Adds one string per entry, in reply order.
        for (ResultItem labelItem : items) {
            vals.add(labelItem.getString("lable"));
        }
        result.tags = vals;
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.KNOWLEDGE_LABLE_URL;
    }

}
