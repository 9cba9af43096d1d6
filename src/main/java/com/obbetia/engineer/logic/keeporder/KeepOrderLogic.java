/*
 * Sends a paged list request for keep orders and turns its completion into a KeepOrderType message
 * for listeners. loadList fills in the page index and the shared page size, then executes the
 * request. The callback ignores events that are not finished.
 */
package com.obbetia.engineer.logic.keeporder;

import android.content.Context;

import com.hysd.android.platform.net.base.ProtocolType;
import com.obbetia.engineer.api.keeporder.KeepOrderGetListRequest;
import com.obbetia.engineer.api.keeporder.data.KeepOrderGetListResult;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.basic.BasicLogic;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.common.GlobalMessageType.KeepOrderType;

public class KeepOrderLogic extends BasicLogic implements IKeepOrderLogic {
    public KeepOrderLogic(Context context) {
        super(context);
    }

    @Override
    public void loadList(int pageIndex) {
        KeepOrderGetListRequest r = new KeepOrderGetListRequest(this, new IReturnCallback<KeepOrderGetListResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, KeepOrderGetListResult result) {
                // Only finished events post a message. On failure the result object is still
                // attached to the ERROR message, unlike the other logic classes, which post an
                // empty error message.
                if (ProtocolType.ResponseEvent.isFinish(event)){
                    if (ProtocolType.ResponseEvent.SUCCESS == event){
                        sendMessage(KeepOrderType.LOAD_KEEP_ORDER_LIST_END, result);
                    } else {
                        sendMessage(KeepOrderType.LOAD_KEEP_ORDER_LIST_ERROR, result);
                    }

                }
            }
        });
        r.pageIndex = pageIndex;
        // The page size comes from GlobalConstants.QUERY_PAGESIZE, the same constant
        // KnowledgeLogic uses for its paged loads.
        r.pageSize = GlobalConstants.QUERY_PAGESIZE;
        r.exec();
    }

    @Override
    public void loadDetail(String orderId) {

    }
}
