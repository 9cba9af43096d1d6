/*
 * Edits a machine number, code and date for an order detail, then hands them to a save listener.
 * showDialog fills the three fields and shows the dialog. The date field opens a date picker that
 * writes the chosen day back as text. On save, the listener runs first, while the fields still
 * hold their values, and can read them through getSaveParam; the dialog dismisses afterwards.
 */
package com.obbetia.engineer.ui.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.engineer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ChangeDetailAppendDialog extends Dialog {

	public Context context;

	private DatePickerDialog datePickerDialog;

	private TextView machineTimeTv;
	private EditText machineNoEd;
	private EditText machineCodeEd;

	private Button saveBtn;
	private View.OnClickListener onSaveClickListener;

	public ChangeDetailAppendDialog(Context context) {
		super(context, R.style.TipsDialog);
		this.context = context;
		setContentView(R.layout.r_dialog_order_detail_append);
		bindView();
	}

	private void bindView() {
		saveBtn = (Button) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSaveClickListener != null) {
					onSaveClickListener.onClick(v);
				}
				dismiss();
			}
		});

		machineNoEd = (EditText) findViewById(R.id.machine_no_ed);
		machineCodeEd = (EditText) findViewById(R.id.machine_code_ed);
		machineTimeTv = (TextView) findViewById(R.id.machine_time_tv);

		machineTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (datePickerDialog == null) {
					// The picker is built once and reused. The starting date given here is
					// replaced by updateDate before every show.
					datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// monthOfYear counts from 0, so 1 is added. Parts are not zero-padded:
							// month index 2 and day 5 are written as -3-5.
							machineTimeTv.setText(new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth));
						}
					}, 2015, 10, 22);
				}
				Calendar cal = Calendar.getInstance();
				try {
					// The text is parsed back as yyyy-MM-dd, which also reads unpadded months and
					// days. If the text is empty or not a date, the exception is ignored and the
					// picker opens on the current date.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					cal.setTime(sdf.parse(machineTimeTv.getText().toString()));
				} catch (Exception e) {
				}
				// Calendar.MONTH is zero-based, which is the form updateDate expects.
				datePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

	}

	public void showDialog(String machineNo, String machineCode, String machineTime) {
		machineNoEd.setText(machineNo);
		machineCodeEd.setText(machineCode);
		machineTimeTv.setText(machineTime);
		show();
	}

	/**
	 * Returns the current texts under the keys machineNo, machineCode and machineTime; empty
	 * fields give empty strings, not missing keys.
	 */
	public Map<String, String> getSaveParam() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("machineNo", machineNoEd.getText().toString());
		map.put("machineCode", machineCodeEd.getText().toString());
		map.put("machineTime", machineTimeTv.getText().toString());
		return map;
	}

	public View.OnClickListener getOnSaveClickListener() {
		return onSaveClickListener;
	}

	public void setOnSaveClickListener(View.OnClickListener onSaveClickListener) {
		this.onSaveClickListener = onSaveClickListener;
	}

}
