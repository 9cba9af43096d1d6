/*
 * A tip dialog in the TipsDialog style that shows a title, a message and two buttons from its own
 * layout. The constructor sets the layout and binds the views, and the setters then change the
 * shown texts. A click on either button goes through this class's onClick to the single
 * OnInvoiceClickListener, which gets the clicked view. The listener has to be set before either
 * button can be clicked, because onClick calls it directly.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.engineer.R;

/**
 * 
 * package:com.obbetia.engineer.ui.view--InvoiceDialog.java
 * <p>
 * description:工单收费提示dialog
 * 
 */
public class InvoiceDialog extends Dialog implements View.OnClickListener {

    private Button btnOk, btnCancel;
    private TextView tvMessage,tvTitle;
    private OnInvoiceClickListener onInvoiceClickListener;
    private Context context;

    public InvoiceDialog(Context context) {
	super(context, R.style.TipsDialog);
	this.context = context;
	setContentView(R.layout.dialog_invoice_tips);
	// initView must run after setContentView, because findViewById only searches the content
	// layout set just above.
	initView();
    }
    private void initView() {
    	tvTitle=(TextView) findViewById(R.id.tv_invoice_title);
    	tvMessage = (TextView) findViewById(R.id.tv_invoice_message);
	btnOk = (Button) findViewById(R.id.btn_invoice_confirm);
	btnCancel = (Button) findViewById(R.id.btn_invoice_cancel);
	btnOk.setOnClickListener(this);
	btnCancel.setOnClickListener(this);
	
    }
    
    public void setOnInvoiceClickListener(OnInvoiceClickListener listener) {
	onInvoiceClickListener = listener;
    }
    
    public interface OnInvoiceClickListener {
	void onInvoiceClick(View v);
    }
    
    public void setTitle(String title){
    	tvTitle.setText(title);
    }

    public void setMessage(String msg) {
	tvMessage.setText(msg);
	// Besides the text, the message gets 10 px of padding above and below, with none at the sides.
	tvMessage.setPadding(0, 10, 0, 10);
    }
    
    public void setBtnOkText(String okString){
    	btnOk.setText(okString);
    }
    
    public void setBtnNoText(String noString){
    	btnCancel.setText(noString);
    }

    @Override
    public void onClick(View v) {
	// Both buttons forward the same call, so the listener tells them apart by the view's id.
	switch (v.getId()) {
	case R.id.btn_invoice_cancel:
	    onInvoiceClickListener.onInvoiceClick(v);
	    break;
	case R.id.btn_invoice_confirm:
	    onInvoiceClickListener.onInvoiceClick(v);
	    break;
	default:
	    break;
	}
    }

}
