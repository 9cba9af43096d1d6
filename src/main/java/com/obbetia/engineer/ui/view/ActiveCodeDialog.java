/*
 * Shows a themed dialog with two title and message pairs, one for an activation code and one for a
 * MAC value, plus a cancel button. The constructor inflates the layout and binds the views, so the
 * setters work right after construction. A tap on the cancel button is passed to the
 * OnActiveCodeClickListener set by the caller, and the dialog does not dismiss itself.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.engineer.R;

public class ActiveCodeDialog extends Dialog implements View.OnClickListener {
	private TextView tvActiveCodeTitle;
	private TextView tvActiveCodeMessage;
	private TextView tvMacTitle;
	private TextView tvMacMessage;
	private Button btnCancel;
	private OnActiveCodeClickListener onActiveCodeClickListener;

	public void setOnActiveCodeClickListener(OnActiveCodeClickListener onActiveCodeClickListener) {
		this.onActiveCodeClickListener = onActiveCodeClickListener;
	}

	private Context context;

	public ActiveCodeDialog(Context context) {
		super(context,R.style.TipsDialog);
		this.context = context;
		setContentView(R.layout.dialog_activecode);
        initView();
	}

	private void initView() {
		tvActiveCodeTitle = (TextView) findViewById(R.id.tv_activecode_title);
		tvActiveCodeMessage = (TextView) findViewById(R.id.tv_activecode_message);
		tvMacTitle = (TextView) findViewById(R.id.tv_mac_title);
		tvMacMessage = (TextView) findViewById(R.id.tv_mac_message);
		btnCancel = (Button) findViewById(R.id.btn_activecode_cancel);
		// The dialog is its own click handler, and onClick tells the buttons apart by view id.
		btnCancel.setOnClickListener(this);
	}

	public void setActiveCodeTitle(String text) {
		tvActiveCodeTitle.setText(text);
	}

	public void setActiveCodeMessage(String text) {
		tvActiveCodeMessage.setText(text);
		// Each call sets 10 pixels of padding above and below the message; setPadding takes raw
		// pixels, not density-independent units.
		tvActiveCodeMessage.setPadding(0, 10, 0, 10);
	}

	public void setMacTitle(String text) {
		tvMacTitle.setText(text);
	}

	public void setMacMessage(String text) {
		tvMacMessage.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activecode_cancel:
			// No null check here, so setOnActiveCodeClickListener must be called before the cancel
			// button can be tapped.
			onActiveCodeClickListener.onActiveCodeClick(v);
			break;
		}
	}
	
	public interface OnActiveCodeClickListener {
		public void onActiveCodeClick(View v);
	}

}
