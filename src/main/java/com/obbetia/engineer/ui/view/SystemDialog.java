/*
 * A yes/no dialog with a title, an HTML message and confirm and cancel buttons. Each button runs
 * its optional callback and then dismisses the dialog. The setters change button labels,
 * callbacks, texts and visibility at any time after construction.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.engineer.R;

public class SystemDialog extends Dialog implements android.view.View.OnClickListener {
    private Button btnConfirm;
    private Button btnCancel;
    private View.OnClickListener onConfirmClickListener;
    private View.OnClickListener onCancelClickListener;
    private TextView tvMessage;
    private TextView tvTitle;

    public Context context;

    public SystemDialog(Context c) {
        super(c, R.style.TipsDialog);
        context = c;
        // The content view must be set before bindView, because findViewById looks up the views
        // inside it.
        setContentView(R.layout.dialog_system);
        bindView();
    }

    private void bindView() {
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Takes a View visibility constant, such as View.GONE for a confirm-only dialog.
     */
    public void setBtnCancelVisibility(int visibility){
        this.btnCancel.setVisibility(visibility);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        onConfirmClickListener = listener;
    }

    /**
     * Also replaces the confirm button's label; the one-argument form keeps the label from the
     * layout.
     */
    public void setOnConfirmClickListener(String str, View.OnClickListener listener) {
        btnConfirm.setText(str);
        onConfirmClickListener = listener;
    }

    public void setOnCancelClickListener(String str, View.OnClickListener listener) {
        btnCancel.setText(str);
        onCancelClickListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        onCancelClickListener = listener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        // The message is parsed as HTML, so markup such as line breaks or colored text is rendered
        // rather than shown as text.
        tvMessage.setText(Html.fromHtml(message));
    }
    
    /**
     * setTitle only changes the text, so a title hidden in the layout stays hidden until this is
     * called.
     */
    public void showTitle() {
    	tvTitle.setVisibility(View.VISIBLE);
    }

    public void setGravity(int gravity) {
        tvMessage.setGravity(gravity);
        // Changing gravity also sets 15-pixel left and right padding on the message.
        tvMessage.setPadding(15, 0, 15, 0);
    }

    @Override
    public void onClick(View view) {

        // The callback runs before dismiss, so it sees the dialog still showing; with no callback
        // the button just closes the dialog.
        if(view.getId() == R.id.btn_confirm) {
            if(onConfirmClickListener != null) {
                onConfirmClickListener.onClick(view);
            }
            dismiss();
        } else if(view.getId() == R.id.btn_cancel) {
            if(onCancelClickListener != null) {
                onCancelClickListener.onClick(view);
            }
            dismiss();
        }

    }

}
