/*
 * Shows a centred payment dialog with an amount, a QR code made from a URL and a pay button, and
 * polls the hosting activity for payment status while it is open. The constructor sizes the window
 * and starts a repeating Handler task that calls the activity at once, so the context must be a
 * KeepServerSubmitActivity. Any button click and any dismissal stop that task. The runnable
 * re-posts itself, so only removeCallbacks ends it.
 */
package com.obbetia.engineer.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.utils.Logger;
import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.user.KeepServerSubmitActivity;
import com.obbetia.engineer.utils.QRCodeUtil;

public class PayDialog extends Dialog implements android.view.View.OnClickListener {

	private Button btnPay;
	private ImageView payCancel;
	private ImageView ivPayBarCode;
	private TextView payMoney;

	public Context context;
	public interface OnPayCancelListener {
		void onCancel(View v);
	}

	private OnPayCancelListener mCancelListener;

	private View.OnClickListener onOkClickListener;
	/**
	 * The handler and runnable are kept in fields so stopTimerTask can remove the same runnable
	 * that was posted.
	 */
	public Handler checkPayHandler;
	public Runnable checkPayRunnable;

	public PayDialog(Context context) {
		super(context, R.style.payDialog);
		this.context = context;

		setContentView(R.layout.w_pay_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		Display dp = ((Activity) context).getWindowManager().getDefaultDisplay();
		// The dialog is three quarters of the display width, e.g. 1080 px gives 810, and its
		// height follows the content.
		params.width = (int) (dp.getWidth() * 0.75);
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		bindView();

		// Polling starts as soon as the dialog is constructed, before show is called.
		startTimerTask();
	}

	private void bindView() {
		btnPay = (Button) findViewById(R.id.btn_pay);
		payCancel = (ImageView) findViewById(R.id.pay_cancel);
		payMoney = (TextView) findViewById(R.id.tv_pay_money);
		ivPayBarCode = (ImageView) findViewById(R.id.iv_pay_barCode);
		
		btnPay.setOnClickListener(this);
		payCancel.setOnClickListener(this);
	}
	
	// Asks the hosting activity to check the payment status every two seconds.
	public void startTimerTask() {
	
		checkPayHandler = new Handler();
		checkPayRunnable = new Runnable() {
		       public void run() {
		    	   ((KeepServerSubmitActivity)context).payCheckByTimer();
		           // Re-posting from inside run keeps the poll going until the callbacks are
		           // removed.
		           checkPayHandler.postDelayed(this, 2000);
		       }
		    };
		checkPayHandler.postDelayed(checkPayRunnable, 2000);
	}
	
	public void stopTimerTask() {
		Logger.e("----延保支付(后台定时器运行)-----", "-----  关闭定时器    -----");
		
		// Guards calls made before startTimerTask has created the handler.
		if(null != checkPayHandler){
			checkPayHandler.removeCallbacks(checkPayRunnable);
		}
	}

	/**
	 * Replaces the button label as well as the listener; btnPay is bound in the constructor, so
	 * this works on any constructed dialog.
	 */
	public void setOnOkClickListener(String text, View.OnClickListener listener) {
		btnPay.setText(text);
		onOkClickListener = listener;
	}
	
	public void setOnOkClickListener(View.OnClickListener listener){
		onOkClickListener = listener;
	}
	
	public void setbarCodeUrl(String url) {
		ivPayBarCode.setImageBitmap(QRCodeUtil.createImage(url,null));
	}

	public void setPayMoney(String money){
		
		// Puts the money_symbol string resource before the amount as given, with no number
		// formatting.
		this.payMoney.setText(context.getString(R.string.money_symbol) + money);
	}

	@Override
	public void onClick(View v) {
		// Each listener runs only if it is set, but the dialog is dismissed after every click
		// either way, which also stops polling.
		if (v.getId() == R.id.btn_pay) {
			if (onOkClickListener != null) {
				stopTimerTask();
				onOkClickListener.onClick(v);
			}
		}
		if (v.getId() == R.id.pay_cancel) {
			if (mCancelListener != null) {
				stopTimerTask();
				mCancelListener.onCancel(v);
			}
		}

		this.dismiss();
	}
	
	public void setOnPayCancelListeneer(OnPayCancelListener cancelListener) {
		this.mCancelListener = cancelListener;
	}

	@Override
	public void dismiss() {
		// Stopping here covers the back key and direct dismiss calls, which do not pass through
		// onClick.
		stopTimerTask();
		super.dismiss();
	}
}
