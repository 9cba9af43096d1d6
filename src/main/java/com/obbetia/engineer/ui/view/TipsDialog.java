/*
 * A message dialog with one OK button; a tap runs the optional callback and then dismisses the
 * dialog. The title and message are both parsed as HTML.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.engineer.R;

public class TipsDialog extends Dialog implements android.view.View.OnClickListener {
    private Button btnOK;
    private View.OnClickListener onOkClickListener;
    private TextView tvMessage;
    private TextView tvTitle;


    public Context context;

    public TipsDialog(Context c) {
        super(c, R.style.TipsDialog);
        context = c;
        // The content view is set before bindView so findViewById can find the button and text
        // views.
        setContentView(R.layout.dialog_tips);
        bindView();
    }

    private void bindView() {
        btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(this);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Also relabels the button; the one-argument form keeps the label from the layout.
     */
    public void setOnOkClickListener(String str, View.OnClickListener listener) {
        btnOK.setText(str);
        onOkClickListener = listener;
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        onOkClickListener = listener;
    }

    public void setMsg(String msg){
        tvMessage.setText(Html.fromHtml(msg));
    }
    
    public void setTitle(String title){
    	// The title is also parsed as HTML, so markup in it is rendered rather than shown as text.
    	tvTitle.setText(Html.fromHtml(title));
    }
    
    public void setGravity(int gravity) {
    	tvMessage.setGravity(gravity);
    	// Changing gravity also applies 15-pixel left and right padding to the message.
    	tvMessage.setPadding(15, 0, 15, 0);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_ok) {
            // With no callback the button just closes the dialog.
            if(onOkClickListener != null) {
                onOkClickListener.onClick(view);
            }
            dismiss();
        }
    }
}
