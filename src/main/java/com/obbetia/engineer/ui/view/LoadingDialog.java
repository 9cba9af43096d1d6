/*
 * A loading dialog that shows a message beside a frame animation. bindView sets the animation as
 * the ImageView's background and keeps the drawable. show starts the animation and dismiss stops
 * it, each before passing on to the Dialog's own method. The message setters return the dialog so
 * that calls can be chained.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.engineer.R;

/**
 * 
 * package:com.obbetia.engineer.ui.view--LoadingDialog.java
 * <p>
 * description:loadingdialog
 * 
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog customProgressDialog = null;
    private TextView tvMeesage;
    private ImageView ivLoding;
    private AnimationDrawable anima_draw;
	public Context context;
	
	public LoadingDialog(Context context) {
	    super(context, R.style.TipsDialog);
	    this.context = context;
	    setContentView(R.layout.dialog_loading);
	    bindView();
	}
	
	private void bindView(){
		tvMeesage = (TextView) findViewById(R.id.tv_message);
		ivLoding = (ImageView) findViewById(R.id.iv_loading);
		ivLoding.setBackgroundResource(R.drawable.anim_loading);
		// The cast requires anim_loading, set as the background just above, to be an animation
		// drawable.
		anima_draw = (AnimationDrawable) ivLoding.getBackground();
	}
	
	@Override
	public void show() {
		// The animation is started before the dialog becomes visible, so it is already running
		// when shown.
		anima_draw.start();
		super.show();
	}
	
	@Override
	public void dismiss() {
		anima_draw.stop();
		super.dismiss();
	}

		/**
		 * Both overloads return this dialog, so calls can be chained on the result.
		 */
		public LoadingDialog setMessage(String message) {
		    tvMeesage.setText(message);
		    return this;
		}

		/**
		 * This overload takes a string resource id instead of text.
		 */
		public LoadingDialog setMessage(int message) {
		    tvMeesage.setText(message);
		    return this;
		}


}
