/*
 * A progress dialog that shows an upload's completed share in a round progress button and as a
 * percentage text. Callers push the byte counts through setProgressUpdate, which recomputes the
 * percent each time.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obbetia.engineer.R;

public class UploadDialog extends Dialog {

	private Context mContext;

	private RoundProgressButton btnProgress;
	private TextView tvPercent;
	private int roundColor;// 进度条底色
	private int roundProgressColor;

	public UploadDialog(Context c) {
		super(c, R.style.TipsDialog);
		mContext = c;
		setContentView(R.layout.dialog_upload);
		bindView();
	}

	private void bindView() {
		btnProgress = (RoundProgressButton) findViewById(R.id.btn_process);
		tvPercent = (TextView) findViewById(R.id.tv_percent);

		// Both colors are read once here and applied on each progress update.
		roundColor = mContext.getResources().getColor(R.color.gray_split_line_bg);
		roundProgressColor = mContext.getResources().getColor(R.color.blue_0068B9);

		btnProgress.setRoundWidth(5);
		tvPercent.setText("0%");

	}

	/**
	 * Each call reapplies the background, the colors and max 100 before setting the progress.
	 */
	public void setProgressUpdate(long totalSize, long comleteSize) {

		btnProgress.setBackgroundResource(R.drawable.ic_upload_ing);
        btnProgress.setCricleAndProgressColor(roundColor, roundProgressColor);
        btnProgress.setMax(100);
        // Float division then truncation: 3 of 8 gives 37.5 and shows 37. A totalSize of 0 makes
        // the quotient infinite, or NaN when both counts are 0, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        float exactPercent =(float)comleteSize /totalSize*100;
        int percent = (int)exactPercent;
        btnProgress.setProgress(percent);
        
        tvPercent.setText(percent + "%");

	}
}
