/*
 * Lets the user change the password by entering the current one and the new one twice, and links
 * to the forgotten-password screen. The confirm click runs checkInput, shows the loading dialog
 * and sends the old password and the repeated new one to UserLogic. The reply arrives in
 * handleStateMessage, which hides the dialog and either closes the screen or shows the reason the
 * change failed.
 */
package com.obbetia.engineer.ui.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.ClearEditText;
import com.obbetia.engineer.utils.NetWorkState;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;

public class UserChangePasswordActivity extends BasicActivity
{

	/**
	 * One listener serves both the forgot-password link and the confirm button; it tells them
	 * apart by view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_forget_password:
				toForgetPasswd();
				break;

			case R.id.change_passwrd_ok:
				if (checkInput()) {
					loadingDialog.setMessage(mContext
							.getString(R.string.change_tip));
					loadingDialog.show();
					// The repeat field is sent. checkInput has already required it to equal the
					// first new-password field, so the two hold the same text here.
					userLogic.changePasswd(user_input_past_passwd.getText()
							.toString(), change_edit_input_newPasswd2.getText()
							.toString());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_change_password);
		initView();
		initListener();
	}

	private void initView()
	{
		user_input_past_passwd = (ClearEditText) findViewById(R.id.user_input_past_passwd);
		change_edit_input_newPasswd1 = (ClearEditText) findViewById(R.id.change_edit_input_passwd);
		change_edit_input_newPasswd2 = (ClearEditText) findViewById(R.id.change_edit_input_passwd2);
        user_forget_password = (TextView) findViewById(R.id.user_forget_password);
        change_passwrd_ok = (Button)findViewById(R.id.change_passwrd_ok);
		setTitleName(R.string.user_change_password_title);
		setTitleBack();
        user_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        user_forget_password.getPaint().setAntiAlias(true);//抗锯齿
	}

	private void initListener() {
		change_passwrd_ok.setOnClickListener(click);
		user_forget_password.setOnClickListener(click);
	}

	/**
	 * The fields are checked in turn: old password, new password, repeat, then whether both new
	 * entries match exactly, then the network. String.equals is used, so case and spaces count.
	 * The first failing check shakes and focuses its field where it has one, and shows its hint.
	 * For example, old "a", new "b", repeat "c" fails the match check, and the repeat field gets
	 * focus.
	 */
	private boolean checkInput() {
		String passwd_past = user_input_past_passwd
				.getText().toString();
		String passwd1 = change_edit_input_newPasswd1.getText()
				.toString();
		String passwd2 = change_edit_input_newPasswd2.getText()
				.toString();
		int msg = -1;
		if (TextUtils.isEmpty(passwd_past)) {
			user_input_past_passwd.setShakeAnimation();
			user_input_past_passwd.requestFocus();
			msg = R.string.input_past_passwd;
		} else if(TextUtils.isEmpty(passwd1)){
			change_edit_input_newPasswd1.setShakeAnimation();
			change_edit_input_newPasswd1.requestFocus();
			msg = R.string.input_new_passwd1;
		} else if (TextUtils.isEmpty(passwd2)) {
			change_edit_input_newPasswd2.setShakeAnimation();
			change_edit_input_newPasswd2.requestFocus();
			msg = R.string.input_new_passwd2;
		} else if(!passwd1.equals(passwd2)){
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

	/**
	 * forgetPasswd return void
	 */
	private void toForgetPasswd(){
		// Opens ForgetPasswdActivity with no extras.
		UIHelper.forwardTargetActivity(mContext, ForgetPasswdActivity.class, null, false);
	}

	@Override
	protected void handleStateMessage(Message msg)
	{
		super.handleStateMessage(msg);
		hideLoadingDialog();
		switch (msg.what)
		{
			case UserMessageType.CHANGE_REQUEST_END:
				DynaCommonResult result = (DynaCommonResult) msg.obj;
				// Success shows a toast and closes the screen. Any other retcode shows the
				// server's msg and keeps the typed fields for another try.
				if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
					showToast(R.string.passwd_change_success);
                    finish();
				} else {
					String ret_msg = result.msg;
					showToast(ret_msg);
					return;
				}
				break;
			// A request that failed outright gets a generic data-error text instead of a server
			// message.
			case UserMessageType.CHANGE_REQUEST_ERROR:
				showToast(R.string.system_data_error_message);
				break;
			default:
				break;
		}
	}

	/**
	 * The view fields are filled in initView, and userLogic is set in initLogics.
	 */
	private ClearEditText user_input_past_passwd;
	private ClearEditText change_edit_input_newPasswd1;
	private ClearEditText change_edit_input_newPasswd2;
	private TextView user_forget_password;
	private Button change_passwrd_ok;
	private IUserLogic userLogic;

	@Override
	protected void initLogics() {
		userLogic = new UserLogic(mContext);
	}

}
