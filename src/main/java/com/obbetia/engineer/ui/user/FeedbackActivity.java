/*
 * Collects a free-text suggestion and sends it through the user logic layer. Tapping submit first
 * checks that the text is not empty, then shows the loading dialog and calls feedback. The reply
 * comes back later as a message to handleStateMessage. That handler either shows the server's
 * message or a success toast and closes the screen. userLogic is set only in initLogics, so that
 * must have run before the first submit.
 */
package com.obbetia.engineer.ui.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalConstants;

/**
 * 功能： 我的建议管理界面
 * 
 */
public class FeedbackActivity extends BasicActivity {

	private EditText mTxtContent;
	private Button mBtnSubmit;

	private IUserLogic userLogic;
	/**
	 * Dialog id handled in onCreateDialog, which shows alertMessage in a one-button alert.
	 */
	private static final int DIALOG_MESSAGE = 1001;
	private String alertMessage;

	/**
	 * Holds the last submitted text; it is assigned only in doSubmitData.
	 */
	private String noteContent = null;

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				if (doCheckData()) {
					doSubmitData();
				}
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		setTitleName(R.string.user_txtViMySuggestion);
		setTitleBack();
		initView();
	}

	private void initView() {
		mTxtContent = (EditText) findViewById(R.id.txt_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(click);
	}


	@Override
	protected void initLogics() {
		userLogic = new UserLogic(mContext);
	}

	public void doSubmitData() {
		loadingDialog.setMessage(mContext.getString(R.string.system_commit_message));
		loadingDialog.show();
		noteContent = mTxtContent.getText().toString();
		// The outcome is handled in handleStateMessage as FEEDBACK_END or FEEDBACK_ERROR.
		userLogic.feedback(noteContent);
	}

	public boolean doCheckData() {
		boolean valid = true;
		// Only a field that BeanUtils reports as empty fails. On failure the reason is both stored
		// in alertMessage and shown as a toast.
		if (BeanUtils.isEmpty(mTxtContent.getText().toString())) {
			alertMessage = getString(R.string.feedback_content_check_tip);
			valid = false;
			showToast(alertMessage);
		}

		return valid;
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// 提交成功
		case CommonMessageType.FEEDBACK_END: {
			// The cast assumes the logic layer always puts a DynaCommonResult in obj for this
			// message.
			DynaCommonResult result = (DynaCommonResult) message.obj;
			// Any retcode other than SUCCESS_RETCODE keeps the screen open and shows the server's
			// msg, so the text is still there for another try.
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
				break;
			}
			showToast(R.string.feedback_sueccss_msg);
			exit();
			break;
		}
		// 提交失败
		case CommonMessageType.FEEDBACK_ERROR: {
			showToast(R.string.system_data_error_message);
			break;
		}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MESSAGE:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon_logo)
					.setTitle(R.string.app_name)
					.setMessage(alertMessage)
					.setNegativeButton(R.string.system_ok,
							new DialogInterface.OnClickListener() {
								// The button does nothing beyond the dialog's own dismissal.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			// Ids not handled here are passed to the base activity.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}



	public void exit() {
		this.finish();
	}

}
