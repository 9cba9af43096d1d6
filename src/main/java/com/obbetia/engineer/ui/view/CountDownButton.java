/*
 * Turns a Button into a resend timer that ticks once per second for 60 seconds by default. Clicks
 * are forwarded to an OnCountDownClickListener, and the caller calls start(), for example from
 * that listener, to run the countdown. Each tick shows the remaining seconds, greys the background
 * and disables clicks. When the time runs out, or when initDefaultBtn is called, the timer stops
 * and the default text, colour and clickability come back.
 */
package com.obbetia.engineer.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.obbetia.engineer.R;

public class CountDownButton extends Button implements View.OnClickListener {

	private CountTimer countTimer;

	private OnCountDownClickListener countDownClickListener;

	public CountDownButton(Context context) {
		super(context);
		initTime(60 * 1000);
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTime(60 * 1000);
	}

	public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTime(60 * 1000);
	}

	/**
	 * Replaces the timer object instead of changing it, so a countdown already running is no
	 * longer reachable through this view; call this before start().
	 */
	public void initTime(long millisInFuture) { // 初始化倒计时
		setOnClickListener(this);
		// The 1000 ms interval gives one onTick per second.
		countTimer = new CountTimer(millisInFuture, 1000);
	}

	public void setOnCountDownClickListener(OnCountDownClickListener click) {
		countDownClickListener = click;
	}

	public void start() {
		if (countTimer != null) {
			countTimer.start();
		}
	};

	/**
	 * Runs the finish callback at once, which resets the button through initDefaultBtn and cancels
	 * the timer there.
	 */
	public void onFinish() {
		if (countTimer != null) {
			countTimer.onFinish();
		}
	}

	public void onCancel() {
		if (countTimer != null) {
			// 停止计时
			countTimer.cancel();
		}
	}

	/**
	 * Destroying the drawing cache also resets the button and cancels any running countdown.
	 */
	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
		initDefaultBtn();
	}

	public void initDefaultBtn() {
		if (countTimer != null) {
			countTimer.cancel();
		}
		setText(R.string.change_button_text_getsms);
		setBackgroundColor(0xffffeadb);
		setClickable(true);
	}

	public class CountTimer extends CountDownTimer {

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			initDefaultBtn();
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Integer division truncates: with 59,500 ms left, the text begins with 59.
			setText(millisUntilFinished / 1000 + "秒后重新发送");
			setBackgroundColor(0x60eaeaea);
			setClickable(false);
		}
	}

	public interface OnCountDownClickListener {
		public void click(View view);
	}

	@Override
	public void onClick(View v) {
		if (countDownClickListener != null) {
			countDownClickListener.click(v);
		}
	}

}
