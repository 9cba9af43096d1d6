/*
 * Fetches one page of messages and maps each message_list entry to a MessageItem. Each item holds
 * the id, linked business id and type, title, content, read flag and creation time, and the items
 * are stored in messageItems of the result.
 */
package com.obbetia.engineer.api.message;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.message.data.MessageGetListResult;
import com.obbetia.engineer.bean.message.MessageItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取消息列表
 */
public class MessageGetListRequest extends BaseRequest<MessageGetListResult> {

    /**
     * Page number, sent under the name pageIndex rather than index.
     */
    public int index;
    public int pageSize;

    public MessageGetListRequest(Object invoker, IReturnCallback<MessageGetListResult> cb) {
        super(invoker, cb);
    }

    @Override
    protected MessageGetListResult getResultObj() {
        return new MessageGetListResult();
    }

    @Override
    protected void buildParams() {
        request.addParam("pageIndex", index);
        request.addParam("pageSize", pageSize);
    }

    @Override
    protected void parseData(MessageGetListResult result, ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        List<ResultItem> items = data.getItems("message_list");
        // An absent or empty list returns early and leaves messageItems unset. Unlike the order
        // list requests, no system time is recorded here.
        if (items == null || items.size() <= 0) {
            return;
        }
        List<MessageItem> vals = new ArrayList<MessageItem>();
        for (ResultItem tmp : items) {
            MessageItem tmpItem = new MessageItem();
            tmpItem.setId(tmp.getString("id"));
            // ex_id and ex_type are stored as the business id and the message type.
            tmpItem.setBusinessId(tmp.getString("ex_id"));
            tmpItem.setTitle(tmp.getString("title"));
            tmpItem.setMessage(tmp.getString("content"));
            tmpItem.setIsRead(tmp.getBoolean("is_read"));
            tmpItem.setType(tmp.getString("ex_type"));
            tmpItem.setDate(tmp.getString("create_time"));
            vals.add(tmpItem);
        }
        result.messageItems = vals;
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.MESSAGE_LIST_URL;
    }
}
