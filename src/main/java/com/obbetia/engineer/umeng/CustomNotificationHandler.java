/*
 * When a custom-action notification is clicked, the message and the context are handed to
 * UmengSendMsg.analyticalNotificationUMessage.
 */
package com.obbetia.engineer.umeng;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 点击推送通知: 交给 UmengSendMsg 打开对应页面
 */
public class CustomNotificationHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        UmengSendMsg.analyticalNotificationUMessage(msg, context);
    }
}
