/*
 * Runs the login screen. It fills the two input fields from saved preferences, checks the input,
 * and sends a login request through userLogic, which is set only in initLogics. The result comes
 * back later as a Message to handleStateMessage. On success that method copies the server's user
 * fields into UserContext, saves the credentials and leaves for the home screen or a push target.
 * The forgot-password screen can also return a phone and password in its result intent, and these
 * start a login directly.
 */
package com.obbetia.engineer;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.common.CommonResource;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.reg.RegisterActivity;
import com.obbetia.engineer.ui.user.ForgetPasswdActivity;
import com.obbetia.engineer.ui.view.ClearEditText;
import com.obbetia.engineer.umeng.UmengSendMsg;
import com.obbetia.engineer.utils.NetWorkState;
import com.obbetia.engineer.utils.PreferencesUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;
import com.umeng.message.UmengRegistrar;

/**
 * 登录页
 * 
 */
public class LoginActivity extends BasicActivity {

	// 用户登录控制
	private IUserLogic userLogic;

	// 用户名输入框
	private ClearEditText login_edit_username;
	// 用户密码输入框
	private ClearEditText login_edit_password;
	// 登录按钮
	private Button login_button;
	// 注册按钮
	private Button reg_btn;
	// 忘记密码
	private TextView login_text_forget;
	// 保存用户账号缓存信息
	private PreferencesUtil preUtil;
	// 用户名
	private String userName;
	// 密码
	private String passwd;
	// 自定义标记
	private String[] typeMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login);
		// Runs before initView, which writes the push registration id into UserContext with
		// setuMengToken.
		UserContext.initContext(this);
		CommonResource.loadInitData(mContext);
		// Null on a normal launch. When present, toHome passes it to UmengSendMsg.skipApp instead
		// of opening SecondMainActivity.
		typeMsg = getIntent().getStringArrayExtra("typeMsg");
		initView();
		initListener();
	}

	private void initView() {
		login_edit_username = (ClearEditText) this
				.findViewById(R.id.login_edit_username);
		login_edit_password = (ClearEditText) this
				.findViewById(R.id.login_edit_password);
		login_button = (Button) this.findViewById(R.id.login_button);
		reg_btn = (Button) this.findViewById(R.id.reg_btn);
		login_text_forget = (TextView) findViewById(R.id.login_text_resetpass);
		login_text_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		login_text_forget.getPaint().setAntiAlias(true);// 设置抗锯齿
		// This id is sent with every login through getuMengToken. In the isObbetia branch of
		// handleStateMessage it is replaced by the device_token the server returns.
		String device_token = UmengRegistrar.getRegistrationId(mContext);
		Log.i("LoginActivity.initView", "device_token:" + device_token);
		UserContext.setuMengToken(device_token);
		preUtil = new PreferencesUtil(mContext);
		// The values read here are the ones written after the last successful login. The empty
		// defaults leave the fields blank.
		userName = preUtil.getSettingParam("uname",
				"");
		passwd = preUtil.getSettingParam("password",
				"");
		if (!TextUtils.isEmpty(userName)) {
			login_edit_username.setText(userName);
		}

		if (!TextUtils.isEmpty(passwd)) {
			login_edit_password.setText(passwd);
		}
	}

	// 注册页
	private void go2Reg() {
		UIHelper.forwardTargetActivity(this, RegisterActivity.class, null,
				false);
	}

	private void initListener() {
		login_button.setOnClickListener(click);
		reg_btn.setOnClickListener(click);
		login_text_forget.setOnClickListener(click);
	}

	/**
	 * Only starts the request and shows the dialog. It does not dismiss the dialog, and the
	 * outcome arrives asynchronously in handleStateMessage as LOGIN_REQUEST_END or
	 * LOGIN_REQUEST_ERROR.
	 */
	private void login(String username, String passwd) {
		loadingDialog.setMessage(mContext
				.getString(R.string.logining_tip));
		loadingDialog.show();
		userLogic.login(username, passwd,UserContext.getuMengToken());
	}

	/*
	 * 检查输入
	 */
	private boolean checkInput() {
		// The checks run in order: username, then password, then network. The first failure shows
		// its toast and returns false, so for example an empty password with no network reports
		// only the password. True is returned only when all three pass.
		if (TextUtils.isEmpty(login_edit_username.getText())) {
			login_edit_username.setShakeAnimation();
			login_edit_username.requestFocus();
			showToast(R.string.input_username);
		} else if (TextUtils.isEmpty(login_edit_password.getText())) {
			login_edit_password.setShakeAnimation();
			login_edit_password.requestFocus();
			showToast(R.string.input_userpasswd);
		} else if (!NetWorkState.isNetworkAvailable(this)) {
			showToast(R.string.system_net_error_message);
		} else {
			return true;
		}

		return false;
	}

	private void toHome() {
		// A non-null typeMsg means the screen was opened for a push message, so that message
		// decides the destination.
		if(typeMsg!=null){
			UmengSendMsg.skipApp(LoginActivity.this, typeMsg, true);
		} else {
			UIHelper.forwardTargetActivity(mContext, SecondMainActivity.class, null,
					true);
		}
				
	}

	// 忘记密码
	private void toForgetPassword() {
		// Request code 1 is passed, but onActivityResult ignores the request code and reacts to
		// any returned intent.
		UIHelper.forwardTargetResultActivity(mContext,
				ForgetPasswdActivity.class, null, 1);
	}

	private View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_button:
				if (checkInput()) {
					// The username is trimmed but the password is not, so spaces in a password are
					// sent and saved as typed.
					userName = login_edit_username.getText().toString().trim();
					passwd = login_edit_password.getText().toString();
					login(userName, passwd);
				}
				break;
			case R.id.reg_btn:
				go2Reg();
				break;
			case R.id.login_text_resetpass://忘记密码
				toForgetPassword();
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
		case UserMessageType.LOGIN_REQUEST_END:
			// The cast assumes LOGIN_REQUEST_END always carries a DynaCommonResult.
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			// For any retcode other than SUCCESS_RETCODE, the server's message is shown and
			// nothing is stored or saved.
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				String message = result.msg;
				showToast(message);
			} else {

				// The payload is nested: result.data["data"] holds access_token and the
				// worker_info object that fills UserContext.
				ResultItem items = (ResultItem) result.data.get("data");
				ResultItem userItem = (ResultItem) items.get("worker_info");
				UserContext.setAuthToken(items.getString("access_token"));
				UserContext.setWorkerType(userItem.getString("worker_type"));
				// Worker type is stored first because isObbetia depends on it. One branch copies
				// each field by hand; the other hands the whole item to initUserInfo and also
				// parses the install, repair and auth id strings.
				if (UserContext.isObbetia()) {
					UserContext.setUserId(userItem.getString("id"));
					UserContext.setuMengToken(userItem
							.getString("device_token"));// 设置友盟token

					UserContext.setGender(userItem.getInt("gender"));
					UserContext
							.setWorkerNum(userItem.getString("worker_no"));
					UserContext
							.setNickName(userItem.getString("nick_name"));
					UserContext.setUserName(userItem.getString("name"));
					UserContext
							.setAvatar(userItem.getString("head_image_url"));
					UserContext.setRegion(userItem.getString("district"));
					UserContext.setMobile(userItem.getString("mobile"));
					UserContext.setBirthday(userItem.getString("birthday"));
					UserContext
							.setJobYear(userItem
									.getInt("service_years"));
					UserContext.setServiceNum(userItem
							.getInt("service_orders"));
					UserContext.setAward(userItem
							.getString("reward_rate"));
					UserContext.setGrade(userItem
							.getInt("appraise_stars"));
				} else {
					UserContext.initUserInfo(userItem);
					UserContext.setIntalls(CommonResource
							.convert2BaseItems(userItem.getString("install_pids")));
					UserContext.setRepairs(CommonResource
							.convert2BaseItems(userItem.getString("repair_pids")));
					UserContext.setRights(CommonResource
							.convert2BaseItems(userItem.getString("auth_bids")));
				}
				// Credentials are saved only after success, from the fields set in the click
				// handler or in onActivityResult.
				preUtil.setSettingParam("uname",
						userName);
				preUtil.setSettingParam(
						"password", passwd);
				toHome();
			}
			break;
		case UserMessageType.LOGIN_REQUEST_ERROR:
			showToast(R.string.server_error_tip);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// resultCode is not checked. A null intent does nothing, and any returned intent starts a
		// login with its phone and passwd extras.
		if (intent != null) {
			userName = intent.getStringExtra("phone");
			passwd = intent.getStringExtra("passwd");
			login(userName, passwd);
		}
	}

	@Override
	protected void initLogics() {
		// 初始化用户登录控制对象
		userLogic = new UserLogic(mContext);
	}

	@Override
	public void onBackPressed() {
		// Back opens the launcher's home screen in a new task instead of finishing, so this
		// activity stays in its task.
		Intent inetnt = new Intent(Intent.ACTION_MAIN);
		inetnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		inetnt.addCategory(Intent.CATEGORY_HOME);
		mContext.startActivity(inetnt);
	}

}
