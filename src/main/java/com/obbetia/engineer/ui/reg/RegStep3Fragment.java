/*
 * Drives the identity step: real name, ID number and an optional ID card photo. The picture dialog
 * writes the chosen file path through the callback. uploadImag sends that file with QiniuUploader,
 * stores the URL from the returned key and calls onUploadFinishListener. formData adds cardImgUrl
 * only after that URL is known. The step may move on once both text fields are filled.
 */
package com.obbetia.engineer.ui.reg;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class RegStep3Fragment extends RegBaseFragment{

	private ImageView idcardIm;
	private EditText nameEd;
	private EditText idcardEd;
	
	/**
	 * Passed as the first argument of openPicDialog, together with the width and height that
	 * follow.
	 */
	private String reqCode = "idcard_req";
	private int photoWidth = 600;
	private int photoHeight = 800;
	
	/**
	 * Local path of the chosen ID photo; it stays null until the picture callback runs.
	 */
	private String imagPath;

	
	public String getImagPath() {
		return imagPath;
	}
	
	private BasePicActivity.GetPicCallBack callBack = new BasePicActivity.GetPicCallBack() {

		@Override
		public void getPicCallBack(String reqCode, ImageView iv, String imgFullPathName) {
			imagPath = imgFullPathName;
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.r_fragment_register_step3;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		
		idcardIm = (ImageView)v.findViewById(R.id.idcard_im);
		idcardIm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picPhoto();
			}
		});
		nameEd = (EditText)v.findViewById(R.id.name_ed);
		idcardEd = (EditText)v.findViewById(R.id.idcard_ed);
	}

	/**
	 * 打开图片选择对话框获取身份证照片
	 */
	private void picPhoto() {
		BasePicActivity act = (BasePicActivity)getActivity();
		act.openPicDialog(reqCode,photoWidth,photoHeight,idcardIm,false,callBack);
	}
	
	@Override
	public boolean canGoNext(){
		return validFrom();
	}
	
	@Override
	public boolean validFrom(){
		boolean valided = true;
		if(TextUtils.isEmpty(nameEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_name));
		}else if(TextUtils.isEmpty(idcardEd.getText().toString())){
			valided = false;
			UIHelper.showMsg(getActivity(), getString(R.string.input_idcard));
		}
		
		return valided;
	}	
	
	@Override
	public Map<String,Object> formData(){
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("name", nameEd.getText().toString());
		data.put("cardNum", idcardEd.getText().toString());
		if(imagurl != null)
		data.put("cardImgUrl", imagurl);
		return data;
	}
	
	private String imagurl;
	/**
	 * With no image picked, nothing is sent and the listener is not called here, but
	 * isUploadFinished still returns true. With an image, it works as in step 2: imagurl is
	 * cleared first and set from the response key.
	 */
	public void uploadImag() {
		imagurl = null;
		if(imagPath != null){
			File mFile = new File(getImagPath());
			QiniuUploader.uploadFile(mFile, new UpCompletionHandler() {
				
				@Override
				public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
					// A failed upload returns without setting imagurl, so isUploadFinished stays
					// false.
					if (!info.isOK()) {// 上传失败：关闭等待框并提示，可再次提交
						((RegisterActivity) mContext).loadingDialog.dismiss();
						UIHelper.showMsg(mContext, mContext.getString(R.string.server_error_tip));
						return;
					}
					String finalKey = jsonObject.optString("key");
					Log.i("qiniu upload RegStep3Fragment", "jsonObject:"+jsonObject);
					imagurl = GlobalConstants.Common.QINIU_URL+finalKey;
					if(isUploadFinished() && onUploadFinishListener != null){
						onUploadFinishListener.OnUploadFinish();
					}
				}
			});
		}
	}
	
	/**
	 * True when no photo was picked or when this upload's URL has been received.
	 */
	public boolean isUploadFinished(){
		return imagPath==null || imagurl!=null;
	}
	
}
