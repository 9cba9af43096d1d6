// Stand-in for the hysd app framework: the events of a request's life.
package com.hysd.android.platform.net.base;

public class ProtocolType {
    public enum ResponseEvent {
        START, PROGRESS, SUCCESS, ERROR, CANCEL;

        /** true once the request has ended, whatever the outcome */
        public static boolean isFinish(ResponseEvent event) {
            return event == SUCCESS || event == ERROR || event == CANCEL;
        }
    }
}
