/*
 * Binds an account from a name and password. The confirm button checks both fields, copies them
 * into a reused request bean and hands it to userLogic, and the outcome comes back as a message to
 * handleStateMessage. On success the trimmed name goes back to the caller as the "id" extra with
 * RESULT_OK and the screen closes. On failure the server message or a network error is shown and
 * the form stays open. userLogic is created in initLogics, and the click path depends on it.
 */
package com.obbetia.engineer.ui.transRegion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.transRegion.UserAllHereBean;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.ClearEditText;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;

public class UserAllHereActivity extends BasicActivity {

	private ClearEditText allhere_name;
	private ClearEditText allhere_pwd;
	private Button allhere_affirm;
	private UserLogic userLogic;
	/**
	 * Request object reused for every attempt; getEditText overwrites its name and password before
	 * each send.
	 */
	private UserAllHereBean bean;
	/**
	 * Set only after a successful bind, just before finish.
	 */
	private boolean isBind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_user_allhere);
		setTitleName(R.string.user_all_here);
		setTitleBack();
		initView();
		initListener();
	}

	private void initListener() {
		if(!isBind){
			allhere_affirm.setOnClickListener(click);
		}
	}

	private void initView() {
		allhere_name = (ClearEditText) findViewById(R.id.allhere_name);
		allhere_pwd = (ClearEditText) findViewById(R.id.allhere_pwd);
		allhere_affirm = (Button) findViewById(R.id.allhere_affirm);
		bean = new UserAllHereBean();
	}

	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.allhere_affirm:
				// A false result means a field was empty and has already been flagged, so no
				// loading dialog is shown and no request is sent.
				boolean flag = getEditText();
				if (flag) {
					loadingDialog.show();
					userLogic.loginAhEngineer(bean);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Checks the name before the password, so with both empty only the name field shakes, takes
	 * focus and is named in the toast. Values are trimmed, so input of only spaces counts as
	 * empty. Returns true only when both are present, after storing them in bean.
	 */
	public boolean getEditText() {
		boolean flag = false;
		String name = allhere_name.getText().toString().trim();
		String pwd = allhere_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			allhere_name.setShakeAnimation();
			allhere_name.requestFocus();
			showToast(R.string.input_username);
		} else if (TextUtils.isEmpty(pwd)) {
			allhere_pwd.setShakeAnimation();
			allhere_pwd.requestFocus();
			showToast(R.string.input_userpasswd);
		} else {
			bean.setAllHereName(name);
			bean.setAllHerePwd(pwd);
			flag = true;
		}
		return flag;
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		// Any reply, success or error, dismisses the loading dialog shown on click.
		hideLoadingDialog();
		switch (msg.what) {
		// 绑定结果
		case UserMessageType.USER_ENGINEER_END:
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			// A non-zero retcode counts as failure and shows the server message; zero is a
			// successful bind, as for every other request.
			if(result.retcode!=GlobalConstants.SUCCESS_RETCODE){
				showToast(result.msg);
			}else{
				allhere_affirm.setBackgroundResource(R.drawable.button_bg_colorchange);
				allhere_affirm.setText(R.string.allhere_affirm_ok);
				Toast.makeText(mContext, "成功绑定", Toast.LENGTH_LONG).show();
				// Both fields stop taking focus, so the bound values can't be edited before the
				// screen closes.
				allhere_name.setFocusable(false);
				allhere_pwd.setFocusable(false);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The caller receives the trimmed name under the key "id".
				bundle.putString("id", allhere_name.getText().toString().trim());
				intent.putExtras(bundle);   
				setResult(RESULT_OK, intent);
				isBind = true;
				finish();
			}
			
			break;
		// 网络请求失败
		case UserMessageType.USER_ENGINEER_ERROR:
			showToast("网络请求失败,请稍后重试");
			break;

		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		userLogic = new UserLogic(mContext);
	}

}
