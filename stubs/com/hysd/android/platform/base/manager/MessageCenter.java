// Stand-in for the hysd app framework: broadcasts a message to the handlers of all live screens.
package com.hysd.android.platform.base.manager;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

public class MessageCenter {
    private static final MessageCenter instance = new MessageCenter();
    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static MessageCenter getInstance() {
        return instance;
    }

    public void addHandler(Handler handler) {
        handlers.addIfAbsent(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized void sendMessage(int what, Object obj) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void sendEmptyMesage(int what) {
        sendMessage(what, null);
    }
}
