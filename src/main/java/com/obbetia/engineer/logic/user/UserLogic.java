/*
 * Implements the user-account operations as asynchronous server calls whose results come back as
 * messages. Most methods build a DynaRequest, point it at an endpoint with setModel, add named
 * parameters and call exec(). The paged lists instead use typed request classes with pageIndex and
 * pageSize fields. Each callback ignores events that are not finishing ones, posts the result with
 * an _END type on success, and posts an empty error type otherwise. Some values come from shared
 * state in UserContext, such as the user id and the device token, rather than from the caller.
 */
package com.obbetia.engineer.logic.user;

import android.content.Context;

import com.hysd.android.platform.base.logic.BaseLogic;
import com.hysd.android.platform.net.base.ProtocolType;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.repair.MyOrderGetListRequest;
import com.obbetia.engineer.api.repair.data.OrderGetListResult;
import com.obbetia.engineer.api.user.UserAppraiseListRequest;
import com.obbetia.engineer.api.user.UserIncomeListRequest;
import com.obbetia.engineer.api.user.data.UserAppraiseListResult;
import com.obbetia.engineer.api.user.data.UserIncomeListResult;
import com.obbetia.engineer.bean.transRegion.UserAllHereBean;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UserLogic extends BaseLogic implements IUserLogic {

    public UserLogic(Context context) {
        super(context);
    }

    public void login(String userName, String passwd, String deviceToken) {
        // On success the callback posts LOGIN_REQUEST_END with the server result; any other
        // finishing event posts LOGIN_REQUEST_ERROR with no payload, so the screen gets no error
        // detail.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {
            public void onReturn(Object invoker,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(UserMessageType.LOGIN_REQUEST_END, result);
                    } else {
                        sendEmptyMesage(UserMessageType.LOGIN_REQUEST_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.LOGIN_URL);
        request.addParam("uname", userName);
        // A null device token is simply omitted; an empty string would still be added.
        if (deviceToken != null) {
            request.addParam("deviceToken", deviceToken);
        }
        // The password is passed through BeanUtils.md532 before it is added, so the raw text is
        // not sent; forgetPasswd and changePasswd apply the same transform, so all three send
        // passwords in one form.
        request.addParam("password", BeanUtils.md532(passwd));
        request.exec();
    }

    @Override
    public void forgetPasswd(String mobile, String passwd, String vercode) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {
            public void onReturn(Object invoker,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(UserMessageType.CHANGE_FORGET_REQUEST_END, result);
                    } else {
                        sendEmptyMesage(UserMessageType.CHANGE_FORGET_REQUEST_ERROR);
                    }
                }
            }
        });
        // Resets the password by mobile number and verification code alone, with no old password
        // or user id.
        request.setModel(GlobalConstants.Common.FORGET_PASSWORD_URL);
        request.addParam("mobile", mobile);
        // Only the new password is transformed; the verification code and mobile number go as
        // given.
        request.addParam("newPassword", BeanUtils.md532(passwd));
        request.addParam("verifyCode", vercode);
        request.exec();
    }

    @Override
    public void changePasswd(String pastPasswd, String newPasswd) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {
            public void onReturn(Object invoker,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(UserMessageType.CHANGE_REQUEST_END, result);
                    } else {
                        sendEmptyMesage(UserMessageType.CHANGE_REQUEST_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.CHANGE_PASSWORD_URL);
        // Both the old and new passwords get the same BeanUtils.md532 transform as in login, and
        // no user id is added here.
        request.addParam("newPassword", BeanUtils.md532(newPasswd));
        request.addParam("oldPassword", BeanUtils.md532(pastPasswd));
        request.exec();
    }

    @Override
    public void changeMobile(String phone, String vercode) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {
            public void onReturn(Object invoker,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(UserMessageType.CHANGE_PHONE_END, result);
                    } else {
                        sendEmptyMesage(UserMessageType.CHANGE_PHONE_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.CHANGE_MOBILE_URL);
        // Sends the new number together with its verification code in one request.
        request.addParam("mobile", phone);
        request.addParam("verifyCode", vercode);
        request.exec();
    }

    @Override
    public void loadUserInfo() {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {

            public void onReturn(Object invoker,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(UserMessageType.USER_INFO_BASE_END, result);
                    } else {
                        sendEmptyMesage(UserMessageType.USER_INFO_BASE_ERROR);
                    }
                }
            }
        });
        // No caller-supplied parameters are added; only the endpoint is set before exec().
        request.setModel(GlobalConstants.Common.USER_WORKERINFO_URL);
        request.exec();
    }

    public void loadUserIncomeList(int pageIndex, String orderType) {
        // Uses the typed UserIncomeListRequest rather than DynaRequest, so paging and order go in
        // as fields instead of named parameters.
        UserIncomeListRequest request = new UserIncomeListRequest(this,
            new IReturnCallback<UserIncomeListResult>() {
                @Override
                public void onReturn(Object invoke,
                                     ProtocolType.ResponseEvent event, UserIncomeListResult result) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(UserMessageType.USER_INCOME_LIST_END, result);
                        } else {
                            sendEmptyMesage(UserMessageType.USER_INCOME_LIST_ERROR);
                        }
                    }
                }
            });
        request.pageIndex = pageIndex;
        // Page size is fixed by GlobalConstants.QUERY_PAGESIZE, so callers move between pages only
        // by changing pageIndex.
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        request.orderType = orderType;
        request.exec();
    }

    public void loadUserTotalIncome(String type, String orderType) {
        // Shares USER_TOTAL_INCOME_END and USER_TOTAL_INCOME_ERROR with the no-argument
        // loadUserTotalIncome, so a listener cannot tell from the message type which of the two
        // answered.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {
            @Override
            public void onReturn(Object invoke,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(UserMessageType.USER_TOTAL_INCOME_END, result);
                    } else {
                        sendEmptyMesage(UserMessageType.USER_TOTAL_INCOME_ERROR);
                    }
                }
            }

        });
        request.setModel(GlobalConstants.Common.USER_TOTAL_INCOMELIST_URL);
        // orderType and type are added as given, without checks.
        request.addParam("orderType", orderType);
        request.addParam("type", type);
        request.exec();
    }

    public void loadUserIncomeDetail(String id) {

    }

    @Override
    public void loadUserAppraiseList(int index) {
        // Paged like the income list but with no order parameter; only the index and the fixed
        // page size are sent.
        UserAppraiseListRequest request = new UserAppraiseListRequest(this,
                new IReturnCallback<UserAppraiseListResult>() {
                    @Override
                    public void onReturn(Object invoke,
                                         ProtocolType.ResponseEvent event, UserAppraiseListResult result) {
                        if (ProtocolType.ResponseEvent.isFinish(event)) {
                            if (ProtocolType.ResponseEvent.SUCCESS == event) {
                                sendMessage(UserMessageType.USER_APPRAISELIST_END, result);
                            } else {
                                sendEmptyMesage(UserMessageType.USER_APPRAISELIST_ERROR);
                            }
                        }
                    }
                });
        request.pageIndex = index;
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        request.exec();
    }

    @Override
    public void feedback(String content) {
        // Reports through CommonMessageType rather than UserMessageType, so feedback results are
        // handled among the common message types.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {
            public void onReturn(Object invoker,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(CommonMessageType.FEEDBACK_END, result);
                    } else {
                        sendEmptyMesage(CommonMessageType.FEEDBACK_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.FEEDBACK_URL);
        request.addParam("content", content);
        request.exec();
    }

    public void loadUserQrCode() {

        // No parameters are added; on success the DynaCommonResult is posted as
        // USER_QRCODE_URL_END for the screen to read.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {

            public void onReturn(Object invoker,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(UserMessageType.USER_QRCODE_URL_END, result);
                    } else {
                        sendEmptyMesage(UserMessageType.USER_QRCODE_URL_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.WORKER_QRCODE_URL);
        request.exec();

    }

    @Override
    public void loadUserTotalIncome() {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<
            DynaCommonResult>() {
            @Override
            public void onReturn(Object invoke,
                                 ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(UserMessageType.USER_TOTAL_INCOME_END, result);
                    } else {
                        sendEmptyMesage(UserMessageType.USER_TOTAL_INCOME_ERROR);
                    }
                }
            }

        });
        // Uses PREX_USER_TOTAL_INCOMELIST_URL with no parameters, unlike the two-argument
        // overload, which sends type and orderType to USER_TOTAL_INCOMELIST_URL.
        request.setModel(GlobalConstants.Common.PREX_USER_TOTAL_INCOMELIST_URL);
        request.exec();
    }

    public void registerUser(Map<String, Object> param) {
        DynaRequest request = new DynaRequest(this,
            new IReturnCallback<DynaCommonResult>() {

                @Override
                public void onReturn(Object invoke,
                                     ProtocolType.ResponseEvent event, DynaCommonResult result) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(UserMessageType.USER_REGIST_END, result);
                        } else {
                            sendEmptyMesage(UserMessageType.USER_REGIST_ERROR);
                        }
                    }
                }
            });

        // A null map sends no caller fields at all, but the device token below is still added.
        if (param != null) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                // List values are expanded, with each element added under the same key: {"skills":
                // [a, b]} gives addParam("skills", a) and then addParam("skills", b), and an empty
                // list adds nothing for that key.
                if (entry.getValue() instanceof List) {
                    Iterator iterator = ((List) entry.getValue()).iterator();
                    JSONArray ja = new JSONArray();
                    while (iterator.hasNext()) {
                        Object value = iterator.next();
                        ja.put(value);
                        request.addParam(entry.getKey(), value);
                    }
                } else {
                    // Any value that is not a List, including null or a Map, is added once as it
                    // is.
                    request.addParam(entry.getKey(), entry.getValue());
                }
            }
        }

        // The device token comes from UserContext, not from the caller, and is added only when
        // set; if the map also held a deviceToken key, addParam is called a second time with that
        // key.
        if (UserContext.getuMengToken() != null) {
            request.addParam("deviceToken", UserContext.getuMengToken());
        }
        request.setModel(GlobalConstants.Common.REGISTER_URL);
        request.exec();

    }


    @Override
    public void checkVercode(String mobile, String vercode) {

        // Failure is reported with the generic CommonMessageType.COMMON_ERR instead of a
        // check-specific error, so listeners for this check must handle that type.
        DynaRequest request = new DynaRequest(this,
            new IReturnCallback<DynaCommonResult>() {

                @Override
                public void onReturn(Object invoke, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(UserMessageType.CHECK_VERCODE_END, result);
                        } else {
                            sendEmptyMesage(CommonMessageType.COMMON_ERR);
                        }
                    }
                }
            });
        request.addParam("mobile", mobile);
        request.addParam("verifyCode", vercode);
        request.setModel(GlobalConstants.Common.CHECK_VERIFYCODE_URL);
        request.exec();
    }

    @Override
    public void getMyOrders(int index) {
        // Uses the repair module's MyOrderGetListRequest and OrderGetListResult, with the caller's
        // page index and the fixed page size.
        MyOrderGetListRequest request = new MyOrderGetListRequest(this,
            new IReturnCallback<OrderGetListResult>() {
                @Override
                public void onReturn(Object invoke,
                                     ProtocolType.ResponseEvent event, OrderGetListResult result) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(UserMessageType.USER_MY_ORDER_END, result);
                        } else {
                            sendEmptyMesage(UserMessageType.USER_MY_ORDER_ERROR);
                        }
                    }
                }
            });
        request.pageIndex = index;
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        request.exec();
    }

    @Override
    public void updateUser(String headImageUrl, String nickName, String serviceYears, String address, String cardId) {
        DynaRequest request = new DynaRequest(this,
            new IReturnCallback<DynaCommonResult>() {

                @Override
                public void onReturn(Object invoke, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(UserMessageType.EDIT_WORKER_END, result);
                        } else {
                            sendEmptyMesage(CommonMessageType.COMMON_ERR);//没有写特指的
                        }
                    }
                }
            });

        // The id is read from UserContext rather than passed in, so the update targets whatever
        // user id UserContext holds at call time.
        request.addParam("id", UserContext.getUserId());
        // A null or empty image URL is left out; the other four fields are always added, even when
        // null or empty.
        if (headImageUrl != null && !headImageUrl.isEmpty()) {
            request.addParam("headImageUrl", headImageUrl);
        }
        // Parameters map by position to the interface names: name goes out as nickName, year as
        // serviceYears and idCard as cardId.
        request.addParam("nickName", nickName);
        request.addParam("serviceYears", serviceYears);
        request.addParam("address", address);
        request.addParam("cardId", cardId);
        request.setModel(GlobalConstants.Common.EDIT_WORKER_URL);
        request.exec();
    }


    @Override
    public void reValidInfo(Map<String, Object> param) {

        DynaRequest request = new DynaRequest(this,
            new IReturnCallback<DynaCommonResult>() {

                @Override
                public void onReturn(Object invoke, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(UserMessageType.RE_AUTH_END, result);
                        } else {
                            sendEmptyMesage(CommonMessageType.COMMON_ERR);
                        }
                    }
                }
            });
        // Uses the same flattening as registerUser, with List values added element by element
        // under their key and other values added once; unlike registration, no device token is
        // added.
        if (param != null) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                if (entry.getValue() instanceof List) {
                    Iterator iterator = ((List) entry.getValue()).iterator();
                    JSONArray ja = new JSONArray();
                    while (iterator.hasNext()) {
                        Object value = iterator.next();
                        ja.put(value);
                        request.addParam(entry.getKey(), value);
                    }
                } else {
                    request.addParam(entry.getKey(), entry.getValue());
                }
            }
        }
        request.setModel(GlobalConstants.Common.RE_AUTH_URL);
        request.exec();
    }

    @Override
    public void loginAhEngineer(UserAllHereBean allHereBean) {
        // Reports USER_ENGINEER_END or USER_ENGINEER_ERROR, which are separate from the regular
        // login message types, so a screen can tell this login from login().
        DynaRequest request = new DynaRequest(this,
            new IReturnCallback<DynaCommonResult>() {

                @Override public void onReturn(Object invoke,
                    ProtocolType.ResponseEvent event, DynaCommonResult result) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(UserMessageType.USER_ENGINEER_END, result);
                        } else {
                            sendEmptyMesage(UserMessageType.USER_ENGINEER_ERROR);
                        }
                    }
                }
            });

        // The model is set before the parameters here, and with a null bean the request is sent
        // with no credentials.
        request.setModel(GlobalConstants.Common.ENGINEERLOGIN_URL);
        if (allHereBean != null) {
            // The values of getAllHereName() and getAllHerePwd() are sent as workerNo and password
            // as they are, without the BeanUtils.md532 transform that login applies.
            request.addParam("workerNo", allHereBean.getAllHereName());
            request.addParam("password", allHereBean.getAllHerePwd());
        }
        request.exec();
    }
}
