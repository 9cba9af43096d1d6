/*
 * Edit form for the user's nickname, address, work years, ID card and avatar, filled from
 * UserContext. Picking a photo only records its local path. Saving checks the form, then uploads
 * that file to Qiniu if one was picked. With the returned key it builds the avatar URL and sends
 * the update through the user logic. When the logic reports success, the entered values are
 * written back into UserContext and the screen closes with RESULT_OK.
 */
package com.obbetia.engineer.ui.user.info;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.obbetia.engineer.R;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.photo.BasePicActivity;
import com.obbetia.engineer.utils.QiniuUploader;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;

import java.io.File;

import org.json.JSONObject;

public class UserInfoEditActivity extends BasePicActivity {

	private EditText userNicknameEd;
	private EditText userAddrEd;
	private EditText userWorkageEd;
	private EditText user_card_ed;
	private ImageView userPhotoIm;
	/**
	 * File name and size passed to the picture dialog for the avatar.
	 */
	private String userPhotoFileName = "uphoto.jpeg";
	private int photoWidth = 600;
	private int photoHeight = 800;

	private IUserLogic iUserLogic;
	/**
	 * imagPath is the newly picked local file; imagurl is the avatar URL that gets sent. imagurl
	 * starts as the current avatar, so an unchanged photo is sent again as it is.
	 */
	private String imagPath;
	private String imagurl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_user_info_edit);
		initView();
		setTitleBack();
	}

	@Override
	protected void initLogics() {
		iUserLogic = new UserLogic(mContext);
	}

	private void initView() {
		userNicknameEd = (EditText) findViewById(R.id.user_nickname_ed);
		userAddrEd = (EditText) findViewById(R.id.user_addr_ed);
		userWorkageEd = (EditText) findViewById(R.id.user_workage_ed);
		user_card_ed = (EditText) findViewById(R.id.user_card_ed);

		userPhotoIm = (ImageView) findViewById(R.id.user_photo_im);
		userPhotoIm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPicDialog(userPhotoFileName, photoWidth, photoHeight,
						userPhotoIm, true, callBack);
			}
		});

		TextView activityTitleRight = (TextView) findViewById(R.id.activity_title_right);
		activityTitleRight.setText(R.string.save);
		activityTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		formView();
	}

	private void formView() {

		userNicknameEd.setText(UserContext.getNickName());
		userAddrEd.setText(UserContext.getAddr());
		userWorkageEd.setText(String.valueOf(UserContext.getJobYear()));

		user_card_ed.setText(UserContext.getIdcard());

		imagurl = UserContext.getAvatar();
		if (imagurl != null && !imagurl.isEmpty()) {
			ImageLoaderManager.getIntance().display(this, imagurl, userPhotoIm,
					R.drawable.r_plugin_camera_no_pictures,
					R.drawable.r_plugin_camera_no_pictures);
		}
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		hideLoadingDialog();
		switch (msg.what) {
		case UserMessageType.EDIT_WORKER_END:// 修改成功
			showToast(R.string.user_edit_success);
			// UserContext is updated only after the server confirms, so UserInfoActivity's
			// formView shows the saved values when it gets RESULT_OK.
			updateUserContext();
			setResult(RESULT_OK);
			finish();
			break;

		case CommonMessageType.COMMON_ERR:// 请求失败
			showToast(R.string.server_error_tip);
			break;

		default:
			break;
		}
	}

	private void updateUserContext() {
		UserContext.setAvatar(imagurl);
		UserContext.setJobYear(Integer.valueOf(userWorkageEd.getText()
				.toString()));
		UserContext.setNickName(userNicknameEd.getText().toString());
		UserContext.setAddr(userAddrEd.getText().toString());
		UserContext.setIdcard(user_card_ed.getText().toString());
	}

	private BasePicActivity.GetPicCallBack callBack = new GetPicCallBack() {
		@Override
		public void getPicCallBack(String reqCode, ImageView iv, String imgPath) {
			// Only the path is kept here; the upload waits until save.
			imagPath = imgPath;
		}
	};

	private void saveData() {
		if (validForm()) {
			loadingDialog.setMessage(mContext.getString(R.string.change_tip));
			// The dialog stays open until handleStateMessage receives a reply or the upload fails.
			loadingDialog.show();
			uploadImag();
		}
	}

	private void realUpdate() {
		iUserLogic.updateUser(imagurl, userNicknameEd.getText().toString(),
				userWorkageEd.getText().toString(), userAddrEd.getText()
						.toString(), user_card_ed
						.getText().toString().trim());
	}

	private boolean validForm() {
		boolean flag = false;
		if (TextUtils.isEmpty(userNicknameEd.getText().toString())) {
			showToast(R.string.input_nickname);
		} else if (TextUtils.isEmpty(userAddrEd.getText().toString())) {
			showToast(R.string.input_addr);
		} else if (TextUtils.isEmpty(userWorkageEd.getText().toString())) {
			showToast(R.string.input_work_age);
		} else if (TextUtils.isEmpty(imagPath) && TextUtils.isEmpty(imagurl)) {
			showToast(R.string.user_need_photo);
		} else {
			flag = true;
		}
		return flag;
	}

	public void uploadImag() {
		// With no new photo, the update goes out at once using the existing imagurl.
		if (imagPath == null) {
			realUpdate();
		} else {
			File file = new File(imagPath);
			QiniuUploader.uploadFile(file, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info,
						JSONObject response) {
					// If the upload fails, realUpdate is never called; the dialog closes with a tip.
					if (info.isOK() && response != null) {
						// The stored key is appended to QINIU_URL. For example, the key "a.jpg"
						// gives QINIU_URL + "a.jpg", which becomes the avatar URL that is sent and
						// later saved.
						String finalKey = response.optString("key");
						imagurl = GlobalConstants.Common.QINIU_URL
								+ finalKey;
						realUpdate();
					} else {
						hideLoadingDialog();
						showToast(R.string.server_error_tip);
					}
				}
			});
		}
	}
}
