// Stand-in for the hysd app framework: logs an uncaught exception, then hands it to the previous handler.
package com.hysd.android.platform.base.manager;

import android.content.Context;
import android.util.Log;

import com.hysd.android.platform.utils.Logger;

public class ApplicationExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public ApplicationExceptionHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e("ApplicationExceptionHandler", Log.getStackTraceString(ex));
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
