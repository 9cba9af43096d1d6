/*
 * Receives custom push messages and passes only the message itself on to
 * UmengSendMsg.analyticalUMessage for handling.
 */
package com.obbetia.engineer.umeng;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * 收到推送消息: 交给 UmengSendMsg 发到消息中心
 */
public class UMengMyMessageHandler extends UmengMessageHandler {

    public UMengMyMessageHandler(Context context) {
    }

    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        UmengSendMsg.analyticalUMessage(msg);
    }
}
