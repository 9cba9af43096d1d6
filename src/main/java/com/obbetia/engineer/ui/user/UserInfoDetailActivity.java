/*
 * Shows a detailed profile read from UserContext once, during onCreate, through initView and
 * upUserInfo, with links to change the mobile number, change the password, view appraisals, show
 * the QR code, or log out. A mobile change returns through onActivityResult and updates only the
 * phone text. A QR code request goes through userLogic, and its result arrives in
 * handleStateMessage, which dismisses the loading dialog built at the end of onCreate and either
 * shows the code in a dialog or shows the server's message.
 */
package com.obbetia.engineer.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.LoadingDialog;
import com.obbetia.engineer.ui.view.QrcodeDialog;
import com.obbetia.engineer.ui.view.RatingBarView;
import com.obbetia.engineer.ui.view.XCRoundImageView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.EngineerApplication;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDetailActivity extends BasicActivity {

    private XCRoundImageView my_user_photo;
    private TextView my_user_name;
    private TextView user_detail_area;
    private TextView user_detail_birthday;
    private TextView user_detail_phone;
    private TextView user_detail_work;
    private TextView user_detail_server;
    private TextView user_detail_award;
    private RatingBarView user_detail_grade_ratingbar;
    private TextView user_detail_change_password;
    private Button user_again_login;
    private TextView tv_user_qrcode;
    /**
     * Holds the most recently shown QR dialog; each request replaces it.
     */
    public QrcodeDialog qrcodeDialog;
    /**
     * Declared here and created in onCreate; shown only from the QR click and dismissed in both QR
     * result cases.
     */
    public LoadingDialog loadingDialog;

    private IUserLogic userLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);
        // initContext runs before initView, because initView ends with upUserInfo, which reads
        // every displayed value from UserContext.
        UserContext.initContext(this);
        initView();
        initListener();

        // Built after the views are set up; setCanceledOnTouchOutside(false) keeps it on screen
        // until a QR result message dismisses it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        my_user_photo = (XCRoundImageView) findViewById(R.id.user_detail_photo);

        my_user_name = (TextView) findViewById(R.id.user_detail_name);
        user_detail_area = (TextView) findViewById(R.id.user_detail_area);
        user_detail_birthday = (TextView) findViewById(R.id.user_detail_birthday);
        user_detail_phone = (TextView) findViewById(R.id.user_detail_phone);

        user_detail_server = (TextView) findViewById(R.id.user_detail_server);
        user_detail_work = (TextView) findViewById(R.id.user_detail_work);
        user_detail_server = (TextView) findViewById(R.id.user_detail_server);
        user_detail_award = (TextView) findViewById(R.id.user_detail_award);

        user_detail_grade_ratingbar = (RatingBarView) findViewById(R.id.user_detail_grade_ratingbar);

        user_detail_change_password = (TextView) findViewById(R.id.user_detail_change_password);
        user_again_login = (Button) findViewById(R.id.user_again_login);
        tv_user_qrcode = (TextView) findViewById(R.id.tv_user_qrcode);

        setTitleName(R.string.user_detail_title_text);
        setTitleBack();
        upUserInfo();
    }

    private void initListener() {
        user_detail_phone.setOnClickListener(click);
        user_detail_change_password.setOnClickListener(click);
        user_again_login.setOnClickListener(click);
        tv_user_qrcode.setOnClickListener(click);

        // Any rating event opens the appraisal list; the score passed in is ignored.
        user_detail_grade_ratingbar.setOnRatingListener(new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(View view, int RatingScore) {
                UIHelper.forwardTargetActivity(mContext, UserAppraiseListActivity.class, null, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is acted on, whatever the request code. An empty or missing newPhone
        // leaves the displayed number as it was.
        if (resultCode == 1) {
            String phone = data.getStringExtra("newPhone");
            if (!TextUtils.isEmpty(phone)) {
                user_detail_phone.setText(phone);
            }
        }
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_user_qrcode:
                    loadingDialog.setMessage(getString(R.string.system_load_message));
                    loadingDialog.show();
                    userLogic.loadUserQrCode();
                    break;
                case R.id.user_detail_phone:
                    // Request code 0; the answer is handled in onActivityResult above, which
                    // checks only the result code.
                    UIHelper.forwardTargetResultActivity(mContext, UserChangeMobileActivity.class, null, 0);
                    break;
                case R.id.user_detail_change_password:
                    UIHelper.forwardTargetActivity(mContext, UserChangePasswordActivity.class, null, false);
                    break;
                case R.id.user_again_login:
                    // Logout works as on the summary screen: cleanStack is passed a list naming
                    // this class, and UserContext is cleared before LoginActivity opens with the
                    // final flag set to true.
                    List<Class<?>> list = new ArrayList<Class<?>>();
                    list.add(UserInfoDetailActivity.class);
                    ((EngineerApplication) getApplication()).cleanStack(list);
                    UserContext.clear();
                    UIHelper.forwardTargetActivity(mContext, LoginActivity.class, null, true);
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
            // QR code loaded
            case UserMessageType.USER_QRCODE_URL_END:
                loadingDialog.dismiss();
                DynaCommonResult result = (DynaCommonResult) msg.obj;
                ResultItem data = result.data;

                String code = data.getString("code");

                // Success is judged by the inner code string, not by a retcode. On failure, the
                // server's text field is shown to the user.
                if (GlobalConstants.SUCCESS_CODE.equals(code)) {
                    data = (ResultItem) data.get("data");
                    String qrcodeUrl = data.getString("qr_code_url");
                    // A success with an empty URL shows nothing, although the loading dialog has
                    // already closed.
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

    private void showQrcodeDialog(String qrcodeUrl) {
        if (!TextUtils.isEmpty(qrcodeUrl)) {
            qrcodeDialog = new QrcodeDialog(mContext, qrcodeUrl);
            qrcodeDialog.tv_qrcode_title.setText("我的二维码");
            qrcodeDialog.show();
        }
    }

    /**
     * Fills the views from UserContext only once, at creation; apart from the phone number,
     * changes made later on other screens do not appear until the activity is recreated.
     */
    private void upUserInfo() {
        ImageLoaderManager.getIntance().display(UserInfoDetailActivity.this,UserContext.getAvatar(),my_user_photo);
        my_user_name.setText(UserContext.getUserName());
        user_detail_area.setText(UserContext.getRegion());
        user_detail_birthday.setText(UserContext.getBirthday());
        user_detail_phone.setText(UserContext.getMobile());
        // String.valueOf turns the ints into text, so setText does not treat them as resource ids.
        user_detail_work.setText(String.valueOf(UserContext.getJobYear()));
        user_detail_server.setText(String.valueOf(UserContext.getServiceNum()));
        user_detail_award.setText(UserContext.getAward());
        // The grade is passed straight to setFullCount as the rating bar's count.
        user_detail_grade_ratingbar.setFullCount(UserContext.getGrade());
    }

    @Override
    protected void initLogics() {
        userLogic = new UserLogic(mContext);
    }
}
