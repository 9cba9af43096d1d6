/*
 * Declares the user-account operations; in UserLogic each one starts a server request whose
 * outcome arrives later as a message rather than as a return value.
 */
package com.obbetia.engineer.logic.user;

import com.hysd.android.platform.base.logic.ILogic;
import com.obbetia.engineer.bean.transRegion.UserAllHereBean;

import java.util.Map;

/**
 * 用户
 */
public interface IUserLogic extends ILogic {

    /**
     * 用户登录
     * @param userName
     * @param passwd
     */
    void login(String userName, String passwd, String deviceToken);

    /**
     * 用户修改密码
     */
    void changePasswd(String pastPasswd, String newPasswd);

    /**
     * 用户重置密码
     */
    void forgetPasswd(String mobile, String passwd, String vercode);

    /**
     * 用户修改手机号
     */
    void changeMobile(String phone, String vercode);

    /**
     * 获取用户收益
     * @param type
     * @param orderType
     */
    void loadUserTotalIncome(String type, String orderType);

    /**
     * 获取用户二维码
     */
    void loadUserQrCode();

    /**
     * 获取用户评论列表
     */
    void loadUserAppraiseList(int index);

    /**
     * 获取用户收益详情
     */
    void loadUserIncomeDetail(String id);

    /**
     * 获取用户收益表
     */
    void loadUserIncomeList(int index, String orderType);

    /**
     * 获取个人总收入
     **/
    void loadUserTotalIncome();

    /**
     * 获取个人信息
     **/
    void loadUserInfo();

    /**
     * 意见反馈
     */
    void feedback(String content);


    /**
     * Each map entry becomes a request parameter, and a List value is sent as one parameter per
     * element under the same key.
     */
    void registerUser(Map<String, Object> possibleData);

    /**
     * Checks a verification code for the given mobile number; a failure arrives as the common
     * error type, not a user-specific one.
     */
    void checkVercode(String mobile, String vercode);

    /**
     * Loads one page of the user's orders, with index as the page number and a fixed page size.
     */
    void getMyOrders(int index);

    /**
     * 更新用户
     */
    void updateUser(String iconUrl, String name, String year, String address, String idCard);


    /**
     * 重新认证
     */
    void reValidInfo(Map<String, Object> possibleData);

    /**
     * 登录安心
     * @param allHereBean
     */
    void loginAhEngineer(UserAllHereBean allHereBean);

}
