/*
 * Uploads a file in two asynchronous steps. The common logic first fetches an upload token from
 * the server, and its callback then passes the file, the token (or null) and the caller's handler
 * to one shared UploadManager. The caller learns the outcome only through that handler.
 */
package com.obbetia.engineer.utils;

import com.hysd.android.platform.base.manager.LogicFactory;
import com.hysd.android.platform.net.base.ProtocolType.ResponseEvent;
import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.common.GlobalConstants;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

/**
 * 七牛云上传：先向服务器要上传令牌（az/media/uptoken.json 的 data.uptoken），再上传文件；
 * 结果交给调用方的 handler，成功时 response 里的 key 即文件在 QINIU_URL 下的名字
 */
public class QiniuUploader {

	/**
	 * Static, so all uploads in the process go through this one manager.
	 */
	private static final UploadManager uploadManager = new UploadManager();

	public static void uploadFile(final File file, final UpCompletionHandler handler) {
		ICommonLogic commonLogic = LogicFactory.getLogicByClass(ICommonLogic.class);
		commonLogic.getUploadToken(new IReturnCallback<DynaCommonResult>() {
			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				// Events for which ResponseEvent.isFinish is false return early, so the upload
				// starts only from a finishing event.
				if (!ResponseEvent.isFinish(event)) {
					return;
				}
				String token = null;
				// result is read only after the SUCCESS check, so a failed request does not reach
				// result.retcode.
				if (ResponseEvent.SUCCESS == event && result.retcode == GlobalConstants.SUCCESS_RETCODE && result.data != null) {
					ResultItem data = (ResultItem) result.data.get("data");
					if (data != null) {
						token = data.getString("uptoken");
					}
				}
				// 没有令牌时 UploadManager 直接报告失败（401）
				uploadManager.put(file, null, token, handler);
			}
		});
	}
}
