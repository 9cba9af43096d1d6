package com.obbetia.engineer.logic.common;

import com.hysd.android.platform.base.logic.ILogic;
import com.obbetia.engineer.api.base.IResultCallback;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;

import java.io.File;
import java.util.List;

/**
 * 公共相关逻辑
 */
public interface ICommonLogic extends ILogic {
	/**
	 * 发送验证码
	 * @param phone
	 *            电话
	 * @param type
	 *            类型
	 */
	void sendCaptcha(String phone, String type);

	/**
	 * 公共上传
	 * 
	 */
	void uploadFile(String exId, String exType, List<File> files);
	/**
	 * 获取微信商户信息
	 * 
	 */
	void weixinMchinfo();
	/**
	 * 获取版本信息
	 */
	void getAppVersion();
	
	/**
	 * 获取地址信息
	 */
	void getAddress();
	
	/**
	 * 获取区域信息
	 * @param districtCode
	 */
	void getArea(String districtCode);
	
	/**
	 * 获取消息和提示的数量
	 */
	void getMsgCount();

	/**
	 * 获取所有类型安装类型
	 *
	 * @param callback
	 */
	void getAllInstalls(IResultCallback<DynaCommonResult> callback);

	/**
	 * 获取所有的维修类型
	 *
	 * @param callback
	 */
	void getAllRepairs(IResultCallback<DynaCommonResult> callback);

	/**
	 * 获取常用品牌接口
	 *
	 * @param callback
	 */
	void getAllRights(IResultCallback<DynaCommonResult> callback);
	
	/**
	 * 获取微信提现验证码
	 * 
	 * @param orderid
	 */
	void getWxVerCode(final String orderid);

	/**
	 * 获取微信预支付信息
	 * @param orderDetailId
	 */
	void getPrePayInfo(String orderDetailId);

	/**
	 * Passes the callback straight to the request, so the caller handles every response event
	 * itself.
	 */
	void getUploadToken(IReturnCallback<DynaCommonResult> callback);
	/**
	 * 获取图片URL前缀
	 */
	void getImageURL();
	/**
	 * 上传图片
	 * @param file 图片
	 */
	void uploadImage(File file);
}
