/*
 * Turns each common server call into one asynchronous request whose outcome is handed back to the
 * app. Most methods build a DynaRequest or a typed request with an anonymous IReturnCallback, set
 * the target URL and parameters, and call exec. When the response event is a finish event, success
 * posts an end message carrying the result, and failure posts an empty error message through the
 * messaging inherited from BasicLogic. The catalogue lookups and the upload-token call report to a
 * callback the caller supplies instead. The methods keep no state of their own, so they may be
 * called in any order.
 */
package com.obbetia.engineer.logic.common;

import android.content.Context;

import com.hysd.android.platform.net.base.ProtocolType.ResponseEvent;
import com.obbetia.engineer.api.common.AddressGetListRequest;
import com.obbetia.engineer.api.common.ImageUrlRequset;
import com.obbetia.engineer.api.common.data.AddressGetListResult;
import com.obbetia.engineer.api.common.data.ImageUrlResult;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.basic.BasicLogic;
import com.obbetia.engineer.api.base.IResultCallback;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;

import java.io.File;
import java.util.List;

public class CommonLogic extends BasicLogic implements ICommonLogic {

	public CommonLogic(Context context) {
		super(context);
	}

	@Override
	public void sendCaptcha(String phone, String type) {

		// Events that are not finish events are ignored. A finish event becomes SEND_CAPTCHA_END
		// carrying the result on success, or an empty SEND_CAPTCHA_ERROR otherwise.
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, final DynaCommonResult result) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {
						sendMessage(CommonMessageType.SEND_CAPTCHA_END, result);

					} else {
						sendEmptyMesage(CommonMessageType.SEND_CAPTCHA_ERROR);// 验证码发送失败
					}
				}
			}
		});
		request.setModel(GlobalConstants.Common.GET_VERIFYCODE_URL);
		// Both values are sent as given; a null phone or type is not checked here.
		request.addParam("type", type);
		request.addParam("mobile", phone);
		request.exec();

	}

	@Override
	public void uploadFile(String exId, String exType, List<File> files) {

		// A null or empty list returns before any request is built, so neither an end nor an error
		// message is posted and a listener waiting for one hears nothing.
		if (files == null || files.size() <= 0) {
			return;
		}

		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {// 响应成功
						sendMessage(CommonMessageType.UPLOAD_FILE_END, result);
					} else {
						sendEmptyMesage(CommonMessageType.UPLOAD_FILE_ERROR);// 服务器错误
					}
				} else if (ResponseEvent.PROGRESS == event) {
					// Reached only for events that are not finish events; on PROGRESS the
					// in-flight result is forwarded so a listener can follow the upload.
					sendMessage(CommonMessageType.UPLOAD_FILE_PROGRESS, result);
				}
			}
		});
		// The ids go in the query string, not as request params. For exId "12" and exType "3", the
		// model becomes UPLOAD_FILE_URL followed by "?exId=12&exType=3".
		StringBuilder sb = new StringBuilder();
		sb.append(GlobalConstants.Common.UPLOAD_FILE_URL);
		sb.append("?exId=");
		sb.append(exId);
		sb.append("&exType=");
		sb.append(exType);
		request.setModel(sb.toString());
		// Every file is added under the same "media" key, so two files give two "media" entries in
		// one request rather than two requests.
		for (int i = 0; i < files.size(); i++) {
			request.addParam("media", files.get(i));
		}
		request.exec();

	}
	
	

	@Override
	public void weixinMchinfo() {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {// 响应成功
						sendMessage(CommonMessageType.GET_WEIXINPAYINFO_END, result);
					} else {
						sendEmptyMesage(CommonMessageType.GET_WEIXINPAYINFO_ERROR);// 服务器错误
					}
				}
			}
		});
		request.setModel(GlobalConstants.Common.GET_PREX_WEIXINPAYINFO_URL);
		request.exec();

	}

	@Override
	public void getAppVersion() {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {// 响应成功
						sendMessage(CommonMessageType.GET_APPVERSION_END, result);
					} else {
						sendEmptyMesage(CommonMessageType.GET_APPVERSION_ERROR);// 服务器错误
					}
				}
			}
		});
		request.setModel(GlobalConstants.Common.GET_GETVERSION_URL);
		request.exec();
	}

	@Override
	public void getAddress() {
		// Uses the dedicated AddressGetListRequest, whose callback receives an
		// AddressGetListResult; no model or parameters are set here before exec.
		AddressGetListRequest request = new AddressGetListRequest(this,
				new IReturnCallback<AddressGetListResult>() {

					@Override
					public void onReturn(Object invoker, ResponseEvent event,
							AddressGetListResult result) {
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {// 响应成功
								sendMessage(CommonMessageType.GET_ADDRESS_END, result);
							} else {
								sendEmptyMesage(CommonMessageType.GET_ADDRESS_ERROR);// 服务器错误
							}
						}

					}
				});

		request.exec();
	}

	@Override
	public void getArea(String districtCode) {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {// 响应成功
						sendMessage(CommonMessageType.GET_AREA_END, result);
					} else {
						sendEmptyMesage(CommonMessageType.GET_AREA_ERROR);// 服务器错误
					}
				}
			}
		});
		request.setModel(GlobalConstants.Common.GET_AREA_URL);
		// The district code is the only parameter, and the area data for it arrives in
		// GET_AREA_END.
		request.addParam("districtCode", districtCode);
		request.exec();

	}

	@Override
	public void getMsgCount() {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {// 响应成功
						sendMessage(CommonMessageType.GET_TIPS_COUNT_END, result);
					} else {
						sendEmptyMesage(CommonMessageType.GET_TIPS_COUNT_ERROR);// 服务器错误
					}
				}
			}
		});
		request.setModel(GlobalConstants.Common.GET_TIPS_COUNT_URL);
		request.exec();
	}

	@Override
	public void getAllInstalls(final IResultCallback<DynaCommonResult> callback) {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				// Unlike the message-based methods, the caller's callback gets the result on any
				// finish event, success or failure, so it must check the result itself; with a
				// null callback the response is dropped.
				if (ResponseEvent.isFinish(event) && callback != null) {
					callback.onResult(CommonMessageType.GET_ALL_INSTALLS, result);
				}
			}
		});
		request.setModel(GlobalConstants.Common.GET_INSTALLPROCUCTS_URL);
		request.exec();
	}

	@Override
	public void getAllRepairs(final IResultCallback<DynaCommonResult> callback) {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				// Same contract as getAllInstalls, tagged GET_ALL_REPAIRS so a shared callback can
				// tell which lookup answered.
				if (ResponseEvent.isFinish(event) && callback != null) {
					callback.onResult(CommonMessageType.GET_ALL_REPAIRS, result);
				}
			}
		});
		request.setModel(GlobalConstants.Common.GET_REPAIRPROCUCTS_URL);
		request.exec();
	}

	@Override
	public void getAllRights(final IResultCallback<DynaCommonResult> callback) {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				// Reports on a finish event whether it succeeded or not, tagged GET_ALL_RIGHTS;
				// with a null callback nothing is reported.
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.isFinish(event) && callback != null) {
						callback.onResult(CommonMessageType.GET_ALL_RIGHTS, result);
					}
				}
			}
		});
		request.setModel(GlobalConstants.Common.GET_PROCUCTBRANDS_URL);
		request.exec();
	}

	@Override
	public void getWxVerCode(String orderid) {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {// 响应成功
						sendMessage(CommonMessageType.GET_WX_VERCODE_END, result);
					} else {
						// Failure is reported with the shared COMMON_ERR type rather than an error
						// type of its own, so a listener must handle that type to see it.
						sendEmptyMesage(CommonMessageType.COMMON_ERR);// 服务器错误
					}
				}
			}
		});
		request.addParam("orderDetailId", orderid);
		request.setModel(GlobalConstants.Common.GET_WEIXINVCODE_URL);
		request.exec();

	}

	@Override
	public void getPrePayInfo(String orderDetailId) {
		// The request is built from the pre-pay URL and GET_PRE_PAY_END, the message type its
		// outcome is reported with; only the order detail id is added.
		DynaRequest request = genDynaRequest(GlobalConstants.Common.GET_PRE_PAY_URL, CommonMessageType.GET_PRE_PAY_END);
		request.addParam("orderDetailId", orderDetailId);
		request.exec();
	}

	@Override
	public void getUploadToken(IReturnCallback<DynaCommonResult> callback) {
		// The caller's callback is passed straight through, so it receives every response event,
		// including non-finish ones, and must filter them itself; no message is posted here.
		DynaRequest request = new DynaRequest(this, callback);
		request.setModel(GlobalConstants.Common.GET_UPLOAD_TOKEN);
		request.exec();
	}

	@Override
	public void getImageURL() {
		// ImageUrlRequset takes no parameters here and reports the image URL result as
		// GET_IMAGEURL_END, or as an empty GET_IMAGEURL_ERROR on failure.
		ImageUrlRequset requset = new ImageUrlRequset(this,
				new IReturnCallback<ImageUrlResult>() {

					@Override
					public void onReturn(Object invoker, ResponseEvent event,
							ImageUrlResult result) {
						if (ResponseEvent.isFinish(event)) {
							if(ResponseEvent.SUCCESS == event){  //响应成功
								sendMessage(CommonMessageType.GET_IMAGEURL_END, result);
							}else{
								sendEmptyMesage(CommonMessageType.GET_IMAGEURL_ERROR);
							}
						}
						
					}
				});
		requset.exec();
		
	}

	@Override
	public void uploadImage(File file) {
		DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

			@Override
			public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {// 响应成功
						sendMessage(CommonMessageType.UPLOAD_IMAGE_END, result);
					} else {
						sendEmptyMesage(CommonMessageType.UPLOAD_IMAGE_ERROR);// 服务器错误
					}
				}
			}
		});
		request.setModel(GlobalConstants.Common.UPLOAD_IMAGE_URL);
		// A single file goes under the "media" key as in uploadFile, but to UPLOAD_IMAGE_URL, with
		// no ids in the query and no progress messages; a null file is not checked.
		request.addParam("media", file);
		request.exec();
		
	}

}
