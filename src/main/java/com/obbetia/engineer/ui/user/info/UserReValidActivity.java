/*
 * Re-runs the registration's final verification step by hosting RegStep4Fragment. Submitting first
 * makes the fragment upload any pending images. Once all are done, its form data goes to
 * reValidInfo, either straight away or from the upload-finish listener. On success the fragment's
 * three lists are copied into UserContext and the screen closes with RESULT_OK.
 */
package com.obbetia.engineer.ui.user.info;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.obbetia.engineer.R;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.photo.BasePicActivity;
import com.obbetia.engineer.ui.reg.RegBaseFragment;
import com.obbetia.engineer.ui.reg.RegStep4Fragment;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;

public class UserReValidActivity extends BasePicActivity {

	private RegStep4Fragment fragment;

	private IUserLogic iUserLogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_user_re_valid);
		setTitleName(R.string.user_revalid);
		setTitleBack();
		initView();
	}

	private void initView() {
		fragment = new RegStep4Fragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment).commit();
		// The listener is what submits the form once an upload started by saveData finishes.
		fragment.setOnUploadFinishListener(onUploadFinishListener);
	}

	// 上传图片接口回调
	private RegBaseFragment.OnUploadFinishListener onUploadFinishListener = new RegBaseFragment.OnUploadFinishListener() {
		@Override
		public void OnUploadFinish() {
			//开始提交数据，如果fragment的uploadImag已经上传结束，在此直接提交数据
			if (fragment.isUploadFinished()) {
				Log.i("upload status", "all ok");
				iUserLogic.reValidInfo(fragment.formData());
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reg_submit_btn) {
			saveData();
		} else {
			super.onClick(v);
		}
	}

	private void saveData() {
		// While uploads are still pending, this only starts them; the submit then happens in the
		// listener.
		if (!fragment.isUploadFinished()) {
			fragment.uploadImag();
		} else {
			Log.i("no need upload", "iUserLogic.reValidInfo");
			iUserLogic.reValidInfo(fragment.formData());
		}
	}

	@Override
	protected void initLogics() {
		iUserLogic = new UserLogic(mContext);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		// Only messages not matched below are passed to the base handler.
		switch (msg.what) {
		case CommonMessageType.COMMON_ERR:// 请求失败
			showToast(R.string.server_error_tip);
			break;
		case UserMessageType.RE_AUTH_END:// 重新认证成功
			showToast(R.string.user_edit_success);
			setResult(RESULT_OK);
			// Copying the lists into UserContext lets UserInfoActivity show the new items when it
			// redraws on RESULT_OK.
			UserContext.setIntalls(fragment.getInstallList());
			UserContext.setRepairs(fragment.getRepairList());
			UserContext.setRights(fragment.getAuthList());
			finish();
			break;
		default:
			super.handleStateMessage(msg);
			break;
		}
	}

}
