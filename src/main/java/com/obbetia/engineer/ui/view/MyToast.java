/*
 * Toasts that show text in the toast_msg layout. The static factories build a plain Toast with
 * that view and text, and the constructor builds a MyToast whose setText overrides write into the
 * layout's TextView. The TextView reference is static, so it is shared by all instances. Every
 * constructor and factory call reassigns it, so setText writes to the view inflated most recently.
 */
package com.obbetia.engineer.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.engineer.R;

/**
 * package:com.obbetia.engineer.ui.view--MyToast.java
 * <p>
 * description:自定义toast
 * 
 */
@SuppressLint("InflateParams")
public class MyToast extends Toast {

    private static TextView tv;

    public MyToast(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.toast_msg, null);
        tv = (TextView) v.findViewById(R.id.tv_message);
        MyToast.this.setView(v);
    }

    public static Toast showMakeText(Context context, String text, int duration) {

        // Returns a plain Toast, not a MyToast, and does not show it; the caller has to call
        // show().
        Toast toast = new Toast(context);
        View v = LayoutInflater.from(context).inflate(R.layout.toast_msg, null);
        tv = (TextView) v.findViewById(R.id.tv_message);
        toast.setView(v);
        tv.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public static Toast showMakeText(Context context, int ResId, int duration) {

        Toast toast = new Toast(context);
        View v = LayoutInflater.from(context).inflate(R.layout.toast_msg, null);
        tv = (TextView) v.findViewById(R.id.tv_message);
        toast.setView(v);
        // This overload takes a string resource id for the text.
        tv.setText(ResId);
        toast.setDuration(duration);
        return toast;
    }

    @Override
    public void setText(CharSequence s) {
        tv.setText(s);
    }

    @Override
    public void setText(int resId) {
        tv.setText(resId);
    }

}
