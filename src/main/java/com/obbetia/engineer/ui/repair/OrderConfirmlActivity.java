/*
 * Lets an engineer confirm a repair order passed in as "orderBean": it shows the device number,
 * model and purchase date, loads business and fee type options from the server, and lists cost
 * rows whose sum, plus the product total, is shown as the order total. Pressing pay validates the
 * form, packs the fields and cost rows into a FinishOrder and sends it through orderLogic. Replies
 * arrive in handleStateMessage: the type lists fill the two selectors, and a finish reply with a
 * positive manage fee leads to a pay order request and then to the WechatPayApplocation pay
 * dialog. The selected ids, fee and orderId are fields shared by the click listeners and the
 * message handler.
 */
package com.obbetia.engineer.ui.repair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.FinishOrder;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.bean.repair.ServerType;
import com.obbetia.engineer.bean.repair.ServiceItem;
import com.obbetia.engineer.logic.repair.IOrderLogic;
import com.obbetia.engineer.logic.repair.OrderLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.pay.WechatPayApplocation;
import com.obbetia.engineer.ui.user.barscanner.CaptureActivity;
import com.obbetia.engineer.ui.view.SelectEditText;
import com.obbetia.engineer.ui.view.TimeDialog;
import com.obbetia.engineer.utils.DensityUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses loadingDialog, mContext, showToast and getHandler inherited from BasicActivity.
 */
public class OrderConfirmlActivity extends BasicActivity {
	
	private OrderBean orderBean;
	private IOrderLogic orderLogic;
	/**
	 * Index 0 holds a placeholder entry with id "-1", so a selector position can be used directly
	 * as an index into this list.
	 */
	private List<ServerType> businessTypes;
	private List<ServerType> serverTypes;
	/**
	 * Created in initView, filled field by field in submitData and modifyPayment, then sent whole
	 * with finishService.
	 */
	private FinishOrder finishOrder;
	
	private TextView codeScanner;
	private EditText edit_device_number;
	private EditText edit_model_number;
	private TextView tv_buy_date;
	private SelectEditText sp_keep_type;
	private SelectEditText sp_keep_server_type;
	private LinearLayout optionLay;
	private TextView totalFeed;
	private Button pay_btn;
	private ImageButton addServiceBtn;
	private static final int SCANNIN_GREQUEST_CODE=1;
	/**
	 * Both ids become "-1" when their list loads and change only when the user picks an entry;
	 * they stay null if the server sent no entries of that kind.
	 */
	private String businessTypesId;
	private String serverTypesId;
	/**
	 * Set from the finish reply; once fee is above zero and orderId is non-null, the pay button
	 * skips resubmitting and asks for a pay order directly.
	 */
	float fee;
	String orderId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_order_confirm);
		setTitleName(R.string.order_confirm_title);
		setTitleBack();
		orderBean=(OrderBean) getIntent().getSerializableExtra("orderBean");
		// Without an order there is nothing to show, so the activity closes before any view is
		// looked up.
		if(orderBean==null){
			finish();
		}else{
			// initView must run first because initListener and formData use the views it finds.
			initView();
			initListener();
			formData();
		}
	}

	@Override
	protected void initLogics() {
		orderLogic=new OrderLogic(mContext);
	}

	private void initView(){
		finishOrder=new FinishOrder();
		// The title bar's right-hand view is reused as the barcode scan button.
		codeScanner=(TextView)findViewById(R.id.activity_title_right);
		codeScanner.setVisibility(View.VISIBLE);
		codeScanner.setBackgroundResource(R.drawable.ic_code_scanner);
		edit_device_number=(EditText)findViewById(R.id.edit_device_number);
		edit_model_number=(EditText)findViewById(R.id.edit_model_number);
		tv_buy_date=(TextView)findViewById(R.id.tv_buy_date);
		sp_keep_type=(SelectEditText)findViewById(R.id.sp_keep_type);
		sp_keep_server_type=(SelectEditText)findViewById(R.id.sp_keep_server_type);
		optionLay = (LinearLayout) findViewById(R.id.option_lay);
		totalFeed=(TextView)findViewById(R.id.total_feed);
		pay_btn = (Button) findViewById(R.id.pay_btn);
		addServiceBtn=(ImageButton)findViewById(R.id.add_service_btn);
		edit_device_number.setText(orderBean.getMachineNo());
		edit_model_number.setText(orderBean.getMachineTypeNo());
		tv_buy_date.setText(orderBean.getMachineTime());
		
		loadingDialog.setMessage(mContext.getString(R.string.system_load_message));
		loadingDialog.show();
		// The business and fee type options for this order are requested here; the reply fills the
		// selectors in handleStateMessage.
		orderLogic.getBusinessType(orderBean.getOrderId());
	}
	
	private void initListener(){
		codeScanner.setOnClickListener(clickListener);
		tv_buy_date.setOnClickListener(clickListener);
		addServiceBtn.setOnClickListener(clickListener);
		pay_btn.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_title_right:
				// The scan result comes back in onActivityResult under SCANNIN_GREQUEST_CODE.
				UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, SCANNIN_GREQUEST_CODE);
				break;
			case R.id.tv_buy_date:
				// The dialog starts at the date already in the field, or gets null when the field
				// is blank.
				if(!TextUtils.isEmpty(tv_buy_date.getText().toString().trim())){
					TimeDialog time = new TimeDialog(mContext,tv_buy_date.getText().toString().trim());
					time.setOnTimeClicklistener(timeClick);
					time.show();
				}else{
					TimeDialog time = new TimeDialog(mContext,null);
					time.setOnTimeClicklistener(timeClick);
					time.show();
				}
				break;
			case R.id.add_service_btn:
				addService();
				break;
			case R.id.pay_btn:
				// For example, after a finish reply with fee 25.0 and an order id, this sends
				// createPayOrder; with fee 0, the whole form is validated and submitted again.
				if(fee>0&&orderId!=null){
					loadingDialog.setMessage(R.string.getting_prepayid);
					loadingDialog.show();
					orderLogic.createPayOrder(orderId, getHandler());
				}else{
					submitData();
				}
				break;
			}
		}
	};
	
	private TimeDialog.OnTimeClicklistener timeClick=new TimeDialog.OnTimeClicklistener() {
		
		@Override
		public void onclick(View view, String time) {
			tv_buy_date.setText(time);
		}
	};
	
	/**
	 * Checks run in order, device number, model, purchase date, then the cost rows; the first
	 * failure shows its toast and nothing is sent.
	 */
	private void submitData(){
		String barcode=edit_device_number.getText().toString().trim();
		String modelCode=edit_model_number.getText().toString().trim();
		String buyDate=tv_buy_date.getText().toString().trim();
		if(TextUtils.isEmpty(barcode)){
			showToast(R.string.device_number_null);
		}else if(TextUtils.isEmpty(modelCode)){
			showToast(R.string.model_number_null);
		}else if(TextUtils.isEmpty(buyDate)){
			showToast(R.string.buy_date_null);
		}else if(validChangePayment()){
			finishOrder.setOrderId(orderBean.getOrderId());
			finishOrder.setDeviceNumber(barcode);
			finishOrder.setModelNumber(modelCode);
			finishOrder.setPurchaseDate(buyDate);
			// A selector left on its placeholder sends "-1" here.
			finishOrder.setBizType(businessTypesId);
			finishOrder.setSettleType(serverTypesId);
			// The cost rows must be copied into finishOrder before finishService sends it.
			modifyPayment();
			loadingDialog.setMessage(mContext.getString(R.string.system_commit_message));
			loadingDialog.show();
			orderLogic.finishService(finishOrder);
		}
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
			// business and fee types loaded
			case OrderMessageType.GET_BUSINESS_TYPE_END:
				DynaCommonResult result=(DynaCommonResult)message.obj;
				if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
					ResultItem resultItem = result.data;
					// The useful payload sits one level down, under the "data" key of result.data.
					ResultItem data=(ResultItem)resultItem.get("data");
					List<ResultItem> itemsTypes=data.getItems("types");
					List<ResultItem> itemsFees=data.getItems("fees");
					if (itemsTypes!=null && itemsTypes.size() > 0) {
						businessTypes=new ArrayList<ServerType>();
						// One slot longer than the items, because slot 0 is the prompt; with 3
						// types the selector shows 4 entries and position 2 maps to itemsTypes[1].
						String[] datas = new String[itemsTypes.size()+1];
						datas[0]="请选择业务类型";
						ServerType serverType=new ServerType();
						serverType.setId("-1");
						serverType.setBizName(datas[0]);
						businessTypes.add(serverType);
						for (int i = 0; i < itemsTypes.size(); i++) {
							ResultItem items = itemsTypes.get(i);
							ServerType childServerType=new ServerType();
							childServerType.setId(items.getString("id"));
							childServerType.setBizName(items.getString("biz_name"));
							businessTypes.add(childServerType);
							datas[i+1] = items.getString("biz_name");
						}
						sp_keep_type.setData(datas);
						sp_keep_type.setChangeRectangerListener(listener);
						// Each reload resets the choice to the placeholder id until the user picks
						// again.
						businessTypesId=businessTypes.get(0).getId();
					}
					if(itemsFees!=null && itemsFees.size()>0){
						serverTypes=new ArrayList<ServerType>();
						String[] datas = new String[itemsFees.size()+1];
						datas[0]="请选择服务类型";
						ServerType serverType=new ServerType();
						serverType.setId("-1");
						serverType.setBizName(datas[0]);
						serverTypes.add(serverType);
						for (int i = 0; i < itemsFees.size(); i++) {
							ResultItem items = itemsFees.get(i);
							ServerType childServerType=new ServerType();
							childServerType.setId(items.getString("id"));
							childServerType.setBizName(items.getString("fee_name"));
							serverTypes.add(childServerType);
							datas[i+1] = items.getString("fee_name");
						}
						sp_keep_server_type.setData(datas);
						sp_keep_server_type.setChangeRectangerListener(listener);
						serverTypesId=serverTypes.get(0).getId();
					}
				} else {
					showToast(result.msg);
				}
				break;
			// service finished
			case OrderMessageType.FINISH_SERVICE_END:
				DynaCommonResult feeResult=(DynaCommonResult)message.obj;
				if (feeResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
					ResultItem resultfeeItem = feeResult.data;
					ResultItem feeItem=(ResultItem)resultfeeItem.get("data");
					// manage_fee decides whether payment is needed; zero or a missing order_id
					// finishes the order without paying.
					fee=feeItem.getFloat("manage_fee");
					orderId=feeItem.getString("order_id");
					if(fee>0&&orderId!=null){
						loadingDialog.setMessage(R.string.getting_prepayid);
						loadingDialog.show();
						// The fee replaces the order total so the pay dialog charges this amount.
						orderBean.setTotalPayment(fee);
						orderLogic.createPayOrder(orderId, getHandler());
					}else{
						setResult(RESULT_OK);
						finish();
						showToast("订单已完成");
					}
				} else {
					showToast(feeResult.msg);
				}
				break;
			// pay order created
			case OrderMessageType.CREATE_ORDER_END:
				DynaCommonResult codeResult=(DynaCommonResult)message.obj;
				if (codeResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
					ResultItem resultCodeItem = codeResult.data;
					ResultItem codeItem=(ResultItem)resultCodeItem.get("data");
					// The trade number is kept on orderBean and passed, with the total as a float
					// string such as "25.0", to the pay dialog.
					orderBean.setOutTradeNo(codeItem.getString("out_trade_no"));
					WechatPayApplocation pay =WechatPayApplocation.getInstance(mContext);
			        pay.setOnPayListener(payListener);
			        WechatPayApplocation.payDialog(mContext, orderBean.getOutTradeNo(), orderBean.getTotalPayment()+"",codeItem.getString("payment_desc"), codeItem.getString("notify_url"));
				} else {
					showToast(codeResult.msg);
				}
				break;
		}
	}
	
	private WechatPayApplocation.onPayListener payListener=new WechatPayApplocation.onPayListener() {
		
		@Override
		public void payOk() {
			// A completed payment closes the screen with RESULT_OK, the same outcome as an order
			// with no fee.
			setResult(RESULT_OK);
			finish();
			showToast("订单已完成");
		}
		
		@Override
		public void payError() {
		}
		
		@Override
		public void payCancel() {
			// Cancelling opens the order list instead of returning a result.
			UIHelper.forwardTargetActivity(mContext, OrderListActivity.class, null, false);
		}
	};
	
	private SelectEditText.ChangeRectangerListener listener=new SelectEditText.ChangeRectangerListener() {
		
		@Override
		public void noData() {
		
		}
		
		@Override
		public void currentItem(int currentPosition, View view) {
			// The view id tells which selector changed; the position counts the placeholder at 0,
			// matching the list layout built in handleStateMessage.
			if(view.getId()==R.id.sp_keep_type){
				businessTypesId=businessTypes.get(currentPosition).getId();
			}else if(view.getId()==R.id.sp_keep_server_type){
				serverTypesId=serverTypes.get(currentPosition).getId();
			}
		}
		
		@Override
		public void changeRectanger(String activity_addressString,
				View view) {
		}
	};
	
	/**
	 * Always two decimals, so a total of 12.5 shows as "12.50".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00"); 
	/**
	 * Rebuilds the cost rows from orderBean, clearing optionLay first so rows are never
	 * duplicated.
	 */
	private void formData(){
		optionLay.removeAllViews();
		if (orderBean != null) {
			if (orderBean.getPaymentDetails() != null) {
				// A serviced order whose payment succeeded gets read-only rows, which have no
				// cost_ed or cost_option_ed.
				if(OrderBean.ORDERSTATUS_SERVICED.equals(orderBean.getOrderStatus())&&"SUCCESS".equals(orderBean.getPayStatus())){
					for(ServiceItem service : orderBean.getPaymentDetails()){
	        			LinearLayout lay = addNoeditService();
	        			TextView cost_tv = (TextView) lay.findViewById(R.id.cost_tv);
	        			TextView cost_option_tv = (TextView) lay.findViewById(R.id.cost_option_tv);
	        			cost_tv.setText(String.valueOf(service.getPrice()));
	        			cost_option_tv.setText(service.getServiceName());
					}
				}else{
					int i=0;
					for(ServiceItem service : orderBean.getPaymentDetails()){
						LinearLayout lay = addService();
						EditText cost_ed = (EditText) lay.findViewById(R.id.cost_ed);
						EditText cost_option_ed = (EditText) lay.findViewById(R.id.cost_option_ed);
						cost_ed.setText(String.valueOf(service.getPrice()));
						cost_option_ed.setText(service.getServiceName());
						// The first and second rows keep their names locked when they are the
						// repair and source entries, the same two rows added by default for repair
						// orders below; any other row name stays editable.
						if(i==0){
							cost_option_ed.setEnabled(!getString(R.string.service_repair).equals(service.getServiceName()));
						}else if(i==1){
							cost_option_ed.setEnabled(!getString(R.string.service_source).equals(service.getServiceName()));
						}else{
							cost_option_ed.setEnabled(true);
						}
						i++;
					}
				}
			}
			// A repair order without payment details starts with two fixed-name rows costing 0.
			if("REPAIR".equals(orderBean.getOrderType())&&(orderBean.getPaymentDetails()==null||orderBean.getPaymentDetails().isEmpty())){
				LinearLayout lay = addService();
				EditText cost_ed = (EditText) lay.findViewById(R.id.cost_ed);
				EditText cost_option_ed = (EditText) lay.findViewById(R.id.cost_option_ed);
				cost_ed.setText("0");
				cost_option_ed.setText(R.string.service_repair);
				cost_option_ed.setEnabled(false);
				lay = addService();
				cost_ed = (EditText) lay.findViewById(R.id.cost_ed);
				cost_option_ed = (EditText) lay.findViewById(R.id.cost_option_ed);
				cost_ed.setText("0");
				cost_option_ed.setText(R.string.service_source);
				cost_option_ed.setEnabled(false);
			}
			// Shows the stored total; the sum is recalculated from the rows only once a cost
			// changes or a row is removed.
			totalFeed.setText(getString(R.string.total_feed,decimalFormat.format(orderBean.getTotalPayment())));
		}
	} 
	
	/**
	 * Each inflated row recalculates the total whenever its cost text changes or the row is
	 * deleted.
	 */
	private LinearLayout addService(){
		LinearLayout newService = (LinearLayout) getLayoutInflater().inflate(R.layout.r_plugin_service_cost, null);
		ImageButton add_opt_btn = (ImageButton) newService.findViewById(R.id.add_opt_btn);
		add_opt_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's parent is the whole row, so removing it drops the row from
				// optionLay.
				View toRemoveView = (View) v.getParent();
				ViewGroup viewGroup = (ViewGroup) toRemoveView.getParent();
				viewGroup.removeView(toRemoveView);
				updateTotalFeed();
			}
		});
		EditText costEd = (EditText) newService.findViewById(R.id.cost_ed);
		costEd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every keystroke, including the setText calls made in formData.
				updateTotalFeed();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DensityUtil.dip2px(this, 10),  DensityUtil.dip2px(this, 5),  DensityUtil.dip2px(this, 10),  DensityUtil.dip2px(this, 5));
		newService.setLayoutParams(layoutParams);
		optionLay.addView(newService);
		return newService;
	}
	
	private LinearLayout addNoeditService(){
		LinearLayout newService = (LinearLayout) getLayoutInflater().inflate(R.layout.r_plugin_service_cost_noedit, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DensityUtil.dip2px(this, 10),  DensityUtil.dip2px(this, 5),  DensityUtil.dip2px(this, 10),  DensityUtil.dip2px(this, 5));
		newService.setLayoutParams(layoutParams);
		optionLay.addView(newService);
		return newService;
	}
	
	/**
	 * Recomputes the sum from the current rows and shows it with two decimals.
	 */
	private void updateTotalFeed(){
		float total = countTotalPayment();
		totalFeed.setText(getString(R.string.total_feed,decimalFormat.format(total)));
	}
	
	/**
	 * Starts from the product total and adds each row's cost; for example, 100 plus rows "30" and
	 * "" gives 130.
	 */
	private float countTotalPayment(){
		float total = orderBean.getProductTotalPayment();
		int count = optionLay.getChildCount();
		for(int i=0;i<count;i++){
			EditText costEd = (EditText) optionLay.getChildAt(i).findViewById(R.id.cost_ed);
			try{
				float cost = Float.valueOf(costEd.getText().toString());
				total += cost;
			}catch(Exception e){
				
			}
		}
		return total;
	}
	
	/**
	 * Rows are sent with the name and parsed cost; a cost that is non-empty but not a number
	 * passes validChangePayment yet is left out of the list.
	 */
	private void modifyPayment(){
		if(!validChangePayment()){
			return;
		}
		loadingDialog.setMessage(getString(R.string.modify_payment_ing));
		loadingDialog.show();
		List<ServiceItem> list = new ArrayList<ServiceItem>();
		int count = optionLay.getChildCount();
		for(int i=0;i<count;i++){
			View view = optionLay.getChildAt(i);
			EditText costEd = (EditText) view.findViewById(R.id.cost_ed);
			EditText costOptionEd = (EditText) view.findViewById(R.id.cost_option_ed);
			try{
				float cost = Float.valueOf(costEd.getText().toString());
				ServiceItem item = new ServiceItem();
				item.setServiceName(costOptionEd.getText().toString());
				item.setTotal(cost);
				list.add(item);
			}catch(Exception e){
				
			}
		}
		finishOrder.setServiceItems(list);
	}
	
	/**
	 * Returns false at the first editable row with an empty cost or name; with no rows at all it
	 * returns true.
	 */
	private boolean validChangePayment(){
		int count = optionLay.getChildCount();
		for(int i=0;i<count;i++){
			View view = optionLay.getChildAt(i);
			EditText costEd = (EditText) view.findViewById(R.id.cost_ed);
			EditText costOptionEd = (EditText) view.findViewById(R.id.cost_option_ed);
			// Read-only rows sit in optionLay too, but have no edit fields to check.
			if(costEd==null){
				continue;
			}
			if(costEd.getText().toString().isEmpty()){
				showToast(R.string.add_price_empty);
				return false;
			}else if(costOptionEd.getText().toString().isEmpty()){
				showToast(R.string.add_service_empty);
				return false;
			}
		}
		return true;
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)   
    {   
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)   
        {   
        case SCANNIN_GREQUEST_CODE:   
            if(resultCode==RESULT_OK){   
                Bundle bundle=data.getExtras();   
                String scanResult=bundle.getString("result");
                // A missing result becomes an empty string, which clears the device number field.
                scanResult=new String(scanResult==null?"":scanResult.trim());
                edit_device_number.setText(scanResult);
                // Text before the first hyphen becomes the model number, so "AB12-0045" gives
                // "AB12"; a hyphen at position 0, or none at all, leaves the model field as it
                // was.
                if(scanResult.indexOf("-")>0){
                	edit_model_number.setText(scanResult.substring(0, scanResult.indexOf("-")));
                }
            }   
            break;   
        }
    }   
}
