/*
 * Lets the user report an exception on one order: a radio group picks the type (not retreat or
 * need retreat), a list shows that type's reasons, and a submit sends the chosen reason. Reason
 * lists come from OrderLogic through the activity handler into handleStateMessage, which keeps
 * them in static fields of GlobalConstants.EXCEPTION; the radio listener reuses those instead of
 * requesting again. The submit click builds an ExceptionSituation into a field and opens a confirm
 * dialog, and only the dialog's confirm sends it. A success code in the reply sets RESULT_OK and
 * closes the activity.
 */
package com.obbetia.engineer.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.api.order.data.OrderGetReasonListResult;
import com.obbetia.engineer.bean.order.ExceptionSituation;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.adapter.OrderExeptionAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.SystemDialog;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;

public class OrderExeptionActivity extends BasicActivity {

    private ListView listview;
    private OrderExeptionAdapter adapter;
    private RadioGroup group;
    private Button btnSubmit;
    private TextView orderTextView;
    /**
     * Starts as not-retreat to match the list requested in onCreate; the radio listener overwrites
     * it and onClick copies it into the ExceptionSituation.
     */
    private String type = GlobalConstants.EXCEPTION.ORDER_NOT_RETREAT;// 异常类型：3、不退单 2、需要退单
    private String orderId;
    private SystemDialog dialog;
    private LinearLayout layout;
    private IOrderLogic orderLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_exception);
        setTitleName(R.string.order_exception);
        this.setTitleBack();
        orderId = getIntent().getStringExtra("orderId");
        initView();
        // finish() does not stop onCreate from running on, so this branch returns before the
        // reason list is requested.
        if(TextUtils.isEmpty(orderId)){
        	showToast(R.string.map_default_text_tip);
        	finish();
        	return;
        }
        loadingDialog.setMessage(getString(R.string.system_load_message));
		loadingDialog.show();
        // Unlike the radio listener, this does not check the cached notRetreatResult and always
        // requests the list when the screen opens.
        orderLogic.loadReasonList(GlobalConstants.EXCEPTION.ORDER_NOT_RETREAT, getHandler());
    }

    private void initView() {
        group = (RadioGroup) findViewById(R.id.order_exception_group);
        group.setOnCheckedChangeListener(check);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.order_exception_ListView);
        orderTextView = (TextView) findViewById(R.id.order_exception_textView);
        // One dialog is built here and reused; its message is set anew on each submit according to
        // the type.
        dialog = new SystemDialog(mContext);
        dialog.setTitle(getString(R.string.app_tip));
        dialog.setOnConfirmClickListener(confirmClick);
        // An empty footer layout is added once and handed to every adapter that bindAdapter
        // creates, so all of them share the same footer.
        layout = new LinearLayout(mContext);
        listview.addFooterView(layout);
        bindAdapter();
    }

    private void bindAdapter() {
        // A fresh adapter is made on each list change; the old one's removeEditView runs first,
        // while the footer it was given still belongs to the list.
        if (adapter != null) {
            adapter.removeEditView();
        }
        adapter = new OrderExeptionAdapter(mContext, layout);
        listview.setAdapter(adapter);
    }

    /**
     * 单选按钮组点击事件
     */
    private RadioGroup.OnCheckedChangeListener check = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the two type buttons are handled; any other checked id leaves type and list
            // unchanged.
            switch (checkedId) {
            case R.id.btn_not_retreat:
                orderTextView.setText(R.string.order_choose_exception_reason);
                type = GlobalConstants.EXCEPTION.ORDER_NOT_RETREAT;
                // The cached list is a static field, so it outlives this activity and a later
                // visit shows it without a request.
                if(GlobalConstants.EXCEPTION.notRetreatResult!=null){
                	bindAdapter();
                	adapter.changeData(GlobalConstants.EXCEPTION.notRetreatResult);
                }else{
                	loadingDialog.setMessage(getString(R.string.system_load_message));
                	loadingDialog.show();
                	orderLogic.loadReasonList(GlobalConstants.EXCEPTION.ORDER_NOT_RETREAT, getHandler());
                }
                break;
            case R.id.btn_need_retreat:
                orderTextView.setText(R.string.order_choose_retreat_reason);
                type = GlobalConstants.EXCEPTION.ORDER_NEED_RETREAT;
                if(GlobalConstants.EXCEPTION.needRetreatResult!=null){
                	bindAdapter();
                	adapter.changeData(GlobalConstants.EXCEPTION.needRetreatResult);
                }else{
                	loadingDialog.setMessage(getString(R.string.system_load_message));
                	loadingDialog.show();
                	orderLogic.loadReasonList(GlobalConstants.EXCEPTION.ORDER_NEED_RETREAT, getHandler());
                }
                break;
            }
        }
    };
    
    private View.OnClickListener confirmClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			dialog.dismiss();
            loadingDialog.setMessage(getString(R.string.system_commit_message));
            loadingDialog.show();
            // Sends the object built by the latest submit click; the reply comes back as
            // EXCEPTION_ORDER_END or EXCEPTION_ORDER_ERROR.
            orderLogic.handlOrderException(exception);
		}};
		
	/**
	 * Assigned only in onClick and read in confirmClick, so the dialog confirm relies on a submit
	 * click having run first.
	 */
	private ExceptionSituation exception;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_submit:
            // The adapter's checked text is the reason; empty text means nothing was chosen and no
            // dialog opens.
            String reason = adapter.getCheckText();
            if (TextUtils.isEmpty(reason)) {
            	showToast(R.string.decline_order_reason_null);
            } else {
            	exception = new ExceptionSituation();
        		exception.setOrderId(orderId);
      		 	exception.setType(type);
      		 	exception.setReason(reason);
      		 	// Need-retreat gets its own confirm text; every other type gets the exception
      		 	// text.
      		 	if(type.equals(GlobalConstants.EXCEPTION.ORDER_NEED_RETREAT)){
      		 		dialog.setMessage(getResources().getString(R.string.order_choose_retreat_tips));
      		 	}else{
      		 		dialog.setMessage(getResources().getString(R.string.order_choose_exception_tips));
      		 	}
                
                dialog.show();
            }

            break;
        }

    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
        case OrderMessageType.EXCEPTION_ORDER_END:
        	DynaCommonResult result = (DynaCommonResult) msg.obj;
        	// Two checks: retcode says whether the call succeeded, then the code inside data says
        	// whether the exception was accepted; a non-success code shows the reply's text and
        	// keeps the screen open.
        	if(result.retcode==GlobalConstants.SUCCESS_RETCODE){
        		String code = result.data.getString("code");
                
        		if(!GlobalConstants.SUCCESS_CODE.equals(code)){
        			String text = result.getString("text");
        			 UIHelper.showMsg(mContext, text);
        		}else{
        			setResult(Activity.RESULT_OK);
        			finish();
        		}
        	}else{
        		showToast(result.msg);
        	}
        	
            break;
        case OrderMessageType.EXCEPTION_ORDER_ERROR:
            UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.system_data_error_message));
            break;
        case OrderMessageType.LOAD_NEED_RETREAT_END:
        	OrderGetReasonListResult res = (OrderGetReasonListResult) msg.obj;
        	if(res.retcode==GlobalConstants.SUCCESS_RETCODE){
        		// Cached so a later switch to this type reuses the list instead of requesting it.
        		GlobalConstants.EXCEPTION.needRetreatResult = res.listitems;
        		bindAdapter();
                adapter.changeData(res.listitems);
        	}else{
        		showToast(res.msg);
        	}
            
            break;
        case OrderMessageType.LOAD_NEED_RETREAT_ERROE:
        	showToast(R.string.system_data_error_message);
            break;
        case OrderMessageType.LOAD_NOT_RETREAT_END:
        	OrderGetReasonListResult res1 = (OrderGetReasonListResult) msg.obj;
        	if(res1.retcode==GlobalConstants.SUCCESS_RETCODE){
        		// Cached for the radio listener; here the current adapter gets the data without
        		// being rebuilt.
        		GlobalConstants.EXCEPTION.notRetreatResult = res1.listitems;
        		adapter.changeData(res1.listitems);
        	}else{
        		showToast(res1.msg);
        	}
            break;
        case OrderMessageType.LOAD_NOT_RETREAT_ERROR:
            showToast(R.string.system_data_error_message);
            break;
        }

    }

    @Override
    protected void initLogics() {
    	orderLogic = new OrderLogic(mContext);
    }
}
