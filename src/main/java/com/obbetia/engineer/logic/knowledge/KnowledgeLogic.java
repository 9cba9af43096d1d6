/*
 * Requests knowledge entries and labels, and posts a KnowledgeMessageType message when each
 * request finishes. Search and paged load share KnowledgeGetListRequest but fill different fields.
 * They report under different message types, so a listener can tell a search result from a loaded
 * page. Labels use a separate request class whose result is still typed as KnowledgeGetListResult.
 * Failures post an empty message with no result attached.
 */
package com.obbetia.engineer.logic.knowledge;

import android.content.Context;

import com.hysd.android.platform.base.logic.BaseLogic;
import com.hysd.android.platform.net.base.ProtocolType;
import com.obbetia.engineer.api.knowledge.KnowledgeGetLableRequest;
import com.obbetia.engineer.api.knowledge.KnowledgeGetListRequest;
import com.obbetia.engineer.api.knowledge.data.KnowledgeGetListResult;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.common.GlobalMessageType.KnowledgeMessageType;

public class KnowledgeLogic extends BaseLogic implements IKnowledgeLogic {
    public KnowledgeLogic(Context context) {
        super(context);
    }

    @Override
    public void searchKnowledge(String data) {
        KnowledgeGetListRequest r = new KnowledgeGetListRequest(this, new IReturnCallback<KnowledgeGetListResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, KnowledgeGetListResult result) {
                // Events that are not finished post nothing. Only a finished event leads to
                // SEARCH_KNOWLEGE_END or SEARCH_KNOWLEGE_ERROR.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KnowledgeMessageType.SEARCH_KNOWLEGE_END, result);
                    } else {
                        sendEmptyMesage(KnowledgeMessageType.SEARCH_KNOWLEGE_ERROR);
                    }
                }
            }
        });
        // Only data is set. index and pageSize are left as the request object initialises them, so
        // a search is not paged by this method.
        r.data = data;
        r.exec();
    }

    @Override
    public void loadKnowledge(int index) {
        KnowledgeGetListRequest r = new KnowledgeGetListRequest(this, new IReturnCallback<KnowledgeGetListResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, KnowledgeGetListResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KnowledgeMessageType.LOAD_KNOWLEGE_END, result);
                    } else {
                        sendEmptyMesage(KnowledgeMessageType.LOAD_KNOWLEGE_ERROR);
                    }
                }
            }
        });
        // Paged loads set index together with the shared QUERY_PAGESIZE constant, the same value
        // the keep-order list uses for its pages.
        r.index = index;
        r.pageSize = GlobalConstants.QUERY_PAGESIZE;
        r.exec();
    }

    @Override
    public void loadLable() {
        // The callback is declared for KnowledgeGetListResult, so label results reach listeners as
        // that type under LOAD_LABLE_END.
        KnowledgeGetLableRequest r = new KnowledgeGetLableRequest(this, new IReturnCallback<KnowledgeGetListResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, KnowledgeGetListResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KnowledgeMessageType.LOAD_LABLE_END, result);
                    } else {
                        sendEmptyMesage(KnowledgeMessageType.LOAD_LABLE_ERROR);
                    }
                }
            }
        });
        // The label request asks for a fixed size of 10, independent of QUERY_PAGESIZE.
        r.size = 10;
        r.exec();
    }
}
