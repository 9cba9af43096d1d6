/*
 * Fetches knowledge-base articles, either by search text or by page. Each knowList entry becomes a
 * KnowledgeItem with titles, image URL and detail URL. The items go into knowledgeItems of the
 * shared knowledge result, and this request leaves the tags list of that result alone.
 */
package com.obbetia.engineer.api.knowledge;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.knowledge.data.KnowledgeGetListResult;
import com.obbetia.engineer.bean.knowledge.KnowledgeItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库列表获取
 */
public class KnowledgeGetListRequest extends BaseRequest<KnowledgeGetListResult> {

    public int index;
    public int pageSize;
    /**
     * Search text; when it is set, the request switches from paging to search mode.
     */
    public String data;

    public KnowledgeGetListRequest(Object invoker, IReturnCallback<KnowledgeGetListResult> cb) {
        super(invoker, cb);
    }

    @Override
    protected KnowledgeGetListResult getResultObj() {
        return new KnowledgeGetListResult();
    }

    @Override
    protected void buildParams() {
        // Search and paging exclude each other: any non-null data sends only search and drops
        // index and pageSize.
        if (data != null) {
            request.addParam("search", data);
        } else {
            request.addParam("index", index);
            request.addParam("pageSize", pageSize);
        }

    }

    @Override
    protected void parseData(KnowledgeGetListResult result, ResultItem item) {
        // This local data is the reply's data object, and within this method it hides the
        // search-text field of the same name.
        ResultItem data = (ResultItem) item.get("data");
        List<ResultItem> items = data.getItems("knowList");
        if (BeanUtils.isEmpty(items)) {
            return;
        }
        List<KnowledgeItem> vals = new ArrayList<KnowledgeItem>();
        for (ResultItem tmp : items) {
            KnowledgeItem tmpItem = new KnowledgeItem();

            tmpItem.setMainTitle(tmp.getString("mainTitle"));
            tmpItem.setSubTitle(tmp.getString("subTitle"));
            tmpItem.setImageUrl(tmp.getString("imageUrl"));
            tmpItem.setDetailsUrl(tmp.getString("detailUrl"));
            vals.add(tmpItem);
        }
        result.knowledgeItems = vals;
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.KNOWLEDGE_LIST_URL;
    }

}
