package com.obbetia.engineer.logic.basic;

import android.content.Context;

import com.hysd.android.platform.base.logic.BaseLogic;
import com.hysd.android.platform.net.base.ProtocolType;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;

/**
 * Base of the logics that build plain requests from a URL and a message code.
 */
public class BasicLogic extends BaseLogic {

	public BasicLogic(Context context) {
		super(context);
	}

	/**
	 * A request to url whose success is sent as what with the result, and whose failure is sent as
	 * CommonMessageType.COMMON_ERR.
	 */
	protected DynaRequest genDynaRequest(String url, final int what) {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
			@Override
			public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
				// Events that are not final are ignored, so each request sends at most one
				// message.
				if (ProtocolType.ResponseEvent.isFinish(event)) {
					if (ProtocolType.ResponseEvent.SUCCESS == event) {
						sendMessage(what, result);
					} else {
						// Carries no payload, so the receiver cannot tell which request failed.
						sendEmptyMesage(CommonMessageType.COMMON_ERR);
					}
				}
			}
		});
		request.setModel(url);
		return request;
	}
}
