/*
 * Holds the signed-in engineer's session and profile as process-wide static fields. initUserInfo
 * fills them from a login reply, setters change single fields, and any class reads them through
 * getters. initContext must run before getDeviceId, getSimSerial or getPhoneNumber, because those
 * use the TelephonyManager it caches. logout goes through clear, which writes empty strings, zeros
 * and nulls instead of removing the state.
 */
package com.obbetia.engineer.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineerlibs.bean.common.BaseItem;
import com.obbetia.engineerlibs.bean.common.TipsNumItem;

import java.util.List;

public class UserContext {

    private static final String TAG = "UserContext";

    /**
     * Replaced on every initContext or setContext call; getContext returns whichever was stored
     * last.
     */
    private static Context context;

    public static String authToken;//登陆标识

    public static String userName;  //服务号

    public static String avatar;

    public static String region;

    public static String mobile;

    public static String birthday;

    public static int gender ; // 0 保密 1男 2 女
    public static int jobYear;  // 参加工作时间

    public static int serviceNum;   //服务人数
    public static String award;    //奖金
    public static String workerNum;
    public static int grade; //工员等级
    public static String userId; //用户id

    public static String uMengToken; //友盟token

    private static TelephonyManager telephoyManager = null;
    public static String systemTime; //服务器的时间

    public static String myIncome;  // 我的收益

    public static TipsNumItem newMessage;// 新消息

    public static String nickName;
    public static String addr;
    public static String idcard;
    public static String ahWorkerId; // 绑定的AH工程师号
    public static String workerType; // IXI,INSTALL,REPAIR,WARRANTY 逗号分隔
    public static String keyword; // 历史订单搜索词
    public static List<BaseItem> intalls;
    public static List<BaseItem> repairs;
    public static List<BaseItem> rights;
    public static void initContext(Context appContext) {
        context = appContext;
        // Only the first call fetches the telephony service, so later calls with another context
        // keep the first manager while context itself is replaced.
        if (telephoyManager == null) {
            telephoyManager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

    }

    /**
     * 是否已经登陆
     */
    public boolean isLogined(){
        // The null test runs first, so BeanUtils.isEmpty only ever sees a non-null token, such as
        // the empty string clear writes.
        if(authToken == null || BeanUtils.isEmpty(authToken)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Written only through setPushMsg here; clear leaves it as it was.
     */
    public static String[] pushMsg;

    /**
     * 退出登陆
     */
    public static void logout(){
        // Only in-memory fields are reset. gender, uMengToken, systemTime, pushMsg, context and
        // the telephony manager survive a logout.
        clear();
    }

    /**
     * 初始化用户信息
     */
    public static void initUserInfo(String authToken,String userName,String avatar,String region,String mobile){
        // Sets just these five fields; every other field keeps the value from an earlier call or
        // from clear.
        UserContext.authToken = authToken;
        UserContext.userName = userName;
        UserContext.avatar = avatar;
        UserContext.region = region;
        UserContext.mobile = mobile;

    }

    /**
     * 初始化安装维修工程师的信息
     */
    public static void initUserInfo(ResultItem userItem) {
        // Reply keys differ from field names: head_image_url goes to avatar, reward_rate to award
        // as a string, and appraise_stars to grade. authToken, region, gender and workerType are
        // left unchanged by this overload.
        userId = userItem.getString("id");
        uMengToken = userItem.getString("device_token");
        workerNum = userItem.getString("worker_no");
        userName = userItem.getString("name");
        nickName = userItem.getString("nick_name");
        avatar = userItem.getString("head_image_url");
        mobile = userItem.getString("mobile");
        addr = userItem.getString("address");
        idcard = userItem.getString("card_num");
        jobYear = userItem.getInt("service_years");
        serviceNum = userItem.getInt("service_orders");
        award = userItem.getString("reward_rate");
        grade = userItem.getInt("appraise_stars");
    }

    /**
     * IXI或延保工程师（非仅安装维修）
     */
    public static boolean isObbetia() {
        // String.valueOf turns a null workerType into "null", so the check returns false instead
        // of throwing. For example, "INSTALL,WARRANTY" splits into INSTALL and WARRANTY and
        // returns true. Entries are not trimmed, so "INSTALL, IXI" does not match IXI.
        List<String> types = java.util.Arrays.asList(String.valueOf(workerType).split(","));
        return types.contains("IXI") || types.contains("WARRANTY");
    }

    /**
     * 清除数据
     */
    public static void clear(){
        // Strings become empty rather than null, so getters return "" after logout. The lists and
        // newMessage become null and the counters 0.
        UserContext.authToken = "";
        UserContext.userName = "";
        UserContext.avatar = "";
        UserContext.region = "";
        UserContext.mobile = "";
        nickName = addr = idcard = ahWorkerId = workerType = keyword = "";
        intalls = repairs = rights = null;
        birthday = award = workerNum = userId = myIncome = "";
        jobYear = serviceNum = grade = 0;
        newMessage = null;
    }

    public static String getDeviceId() {
        // Uses the manager cached by initContext; before that call it is null, so this and the two
        // getters below throw NullPointerException.
        return telephoyManager.getDeviceId();
    }

    public static String getSimSerial() {
        return telephoyManager.getSimSerialNumber();
    }

    public static String getPhoneNumber() {
        return telephoyManager.getLine1Number();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String authToken) {
        UserContext.authToken = authToken;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        UserContext.userName = userName;
    }

    public static String getAvatar() {
        return avatar;
    }

    public static void setAvatar(String avatar) {
        UserContext.avatar = avatar;
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String region) {
        UserContext.region = region;
    }

    public static String getMobile() {
        return mobile;
    }

    public static void setMobile(String mobile) {
        UserContext.mobile = mobile;
    }

    public static String getBirthday() {
        return birthday;
    }

    public static void setBirthday(String birthday) {
        UserContext.birthday = birthday;
    }

    public static int getJobYear() {
        return jobYear;
    }

    public static void setJobYear(int jobYear) {
        UserContext.jobYear = jobYear;
    }

    public static int getServiceNum() {
        return serviceNum;
    }

    public static void setServiceNum(int serviceNum){
        UserContext.serviceNum = serviceNum;
    }

    public static void setContext(Context context) {
        UserContext.context = context;
    }

    public static String getAward() {
        return award;
    }

    public static void setAward(String award) {
        UserContext.award = award;
    }

    public static int getGrade() {
        return grade;
    }

    public static void setGrade(int grade) {
        UserContext.grade = grade;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        UserContext.userId = userId;
    }

    public static int getGender() {
        return gender;
    }

    public static void setGender(int gender) {
        UserContext.gender = gender;
    }

    public static String getuMengToken() {
        return uMengToken;
    }

    public static void setuMengToken(String uMengToken) {
        UserContext.uMengToken = uMengToken;
    }

    public static String getWorkerNum() {
        return workerNum;
    }

    public static void setWorkerNum(String workerNum) {
        UserContext.workerNum = workerNum;
    }

    public static String getSystemTime() {
        return systemTime;
    }

    public static void setSystemTime(String systemTime) {
        UserContext.systemTime = systemTime;
    }

    public static String getMyIncome() {
        // Falls back to "0" whenever BeanUtils.isEmpty reports the income empty, for instance the
        // "" that clear writes.
        return BeanUtils.isEmpty(myIncome)? "0":myIncome;
    }

    public static void setMyIncome(String myIncome) {
        UserContext.myIncome = myIncome;
    }

    /**
     * Null until the first count arrives.
     */
    public static TipsNumItem getNewMessage() {
        return newMessage;
    }

    public static void setNewMessage(TipsNumItem newMessage) {
        UserContext.newMessage = newMessage;
    }

    public static Object[] getPushMsg() {
        // The stored String[] is returned under the wider Object[] type; callers get the same
        // array, not a copy.
        return pushMsg;
    }

    public static void setPushMsg(String[] pushMsg) {
        UserContext.pushMsg = pushMsg;
    }

    public static String getNickName() {
        return nickName;
    }

    public static void setNickName(String nickName) {
        UserContext.nickName = nickName;
    }

    public static String getAddr() {
        return addr;
    }

    public static void setAddr(String addr) {
        UserContext.addr = addr;
    }

    public static String getIdcard() {
        return idcard;
    }

    public static void setIdcard(String idcard) {
        UserContext.idcard = idcard;
    }

    public static String getAhWorkerId() {
        return ahWorkerId;
    }

    public static void setAhWorkerId(String ahWorkerId) {
        UserContext.ahWorkerId = ahWorkerId;
    }

    public static String getWorkerType() {
        return workerType;
    }

    public static void setWorkerType(String workerType) {
        UserContext.workerType = workerType;
    }

    public static String getKeyword() {
        return keyword;
    }

    public static void setKeyword(String keyword) {
        UserContext.keyword = keyword;
    }

    public static List<BaseItem> getIntalls() {
        return intalls;
    }

    public static void setIntalls(List<BaseItem> intalls) {
        UserContext.intalls = intalls;
    }

    public static List<BaseItem> getRepairs() {
        return repairs;
    }

    public static void setRepairs(List<BaseItem> repairs) {
        UserContext.repairs = repairs;
    }

    public static List<BaseItem> getRights() {
        return rights;
    }

    public static void setRights(List<BaseItem> rights) {
        UserContext.rights = rights;
    }
}
