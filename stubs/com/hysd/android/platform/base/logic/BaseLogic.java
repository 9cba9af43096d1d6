// Stand-in for the hysd app framework: a logic broadcasts its results to every live screen's handler.
package com.hysd.android.platform.base.logic;

import android.content.Context;

import com.hysd.android.platform.base.manager.MessageCenter;

public class BaseLogic implements ILogic {
    protected Context mContext;

    public BaseLogic(Context context) {
        mContext = context;
    }

    public void sendMessage(int what, Object obj) {
        MessageCenter.getInstance().sendMessage(what, obj);
    }

    public void sendEmptyMesage(int what) {
        MessageCenter.getInstance().sendEmptyMesage(what);
    }
}
