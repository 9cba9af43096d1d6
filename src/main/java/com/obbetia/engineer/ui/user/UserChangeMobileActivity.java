/*
 * Lets the user replace the account's mobile number with a new one confirmed by an SMS code. A tap
 * on the countdown button checks the phone field, starts the countdown and asks CommonLogic for a
 * code of the modify-mobile kind. The confirm button checks both fields and the network, shows the
 * loading dialog and passes number and code to UserLogic. Both requests answer through
 * handleStateMessage, which hides the dialog, reports the outcome and, on success, hands the new
 * number back to the calling screen. The two logic objects are created in initLogics, not in
 * onCreate.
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

public class UserChangeMobileActivity extends BasicActivity {

	private IUserLogic userLogic;

	private ClearEditText change_edit_phone;
	private ClearEditText change_edit_input_number;
	private CountDownButton change_button_getsms;

	private Button change_button_ok;
	private ICommonLogic commonLogic;

	/**
	 * Only the confirm button is routed here; the SMS button has its own countdown listener, set
	 * in initListener.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_mobile_ok:
				// 检查输入
				if (checkInput()) {
					loadingDialog.setMessage(mContext
							.getString(R.string.change_tip));
					loadingDialog.show();
					String phoneNum = change_edit_phone.getText().toString();
					String code = change_edit_input_number.getText().toString();
					// The call returns without waiting for the result; the dialog stays up until
					// handleStateMessage gets CHANGE_PHONE_END or CHANGE_PHONE_ERROR.
					userLogic.changeMobile(phoneNum, code);
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_change_mobile);
		initView();
		initListener();
	}

	private void initView() {
		change_edit_phone = (ClearEditText) findViewById(R.id.change_edit_phone);
		change_edit_input_number = (ClearEditText) findViewById(R.id.change_edit_input_number);
		change_button_getsms = (CountDownButton) findViewById(R.id.change_button_getsms);
		change_button_ok = (Button) findViewById(R.id.change_mobile_ok);
		change_edit_phone.setHint(R.string.input_newphone);
		setTitleName(R.string.user_change_mobile_title);
		setTitleBack();
	}

	private void initListener() {
		change_button_getsms
				.setOnCountDownClickListener(new CountDownButton.OnCountDownClickListener() {

					@Override
					public void click(View v) {
						sendSms();
					}
				});
		change_button_ok.setOnClickListener(click);
	}

	/**
	 * An empty number shakes the field and shows a hint, without starting the countdown or sending
	 * anything. Otherwise the countdown starts before the request, so the button stays blocked
	 * while the code is on its way; a failed reply resets the button in handleStateMessage.
	 */
	private void sendSms() {

		String phoneNum = change_edit_phone.getText().toString();

		if (TextUtils.isEmpty(phoneNum)) {
			change_edit_phone.setShakeAnimation();
			showToast(R.string.input_phone);
			return;
		}
		change_button_getsms.start();
		commonLogic.sendCaptcha(phoneNum,
				GlobalConstants.SMS.SENDSMS_MODIFY_MOBILE);
	}

	/**
	 * The checks run in a fixed order (code, then phone, then network), and only the first failure
	 * is reported. The value -1 means no failure; Android resource ids never take that value. Only
	 * emptiness is tested, so any non-empty text passes as a number or a code.
	 */
	private boolean checkInput() {
		int msg = -1;
		if (TextUtils.isEmpty(change_edit_input_number.getText())) {
			change_edit_input_number.setShakeAnimation();
			change_edit_input_number.requestFocus();
			msg = R.string.input_code;
		} else if (TextUtils.isEmpty(change_edit_phone.getText())) {
			change_edit_phone.setShakeAnimation();
			change_edit_phone.requestFocus();
			msg = R.string.input_phone;
		} else if (!NetWorkState.isNetworkAvailable(this)) {
			msg = R.string.system_net_error_message;
		}
		if (msg != -1) {
			showToast(msg);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		hideLoadingDialog();
		DynaCommonResult result;
		switch (msg.what) {
		case UserMessageType.CHANGE_PHONE_END:
			result = (DynaCommonResult) msg.obj;
			// On success the typed number goes back in the "newPhone" extra with result code 1,
			// and the screen closes. On any other retcode the server's msg text is shown and the
			// fields keep their input.
			if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
				showToast(R.string.mobile_change_success);
				Intent data = new Intent();
				data.putExtra("newPhone",change_edit_phone.getText().toString());
				setResult(1, data);
				finish();
			} else {
				String ret_msg = result.msg;
				showToast(ret_msg);
				return;
			}
			break;
		case UserMessageType.CHANGE_PHONE_ERROR:
			showToast(R.string.system_data_error_message);
			break;
		// Result of the captcha request: on failure the button goes back to its default state via
		// initDefaultBtn, ending the countdown started in sendSms.
		case CommonMessageType.SEND_CAPTCHA_END:
			result = (DynaCommonResult) msg.obj;
			if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
				showToast(R.string.smscode_sent_success);
			} else {
				String ret_msg = result.msg;
				showToast(ret_msg);
				change_button_getsms.initDefaultBtn();
				return;
			}
			break;
		case CommonMessageType.SEND_CAPTCHA_ERROR:
			showToast(R.string.system_data_error_message);
			change_button_getsms.initDefaultBtn();
			break;

		default:
			break;
		}
	}

	/**
	 * Creates the two logic objects that the confirm click and sendSms call into.
	 */
	@Override
	protected void initLogics() {
		userLogic = new UserLogic(mContext);
		commonLogic = new CommonLogic(mContext);
	}
}
