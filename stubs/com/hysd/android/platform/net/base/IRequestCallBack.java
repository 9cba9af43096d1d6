// Stand-in for the hysd app framework: receives the events of one HttpRequest.
package com.hysd.android.platform.net.base;

public interface IRequestCallBack {
    void onResponseEvent(ProtocolType.ResponseEvent event, IResponseItem response);
}
