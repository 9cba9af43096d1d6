/*
 * Sends message-list and mark-read requests to the server, then turns each final response into a
 * message-type code posted through the inherited sendMessage or sendEmptyMesage. Each call builds
 * a fresh request with an anonymous callback, fills in its fields, and calls exec. Results arrive
 * later in that callback, not as return values. On success the parsed result object is attached;
 * on failure only the error code is posted.
 */
package com.obbetia.engineer.logic.message;

import android.content.Context;

import com.hysd.android.platform.base.logic.BaseLogic;
import com.hysd.android.platform.net.base.ProtocolType;
import com.obbetia.engineer.api.message.MessageGetListRequest;
import com.obbetia.engineer.api.message.data.MessageGetListResult;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.common.GlobalMessageType.MsgMessageType;

public class MsgLogic extends BaseLogic implements IMsgLogic {

    public MsgLogic(Context context) {
        super(context);
    }

    @Override
    public void loadMsg(int index) {
        // The list outcome goes out as LOAD_MESSAGE_END with the MessageGetListResult attached, or
        // as LOAD_MESSAGE_ERROR with no data.
        MessageGetListRequest request = new MessageGetListRequest(this, new IReturnCallback<MessageGetListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, MessageGetListResult data) {
                // Non-final response events are ignored, so each request yields exactly one end or
                // error message, and only once it has finished.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                 if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(MsgMessageType.LOAD_MESSAGE_END, data);
                    } else {
                        sendEmptyMesage(MsgMessageType.LOAD_MESSAGE_ERROR);
                    }

                }
            }
        });
        // The page index passes through unchanged. The page size always comes from
        // GlobalConstants.QUERY_PAGESIZE and not from the caller.
        request.index = index;
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        request.exec();
    }

    @Override
    public void flagRead(String id) {
        // Marking read goes through DynaRequest: setModel picks the endpoint and the message id
        // travels as the "id" parameter.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(MsgMessageType.FLAG_READ_END, data);
                    } else {
                        sendEmptyMesage(MsgMessageType.FLAG_READ_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.FLAG_READ_URL);
        request.addParam("id", id);
        request.exec();
    }
}
