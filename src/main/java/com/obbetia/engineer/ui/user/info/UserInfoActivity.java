/*
 * Shows the logged-in user's profile as it is held in UserContext: contact fields, avatar, and
 * three lists of items, each shown as a row of labels. Its buttons open the edit, re-validation
 * and change-phone screens for a result, each under its own request code. onActivityResult redraws
 * everything with formView when one of them reports success. Logging out clears UserContext and
 * starts the login screen in a fresh task.
 */
package com.obbetia.engineer.ui.user.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.R;
import com.obbetia.engineer.common.CommonResource;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.user.UserChangeMobileActivity;
import com.obbetia.engineer.utils.DensityUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineerlibs.bean.common.BaseItem;
import com.obbetia.engineer.common.UserContext;

import java.util.List;

/**
 * 用户信息
 * 
 * @className：UserInfoActivity
 * @description：用户信息
 */
public class UserInfoActivity extends BasicActivity {

	private TextView userPhoneTv;// 手机
	private TextView userNicknameTv;// 昵称
	private TextView userAddrTv;// 地址
	private TextView userWorkageTv;// 工龄
	private TextView userNameTv;// 名字
	private TextView userIdcardTv;// 身份证
	private ImageView userPhotoIm;// 头像
	private LinearLayout workExpLay;// 工作经验
	private LinearLayout repairExpLay;// 维修经验
	private LinearLayout hasRightLay;// 证件

	private LayoutInflater layoutInflater;

	/**
	 * Request codes that let onActivityResult tell which screen is returning.
	 */
	public static final int REQ_EDIT_USER = 28001;
	public static final int REQ_RE_VALID = 28002;

	public static final int REQ_CAHNGE_PHONE = 28003;

	public static final int REQ_CHANGE_PWD = 28004;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_user_info);
		setTitleName(R.string.user_info_title);
		setTitleBack();
		layoutInflater = getLayoutInflater();
		initView();
	}

	@Override
	protected void initLogics() {
	}

	private void initView() {
		userPhoneTv = (TextView) findViewById(R.id.user_phone_tv);
		userNicknameTv = (TextView) findViewById(R.id.user_nickname_tv);
		userAddrTv = (TextView) findViewById(R.id.user_addr_tv);
		userWorkageTv = (TextView) findViewById(R.id.user_workage_tv);
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		userIdcardTv = (TextView) findViewById(R.id.user_idcard_tv);
		userPhotoIm = (ImageView) findViewById(R.id.user_photo_im);
		workExpLay = (LinearLayout) findViewById(R.id.work_exp_lay);
		repairExpLay = (LinearLayout) findViewById(R.id.repair_exp_lay);
		hasRightLay = (LinearLayout) findViewById(R.id.has_right_lay);

		// Each of the three UserContext lists is passed to CommonResource.formItem with its
		// matching map before formView reads those same lists.
		CommonResource.formItem(UserContext.getIntalls(),
				CommonResource.getIntallMap());
		CommonResource.formItem(UserContext.getRepairs(),
				CommonResource.getRepairMap());
		CommonResource.formItem(UserContext.getRights(),
				CommonResource.getRightMap());

		formView();
	}

	private void formView() {
		userPhoneTv.setText(UserContext.getMobile());
		userNicknameTv.setText(UserContext.getNickName());
		userAddrTv.setText(UserContext.getAddr());
		userNameTv.setText(UserContext.getUserName());
		userIdcardTv.setText(UserContext.getIdcard());
		// The job year is an int, so it is turned into text before it is shown.
		userWorkageTv.setText(String.valueOf(UserContext.getJobYear()));

		String photo = UserContext.getAvatar();
		// The image is loaded only when an avatar address exists; otherwise the image view keeps
		// what the layout gives it.
		if (photo != null && !photo.isEmpty()) {
			ImageLoaderManager.getIntance().display(this, photo, userPhotoIm,
					R.drawable.r_plugin_camera_no_pictures,
					R.drawable.r_plugin_camera_no_pictures);
		}

		formRepairment(workExpLay, UserContext.getIntalls());
		formRepairment(repairExpLay, UserContext.getRepairs());
		formRepairment(hasRightLay, UserContext.getRights());

	}

	/**
	 * Rebuilds one row of labels from a list of items. A null layout or a null list leaves the row
	 * as it is.
	 */
	private void formRepairment(LinearLayout linearLayout,
			List<BaseItem> items) {
		if (linearLayout == null || items == null) {
			return;
		}
		// The first child is kept and every later one is removed, so calling formView again after
		// an edit does not add labels twice. For example, with 4 children, the 3 children from
		// index 1 on are removed.
		if (linearLayout.getChildCount() > 1) {
			linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
		}
		for (BaseItem item : items) {
			// The view is inflated without a parent, so its layout params are built by hand below.
			TextView textView = (TextView) layoutInflater.inflate(
					R.layout.r_add_textview, null);
			textView.setText(item.getText());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 5dp margin on the left and right, turned into pixels for this screen's density.
			lp.setMargins(DensityUtil.dip2px(this, 5), 0,
					DensityUtil.dip2px(this, 5), 0);
			textView.setLayoutParams(lp);
			linearLayout.addView(textView);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.repair_user_edit_btn) {
			editUser();
		} else if (v.getId() == R.id.user_revalid_btn) {
			go2Revalid();
		} else if (v.getId() == R.id.phone_edit_btn) {
			go2ChangePhone();
		} else if (v.getId() == R.id.r_logout_btn) {
			// 清除用户信息，调回LoginActivity
			UserContext.clear();
			showToast(R.string.logout_ok);
			// NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
			// this screen after logout. The login screen is named by a class-name string.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(this, "com.obbetia.engineer.LoginActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			super.onClick(v);
		}

	}

	private void go2Revalid() {
		UIHelper.forwardTargetResultActivity(this, UserReValidActivity.class,
				null, REQ_RE_VALID);
	}

	private void editUser() {
		UIHelper.forwardTargetResultActivity(this, UserInfoEditActivity.class,
				null, REQ_EDIT_USER);
	}

	private void go2ChangePhone() {
		UIHelper.forwardTargetResultActivity(this,
				UserChangeMobileActivity.class, null, REQ_CAHNGE_PHONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_EDIT_USER && resultCode == RESULT_OK) {
			formView();
		} else if (requestCode == REQ_RE_VALID && resultCode == RESULT_OK) {
			formView();
		} else if (requestCode == REQ_CAHNGE_PHONE && resultCode == 1) {
			UserContext.setMobile(data.getStringExtra("newPhone"));
			formView();
		}
	}
}
