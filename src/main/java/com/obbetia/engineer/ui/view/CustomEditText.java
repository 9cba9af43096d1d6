/*
 * Builds a labelled input field: this LinearLayout inflates edit_custom into itself and wraps a
 * left TextView and an EditText. The hint is cleared while the field has focus and restored from
 * the stored resource id when focus leaves. The focusable and enabled overrides act on the inner
 * EditText instead of the layout.
 */
package com.obbetia.engineer.ui.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;

public class CustomEditText extends LinearLayout {

	private TextView tv;
	private EditText et;
	private int resId;

	public CustomEditText(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initListener();
	}

	private void initListener() {

		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et.setHint(null);
				} else {
					// Restores whatever setHintText last stored; if it was never called, resId is
					// 0 and the field stays without a hint.
					if (resId != 0) {
						setHintText(resId);
					}
				}
			}
		});
	}

	private void initView() {
		// Adds the inflated views as children of this layout, so the findViewById lookups below
		// can find them.
		inflate(getContext(), R.layout.edit_custom, this);
		tv = (TextView) findViewById(R.id.edit_tv);
		et = (EditText) findViewById(R.id.edit_et);
	}

	public void setLeftText(int resid) {
		tv.setText(resid);
	}

	/**
	 * The id is stored so the focus listener can put the hint back after the field loses focus.
	 */
	public void setHintText(int resid) {
		et.setHint(resid);
		resId = resid;
	}

	/**
	 * Returns the text with surrounding whitespace removed, or an empty string instead of null
	 * when the field is empty; input of only spaces also gives "".
	 */
	public String getText() {
		return !TextUtils.isEmpty(et.getText()) ? et.getText().toString()
				.trim() : "";
	}

	public void setRightText(String text) {
		et.setText(text);
	}

	public void setPwdType() {
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * Only the inner EditText changes, and the layout keeps its own focusability.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		et.setFocusable(focusable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		et.setEnabled(enabled);
	}
}
