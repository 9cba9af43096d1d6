/*
 * Shows a centred dialog holding a QR code image made from the URL given to the constructor, three
 * quarters of the display width wide. Either close control dismisses it. The title view is public
 * so callers can set its text after construction.
 */
package com.obbetia.engineer.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.utils.QRCodeUtil;

public class QrcodeDialog extends Dialog implements android.view.View.OnClickListener{

	private Button btn_back_close;
	private ImageView iv_back_close;
	private ImageView iv_qrcode;
	public TextView tv_qrcode_title;

	public Context context;

	public interface OnPayCancelListener {
		void onCancel(View v);
	}

	public QrcodeDialog(Context context,String qr_url) {
		super(context,  R.style.payDialog);
		
		this.context = context;
		setContentView(R.layout.qrcode_dialog);
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// The context is cast to Activity to read the display size, so it must be an activity.
		Display dp = ((Activity) context).getWindowManager().getDefaultDisplay();
		params.width = (int) (dp.getWidth() * 0.75);
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		bindView();
		
		// The code image is made once here; no method in this class replaces it later.
		iv_qrcode.setImageBitmap(QRCodeUtil.createImage(qr_url,null));
	}


	private void bindView() {
		btn_back_close = (Button) findViewById(R.id.btn_back_close);
		iv_back_close = (ImageView) findViewById(R.id.iv_back_close);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tv_qrcode_title= (TextView) findViewById(R.id.tv_qrcode_title);
		
		btn_back_close.setOnClickListener(this);
		iv_back_close.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The button and the image both close the dialog; clicks from any other view do nothing.
		if (v.getId() == R.id.btn_back_close || v.getId() == R.id.iv_back_close) {
			this.dismiss();
		}
	}

	

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
