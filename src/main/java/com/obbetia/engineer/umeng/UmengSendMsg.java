/*
 * Turns Umeng push messages into app actions. Each path reads the message type and an id from the
 * message's extra map and packs them with the custom payload into a three-element array {type, id,
 * custom}; skipApp reads that array by position. analyticalUMessage broadcasts the array through
 * MessageCenter. analyticalNotificationUMessage opens a screen directly, or opens login first when
 * there is no auth token.
 */
package com.obbetia.engineer.umeng;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hysd.android.platform.base.manager.MessageCenter;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.message.MyMessageActivity;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.user.UserAppraiseListActivity;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.UmengMessageType;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengSendMsg {

    /**
     * 处理收到的消息 发送到消息中心
     */
    public static void analyticalUMessage(UMessage uMessage) {
        try {
            JSONObject jsonObject = new JSONObject(uMessage.extra);
            // getString throws if either key is absent; the catch then swallows it, so nothing is
            // sent or opened.
            String type = jsonObject.getString(GlobalConstants.UMENG_MSG_TYPE_KEY);
            String id = jsonObject.getString(GlobalConstants.UMENG_MSG_EXID_KEY);
            // Receivers get the array in the same {type, id, custom} order that skipApp expects.
            MessageCenter.getInstance().sendMessage(UmengMessageType.MESSAGE_PUSH, new String[]{type, id, uMessage.custom});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void analyticalNotificationUMessage(UMessage uMessage,Context context){
        try {
            JSONObject jsonObject = new JSONObject(uMessage.extra);
            String type = jsonObject.getString(GlobalConstants.UMENG_MSG_TYPE_KEY);
            String id = jsonObject.getString(GlobalConstants.UMENG_MSG_EXID_KEY);
            // getString never returns null, so this only catches an empty type, which goes to a
            // bare login screen.
            if(!TextUtils.isEmpty(type)) {
                if (UserContext.getAuthToken() != null) {
                    skipApp(context, new String[]{type, id, uMessage.custom}, false);
                } else {
                    Bundle bundle = new Bundle();
                    // Login receives the same array under "typeMsg", so it can route to the target
                    // screen after sign-in.
                    bundle.putStringArray("typeMsg", new String[]{type, id, uMessage.custom});
                    UIHelper.forwardStartActivity(context, LoginActivity.class, bundle, true);
                }
            } else {
                UIHelper.forwardStartActivity(context, LoginActivity.class, null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: typeMsg[0] is non-null. The two order types also need typeMsg[1] as the order
     * id. Each branch passes isFinish through, so the caller decides whether the current activity
     * closes.
     */
    public static void skipApp(Context context,String[] typeMsg,boolean isFinish) {
        if (typeMsg[0].equals(GlobalConstants.WorkerMsgType.NEW_ORDER_MSG.name())) {
            Bundle b = new Bundle();
            b.putBoolean("refresh", true);
            // The "refresh" flag asks the main screen to reload, so a new order shows up.
            UIHelper.forwardStartActivity(context, IxIMainActivity.class, b,isFinish);
        }
        else if (typeMsg[0].equals(GlobalConstants.WorkerMsgType.APPRISE_MSG.name())) {
            UIHelper.forwardStartActivity(context, UserAppraiseListActivity.class, null,isFinish);
        } else if (typeMsg[0].equals(GlobalConstants.WorkerMsgType.ORDER_MSG.name())) {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", typeMsg[1]);
            UIHelper.forwardStartActivity(context, OrderDetailActivity.class, bundle,isFinish);
        } else if (typeMsg[0].equals(GlobalConstants.WorkerMsgType.ORDER_PAY_SUCCESS_MSG.name())) {
            // Payment-success messages open the same order detail screen as ORDER_MSG, keyed by
            // the same id slot.
            Bundle bundle = new Bundle();
            bundle.putString("orderId", typeMsg[1]);
            UIHelper.forwardStartActivity(context, OrderDetailActivity.class, bundle,isFinish);
        } else {
            // Any type not matched above falls back to the message list.
            UIHelper.forwardStartActivity(context, MyMessageActivity.class, null,isFinish);
        }
    }
}
