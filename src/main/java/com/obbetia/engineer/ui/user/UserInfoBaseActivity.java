/*
 * Shows a summary of the current user's profile (avatar, name, income, service count, award,
 * grade, binding state and app version), filled from values held in UserContext. Each onResume
 * asks userLogic to load the user info. The result arrives in handleStateMessage, which copies the
 * worker_info fields into UserContext and redraws the views through initViewVlaue. One shared
 * click listener routes taps to other screens, to logout, to the QR code request, or to the update
 * download. The download's VersionInfo travels as the tag that setHasUpdate puts on the version
 * text view.
 */
package com.obbetia.engineer.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.user.VersionInfo;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.transRegion.UserAllHereActivity;
import com.obbetia.engineer.ui.update.UpdateManager;
import com.obbetia.engineer.ui.user.info.UserInfoActivity;
import com.obbetia.engineer.ui.view.QrcodeDialog;
import com.obbetia.engineer.ui.view.XCRoundImageView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.EngineerApplication;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class UserInfoBaseActivity extends BasicActivity {
    /**
     * Stays true until the first onResume, so only the first user-info load shows the loading
     * dialog; later resumes refresh silently in the background.
     */
    private boolean isFirst = true;
    /**
     * Set to this in onCreate and used for navigation, dialogs, string lookup and constructing the
     * logic objects.
     */
    private Context mContext;

    private XCRoundImageView imgViHead;

    private TextView txtViName;
    private TextView txtViUpdateVersionValue;
    private TextView tvHasUpdate;
    private LinearLayout versionLinearLayout;
    private TextView user_ratingbar;
    private TextView user_server;
    private TextView user_award;
    private TextView user_total;
    private LinearLayout user_ratingbar_layout;
    private LinearLayout user_total_layout;
    private TextView tv_user_qrcode;
    private TextView user_change_password;
    private TextView user_approve_info;
    private TextView tv_user_allhere;
    private TextView tvAhEnginnerId;

    private IUserLogic userLogic;

    private ICommonLogic mCommonLogic;

    public UserInfoBaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_user_info_base);
        // initView must run before initListener and initViewVlaue, because both use the view
        // fields that initView looks up.
        initView();
        initListener();
        initViewVlaue();
    }

    private void initView() {
        imgViHead = (XCRoundImageView) findViewById(R.id.imgViHead);
        txtViName = (TextView) findViewById(R.id.txtViName);
        txtViUpdateVersionValue = (TextView) findViewById(R.id.txtViUpdateVersionValue);
        tvHasUpdate = (TextView) findViewById(R.id.tv_has_update);
        versionLinearLayout = (LinearLayout) findViewById(R.id.version_linearLayout);

        user_ratingbar = (TextView) findViewById(R.id.user_ratingbar);
        user_server = (TextView) findViewById(R.id.user_server);
        user_award = (TextView) findViewById(R.id.user_award);
        user_total = (TextView) findViewById(R.id.user_total);

        // The title bar's right-hand text is reused as a logout button; its id is the
        // activity_title_right case in click.
        TextView outLogin = (TextView) findViewById(R.id.activity_title_right);
        outLogin.setText("退出");
        outLogin.setVisibility(View.VISIBLE);
        outLogin.setOnClickListener(click);

        user_ratingbar_layout = (LinearLayout) findViewById(R.id.user_ratingbar_layout);
        user_total_layout = (LinearLayout) findViewById(R.id.user_total_layout);
        tv_user_qrcode = (TextView) findViewById(R.id.tv_user_qrcode);
        user_change_password = (TextView) findViewById(R.id.user_change_password);
        user_approve_info = (TextView) findViewById(R.id.user_approve_info);
        tv_user_allhere = (TextView) findViewById(R.id.tv_user_all_here);
        tvAhEnginnerId = (TextView) findViewById(R.id.tv_ah_enginner_id);

        imgViHead.setHasZoomAnim(true);

        setTitleName(R.string.user_title_text);
        setTitleBack();
        // This text stays until setHasUpdate replaces it; getVersion only starts the query and
        // shows nothing itself.
        txtViUpdateVersionValue.setText(getString(R.string.soft_update_no));
        getVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume, which comes right after onCreate, shows the loading dialog; every
        // later return to this screen reloads without it.
        if (isFirst) {
            queryUserInfo(true);
            isFirst = false;
        } else {
            queryUserInfo(false);
        }
    }

    /**
     * Copies the current UserContext values into the views. It runs once in onCreate with the
     * cached values and again after each successful info load, so the screen shows stored data at
     * once and is then refreshed.
     */
    private void initViewVlaue() {
        ImageLoaderManager.getIntance().display(UserInfoBaseActivity.this,UserContext.getAvatar(),imgViHead);
        txtViName.setText(UserContext.getUserName());

        user_total.setText(getString(R.string.user_income_money_text, UserContext.getMyIncome()));
        // Appending "" makes the int a String, so setText(CharSequence) is called and not the
        // setText(int) overload, which would treat the number as a resource id.
        user_server.setText(UserContext.getServiceNum() + "");

        // An empty binding id shows the unbound text and makes the row clickable, opening
        // UserAllHereActivity. Otherwise the id is shown in brackets and an icon is added, and no
        // listener is attached here.
        if (StringUtils.isEmpty(UserContext.getAhWorkerId())) {
            tv_user_allhere.setText(R.string.allhere_affirm_no);
            tv_user_allhere.setOnClickListener(click);
        } else {
            tv_user_allhere.setText("已绑定   [ " + UserContext.getAhWorkerId() + " ]");
            setEngineerIdShow();
        }

        user_award.setText(UserContext.getAward());
        // Same int-to-String conversion as the service count, for the same reason.
        user_ratingbar.setText(UserContext.getGrade() + "");
    }

    public void getVersion() {
        mCommonLogic.getAppVersion();
    }

    private void initListener() {
        user_total_layout.setOnClickListener(click);
        user_ratingbar_layout.setOnClickListener(click);
        tv_user_qrcode.setOnClickListener(click);
        user_change_password.setOnClickListener(click);
        user_approve_info.setOnClickListener(click);
        versionLinearLayout.setOnClickListener(click);
    }

    /**
     * One listener serves every clickable view and tells them apart by view id; ids with no case
     * fall to default and do nothing.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_title_right:
                    // Logout passes cleanStack a list holding UserInfoDetailActivity. It clears
                    // UserContext before opening LoginActivity with the final flag set to true.
                    List<Class<?>> list = new ArrayList<Class<?>>();
                    list.add(UserInfoDetailActivity.class);
                    ((EngineerApplication) getApplication()).cleanStack(list);
                    UserContext.clear();
                    UIHelper.forwardTargetActivity(mContext, LoginActivity.class, null, true);
                    break;

                case R.id.user_total_layout:
                    UIHelper.forwardTargetActivity(mContext, UserIncomeListActivity.class, null, false);
                    break;

                case R.id.user_ratingbar_layout:
                    UIHelper.forwardTargetActivity(mContext, UserAppraiseListActivity.class, null, false);
                    break;

                case R.id.tv_user_all_here:
                    // The request code is CODE (8). onActivityResult ignores the request code and
                    // acts only on RESULT_OK.
                    UIHelper.forwardTargetResultActivity(mContext, UserAllHereActivity.class, null, CODE);
                    break;

                case R.id.tv_user_qrcode:
                    // This loading dialog is dismissed in both QR code result cases of
                    // handleStateMessage.
                    loadingDialog.setMessage(getString(R.string.system_load_message));
                    loadingDialog.show();
                    userLogic.loadUserQrCode();
                    break;

                case R.id.user_change_password:
                    UIHelper.forwardTargetActivity(mContext, UserChangePasswordActivity.class, null, false);
                    break;

                case R.id.user_approve_info:
                    UIHelper.forwardTargetActivity(mContext, UserInfoActivity.class, null, false);
                    break;


                case R.id.version_linearLayout:
                    // The tag holds a VersionInfo only after setHasUpdate was called with state 1.
                    // A null tag, as after state 0 or before any version answer, leads to the
                    // no-update toast instead of a download.
                    Object obj = txtViUpdateVersionValue.getTag();
                    if (obj != null && (obj instanceof VersionInfo)) {
                        VersionInfo bean = (VersionInfo) obj;
                        UpdateManager.updateApk(mContext, bean);

                    } else {
                        showToast(R.string.soft_update_no);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            // user info loaded
            case UserMessageType.USER_INFO_BASE_END: {
                DynaCommonResult infoResult = (DynaCommonResult) msg.obj;
                // Only a success retcode updates anything; any other retcode leaves UserContext
                // and the views unchanged.
                if (infoResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
                    // The expected response nests as data, then data, then income_total_by_day and
                    // a worker_info item holding the per-user fields read below.
                    ResultItem item = (ResultItem) infoResult.data.get("data");

                    UserContext.setMyIncome(item.getString("income_total_by_day"));

                    // Every worker_info field is written to UserContext before initViewVlaue runs,
                    // so the redraw reads the new values.
                    ResultItem user = (ResultItem) item.get("worker_info");
                    UserContext.setUserId(user.getString("id"));
                    UserContext.setuMengToken(user.getString("device_token"));
                    UserContext.setGender(user.getInt("gender"));
                    UserContext.setWorkerNum(user.getString("worker_no"));
                    UserContext.setUserName(user.getString("name"));
                    UserContext.setAvatar(user.getString("head_image_url"));
                    UserContext.setRegion(user.getString("district"));
                    UserContext.setMobile(user.getString("mobile"));
                    UserContext.setBirthday(user.getString("birthday"));
                    UserContext.setJobYear(user.getInt("service_years"));
                    UserContext.setServiceNum(user.getInt("service_orders"));
                    UserContext.setAward(user.getString("reward_rate"));
                    UserContext.setGrade(user.getInt("appraise_stars"));
                    UserContext.setAhWorkerId(user.getString("ah_worker_id"));

                    initViewVlaue();

                }
                break;
            }

            // QR code loaded
            case UserMessageType.USER_QRCODE_URL_END:
                loadingDialog.dismiss();
                DynaCommonResult result = (DynaCommonResult) msg.obj;
                ResultItem data = result.data;

                // Unlike the user-info case, success here is judged by the inner code string
                // compared with SUCCESS_CODE. On failure, the server's text field is shown as the
                // message.
                String code = data.getString("code");

                if (GlobalConstants.SUCCESS_CODE.equals(code)) {
                    data = (ResultItem) data.get("data");
                    String qrcodeUrl = data.getString("qr_code_url");
                    // A success with an empty URL shows neither a dialog nor a message; the
                    // loading dialog has already been dismissed above.
                    if (!TextUtils.isEmpty(qrcodeUrl)) {
                        showQrcodeDialog(qrcodeUrl);
                    }
                } else {
                    String errorText = data.getString("text");
                    UIHelper.showMsg(mContext, errorText);
                }
                break;

            // QR code failed to load
            case UserMessageType.USER_QRCODE_URL_ERROR:
                loadingDialog.dismiss();
                showToast("加载二维码失败");
                break;


            default:
                break;
        }
    }

    /**
     * The emptiness check repeats the caller's check, so a direct call with an empty URL also does
     * nothing. A new dialog is built for every request.
     */
    private void showQrcodeDialog(String qrcodeUrl) {
        if (!TextUtils.isEmpty(qrcodeUrl)) {
            QrcodeDialog qrcodeDialog = new QrcodeDialog(mContext, qrcodeUrl);
            qrcodeDialog.tv_qrcode_title.setText("我的二维码");
            qrcodeDialog.show();
        }
    }

    /**
     * State 0 clears the tag, so a tap on the version row toasts "no update". State 1 stores the
     * bean for the click handler and turns the text red. Any other state leaves the row unchanged.
     */
    public void setHasUpdate(int state, VersionInfo bean) {
        switch (state) {
            // already the latest version
            case 0:
                txtViUpdateVersionValue.setTag(null);
                txtViUpdateVersionValue.setText("当前版本" + UpdateManager.getVersionName(mContext) + "，已是最新版");
                break;
            // a newer version is available
            case 1:
                txtViUpdateVersionValue.setTag(bean);
                txtViUpdateVersionValue.setText("当前版本" + UpdateManager.getVersionName(mContext) + "，有更新版");
                txtViUpdateVersionValue.setTextColor(Color.RED);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. Any returning screen with RESULT_OK and an id extra gets
        // that id shown as bound, and the row is disabled so it cannot be tapped again.
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                String Id = bundle.getString("id");
                tv_user_allhere.setText("已绑定   [ " + Id + " ]");
                tv_user_allhere.setEnabled(false);
                break;
        }
    }

    /**
     * Adds the icon beside the bound id. setBounds is required because setCompoundDrawables draws
     * with the drawable's existing bounds; here they are set to its minimum width and height.
     */
    public void setEngineerIdShow() {
        Drawable img_gray = getResources().getDrawable(R.drawable.user_allhere);
        img_gray.setBounds(0, 0, img_gray.getMinimumWidth(), img_gray.getMinimumHeight());
        tv_user_allhere.setCompoundDrawables(img_gray, null, null, null);
    }

    private static final int CODE = 8;

    /**
     * The dialog is optional so that silent refreshes on later resumes do not block the screen.
     * The result comes back as USER_INFO_BASE_END in handleStateMessage.
     */
    public void queryUserInfo(boolean isShowDialog) {
        if (isShowDialog) {
            loadingDialog.setMessage(mContext.getString(R.string.system_load_message));
            loadingDialog.show();
        }
        userLogic.loadUserInfo();
    }

    @Override
    protected void initLogics() {
        userLogic = new UserLogic(mContext);
        mCommonLogic = new CommonLogic(mContext);
    }

}
