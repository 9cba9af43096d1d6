package com.obbetia.engineer.api.base;

import com.hysd.android.platform.net.base.ProtocolType.ResponseEvent;

/**
 * Receives every event of a request; result is null for START.
 */
public interface IReturnCallback<T extends CommonResult>
{
	/**
	 * 请求返回
	 * 
	 * @param invoker
	 *            		调用者
	 * @param event
	 * 			ResponseEvent.START,		//请求开始
	 * 			ResponseEvent.SUCCESS,		//请求成功
	 * 			ResponseEvent.ERROR, 		//请求错误
	 * 			ResponseEvent.CANCEL,		//请求取消
	 * 			ResponseEvent.PROGRESS 		//请求进度
	 * @param result
	 * 			返回的数据格式
	 */
	public void onReturn(Object invoker, ResponseEvent event, T result);
}
