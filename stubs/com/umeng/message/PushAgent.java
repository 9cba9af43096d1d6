// Stand-in for the Umeng push SDK: keeps the application's push handlers and hands pushes given to it to them.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.security.MessageDigest;

/**
 * Unlike the Umeng push SDK, whose enable registers the device with Umeng's servers over the
 * network, this stub makes no network call and derives the device token locally as the SHA-1 hex
 * of the package name; setDebugMode, setPushCheck and onAppStart have empty bodies here and change
 * nothing.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    // 每个应用一个代理: 应用重新创建时(如每个测试)换成新的
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPushCheck(boolean check) {
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void enable() {
        enable(null);
    }

    // 注册: 设备标识由包名算出，不连网
    public void enable(final IUmengRegisterCallback callback) {
        final String token = deviceToken(context.getPackageName());
        UmengRegistrar.setRegistrationId(token);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(token);
                }
            });
        }
    }

    // 收到一条推送消息
    public void deliver(final UMessage msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.dealWithCustomMessage(context, msg);
                }
            }
        });
    }

    // 点击了一条推送通知
    public void clickNotification(final UMessage msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clickHandler != null) {
                    clickHandler.dealWithCustomAction(context, msg);
                }
            }
        });
    }

    private static String deviceToken(String packageName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(packageName.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
