// Stand-in for the hysd app framework: the screen base class. initLogics() runs inside onCreate, and
// every message a logic or MessageCenter sends reaches handleStateMessage on the main thread.
package com.hysd.android.platform.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.hysd.android.platform.base.manager.MessageCenter;

public abstract class BaseActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing() && !isDestroyed()) {
                handleStateMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageCenter.getInstance().addHandler(handler);
        initLogics();
    }

    @Override
    protected void onDestroy() {
        MessageCenter.getInstance().removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected abstract void initLogics();

    protected void handleStateMessage(Message msg) {
    }

    protected Handler getHandler() {
        return handler;
    }

    protected void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void dimssDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
