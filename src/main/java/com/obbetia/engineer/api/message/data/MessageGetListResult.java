/*
 * Carries the message items parsed by the message list request, beside the common result fields.
 */
package com.obbetia.engineer.api.message.data;

import com.obbetia.engineer.bean.message.MessageItem;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class MessageGetListResult extends CommonResult {

    public List<MessageItem> messageItems;
}
