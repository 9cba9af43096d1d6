/*
 * Resets a forgotten password with an SMS code. The code button checks that a phone number is
 * entered, starts its countdown and asks the common logic for a forgot-password captcha. The OK
 * button checks the code, both passwords and the network, then shows the loading dialog and sends
 * phone, new password and code through the user logic. Replies to both requests arrive in
 * handleStateMessage, which hides the loading dialog and resets the countdown when the code was
 * not sent. On a successful reset it returns phone and password to the caller and finishes. Both
 * logic objects are created in initLogics.
 */
package com.obbetia.engineer.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.obbetia.engineer.R;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.ClearEditText;
import com.obbetia.engineer.ui.view.CountDownButton;
import com.obbetia.engineer.utils.NetWorkState;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;

public class ForgetPasswdActivity extends BasicActivity {

	private ClearEditText change_edit_phone;
	private CountDownButton change_button_getsms;
	private ClearEditText change_edit_input_number;
	private ClearEditText change_edit_input_newPasswd1;
	private ClearEditText change_edit_input_newPasswd2;
	private Button change_button_ok;
	
	private IUserLogic userLogic;
	private ICommonLogic commonLogic;
	
	/**
	 * Only the OK button is wired to this listener; the SMS button uses its own countdown
	 * callback.
	 */
	private View.OnClickListener click =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_button_ok: {
				// A failed check has already shown its toast, and the loading dialog is never
				// shown.
				if (!checkInput()) {
					break;
				}
				loadingDialog
						.setMessage(mContext.getString(R.string.change_tip));
				loadingDialog.show();
				String phoneNum = change_edit_phone.getText().toString();
				// The confirmation field is sent; checkInput has already ensured it equals the
				// first password field.
				String passwd = change_edit_input_newPasswd2.getText()
						.toString();
				String code = change_edit_input_number.getText().toString();
				// The result comes back as CHANGE_FORGET_REQUEST_END or
				// CHANGE_FORGET_REQUEST_ERROR.
				userLogic.forgetPasswd(phoneNum, passwd, code);
				break;
			}
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_main);
		initView();
		initListener();
	}

	private void initView() {
		change_edit_phone = (ClearEditText) findViewById(R.id.change_edit_phone);
		change_edit_input_number = (ClearEditText) findViewById(R.id.change_edit_input_number);
		change_edit_input_newPasswd1 = (ClearEditText) findViewById(R.id.change_edit_input_passwd);
		change_edit_input_newPasswd2 = (ClearEditText) findViewById(R.id.change_edit_input_passwd2);
		change_button_getsms = (CountDownButton) findViewById(R.id.change_button_getsms);
		change_button_ok = (Button) findViewById(R.id.change_button_ok);

		setTitleName(R.string.change_password_title_text);
		setTitleBack();
	}

	private void initListener() {
		change_button_getsms.setOnCountDownClickListener(new CountDownButton.OnCountDownClickListener() {

			@Override
			public void click(View view) {
				sendSms();
			}
		});
		change_button_ok.setOnClickListener(click);
	}

	/**
	 * Checks in order: code, new password, confirmation, match, then network, and stops at the
	 * first problem. For example, code "1234" with passwords "a1" and "a2" fails at the match step
	 * with input_passwd_error. The phone number is not checked here, only in sendSms.
	 */
	private boolean checkInput() {
		String num = change_edit_input_number.getText().toString();
		String passwd = change_edit_input_newPasswd1.getText().toString();
		String newPasswd = change_edit_input_newPasswd2.getText().toString();
		// -1 means no problem was found; any branch that fails replaces it with a string resource
		// id.
		int msg = -1;
		if (TextUtils.isEmpty(num)) {
			change_edit_input_number.setShakeAnimation();
			change_edit_input_number.requestFocus();
			msg = R.string.input_code;
		} else if (TextUtils.isEmpty(passwd)) {
			change_edit_input_newPasswd1.setShakeAnimation();
			change_edit_input_newPasswd1.requestFocus();
			msg = R.string.input_new_passwd1;
		} else if (TextUtils.isEmpty(newPasswd)) {
			change_edit_input_newPasswd2.setShakeAnimation();
			change_edit_input_newPasswd2.requestFocus();
			msg = R.string.input_new_passwd2;
		} else if (!newPasswd.equals(passwd)) {
			change_edit_input_newPasswd2.setShakeAnimation();
			change_edit_input_newPasswd2.requestFocus();
			msg = R.string.input_passwd_error;
		} else if (!NetWorkState.isNetworkAvailable(this)) {
			msg = R.string.system_net_error_message;
		}
		if (msg != -1) {
			showToast(msg);
			return false;
		}
		return true;
	}

	private void sendSms() {
		String phoneNum = change_edit_phone.getText().toString();
		// An empty phone number returns before the countdown starts, so the button stays usable.
		if (TextUtils.isEmpty(phoneNum)) {
			change_edit_phone.setShakeAnimation();
			showToast(R.string.input_phone);
			return;
		}
		// The countdown starts before the request; a failed send resets the button at once.
		change_button_getsms.start();
		commonLogic.sendCaptcha(phoneNum, GlobalConstants.SMS.SENDSMS_FORGET_PASSWORD);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		// Runs for every message, including captcha replies that never showed the dialog.
		hideLoadingDialog();
		switch (message.what) {
		// 短信验证码
		case CommonMessageType.SEND_CAPTCHA_END: {
			DynaCommonResult result = (DynaCommonResult) message.obj;
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				String msg = result.msg;
				showToast(msg);
				// Resetting the countdown lets the user request a new code at once instead of
				// waiting.
				change_button_getsms.initDefaultBtn();
				break;
			}
			showToast(R.string.smscode_sent_success);
			break;
		}
		case CommonMessageType.SEND_CAPTCHA_ERROR: {
			showToast(R.string.system_data_error_message);
			change_button_getsms.initDefaultBtn();
			break;
		}
		// 重置密码
		case UserMessageType.CHANGE_FORGET_REQUEST_END: {
			DynaCommonResult result = (DynaCommonResult) message.obj;
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				String msg = result.msg;
				showToast(msg);
				break;
			}
			showToast(R.string.passwd_change_success);
			Intent intent = new Intent();
			// The caller receives RESULT_OK with extras "phone" and "passwd". These are read from
			// the fields when the reply arrives, so any edits made while waiting are what is
			// returned.
			intent.putExtra("phone", change_edit_phone.getText().toString());
			intent.putExtra("passwd", change_edit_input_newPasswd2.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		// The screen stays open with its input intact so the user can retry.
		case UserMessageType.CHANGE_FORGET_REQUEST_ERROR: {
			showToast(R.string.system_data_error_message);
			break;
		}
		}
	}

	@Override
	protected void initLogics() {
		userLogic = new UserLogic(mContext);
		commonLogic = new CommonLogic(mContext);
	}

	
}
