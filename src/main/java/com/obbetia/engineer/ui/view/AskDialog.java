/*
 * Asks a confirm-or-cancel question with an HTML message and a checkbox that can store a
 * preference. Either button runs its optional listener and then dismisses. After any click, if the
 * box is checked, the key and value given to setAskTog are written through PreferencesUtil, so
 * setAskTog must be called before showing when the checkbox is in use.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.utils.PreferencesUtil;

public class AskDialog extends Dialog implements View.OnClickListener {

	public Context context;

	private TextView tvMessage, tvTitle;
	private Button btnConfirm, btnCancel;
	private View.OnClickListener onConfirmClickListener, onCancelClickListener;
	/**
	 * Preference key and value written when the checkbox is checked; both are set only by
	 * setAskTog.
	 */
	private String key;
	private boolean val;
	private PreferencesUtil prefUtil;
	private CheckBox cbBox;

	public AskDialog(Context context, PreferencesUtil prefUtil) {
		super(context, R.style.TipsDialog);
		this.context = context;
		this.prefUtil = prefUtil;
		setContentView(R.layout.dialog_ask);
		bindView();
	}

	private void bindView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		cbBox = (CheckBox) findViewById(R.id.cb_box);
	}

	public void setBtnCancelVisibility(int visibility){
		btnCancel.setVisibility(visibility);
	}
	
	public void setOnConfirmClickListener(View.OnClickListener onConfirmClickListener) {
		this.onConfirmClickListener = onConfirmClickListener;
	}

	/**
	 * 设置确认按钮的显示内容及监听
	 * 
	 * @param ConfirmStr
	 * @param onConfirmClickListener
	 */
	public void setOnConfirmClickListener(String ConfirmStr,View.OnClickListener onConfirmClickListener) {
		btnConfirm.setText(ConfirmStr);
		this.onConfirmClickListener = onConfirmClickListener;
	}

	/**
	 * 设置取消按钮的显示内容及监听
	 * 
	 * @param CancelStr
	 * @param onCancelClickListener
	 */
	public void setOnCancelClickListener(String CancelStr,View.OnClickListener onCancelClickListener) {
		btnCancel.setText(CancelStr);
		this.onCancelClickListener = onCancelClickListener;
	}

	/**
	 * 设置取消按钮的监听
	 * 
	 * @param onCancelClickListener
	 */
	public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setMessage(String msg) {
		// The message is parsed as HTML, so tags such as <br> format it and a literal < or & must
		// be written as an entity.
		tvMessage.setText(Html.fromHtml(msg));
	}
	
	public void showTitle(){
		tvTitle.setVisibility(View.VISIBLE);
	}
	
	public void setGravity(int gravity){
		tvMessage.setGravity(gravity);
		// Changing the alignment also sets 15 pixels of horizontal padding on the message.
		tvMessage.setPadding(15, 0, 15, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			if (onConfirmClickListener != null) {
				onConfirmClickListener.onClick(v);
			}
			dismiss();
		} else if (v.getId() == R.id.btn_cancel) {
			if (onCancelClickListener != null) {
				onCancelClickListener.onClick(v);
			}
			dismiss();
		}
		// This runs after the listener and dismiss for either button. The button pressed does not
		// change what is saved; only the checkbox state decides whether anything is written.
		if(cbBox.isChecked()){
			prefUtil.setSettingParam(key, val); 
		}
	}

	public void setAskTog(String key,boolean val){
		this.key = key;
		this.val = val;
	}
	
	
}
