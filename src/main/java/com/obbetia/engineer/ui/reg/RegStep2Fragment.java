/*
 * Drives the profile step: a nickname, address and years of work, plus an optional photo. Tapping
 * the image opens the activity's picture dialog, and its callback records the local file path.
 * uploadImag sends that file through QiniuUploader and builds the public URL from the returned
 * key. It then tells onUploadFinishListener, and formData includes that URL only once it is known.
 * With no photo picked, the listener is called at once.
 */
package com.obbetia.engineer.ui.reg;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.obbetia.engineer.R;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.photo.BasePicActivity;
import com.obbetia.engineer.utils.QiniuUploader;
import com.obbetia.engineer.utils.UIHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegStep2Fragment extends RegBaseFragment{
	
	/**
	 * File name, width and height passed to openPicDialog for the chosen photo.
	 */
	private String userPhotoFileName = "uphoto.jpeg";
	private int photoWidth = 300;
	private int photoHeight = 400;

	private ImageView photoIm;
	private EditText nicknameEd;
	private EditText addrEd;
	private EditText workAgeEd;
	
	/**
	 * Local path of the picked photo; it stays null until the picture callback runs.
	 */
	private String imagPath;
	
	private BasePicActivity.GetPicCallBack callBack = new BasePicActivity.GetPicCallBack() {

		@Override
		public void getPicCallBack(String reqCode, ImageView iv, String imgFullPathName) {
			imagPath = imgFullPathName;
		}
	};
	
	public String getImagPath() {
		return imagPath;
	}

	private LayoutInflater layoutInflater;

	@Override
	protected int getLayout() {
		return R.layout.r_fragment_register_step2;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates the view only on the first call. Later calls return the existing
		// root view, so the same EditText instances and their text are kept.
		if(getView() == null){
			super.onCreateView(inflater, container, savedInstanceState);
			layoutInflater = getActivity().getLayoutInflater();
		}
		return getView();
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		photoIm = (ImageView)v.findViewById(R.id.photo_im);
		photoIm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picUserPhoto();
			}
		});
		nicknameEd = (EditText)v.findViewById(R.id.nickname_ed);
		addrEd = (EditText)v.findViewById(R.id.addr_ed);
		workAgeEd = (EditText)v.findViewById(R.id.work_age_ed);
	}

	/**
	 * 打开图片选择对话框获取用户头像
	 */
	private void picUserPhoto() {
		ImageView iv = (ImageView)getView().findViewById(R.id.photo_im);
		BasePicActivity act = (BasePicActivity)getActivity();
		act.openPicDialog(userPhotoFileName,photoWidth,photoHeight,iv,true,callBack);
	}
	
	/**
	 * Needs no server check, unlike step 1; the form check alone decides.
	 */
	@Override
	public boolean canGoNext(){
		return validFrom();
	}
	
	@Override
	public boolean validFrom(){
		boolean valided = true;
		if(TextUtils.isEmpty(nicknameEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_nickname));
		}else if(TextUtils.isEmpty(addrEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_addr));
		}else if(TextUtils.isEmpty(workAgeEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_work_age));
		}
		
		return valided;
	}	
	
	@Override
	public Map<String,Object> formData(){
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("nickName", nicknameEd.getText().toString());
		data.put("address", addrEd.getText().toString());
		data.put("serviceYears", workAgeEd.getText().toString());
		// headImageUrl is sent only after a successful upload; with no photo, or before the upload
		// finishes, the key is left out.
		if(imagurl != null)
		data.put("headImageUrl", imagurl);
		return data;
	}
	
	private String imagurl;
	public void uploadImag() {
		// Clearing the URL first makes isUploadFinished false until this upload's callback sets it
		// again, so a URL from an earlier upload is never reused.
		imagurl = null;
		if(imagPath != null){
			File mFile = new File(getImagPath());
			QiniuUploader.uploadFile(mFile, new UpCompletionHandler() {
				
				@Override
				public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
					// On failure it returns without calling the listener and leaves imagurl null,
					// so the step stays unfinished until uploadImag is called again.
					if (!info.isOK()) {// 上传失败：关闭等待框并提示，可再次提交
						((RegisterActivity) mContext).loadingDialog.dismiss();
						UIHelper.showMsg(mContext, mContext.getString(R.string.server_error_tip));
						return;
					}
					String finalKey = jsonObject.optString("key");
					Log.i("qiniu upload RegStep2Fragment", "jsonObject:"+jsonObject);
					// The public URL is the fixed prefix followed by the key from the upload
					// response.
					imagurl = GlobalConstants.Common.QINIU_URL+finalKey;
					if(isUploadFinished() && onUploadFinishListener != null){
						onUploadFinishListener.OnUploadFinish();
					}
				}
			});
		}else{
			// With no photo, the upload counts as finished at once, and the listener is called in
			// the same call stack as uploadImag.
			if(isUploadFinished() && onUploadFinishListener != null){
				onUploadFinishListener.OnUploadFinish();
			}
		}
	}
	
	/**
	 * True when no photo was picked or when this upload's URL has been received.
	 */
	public boolean isUploadFinished(){
		return imagPath==null || imagurl!=null;
	}
	
	


}
