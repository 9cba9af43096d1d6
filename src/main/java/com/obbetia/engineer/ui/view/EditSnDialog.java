/*
 * Shows a titled text-entry dialog with confirm and cancel buttons, each reporting to its own
 * listener interface. The hint is cleared when the field gains focus or is tapped and is not
 * restored afterward. getEditText returns the typed text trimmed.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.engineer.R;

public class EditSnDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView snTitle;
	private EditText snEdit;
	private Button btnOk;
	private Button btnCancel;
	private Context context;
	private OnSnOkClickListener onSnOkClickListener;
	private OnSnCancelClickListener onCancelClickListener;
	private String text;

	public void setOnSnOkClickListener(OnSnOkClickListener onSnOkClickListener) {
		this.onSnOkClickListener = onSnOkClickListener;
	}

	public void setOnCancelClickListener(
			OnSnCancelClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	public EditSnDialog(Context context) {
		super(context, R.style.TipsDialog);
		this.context = context;
		// The content must be set before bindView, because its lookups search that content.
		setContentView(R.layout.sn_edit_dialog);
		bindView();
	}

	private void bindView() {
		snTitle = (TextView) findViewById(R.id.tv_sn_dialog_title);
		snEdit = (EditText) findViewById(R.id.edit_sn_dialog);
		btnOk = (Button) findViewById(R.id.btn_sn_confirm);
		btnCancel = (Button) findViewById(R.id.btn_sn_cancel);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		snEdit.setOnClickListener(this);

		initListener();
	}

	private void initListener() {

		// Clears the hint on focus; losing focus does not bring it back.
		snEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					snEdit.setHint(null);
				}
			}
		});
	}

	/**
	 * For String arguments this overload is chosen over Dialog's setTitle(CharSequence), and it
	 * writes to the title view in the layout, not to the window title.
	 */
	public void setTitle(String text) {
		snTitle.setText(text);
	}

	public void setEditHint(String text) {
		snEdit.setHint(text);
		this.text = text;
	}

	public void setEditHintColor(int color) {
		snEdit.setHintTextColor(color);
	}

	/**
	 * Surrounding whitespace is removed, so blank input gives an empty string.
	 */
	public String getEditText() {
		return snEdit.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Confirm and cancel call their listeners without null checks, so both listeners must be
		// set before the buttons can be tapped, and neither branch dismisses the dialog.
		switch (v.getId()) {
		case R.id.btn_sn_confirm:
			onSnOkClickListener.onSnOkClick(v);
			break;
		case R.id.btn_sn_cancel:
			onCancelClickListener.onSnCancelClick(v);
			break;
		// Tapping also clears the hint, which covers taps while the field already has focus and no
		// focus change fires.
		case R.id.edit_sn_dialog:
			snEdit.setHint("");
			break;
		default:
			break;
		}
	}

	public interface OnSnOkClickListener {
		public void onSnOkClick(View view);
	}

	public interface OnSnCancelClickListener {
		public void onSnCancelClick(View view);
	}
}
