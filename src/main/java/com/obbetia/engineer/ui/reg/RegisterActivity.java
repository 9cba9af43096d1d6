/*
 * Hosts four registration step fragments in one container and moves between them with a step
 * index, using the Next and Back controls and the system back key. Submitting validates every
 * step, shows the loading dialog and starts photo uploads in steps two to four. The upload
 * listener shared by all four steps calls realSubmit once every step reports its uploads finished.
 * realSubmit merges the steps' form maps and hands them to the user logic, whose result comes back
 * as a message handled in handleStateMessage.
 */
package com.obbetia.engineer.ui.reg;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.obbetia.engineer.R;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.photo.BasePicActivity;
import com.obbetia.engineer.ui.view.LoadingDialog;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BasePicActivity {

	/**
	 * Index into fragments, from 0 to 3; callers change it before calling go2Step, which undoes a
	 * refused forward move.
	 */
	private int step = 0;
	private RegStep1Fragment regStep1Fragment;
	private RegStep2Fragment regStep2Fragment;
	private RegStep3Fragment regStep3Fragment;
	private RegStep4Fragment regStep4Fragment;
	private RegBaseFragment nowFragment;
	private List<RegBaseFragment> fragments;
	private FragmentManager fragmentManager;
	private IUserLogic mUserLogic;
	public LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_register);
		setTitleName(R.string.reg_title);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		initFragmnt();
	}

	private void initFragmnt() {
		fragmentManager = getFragmentManager();
		fragments = new ArrayList<>();
		regStep1Fragment = new RegStep1Fragment();
		// All four steps share one listener, so the last upload of any step can trigger the full
		// check.
		regStep1Fragment.setOnUploadFinishListener(onUploadFinishListener);
		regStep2Fragment = new RegStep2Fragment();
		regStep2Fragment.setOnUploadFinishListener(onUploadFinishListener);
		regStep3Fragment = new RegStep3Fragment();
		regStep3Fragment.setOnUploadFinishListener(onUploadFinishListener);
		regStep4Fragment = new RegStep4Fragment();
		regStep4Fragment.setOnUploadFinishListener(onUploadFinishListener);
		fragments.add(regStep1Fragment);
		fragments.add(regStep2Fragment);
		fragments.add(regStep3Fragment);
		fragments.add(regStep4Fragment);
		nowFragment = regStep1Fragment;
		getFragmentManager().beginTransaction()
				.replace(R.id.reg_fragment_container, nowFragment)
				.commit();
		
	}

	private RegBaseFragment.OnUploadFinishListener onUploadFinishListener = new RegBaseFragment.OnUploadFinishListener() {
		@Override
		public void OnUploadFinish() {
			// realSubmit runs only when all four steps report their uploads finished.
			if (regStep1Fragment.isUploadFinished()) {
				if (regStep2Fragment.isUploadFinished()) {
					if (regStep3Fragment.isUploadFinished()) {
						if (regStep4Fragment.isUploadFinished()) {
							Log.i("upload status", "all ok");
							realSubmit();
						}
					}
				}
			}
		}
	};

	@Override
	protected void initLogics() {
		mUserLogic = new UserLogic(mContext);
	}

	public void goNext() {
		go2Step(++step, true);
	}

	private void go2Step(int position, boolean canGoNext) {
		if (position < 0 || position >= fragments.size()) {
			return;
		}
		// moving forward is only allowed when the current step permits it
		if (canGoNext && !nowFragment.canGoNext()) {
			// Undoes the caller's pre-increment so step still matches nowFragment.
			step--;
			return;
		}
		nowFragment = fragments.get(position);
		getFragmentManager().beginTransaction()
				.replace(R.id.reg_fragment_container, nowFragment)
				.commit();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.reg_next_btn) {
			go2Step(++step, true);
		} else if (view.getId() == R.id.repair_button_back) {
			// Back on the first step closes the activity instead of moving.
			if (step <= 0) {
				finish();
			} else {
				go2Step(--step, false);
			}
		} else if (view.getId() == R.id.reg_submit_btn) {
			submitForm();
		} else {
			super.onClick(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for the three step-four request codes go to regStep4Fragment, which checks
		// RESULT_OK itself.
		switch (requestCode) {
		case RegStep4Fragment.REQ_ADD_WORKEXP:
		case RegStep4Fragment.REQ_ADD_EPAIREXP:
		case RegStep4Fragment.REQ_ADD_HASRIGHT:
			regStep4Fragment.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (step == 0) {
			super.onBackPressed();
		} else {
			go2Step(--step, false);
		}
	}
	
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		// Captcha and verification-code results belong to step one; the registration results
		// dismiss the loading dialog here.
		case CommonMessageType.SEND_CAPTCHA_END:
		case UserMessageType.CHECK_VERCODE_END:
			regStep1Fragment.handleStateMessage(msg);
			break;
		case UserMessageType.USER_REGIST_END:
			loadingDialog.dismiss();
			DynaCommonResult dynaCommonResult = (DynaCommonResult) msg.obj;
			// A failing retcode shows the server's own message and keeps the form open; success
			// shows a toast and closes the activity.
			if (dynaCommonResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
				String tip = dynaCommonResult.msg;
				showToast(tip);
			} else {
				showToast(R.string.reg_success);
				finish();
			}
			break;
		case UserMessageType.USER_REGIST_ERROR:
			loadingDialog.dismiss();
			showToast(R.string.server_error_tip);
			break;
		}

	}

	private void submitForm() {
		Log.i("regist setp", "step 1 valid");
		// Every step must pass validation; the first failure stops submission before the dialog is
		// shown or any upload starts.
		for (RegBaseFragment fragment : fragments) {
			if (!fragment.validFrom()) {
				return;
			}
		}
		loadingDialog.setMessage(mContext.getString(R.string.reg_doing));
		loadingDialog.show();
		Log.i("regist setp", "step 2 uploadImag");
		// Step one starts no uploads here, but the shared listener still waits for its
		// isUploadFinished to be true.
		regStep2Fragment.uploadImag();
		regStep3Fragment.uploadImag();
		regStep4Fragment.uploadImag();
	}

	private void realSubmit() {
		Log.i("regist setp", "step 3 realSubmit");

		// Maps are merged in step order, so if two steps used the same key, the later step's value
		// would win.
		Map<String, Object> formData = new HashMap<>();
		formData.putAll(regStep1Fragment.formData());
		formData.putAll(regStep2Fragment.formData());
		formData.putAll(regStep3Fragment.formData());
		formData.putAll(regStep4Fragment.formData());
		
		mUserLogic.registerUser(formData);
	}
	
}
