/*
 * Final registration step: the user picks installation, repair and authorization items through a
 * multi-choice activity and attaches proof photos, which are redrawn as text chips and thumbnails.
 * Each add button's id maps to a request code, and that code picks the backing list, the container
 * and the button. The chooser's result comes back through onActivityResult, which the host
 * activity also forwards. Photos arrive through the host BasePicActivity's picture callbacks and
 * collect in pics. On submit, uploadImag gives each photo a URL, isUploadFinished reports when all
 * have one, and formData turns the checked items and URLs into request fields.
 */
package com.obbetia.engineer.ui.reg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.photo.ImageItem;
import com.obbetia.engineer.common.CommonResource;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.basic.MultiChoiceActivity;
import com.obbetia.engineer.ui.photo.BasePicActivity;
import com.obbetia.engineer.utils.DensityUtil;
import com.obbetia.engineer.utils.QiniuUploader;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineerlibs.bean.common.BaseItem;
import com.obbetia.engineerlibs.bean.common.MultiChoiceItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegStep4Fragment extends RegBaseFragment {

	/**
	 * The three request codes (4001 to 4003) also act as keys that choose the list, button and
	 * container in the helper switches below.
	 */
	public static final int REQ_ADD_WORKEXP = 4001;
	public static final int REQ_ADD_EPAIREXP = 4002;
	public static final int REQ_ADD_HASRIGHT = 4003;
	private Button addWorkExpBtn;
	private Button repairExpBtn;
	private Button hasRightBtn;
	private Button expValidBtn;
	private LinearLayout expValidLay;
	
	/**
	 * Photos are appended, never replaced, by the picture callbacks; each item's image URL stays
	 * null until its upload completes.
	 */
	private List<ImageItem> pics;
	private LayoutInflater layoutInflater;
	private List<MultiChoiceItem> workExpList;
	private List<MultiChoiceItem> repairExpList;
    private List<MultiChoiceItem> hasRightList;
    /**
     * These three lists are rebuilt on every formData call and are null before the first call; the
     * public getters return them as they are.
     */
    private List<BaseItem> installList;
    private List<BaseItem> repairList;
    private List<BaseItem> authList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Data is built only when getView() is null, and initData then replaces pics and the three
		// choice lists, so earlier choices are discarded.
		if(getView() == null){
			super.onCreateView(inflater, container, savedInstanceState);
			layoutInflater = getActivity().getLayoutInflater();
			initData();
		}
		return getView();
	}
	
	private void initData(){
		pics = new ArrayList<>();
		// Items are wrapped as MultiChoiceItem because the checked state is kept on each item, and
		// that state is what formData later reads.
		workExpList = convert2MultiChoiceList(CommonResource.getAllInstalls(mContext));
		repairExpList = convert2MultiChoiceList(CommonResource.getAllRepairs(mContext));
		hasRightList = convert2MultiChoiceList(CommonResource.getAllRights(mContext));
	}
	
	/**
	 * A null source gives an empty list rather than null, so a known request code always finds a
	 * list and its button still opens the chooser.
	 */
	private List<MultiChoiceItem> convert2MultiChoiceList(List<BaseItem> baseItemList){
		List<MultiChoiceItem> items = new ArrayList<>();
		if(baseItemList != null){
			for(BaseItem item : baseItemList){
				items.add(new MultiChoiceItem(item.getId(),item.getText()));
			}
		}else{
			return items;
		}
		return items;
	}

	@Override
	protected int getLayout() {
		return R.layout.r_fragment_register_step4;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		
		addWorkExpBtn = (Button)view.findViewById(R.id.add_work_exp_btn);
		addWorkExpBtn.setOnClickListener(addBtnListener);
		repairExpBtn = (Button)view.findViewById(R.id.repair_exp_btn);
		repairExpBtn.setOnClickListener(addBtnListener);
		hasRightBtn = (Button)view.findViewById(R.id.has_right_btn);
		hasRightBtn.setOnClickListener(addBtnListener);
		expValidBtn = (Button)view.findViewById(R.id.exp_valid_btn);
		expValidBtn.setOnClickListener(expPicBtnListener);
		expValidLay = (LinearLayout)view.findViewById(R.id.exp_valid_lay);
		
	}
	
	/**
	 * An unknown code, including the 0 that getReqByBtnId returns for unmatched ids, yields null;
	 * addBtnListener then does nothing.
	 */
	private List<MultiChoiceItem> getDataByReq(int reqCode){
		List<MultiChoiceItem> list = null;
		switch (reqCode) {
		case REQ_ADD_WORKEXP:
			list = workExpList;
			break;
		case REQ_ADD_EPAIREXP:
			list = repairExpList;
			break;
		case REQ_ADD_HASRIGHT:
			list = hasRightList;
			break;
		}
		return list;
	}
	
	/**
	 * Returns 0 for codes other than the three request codes.
	 */
	private int getBtnByReq(int reqCode){
		int btnId = 0;
		switch (reqCode) {
		case REQ_ADD_WORKEXP:
			btnId = R.id.add_work_exp_btn;
			break;
		case REQ_ADD_EPAIREXP:
			btnId = R.id.repair_exp_btn;
			break;
		case REQ_ADD_HASRIGHT:
			btnId = R.id.has_right_btn;
			break;
		}
		return btnId;
	}
	
	/**
	 * Inverse of getBtnByReq; any other view id maps to 0.
	 */
	private int getReqByBtnId(int btnId){
		int reqCode = 0;
		if(R.id.add_work_exp_btn == btnId){
			reqCode = REQ_ADD_WORKEXP;
		}else if(R.id.repair_exp_btn == btnId){
			reqCode = REQ_ADD_EPAIREXP;
		}else if(R.id.has_right_btn == btnId){
			reqCode = REQ_ADD_HASRIGHT;
		}
		return reqCode;
	}
	
	/**
	 * Returns the id of the container that holds the chips and the add button for the given
	 * request code.
	 */
	private int getAddLayByReq(int reqCode){
		int layId = 0;
		switch (reqCode) {
		case REQ_ADD_WORKEXP:
			layId = R.id.work_exp_lay;
			break;
		case REQ_ADD_EPAIREXP:
			layId = R.id.repair_exp_lay;
			break;
		case REQ_ADD_HASRIGHT:
			layId = R.id.has_right_lay;
			break;
		}
		return layId;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		switch(reqCode){
		case REQ_ADD_WORKEXP:
		case REQ_ADD_EPAIREXP:
		case REQ_ADD_HASRIGHT:
			if(resCode==Activity.RESULT_OK){
	    		List<MultiChoiceItem> list = 
	    				(List<MultiChoiceItem>) data.getSerializableExtra("list");
	    		List<MultiChoiceItem> storedList = getDataByReq(reqCode);
	    		// Clearing and refilling keeps the same list object, so later clicks reopen the
	    		// chooser with the last selection and formData sees it.
	    		storedList.clear();
	    		storedList.addAll(list);
	    		handleDataAfterChoose(list,getAddLayByReq(reqCode),getBtnByReq(reqCode));
	    	}
		break;
		}
	}
	
	/**
	 * Shared by all three add buttons; the request code is derived from the clicked button's id.
	 */
	private View.OnClickListener addBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int req = getReqByBtnId(v.getId());
			List<MultiChoiceItem> list = getDataByReq(req);
			if(list != null){
				Intent intent = new Intent(getActivity(),MultiChoiceActivity.class);
				intent.putExtra("list", (Serializable)list);
				startActivityForResult(intent, req);
			}
		}
	};
	
	/**
	 * The request tag is ignored; a null list is ignored; otherwise the new photos are added after
	 * any existing ones and all thumbnails are redrawn.
	 */
	private BasePicActivity.GetMultiPicCallBack getMultiPicCallBack = new BasePicActivity.GetMultiPicCallBack() {
		
		@Override
		public void getPicCallBack(String reqCode, List<ImageItem> pic) {
			if(pic!=null){
				pics.addAll(pic);
				handleImageAfterChoose();
			}
		}
	};
	
	/**
	 * An empty or null path is ignored; otherwise the path is wrapped in a new ImageItem with no
	 * URL yet.
	 */
	private BasePicActivity.GetPicCallBack callBack = new BasePicActivity.GetPicCallBack() {
		@Override
		public void getPicCallBack(String reqCode,ImageView img, String path) {
			if(path!=null && !path.isEmpty()){
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				pics.add(item);
				handleImageAfterChoose();
			}
		}
	};
	
	private View.OnClickListener expPicBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImageView view = (ImageView)getView().findViewById(R.id.photo_im);
			// The cast requires the host activity to be a BasePicActivity, which RegisterActivity
			// is.
			BasePicActivity basePicActivity =(BasePicActivity) getActivity();
			basePicActivity.openMultiPicDialog("req_multi", getMultiPicCallBack);
		}
	};
	
	private void handleDataAfterChoose(List<MultiChoiceItem> list,int layId,int btnId){
		LinearLayout lay = (LinearLayout) getView().findViewById(layId);
		Button btn = (Button)getView().findViewById(btnId);
		// removeAllViews also detaches the add button, which lets addView re-attach it at the end
		// so it stays after the chips.
		lay.removeAllViews();
		for(MultiChoiceItem item : list){
			if(item.isChecked()){
				TextView textView = (TextView)layoutInflater.inflate(R.layout.r_add_textview, null);
				textView.setText(item.getText());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each chip gets 5dp of left and right margin, converted to pixels.
				layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 5),
						0, 
						DensityUtil.dip2px(getActivity(), 5), 
						0);
				textView.setLayoutParams(layoutParams);
				lay.addView(textView);
			}
		}
		lay.addView(btn);
	}
	
	
	private void handleImageAfterChoose(){
		// Redraws every thumbnail from pics in order, then re-adds the photo button last, in the
		// same way as the chips.
		expValidLay.removeAllViews();
		if(pics!=null){
			for(final ImageItem item : pics){
				ImageView imageView = (ImageView)layoutInflater.inflate(R.layout.r_add_img, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(getActivity(), 50),
						DensityUtil.dip2px(getActivity(), 50));
				layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 5),
						0, 
						DensityUtil.dip2px(getActivity(), 5), 
						0);
				Bitmap bm;
				try {
					FileInputStream f = new FileInputStream(item.getImagePath());
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decoding at one eighth of the width and height keeps the 50dp thumbnails
					// small: a 4000x3000 photo decodes to 500x375.
					options.inSampleSize = 8;
					bm = BitmapFactory.decodeStream(new BufferedInputStream(f), null, options);
					imageView.setImageBitmap(bm);
					imageView.setLayoutParams(layoutParams);
					expValidLay.addView(imageView);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		expValidLay.addView(expValidBtn);
	}

	@Override
	public boolean canGoNext() {
		// As the last step this never allows moving forward, so the activity refuses any forward
		// move from here.
		return false;
	}

	@Override
	public boolean validFrom() {
		// Nothing here blocks submitForm's validation.
		return true;
	}
	
	@Override
	public Map<String, Object> formData() {
		Map<String, Object> map = new HashMap<>();
		String installPids = "";
		installList = new ArrayList<>();
		for(MultiChoiceItem item : workExpList){
			if(item.isChecked()){
				int id = getIntSafeLy(item.getId(), -1);
				if(installPids.isEmpty()){
					installPids += id;
				}else{
					installPids += "," + id;
				}
				BaseItem bItem = new BaseItem();
				bItem.setId(item.getId());
				bItem.setText(item.getText());
				installList.add(bItem);
			}
		}
		if(!installPids.isEmpty()){
			map.put("installPids", installPids);
		}
		
		String repairPids = "";
		repairList = new ArrayList<>();
		for(MultiChoiceItem item : repairExpList){
			if(item.isChecked()){
				int id = getIntSafeLy(item.getId(), -1);
				if(repairPids.isEmpty()){
					repairPids += id;
				}else{
					repairPids += "," + id;
				}
				BaseItem bItem = new BaseItem();
				bItem.setId(item.getId());
				bItem.setText(item.getText());
				repairList.add(bItem);
			}
		}
		if(!repairPids.isEmpty()){
			map.put("repairPids", repairPids);
		}
		
		String authBids = "";
		authList = new ArrayList<>();
		for(MultiChoiceItem item : hasRightList){
			if(item.isChecked()){
				int id = getIntSafeLy(item.getId(),-1);
				if(authBids.isEmpty()){
					authBids += id;
				}else{
					authBids += "," + id;
				}
				BaseItem bItem = new BaseItem();
				bItem.setId(item.getId());
				bItem.setText(item.getText());
				authList.add(bItem);
			}
		}
		if(!authBids.isEmpty()){
			map.put("authBids", authBids);
		}
		
		String authPicsUrl = "";
		// In the activity's flow this runs from realSubmit only after isUploadFinished is true, so
		// each URL has been set.
		for(ImageItem item : pics){
			if(authPicsUrl.isEmpty()){
				authPicsUrl += item.getImageUrl();
			}else{
				authPicsUrl += "," + item.getImageUrl();
			}
		}
		map.put("authPicsUrl", authPicsUrl);
		
		return map;
	}
	
	/**
	 * Returns defValue for null or unparsable text: "12" gives 12, "12a" gives -1 here.
	 */
	private int getIntSafeLy(String string,int defValue){
		int value = defValue;
		try {
			if(string != null){
				value = Integer.valueOf(string);
			}
		} catch (Exception e) {
		}
		return value;
	}
	
	public List<BaseItem> getAuthList(){
		return authList;
	}
	
	public List<BaseItem> getInstallList(){
		return installList;
	}
	
	public List<BaseItem> getRepairList(){
		return repairList;
	}
	
	@Override
	public void uploadImag() {
		if(pics!=null){
			for(int i = 0; i < pics.size(); i++){
				final ImageItem item = pics.get(i);
				final File file  = new File(item.getImagePath());
				
				UpCompletionHandler completionHandler = new UpCompletionHandler() {
					
					@Override
					public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
						if (!info.isOK()) {// 上传失败：关闭等待框并提示，可再次提交
							((RegisterActivity) mContext).loadingDialog.dismiss();
							UIHelper.showMsg(mContext, mContext.getString(R.string.server_error_tip));
							return;
						}
						String finalKey = jsonObject.optString("key");
						Log.i("qiniu upload RegStep4Fragment", "jsonObject:"+jsonObject);
						String imagurl = GlobalConstants.Common.QINIU_URL + finalKey;
						item.setImageUrl(imagurl);
						// Completions may arrive in any order, so each one checks every item: with
						// three photos, only the completion that fills the last missing URL
						// notifies the listener.
						if(isUploadFinished()){
							if(onUploadFinishListener != null){
								onUploadFinishListener.OnUploadFinish();
							}
						}
					}
				};
				QiniuUploader.uploadFile(file, completionHandler);
				
			}
		}
	}
	
	@Override
	public boolean isUploadFinished() {
		// No photos counts as finished, so a step without photos never holds back the activity's
		// all-steps check.
		if(pics==null || pics.isEmpty()){
			return true;
		}
		boolean isUploadFinished = true;
		for(ImageItem item : pics){
			if(item.getImageUrl()==null){
				isUploadFinished = false;
				break;
			}
		}
		return isUploadFinished;
	}

}
