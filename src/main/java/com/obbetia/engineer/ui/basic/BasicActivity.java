/*
 * Base screen that restores the login token and user id after the system recreates it, owns a
 * loading dialog, and registers with the application's activity list. Its handler reacts to shared
 * messages: login failures redirect to login, the payment config and version check results are
 * cached or routed, and push messages slide in as a title banner. A new-order push on the top
 * screen loads the waiting list, whose orders join a queue. The queue head is shown in a new-order
 * dialog. Accepting or declining it goes through orderLogic, and the success handler removes the
 * head and shows the next order.
 */
package com.obbetia.engineer.ui.basic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hysd.android.platform.base.ui.BaseActivity;
import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.order.data.OrderGetListResult;
import com.obbetia.engineer.api.order.data.OrderGetReasonListResult;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.bean.order.ReasonItem;
import com.obbetia.engineer.bean.user.VersionInfo;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.MainActivity;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.message.MyMessageActivity;
import com.obbetia.engineer.ui.pay.WechatPayApplocation;
import com.obbetia.engineer.ui.update.UpdateManager;
import com.obbetia.engineer.ui.user.UserInfoBaseActivity;
import com.obbetia.engineer.ui.view.DeclineOrderDialog;
import com.obbetia.engineer.ui.view.LoadingDialog;
import com.obbetia.engineer.ui.view.MyToast;
import com.obbetia.engineer.ui.view.NewOrderDialog;
import com.obbetia.engineer.ui.view.TipsDialog;
import com.obbetia.engineer.umeng.UmengSendMsg;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.utils.TitleAnimation;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.EngineerApplication;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalMessageType.UmengMessageType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class BasicActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Banner animation currently running; showTitleMsg cancels it before starting another, so only
	 * one banner animates at a time.
	 */
	private TitleAnimation anims;
	public Context mContext;
	
	/**
	 * When true, every incoming state message first hides the loading dialog.
	 */
	private boolean isAutodismissDialog=true;
	public LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null Bundle means the system is recreating the screen, so the token written by
		// onSaveInstanceState is put back before any request needs it.
		if (savedInstanceState != null){
			UserContext.setAuthToken(savedInstanceState.getString("authToken"));
			UserContext.setUserId(savedInstanceState.getString("userId"));	
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		mContext = this;
		// Being in the application's list is what lets isCurrentActivity and getActivity find this
		// screen; finish and onDestroy take it out again under the same check.
		if(isAddToStack()){
			((EngineerApplication)getApplication()).addActivity(this);
		}
		
		// Order requests made through this logic post their results back to this screen's handler,
		// which is where the order cases below receive them.
		if (orderLogic == null) {
			orderLogic = new OrderLogic(mContext);
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only writes when a token exists, so a logged-out user saves nothing and onCreate then
		// restores nulls.
		if(TextUtils.isEmpty(outState.getString("authToken"))&&!TextUtils.isEmpty(UserContext.getAuthToken())){
			outState.putString("authToken",UserContext.getAuthToken());
			outState.putString("userId", UserContext.getUserId());
		}
	}
	
	public void setAutodismissDialog(boolean isAuto) {
		isAutodismissDialog = isAuto;
	}
	@Override
	protected void handleStateMessage(Message msg) {
		//关闭自动释放时 需要自己调用loading.dismiss()方法
		if(isAutodismissDialog){
			hideLoadingDialog();
		}
		EngineerApplication app = (EngineerApplication) getApplication();
		switch (msg.what) {
		case CommonMessageType.USER_NOT_LOGIN:{
			hideLoadingDialog();
			showToast(mContext.getString(R.string.system_no_login_tip));
			UIHelper.forwardTargetActivity(mContext, LoginActivity.class, null, true);
			break;
		}
		
		case CommonMessageType.USER_TOKEN_EXPIRE:{
			hideLoadingDialog();
			showToast(mContext.getString(R.string.user_token_failure));
			// Unlike the not-logged-in case, an expired token also clears the stored login before
			// redirecting.
			UserContext.logout();
			UIHelper.forwardTargetActivity(mContext, LoginActivity.class, null, true);
			break;
		}
		case CommonMessageType.GET_WEIXINPAYINFO_END:{
			//预加载微信支付配置信息
			@SuppressWarnings("unchecked")
			DynaCommonResult result=(DynaCommonResult<String>)msg.obj;
			// Only a successful result is cached, in the payment singleton; a failed lookup is
			// ignored.
			if(result.retcode==GlobalConstants.SUCCESS_RETCODE){
				ResultItem item = (ResultItem) result.data;
				ResultItem datas = (ResultItem) item.get("data");
				WechatPayApplocation payApplocation=WechatPayApplocation.getInstance(this);
				payApplocation.setWechatConfigData(datas);
			}
			break;
		}
		case CommonMessageType.SHOW_DIALOG:{
			//显示加载窗，提示文字为arg1中的字符串资源
			loadingDialog.setMessage(getString(msg.arg1));
			loadingDialog.show();
			break;
		}
			
			//******************************************************版本更新****************************************************************
		   case CommonMessageType.GET_APPVERSION_END:{
			  @SuppressWarnings("unchecked")
				DynaCommonResult<String> versionResult = (DynaCommonResult<String>) msg.obj;
				// When the user-info screen is current, the result only updates its update
				// indicator instead of prompting the user.
				boolean isbase=app.isCurrentActivity(UserInfoBaseActivity.class);   
				if (versionResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
					ResultItem retult = (ResultItem) versionResult.data.get("data");
					ResultItem versionItem = (ResultItem) retult.get("latest_app_info");
					// A missing version_code gives -1, which never exceeds the installed code, so
					// the indicator is cleared.
					int newVersionCode = versionItem.getInt("version_code", -1);
					String versionName = versionItem.getString("version_name");
					String downUrl = versionItem.getString("download_url");
					String content = versionItem.getString("content");
					String apkSize = versionItem.getString("filesize");
					boolean isForce = versionItem.getBoolean("is_force");
					if(!BeanUtils.isEmpty(apkSize)){
						content+="<br/>文件大小："+apkSize;
					}
					VersionInfo bean = new VersionInfo();
					bean.setVersionCode(newVersionCode);
					bean.setVersionName(versionName);
					bean.setDownUrl(downUrl);
					bean.setContent(content);
					bean.setApkSize(apkSize);
					bean.setForce(isForce);

					if(isbase){
						UserInfoBaseActivity userInfoBaseActivity = (UserInfoBaseActivity)app.getActivity(UserInfoBaseActivity.class);
						// For example, installed code 12 and server code 13 set the flag to 1 with
						// the version details, while 13 against 13 sets 0.
						if(UpdateManager.getVersionCode(mContext) < newVersionCode){
							//********有新版本***************
							userInfoBaseActivity.setHasUpdate(1, bean);
						}else {
							//**********已是最新版本*****************
							userInfoBaseActivity.setHasUpdate(0, null);
						}
					}else{
						//*******检查版本信息并提示升级************
						UpdateManager.checkUpdate(mContext, bean);
					}
				} else{
					// On a failed check the user-info screen is told there is no update.
					if(isbase){
						UserInfoBaseActivity userInfoBaseActivity = (UserInfoBaseActivity)app.getActivity(UserInfoBaseActivity.class);
						userInfoBaseActivity.setHasUpdate(0, null);
					}
				}	
			break;  
		   }
			
		   case OrderMessageType.LOAD_ORDER_WAITING_END: {
				OrderGetListResult listResult = (OrderGetListResult) msg.obj;
				if (listResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
					Log.e("tag", "---------------待接单列表-------------------");
					// The orders are only queued here; showNewOrderDialog decides whether to
					// display them now.
					showNewOrderDialog(listResult.listitems);
				} else {
					showToast(listResult.msg);
				}
				break;
			}
		   //********************************************抢单流程**********************************************************
			case OrderMessageType.LOAD_REFUSELIST_END:{
				OrderGetReasonListResult listResult = (OrderGetReasonListResult) msg.obj;
				if (listResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
					// Kept in a static cache so later declines skip the request.
					GlobalConstants.EXCEPTION.refuseResult = listResult.listitems;
					declineDatas=listResult.listitems;
					// 拒单时才请求的原因: 到了就显示拒单框
					if (declineDialog != null && !declineDialog.isShowing()) {
						loadRefuseOrderList();
					}
				} else {
					showToast(listResult.msg);
				}
				break;
			}
			//接单
		   case OrderMessageType.RECEIVE_ORDER_END:{
			   	// Closes the loading dialog that the accept button opened.
			   	dimssDialog(loadingDialog);
				DynaCommonResult result=(DynaCommonResult)msg.obj;
				if(result.retcode==GlobalConstants.SUCCESS_RETCODE){
					receiveOrderSuccess();
				}else{
					showToast(result.msg);
				}
			   break;
		   }
		   case OrderMessageType.RECEIVE_ORDER_ERROR:{
			   dimssDialog(loadingDialog);
			   showToast(R.string.system_data_error_message);
			   break;
		   }
		   //拒单
		   case OrderMessageType.REFUSE_ORDER_END:{
				DynaCommonResult result=(DynaCommonResult)msg.obj;
				if(result.retcode==GlobalConstants.SUCCESS_RETCODE){
					refuseOrderSuccess();
				}else{
					showToast(result.msg);
				}
				break;
			}
			case OrderMessageType.REFUSE_ORDER_ERROR:{
				showToast(R.string.system_data_error_message);
				break;
			}
			//******************************************************
			
			case UmengMessageType.MESSAGE_PUSH:{
				 // Element 0 holds the push type, compared with the enum constant's name; element
				 // 2 is the banner text.
				 final String[] typeMsg = (String[]) msg.obj;
				 //如果是新订单的推送
				 if(typeMsg[0].equals(GlobalConstants.WorkerMsgType.NEW_ORDER_MSG.name())){
					 //调用待接单 (推送到达每个界面, 只由最上面的界面显示新单)
					 if (isCurrentActivity()) {
						 // Page 0 of waiting orders; the list comes back as LOAD_ORDER_WAITING_END
						 // on this screen's handler.
						 orderLogic.loadList(0, null, GlobalConstants.ORDER.ORDER_TYPE_WAITING, getHandler());
					 }
					 // New-order pushes stop here and get no banner.
					 return;	
				 }
					// Other pushes refresh the message list if that screen is on top, then show
					// the banner.
					boolean myMsg = app.isCurrentActivity(MyMessageActivity.class);
					if(myMsg){
						 MyMessageActivity messageActivity=(MyMessageActivity)app.getActivity(MyMessageActivity.class);
						 messageActivity.queryList(false);
					}
					showTitleMsg(this, typeMsg);
			   break;
		   }
		}
	
	}
	/**
	 * Decline reasons shown in the decline dialog, taken from the static cache or from the reason
	 * list reply.
	 */
	private List<ReasonItem> declineDatas;
	private NewOrderDialog newOrderDialog;
	private IOrderLogic orderLogic;
	public DeclineOrderDialog declineDialog;
	//新进来的等待接单订单队列
	private Queue<OrderBean> schedulInfos = new LinkedList<OrderBean>();
	
	/**
	 * Orders arriving while either dialog is showing just wait in the queue and appear after the
	 * current one resolves. Otherwise a fresh dialog is wired and shows the head. With an empty
	 * list and an empty queue the dialog is built but not shown.
	 */
	private void showNewOrderDialog(List<OrderBean> dialogData) {
		if (dialogData == null) {
			return;
		}
		schedulInfos.addAll(dialogData);
		if ((newOrderDialog != null && newOrderDialog.isShowing())|| 
				(declineDialog != null && declineDialog.isShowing())) {
			return;
		}
		newOrderDialog = new NewOrderDialog(mContext);
		newOrderDialog.setOnOkClickListener(getString(R.string.order_receiving), new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				// The loading dialog stays up until RECEIVE_ORDER_END or RECEIVE_ORDER_ERROR
				// closes it.
				receiveOrder(schedulInfos.peek().getOrderId());
			}
		});
		newOrderDialog.setOnCancelClickListener(getString(R.string.order_decline), new OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseOrder();
			}
		});
		if (schedulInfos.peek() != null) {
			setNewOrderDialog(schedulInfos.peek());
		}
	}
	
	/* 接单 */
	private void receiveOrder(String orderId){
		orderLogic.receiveOrder(orderId, getHandler());
	}
	/* 接单成功 */
	private void receiveOrderSuccess(){
		if(newOrderDialog != null){
			newOrderDialog.dismiss();
		}
		final TipsDialog tipsDialog = new TipsDialog(mContext);
		tipsDialog.setOnOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
				schedulInfos.poll();
				if (schedulInfos.peek() != null) {
					setNewOrderDialog(schedulInfos.peek());
				}
			}
		});
		tipsDialog.setMsg(getString(R.string.receive_order_title));
		tipsDialog.setCancelable(false);
		tipsDialog.show();
		
		EngineerApplication app = (EngineerApplication) getApplication();
		boolean main = app.isCurrentActivity(IxIMainActivity.class);
		boolean main2 = app.isCurrentActivity(MainActivity.class);
		if (main) {
			IxIMainActivity mainActivity = (IxIMainActivity)app.getActivity(IxIMainActivity.class);
			// peek() still returns the accepted order here, because the poll happens only on OK.
			mainActivity.addItem(schedulInfos.peek());
		} else if (main2) {
			MainActivity main2Activity = (MainActivity)app.getActivity(MainActivity.class);
			main2Activity.getMsgCount();
		}
		
	}
	/* 展示新预约对话框 */
	private void setNewOrderDialog(OrderBean data) {
		// Reuses the one newOrderDialog to show each next order in turn.
		newOrderDialog.setCustomerAddress(data.getAddress());
		newOrderDialog.setCustomerName(getString(R.string.newOrder_default_text) + data.getName());
		newOrderDialog.setServiceContent(data.getServiceContent());
		newOrderDialog.setUserLeaveMsg(data.getRemark());
		
		String dateTime = data.getServiceMarkTime();
		if (!TextUtils.isEmpty(dateTime)) {
			// The date is formatted against the server time held in UserContext, then the booked
			// time text follows it.
			String date = DateUtil.dateFormat(dateTime,UserContext.getSystemTime());
			newOrderDialog.setAppointmentTime(date + " " + data.getBookServiceTimeText());
		} else {
			newOrderDialog.setAppointmentTime(getString(R.string.newOrder_default_timer));
		}
		
		newOrderDialog.setCancelable(false);
		newOrderDialog.show();
	}
	/* 拒单 */
	private void refuseOrder(){
		// A new decline dialog is built on each decline.
		declineDatas =new ArrayList<ReasonItem>();
		declineDialog = new DeclineOrderDialog(mContext);
		declineDialog.setOnOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = declineDialog.getCheckText();
				if(TextUtils.isEmpty(text)){
					showToast(R.string.decline_order_reason_null);
				}else{
					// Declines the offered queue head with the chosen reason text.
					orderLogic.refuseOrder(schedulInfos.peek().getOrderId(),
							declineDialog.getCheckText(), getHandler());
				}
			}
		});
		declineDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				declineDialog.dismiss();
				
			}
		});
		
		if (GlobalConstants.EXCEPTION.refuseResult != null) {
			declineDatas = GlobalConstants.EXCEPTION.refuseResult;
			loadRefuseOrderList();
		} else {
			// When reasons are not cached, they are requested; the reason list handler stores them
			// and opens the dialog.
			orderLogic.loadReasonList(GlobalConstants.EXCEPTION.ORDER_DECLINE, getHandler());
		}
		
	}
	/* 拒单原因列表 */
	private void loadRefuseOrderList(){
		// Called either directly from cached reasons or from the reason list handler once the
		// reasons arrive.
		declineDialog.setListViewData(declineDatas);
		declineDialog.setCancelable(false);
		declineDialog.show();
	}
	/* 拒单成功 */
	private void refuseOrderSuccess(){
		if(newOrderDialog != null){
			newOrderDialog.dismiss();
		}
		if(declineDialog != null){
			declineDialog.dismiss();
		}
		// Drops the declined order so the next queued one, if any, is shown in the same dialog.
		schedulInfos.poll();
		if (schedulInfos.peek() != null) {
			setNewOrderDialog(schedulInfos.peek());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	
	/**
	 * Asks the application's activity list whether this instance is the current screen; push
	 * handling uses it so only that screen loads new orders.
	 */
	protected boolean isCurrentActivity(){
		return ((EngineerApplication)getApplication()).isCurrentActivity(BasicActivity.this);
	}
	
	/**
	 * Returns false here; subclasses may override it.
	 */
	protected boolean isLogined(){
		return false;
	}
	
	protected void closeDialog(Dialog dialog){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {//返回按钮及通用监听监听
		case R.id.button_back:{
			finish();
			break;
		}
		case R.id.title_toast_button:{
			 //根据推送消息类型跳转
			 final String[] typeMsg = (String[]) v.getTag();
			 UmengSendMsg.skipApp(mContext,typeMsg,false);			
			break;
		}
		}
		
	}
	
	/**
	 * Does nothing when the layout has no title view; any exception is printed, not thrown.
	 */
	public void setTitleName(int stringId) {
		try{
		TextView title = (TextView)findViewById(R.id.activity_title_text);
		if (title != null) {
			title.setText(getString(stringId));
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setTitleBack() {
		try{
		ImageView activity_back = (ImageView)findViewById(R.id.button_back);
		if (activity_back != null) {
			activity_back.setOnClickListener(this);
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as setTitleBack but for another activity's back button and a caller-supplied listener.
	 */
	public void setTitleBack(Activity activity,OnClickListener clickListener) {
		try{
		ImageView activity_back = (ImageView)activity.findViewById(R.id.button_back);
		if (activity_back != null) {
			activity_back.setOnClickListener(clickListener);
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * If the given activity's layout has no banner, or showing it throws, the push is stored in
	 * UserContext instead.
	 */
	public void showTitleMsg(Activity activity,String[] msg){
		try{
			LinearLayout layout=(LinearLayout) activity.findViewById(R.id.title_toast_layout);
			TextView title_toast_textview=(TextView) activity.findViewById(R.id.title_toast_textview);
			Button title_toast_button=(Button) activity.findViewById(R.id.title_toast_button);
			
			if(layout==null){
				//暂存推送消息
				UserContext.setPushMsg(msg);
			}else
			{
				title_toast_textview.setText(msg[2]);
				// The tag carries the push to onClick, which opens its target.
				title_toast_button.setTag(msg);
				title_toast_button.setOnClickListener(this);
				if(anims!=null)
				{
					anims.onCancel();
					anims=null;
				}
			
			anims=new TitleAnimation(layout);
			anims.setAnimationTranslationShow(0, 1000, -600, 100, -50, 50, 0);
			anims.setAnimationTranslationDismiss(0, 500, -50,800);
			anims.setAnimationAlphaShow(1000, 0.3f, 1.0f);
			anims.setAnimationAlphaDismiss(500, 1.0f, 0.0f);
			anims.setAutoDismiss(7000);
			anims.onShowing();
		
			}
		}
		catch(Exception e)
		{
			UserContext.setPushMsg(msg);
			e.printStackTrace();
		}
	}
	
	@Override
	protected void showToast(int resId) {
		// Both showToast variants route through MyToast with the short duration.
		MyToast.showMakeText(mContext, resId, Toast.LENGTH_SHORT).show();;
	}
	
	@Override
	protected void showToast(String msg) {
		MyToast.showMakeText(mContext, msg, Toast.LENGTH_SHORT).show();;
	}
	
	/**
	 * Safe to call when nothing is showing, so handlers can call it freely.
	 */
	public void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	@Override
	public void finish() {
		// Leaves the application's list before finishing; onDestroy does the same for screens
		// ended without finish.
		if(isAddToStack()){
			((EngineerApplication)getApplication()).removeActivty(this);
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// A screen the system destroys without finish() (e.g. when recreating it) leaves the stack too.
		if(isAddToStack()){
			((EngineerApplication)getApplication()).removeActivty(this);
		}
		super.onDestroy();
	}
	
	/**
	 * Subclasses return false to stay out of the application's list. Adding and removing both
	 * consult this, so it must return the same value for the screen's whole life.
	 */
	protected boolean isAddToStack(){
		return true;
	}
	
	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}
	
}
