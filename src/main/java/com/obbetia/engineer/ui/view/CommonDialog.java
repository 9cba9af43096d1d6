/*
 * Builds a centered dialog in the myDialog theme whose window size, gravity and animation are set
 * either by a constructor or later by the setWindow overloads. Each path sets the content view
 * first, then edits the window's LayoutParams and writes them back with setAttributes. The default
 * layout is 85% of the display width with wrapped height. Other overloads take explicit sizes,
 * either pixel values or the MATCH_PARENT and WRAP_CONTENT constants. The one-argument constructor
 * only stores the context, so one of the setWindow calls must supply content before the dialog is
 * shown.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obbetia.engineer.R;

public class CommonDialog extends Dialog {

	/**
	 * Kept so the layout-id setWindow overloads can inflate views after construction.
	 */
	protected Context mContext;

	public CommonDialog(Context context) {
		super(context, R.style.myDialog);
		mContext = context;
	}

	public CommonDialog(Context context, View view) {
		super(context, R.style.myDialog);
		this.mContext = context;
		this.setContentView(view);

		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Example: on a display 1080 pixels wide this gives (int)(1080 * 0.85) = 918 pixels, and
		// the cast drops any fraction.
		wl.width = (int) (width * 0.85);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setWindowAnimations(R.style.dialog_anim_style);
		// The attributes object is edited in place, but only setAttributes pushes the new size and
		// gravity to the window.
		window.setAttributes(wl);
	}

	public CommonDialog(Context context, View view, int width, int height) {
		super(context, R.style.myDialog);
		this.mContext = context;
		this.setContentView(view);

		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.width = width;
		wl.height = height;
		window.setWindowAnimations(R.style.dialog_anim_style);
		window.setAttributes(wl);
	}

	/**
	 * Gravity, size and animation all come from the caller, so animationStyleId replaces the
	 * dialog_anim_style used by every other path.
	 */
	public CommonDialog(Context context, View view, int gravity, int width,
			int height, int animationStyleId) {
		super(context, R.style.myDialog);
		this.mContext = context;
		this.setContentView(view);

		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = gravity;
		wl.width = width;
		wl.height = height;
		window.setWindowAnimations(animationStyleId);
		window.setAttributes(wl);
	}

	public void setWindow(int layout) {
		// Inflated with a null parent, so the XML root's layout size is ignored and only the
		// window settings below decide the size.
		View view = View.inflate(mContext, layout, null);
		setWindow(view);
	}

	/**
	 * Applies the same 85%-width, wrapped-height, centered layout as the two-argument constructor,
	 * so it can complete a dialog built with the context-only constructor.
	 */
	public void setWindow(View view) {
		this.setContentView(view);
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		layoutParams.width = (int) (width * 0.85);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		window.setWindowAnimations(R.style.dialog_anim_style);
		window.setAttributes(layoutParams);
	}

	/**
	 * Shorthand for the four-argument form with centered gravity.
	 */
	public void setWindow(View view, int width, int height) {
		setWindow(view, width, height, Gravity.CENTER);
	}

	public void setWindow(View view, int width, int height, int gravity) {
		this.setContentView(view);
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = gravity;
		wl.width = width;
		wl.height = height;
		window.setWindowAnimations(R.style.dialog_anim_style);
		window.setAttributes(wl);
	}

	public void setWindow(int layout, int width, int height, int gravity) {
		View view = View.inflate(mContext, layout, null);
		setWindow(view, width, height, gravity);
	}
}
