/*
 * Drives the first registration step: phone number, SMS code, password and confirmation.
 * getVerCode asks for an SMS code and starts the button countdown. canGoNext checks the form, then
 * either accepts a phone-and-code pair that was already confirmed or starts a server check.
 * handleStateMessage handles the results of both requests and calls RegisterActivity.goNext once
 * the code is confirmed. formData hands the phone number and the MD5 of the password to the
 * activity.
 */
package com.obbetia.engineer.ui.reg;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obbetia.engineer.R;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.CountDownButton;
import com.obbetia.engineer.ui.view.LoadingDialog;
import com.obbetia.engineer.utils.MD5Util;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;

import java.util.HashMap;
import java.util.Map;

public class RegStep1Fragment extends RegBaseFragment{
	
	private EditText regPhoneEd;
	private EditText regVcodeEd;
	private CountDownButton getVcodeBtn;
	private EditText regPwdEd;
	private EditText regConpwdEd;

	private ICommonLogic commonLogic;
	private IUserLogic iUserLogic;
	private LoadingDialog loadingDialog;
	
	/**
	 * Holds the phone number and code joined into one string, set only after the server accepts
	 * the code; canGoNext compares the current fields against it.
	 */
	private String validedCode;
	
	@Override
	protected int getLayout() {
		return R.layout.r_fragment_register_step1;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		
		regPhoneEd = (EditText)v.findViewById(R.id.reg_phone_ed);
		regVcodeEd = (EditText)v.findViewById(R.id.reg_vcode_ed);
		getVcodeBtn = (CountDownButton)v.findViewById(R.id.get_vcode_btn);
		getVcodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVerCode();
			}
		});
		regPwdEd = (EditText)v.findViewById(R.id.reg_pwd_ed);
		regConpwdEd = (EditText)v.findViewById(R.id.reg_conpwd_ed);
		
		commonLogic = new CommonLogic(getActivity());
		iUserLogic = new UserLogic(getActivity());
		loadingDialog = ((BasicActivity)getActivity()).getLoadingDialog();
	}

	/**
	 * 获取验证码
	 */
	private void getVerCode() {
		String mobile = regPhoneEd.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			UIHelper.showMsg(getActivity(), getString(R.string.input_phone));
		}else{
			// The countdown starts before the request is sent, and it is reset in
			// handleStateMessage only if sending fails.
			getVcodeBtn.start();
			commonLogic.sendCaptcha(mobile, GlobalConstants.SMS.SENDSMS_REGIST);
		}
	}
	
	/**
	 * Returns true only when this exact phone-and-code pair was already confirmed. Otherwise it
	 * shows the loading dialog, starts an asynchronous check and returns false. On success the
	 * step is advanced later by handleStateMessage through goNext, not by this return value.
	 */
	@Override
	public boolean canGoNext(){
		boolean rtn = false;
		if(validFrom()){
			String checked = validedCode;
			// For example, phone "13800000000" with code "1234" gives "138000000001234". Editing
			// either field after a successful check breaks the match and forces a new check.
			String phoneNvcode = regPhoneEd.getText().toString()+regVcodeEd.getText().toString();
			if(checked != null && checked.equals(phoneNvcode)){
				rtn = true;
			}else{
				loadingDialog.setMessage(getString(R.string.reg_check_vcode));
				loadingDialog.show();
				iUserLogic.checkVercode(regPhoneEd.getText().toString(), regVcodeEd.getText().toString());
			}
		}else{
			rtn = false;
		}
		return rtn;
	}
	
	@Override
	public boolean validFrom(){
		boolean valided = true;
		if(TextUtils.isEmpty(regPhoneEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_phone));
		}else if(TextUtils.isEmpty(regVcodeEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_code));
		}else if(TextUtils.isEmpty(regPwdEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_new_passwd1));
		}else if(TextUtils.isEmpty(regConpwdEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_new_passwd2));
		}else if(!regConpwdEd.getText().toString().equals(regPwdEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_passwd_error));
		}
		
		return valided;
	}
	
	/**
	 * Dismisses the loading dialog on every message, including the send-captcha result, for which
	 * the dialog was never shown here.
	 */
	public void handleStateMessage(Message msg) {
		loadingDialog.dismiss();
		DynaCommonResult result;
		switch (msg.what) {
			// 验证码校验结果
			case UserMessageType.CHECK_VERCODE_END:
				result = (DynaCommonResult)msg.obj;
				if(result.retcode != GlobalConstants.SUCCESS_RETCODE){
					String errorMsg = result.msg;
					UIHelper.showMsg(getActivity(), errorMsg);
				}else{
					// -1 is the fallback when the field is missing, so a missing code counts as a
					// failure, just like any non-zero code.
					int code = result.data.getInt("data|code", -1);
					if(code == 0){
						UIHelper.showMsg(getActivity(), getString(R.string.reg_check_vcode_ok));
						// Caches the accepted pair so that calling canGoNext again on this step
						// returns true without asking the server.
						validedCode = regPhoneEd.getText().toString()+regVcodeEd.getText().toString();
						((RegisterActivity)getActivity()).goNext();
					}else{
						// Uses the server's text when present, otherwise a local failure message.
						String errorMsg = result.data.getString("data|text");
						if(errorMsg == null || errorMsg.isEmpty()){
							errorMsg = getString(R.string.reg_check_vcode_nook);
						}
						UIHelper.showMsg(getActivity(), errorMsg);
					}
				}
				break;
			// 短信验证码发送结果
			case CommonMessageType.SEND_CAPTCHA_END:
				result = (DynaCommonResult)msg.obj;
				if(result.retcode != GlobalConstants.SUCCESS_RETCODE){
					String errorMsg = result.msg;
					UIHelper.showMsg(getActivity(), errorMsg);
					// Restores the button so the user can ask for a code again right away.
					getVcodeBtn.initDefaultBtn();
				}else{
					UIHelper.showMsg(getActivity(), getString(R.string.smscode_sent_success));
				}
				break;
		}
	}
	
	@Override
	public Map<String,Object> formData(){
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("mobile", regPhoneEd.getText().toString());
		// Only the hash of the password is sent; the confirmation field is used for validation
		// only and never leaves this fragment.
		data.put("password", MD5Util.MD5Encode(regPwdEd.getText().toString(), "utf-8"));
		return data;
	}

}
