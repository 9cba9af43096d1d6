/*
 * Defines what each registration step fragment must supply: its form values as a map and an input
 * check. It also sets default hooks for moving on and for uploading an image. A step reports
 * upload completion through the listener stored here. The defaults let a step with no image move
 * on and count as uploaded right away.
 */
package com.obbetia.engineer.ui.reg;

import com.obbetia.engineer.ui.basic.BaseFragment;

import java.util.Map;

public abstract class RegBaseFragment extends BaseFragment{
	
	protected OnUploadFinishListener onUploadFinishListener = null;
	
	public abstract Map<String,Object> formData();
	
	public abstract boolean validFrom();
	
	public boolean canGoNext(){ return true;}
	public void uploadImag(){ }
	
	public boolean isUploadFinished(){ return true; }

	public OnUploadFinishListener getOnUploadFinishListener() {
		return onUploadFinishListener;
	}

	public void setOnUploadFinishListener(
			OnUploadFinishListener onUploadFinishListener) {
		this.onUploadFinishListener = onUploadFinishListener;
	}

	public interface OnUploadFinishListener{
		public void OnUploadFinish();
	}

}
