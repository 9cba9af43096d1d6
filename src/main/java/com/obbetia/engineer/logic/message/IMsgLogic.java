/*
 * Contract for loading one page of messages and marking a message as read.
 */
package com.obbetia.engineer.logic.message;

import com.hysd.android.platform.base.logic.ILogic;

public interface IMsgLogic extends ILogic {
    void loadMsg(int pageIndex);

    void flagRead(String id);
}
