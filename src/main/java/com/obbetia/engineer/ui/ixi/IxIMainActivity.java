/*
 * Shows a two-page order screen: one pull-to-refresh list of pending orders and one of orders
 * awaiting payment, with a tab cursor that slides between them. Every list load goes through
 * orderLogic.loadList with the shared pageIndex. Results come back as messages to
 * handleStateMessage, which fills the matching adapter and settles the refresh indicators. On the
 * first pending page, an order in service is taken out of the list and shown as a header with a
 * minute countdown. The payment list starts a WeChat payment from the order's pay info, and orders
 * can also load a QR code shown in a dialog.
 */
package com.obbetia.engineer.ui.ixi;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hysd.android.platform.base.manager.MessageCenter;
import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.order.data.OrderGetListResult;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.common.WXPayConstants;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.adapter.OrderPaymentAdapter;
import com.obbetia.engineer.ui.adapter.OrderPendingAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.map.BaiduMapActivity;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.pay.WechatPayApplocation;
import com.obbetia.engineer.ui.view.QrcodeDialog;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalMessageType.UmengMessageType;

import java.util.ArrayList;
import java.util.List;

public class IxIMainActivity extends BasicActivity {
	private final static String TAG = IxIMainActivity.class.getSimpleName();
	/**
	 * Public static flag that onResume reads and clears; while it is set, the next resume reloads
	 * the pending list with the loading dialog.
	 */
	public static boolean IS_UPDATE_TIME= false;
	private static boolean isExit = false;
	private Context mContext;
	private ImageView imageView;
	private TextView tv1, tv2;
	private View view1, view2;
	private ViewPager viewPager;
	/**
	 * Left margin of the cursor inside its half of the screen, so the cursor sits centred under
	 * the first tab.
	 */
	private int offset = 0;
	/**
	 * Page the cursor currently sits on, 0 for pending or 1 for payment; onActivityResult reads it
	 * to pick which list to reload.
	 */
	private int currIndex = 0;
	private int bmpW;
	private List<View> views;
	private OrderPendingAdapter orderAdapter;
	/**
	 * Empty container added as the pending list's header; a child count of 0 means no in-service
	 * header is shown.
	 */
	private LinearLayout layout;
	private View headerView;
	private ListView listViewOrderPending;
	private TextView tvNoData;
	/**
	 * One page counter shared by both tabs and by the pending and waiting kinds. Every query
	 * resets it to 0, a scroll-load adds 1, and a failed load takes 1 back, so handlers treat 0 as
	 * a fresh first page.
	 */
	private int pageIndex = 0;
	private TextView tvNoDataPayment;
	private OrderPaymentAdapter orderPaymentAdapter;
	private ListView listViewOrderPayment;
	private PullToRefreshListView pullViewOrderPending;
	private PullToRefreshListView pullViewOrderPayment;
	public IOrderLogic orderLogic;
	private boolean isRefreshOrder = false;
	public QrcodeDialog qrcodeDialog;

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main);
		setTitleName(R.string.house_order);
		setTitleBack();
		bindView();
		Intent i = getIntent();
		// Read before infoView, which uses it to decide whether the waiting list is also loaded at
		// start.
		isRefreshOrder = i.getBooleanExtra("refresh", false);
		infoView();
	}

	/**
	 * With the "refresh" extra, the waiting list is queried first and silently, then the pending
	 * list with the loading dialog. Both reset pageIndex to 0 and report to the same handler.
	 */
	private void infoView() {
		if (isRefreshOrder) {
			queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_WAITING, false);
			queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_PENDING, true);
		}else {
			queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_PENDING, true);
		}
	}

	private void bindView() {
		initImageView();
		initTextView();
		initViewPager();
		// Loading dialogs on this screen stay open until a result case in handleStateMessage hides
		// or dismisses them.
		setAutodismissDialog(false);
		initOrderPending();
		initOrderPayment();
	}

	private void initOrderPending() {
		this.pullViewOrderPending = (PullToRefreshListView) view1.findViewById(R.id.pull_order_pending);
		this.pullViewOrderPending.setPullRefreshEnabled(true);
		this.pullViewOrderPending.setPullLoadEnabled(false);
		// Pull-up loading is off; the next page is asked for by scrolling to the end instead.
		this.pullViewOrderPending.setScrollLoadEnabled(true);
		// The list stays hidden and the no-data text stays visible until the first successful
		// LOAD_LIST_END.
		this.pullViewOrderPending.setVisibility(View.GONE);
		this.pullViewOrderPending.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both queries reset pageIndex to 0, so a pull-down always reloads from the first
				// page.
				queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_PENDING, false);
				queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_WAITING, false);
				loadWeiXinInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				orderLogic.loadList(pageIndex, null, GlobalConstants.ORDER.ORDER_TYPE_PENDING, getHandler());
			}
		});

		this.listViewOrderPending = this.pullViewOrderPending.getRefreshableView();

		UIHelper.setListViewAttribute(listViewOrderPending);

		this.orderAdapter = new OrderPendingAdapter(mContext, this);
		layout = new LinearLayout(mContext);
		// The header is added before setAdapter, which older ListView versions require for headers
		// to appear.
		this.listViewOrderPending.addHeaderView(layout);
		this.listViewOrderPending.setAdapter(this.orderAdapter);

		this.tvNoData = (TextView) view1.findViewById(R.id.tv_no_data_msg);
		this.tvNoData.setVisibility(View.VISIBLE);
	}

	/**
	 * The loading dialog shown here is dismissed by the QR code result cases in
	 * handleStateMessage.
	 */
	public void loadOrderQrCode(String orderId){
		loadingDialog.setMessage(getString(R.string.dialog_loading_tip));
		loadingDialog.show();
		orderLogic.loadOrderQrCode(orderId);
	}
		
	public void addItem(OrderBean item) {
		orderAdapter.addItem(item);
		// The reload clears the adapter when its first-page reply arrives, so the added item lasts
		// only until then.
		queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_PENDING, false);
	}

	private void initOrderPayment() {
		this.pullViewOrderPayment = (PullToRefreshListView) view2.findViewById(R.id.pull_order_payment);
		this.pullViewOrderPayment.setPullRefreshEnabled(true);
		this.pullViewOrderPayment.setPullLoadEnabled(false);
		this.pullViewOrderPayment.setScrollLoadEnabled(true);
		this.pullViewOrderPayment.setVisibility(View.GONE);
		this.pullViewOrderPayment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryOrderPaymentData(false);
				loadWeiXinInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				orderLogic.loadList(pageIndex, null, GlobalConstants.ORDER.ORDER_TYPE_PAYING, getHandler());
			}
		});

		// Unlike the pending list, this one is visible at once and its no-data text is hidden from
		// the start.
		this.pullViewOrderPayment.setVisibility(View.VISIBLE);

		this.listViewOrderPayment = this.pullViewOrderPayment.getRefreshableView();

		UIHelper.setListViewAttribute(listViewOrderPayment);

		// Pay clicks go to payClicklistener rather than to this activity.
		this.orderPaymentAdapter = new OrderPaymentAdapter(mContext, payClicklistener);
		this.listViewOrderPayment.setAdapter(this.orderPaymentAdapter);

		this.tvNoDataPayment = (TextView) view2.findViewById(R.id.tv_no_data_msg);
		this.tvNoDataPayment.setVisibility(View.GONE);
	}
	
	private 	OrderPaymentAdapter.OnPayClicklistener	payClicklistener = new OrderPaymentAdapter.OnPayClicklistener(){
		@Override
		public void payClick(View v, int position) {
			 loadingDialog.setMessage(getString(R.string.system_load_message));
			 loadingDialog.show();
			// The row's tag carries its OrderBean; it is kept in the field so the
			// GET_ORDER_PAYINFO_END case can add the trade number to the same bean. A second click
			// before the reply replaces it.
			bean = (OrderBean)v.getTag();
			orderLogic.getOrderPayInfo(bean.getOrderId(), getHandler());
		}
	};
	OrderBean bean ;

	/**
	 * Only the pending and waiting kinds trigger a load. Any other value may still show the dialog, but nothing
	 * is sent to close it.
	 */
	public void queryOrderPendingData(int status, boolean isShowDialog) {
		if (isShowDialog) {
			loadingDialog.setMessage(mContext.getString(R.string.system_load_message));
			loadingDialog.show();
		}
		switch (status) {
		case GlobalConstants.ORDER.ORDER_TYPE_PENDING:
			pageIndex = 0;
			orderLogic.loadList(pageIndex, null, status, getHandler());
			break;
		case GlobalConstants.ORDER.ORDER_TYPE_WAITING:
			pageIndex= 0;
			orderLogic.loadList(pageIndex, null, status, getHandler());
			break;

		}	
	}

	public void queryOrderPaymentData(boolean isShowDialog) {
		if (isShowDialog) {
			loadingDialog.setMessage(mContext.getString(R.string.system_load_message));
			loadingDialog.show();
		}
		// Always starts from the first page, so the reply clears the payment adapter before adding
		// rows.
		pageIndex = 0;
		orderLogic.loadList(pageIndex, null, GlobalConstants.ORDER.ORDER_TYPE_PAYING, getHandler());
	}

	private void addHeadView(final OrderBean item) {
		// Inflated fresh each time; the caller only gets here when the container is empty, so at
		// most one header is present.
		this.headerView = LayoutInflater.from(mContext).inflate(R.layout.main_tab_order_pending_header, null);
		this.layout.addView(this.headerView);
		changeHeaderData(item);
	}

	private TextView mTvServiceTime;
	private CountdownUtil timer;
	private void changeHeaderData(final OrderBean item) {
		// A Handler made with no looper posts to the calling thread's looper, so the header is
		// filled and the timer restarted after this method returns, not during it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mTvServiceTime = (TextView) headerView.findViewById(R.id.tv_end_time);
				// Only one countdown runs; the previous one is cancelled before the header
				// switches to a new order.
				if(timer != null){
					timer.cancel();
				}
				// The remaining service time is taken as minutes: 90 gives 90*60*1000 = 5,400,000
				// ms, ticking every 60,000 ms, so the label updates once a minute.
				timer =	new CountdownUtil(item.getServiceTemainingTime()*60*1000,60000);
				timer.start();

				TextView tt = (TextView) headerView.findViewById(R.id.tv_time);
				TextView td = (TextView) headerView.findViewById(R.id.tv_date);
				TextView tn = (TextView) headerView.findViewById(R.id.tv_name);
				TextView tp = (TextView) headerView.findViewById(R.id.tv_user_phone);
				TextView ta = (TextView) headerView.findViewById(R.id.tv_address);
				String date = item.getServiceTime();
				String time = item.getServiceTimeText();

				td.setText(date);
				tt.setText(time);
				if (!TextUtils.isEmpty(item.getMobile())) {
					tp.setText(item.getMobile());
				}

				tn.setText(item.getName());
				ta.setText(item.getAddress());
				headerView.findViewById(R.id.tv_map).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("bean", item);
						UIHelper.forwardTargetActivity(mContext, BaiduMapActivity.class, bundle, false);
					}
				});

				headerView.findViewById(R.id.tv_phone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.callMobile(mContext, item.getMobile());
					}
				});

				headerView.findViewById(R.id.tv_note).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.sendSms(mContext, item.getMobile());
					}
				});
				
				// This button calls orderLogic directly, not loadOrderQrCode, so no loading dialog
				// is shown for the header's QR request.
				headerView.findViewById(R.id.tv_order_qrcode).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((IxIMainActivity) mContext).orderLogic.loadOrderQrCode(item.getOrderId());
					}
				});

				headerView.findViewById(R.id.ll_item_wrap).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("orderId", item.getOrderId());
						UIHelper.forwardTargetResultActivity(mContext, OrderDetailActivity.class, bundle, GlobalConstants.ORDER.REQUESTCODE_ORDER_DETAIL);
					}
				});

			}
		});
	}

	
	/**
	 * Countdown for the in-service header; each tick writes the time left to mTvServiceTime, which
	 * the posted runnable assigns before starting the timer.
	 */
	private class CountdownUtil extends CountDownTimer{
		
		public CountdownUtil(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mTvServiceTime.setText(DateUtil.getDHMSTime( millisUntilFinished));
		}}
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		// Carries an OrderGetListResult for the pending list. A nonzero retcode shows the message
		// and ends the refresh indicators.
		case OrderMessageType.LOAD_LIST_END:
			hideLoadingDialog();
			OrderGetListResult result = (OrderGetListResult) msg.obj;
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
				onListLoadFailed();
				return;
			}
			// The in-service order is looked for only on the first page; later pages are appended
			// as they come.
			if (pageIndex == 0) {
				orderAdapter.clearAllData();
				List<OrderBean> items = result.listitems;
				if (items != null) {
					boolean hasServiceingOrder = false;
					for (int i = 0; i < items.size(); i++) {
		 				if (items.get(i).getOrderStatus().equals(GlobalConstants.ORDER.ORDER_STATUS_SERVICEING)) {
								hasServiceingOrder = true;
						 // An empty container means no header yet, so one is inflated; otherwise
						 // the existing header is refilled with this order.
						 if (layout.getChildCount()==0) {
							 addHeadView(items.get(i));
							}else {
								changeHeaderData(items.get(i));
							}
		 				// Removes the in-service order from this page so it does not also appear
		 				// as a list row; the index steps back to the order that moved into its place.
		 				items.remove(i--);
					}
		 			}
					// When the first page has no order in service, any header left from an earlier
					// load is removed.
					if (!hasServiceingOrder) {
						if (layout.getChildCount() > 0 ) {
							hideHeadView();
						}
					}
				}
			}
			// items is the same list as result.listitems, so the in-service order removed above is
			// no longer counted here.
			boolean hasMData = false;
			if (result.listitems != null && result.listitems.size() > 0) {
				 hasMData = true;
				this.orderAdapter.addData(result.listitems);
				this.orderAdapter.notifyDataSetChanged();
			}else if (layout.getChildCount() > 0 && orderAdapter.getCount() == 0){
				hasMData = true;
			}

			this.tvNoData.setVisibility(View.GONE);
			this.pullViewOrderPending.setVisibility(View.VISIBLE);
			this.pullViewOrderPending.onPullDownRefreshComplete();
			this.pullViewOrderPending.onPullUpRefreshComplete();
			this.pullViewOrderPending.setHasMoreData(hasMData);

			break;
		case OrderMessageType.LOAD_LIST_ERROR:
			hideLoadingDialog();
			showToast(R.string.system_data_error_message);
			onListLoadFailed();
			break;
				case OrderMessageType.LOAD_ORDER_PAYING_END:
			hideLoadingDialog();
					OrderGetListResult result2 = (OrderGetListResult) msg.obj;
					if (result2.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result2.msg);
				onListLoadFailed();
				return;
			}
			// Only a first-page reply clears the payment rows; later pages are appended to them.
			if (pageIndex == 0) {
				this.orderPaymentAdapter.clearAllData();
			}

					boolean hasInfo2 = false;
			if (result2.listitems != null && result2.listitems.size() > 0) {
						hasInfo2 = true;
				this.orderPaymentAdapter.addData(result2.listitems);
				this.orderPaymentAdapter.notifyDataSetChanged();
			}
			this.tvNoDataPayment.setVisibility(View.GONE);
			this.pullViewOrderPayment.setVisibility(View.VISIBLE);
			this.pullViewOrderPayment.onPullDownRefreshComplete();
			this.pullViewOrderPayment.onPullUpRefreshComplete();
					this.pullViewOrderPayment.setHasMoreData(hasInfo2);
			break;
		case OrderMessageType.ORDER_QRCODE_URL_END:
			loadingDialog.dismiss();
			DynaCommonResult qrResult = (DynaCommonResult) msg.obj;
			if(qrResult.retcode!=GlobalConstants.SUCCESS_RETCODE){
				showToast(qrResult.msg);
				return;
			}
			ResultItem qrItem = qrResult.data;
			
			String code = qrItem.getString("code");
			// The service reply nests its own code; only a match with SUCCESS_CODE reads
			// data.qr_code_url, and an empty URL shows nothing.
			if(GlobalConstants.SUCCESS_CODE.equals(code)){
				ResultItem qrData = (ResultItem) qrItem.get("data");
				String	 qrcodeUrl = qrData.getString("qr_code_url");
				if(!TextUtils.isEmpty(qrcodeUrl)){
					showQrcodeDialog(qrcodeUrl);
				}
			}else{
				// On any other code, the reply's text field is shown to the user.
				String text = qrItem.getString("text");
				UIHelper.showMsg(mContext, text);
			}
			break;
		case OrderMessageType.ORDER_QRCODE_URL_ERROR:
			loadingDialog.dismiss();
			showToast("加载二维码失败");
			break;
					
				case OrderMessageType.GET_ORDER_PAYINFO_END :
					loadingDialog.dismiss();
					DynaCommonResult payInfoResult = (DynaCommonResult) msg.obj;
					if(payInfoResult.retcode!=GlobalConstants.SUCCESS_RETCODE){
						showToast(payInfoResult.msg);
						return;
					}
					
					ResultItem payInfoItem = payInfoResult.data;
					// The trade number sits in the nested data object; it is stored on the clicked
					// bean before the payment dialog reads it back.
					ResultItem payInfo = (ResultItem) payInfoItem.get("data");
					bean.setOutTradeNo(payInfo.getString("out_trade_no"));
					// The shared pay instance gets payListener first, so a finished payment
					// reloads the payment list through payOk.
					WechatPayApplocation pay =WechatPayApplocation.getInstance(mContext);
					pay.setOnPayListener(payListener);
					WechatPayApplocation.payDialog(mContext, bean.getOutTradeNo(), bean.getTotalPayment(),
							mContext.getString(R.string.service_type_applianceswashing), WXPayConstants.notify_url);
					break;
			}

		}
	
	
	private void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the left half: with screenW 1080 and bmpW 60, offset is (540 - 60)
		// / 2 = 240 px.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initTextView() {
		tv1 = (TextView) findViewById(R.id.tv_order_pending);
		tv2 = (TextView) findViewById(R.id.tv_order_payment);
		// Tapping a tab label only moves the pager; the page-change listener then does the
		// loading.
		tv1.setOnClickListener(new MyOnClickListener(0));
		tv2.setOnClickListener(new MyOnClickListener(1));
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_order);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.main_tab_order_pending, null);
		view2 = inflater.inflate(R.layout.main_tab_order_payment, null);
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the two cursor positions, one half of the screen: 240*2 + 60 = 540 px
		 * for the numbers above. It is fixed when the listener is built, so initImageView must run
		 * before initViewPager.
		 */
		int one = offset * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides from the old page's position to the new one, e.g. 0 to 540 px when moving
			// from page 0 to page 1; currIndex is updated only after the start point is read.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			// Keeps the cursor at the end position after the animation, since the view itself is
			// not moved.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			if (currIndex == 0) {
				tv1.setTextColor(mContext.getResources().getColor(R.color.red_F33E13));
				tv2.setTextColor(mContext.getResources().getColor(R.color.black_696969));
				queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_PENDING, true);
				loadWeiXinInfo();
			} else if (currIndex == 1) {
				tv1.setTextColor(mContext.getResources().getColor(R.color.black_696969));
				tv2.setTextColor(mContext.getResources().getColor(R.color.red_F33E13));
				queryOrderPaymentData(true);
				loadWeiXinInfo();
			}
		}
	}

	private class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The two pages are created once in initViewPager and only attached and detached here;
			// the view itself serves as the page key, matched by identity in isViewFromObject.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the order detail screen are handled; other request codes do nothing.
		if (requestCode == GlobalConstants.ORDER.REQUESTCODE_ORDER_DETAIL) {
			if (resultCode == GlobalConstants.ORDER.REQUESTCODE_PAY_NOT) {
				// Called directly so the cursor, tab colours and currIndex switch to the payment
				// page along with the load.
				new MyOnPageChangeListener().onPageSelected(1);
				viewPager.setCurrentItem(1);
				UIHelper.showDialog(mContext, getString(R.string.order_completed_tip)+","+getString(R.string.order_confirm_pay_tip), getString(R.string.system_Okay));
				hideHeadView();
			} else if (resultCode == GlobalConstants.ORDER.REQUESTCODE_PAY_SUCCESS) {
				showToast(R.string.order_completed_tip);
			}
			// currIndex reflects the page chosen above, so after an unpaid result the payment list
			// is the one reloaded.
			if (currIndex == 1) {
				queryOrderPaymentData(false);
			} else {
				queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_PENDING, true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IS_UPDATE_TIME) {
			IS_UPDATE_TIME = false;
			queryOrderPendingData(GlobalConstants.ORDER.ORDER_TYPE_PENDING, true);
		}
		// A stored push message is forwarded through MessageCenter and then cleared, so each
		// stored message is sent once.
		if (UserContext.getPushMsg() != null) {
			MessageCenter.getInstance().sendMessage(UmengMessageType.MESSAGE_PUSH, UserContext.getPushMsg());
			UserContext.setPushMsg(null);
		}
		loadWeiXinInfo();
	}

	public void loadWeiXinInfo() {
		if(!TextUtils.isEmpty(WXPayConstants.PAY_APP_ID) && !TextUtils.isEmpty(WXPayConstants.MCH_ID)){
	}
	}

	@Override
	protected void initLogics() {
		// Builds the order logic that every list, QR code and pay-info request on this screen goes
		// through.
		orderLogic = new OrderLogic(mContext);
	}

	/**
	 * A failed list load ends the refresh indicators of both tabs and takes back the page a
	 * scroll-load asked for, so the next one asks for it again.
	 */
	private void onListLoadFailed() {
		if (pageIndex > 0) {
			pageIndex--;
		}
		this.pullViewOrderPending.onPullDownRefreshComplete();
		this.pullViewOrderPending.onPullUpRefreshComplete();
		this.pullViewOrderPayment.onPullDownRefreshComplete();
		this.pullViewOrderPayment.onPullUpRefreshComplete();
	}

	/**
	 * Removes the header from its container but keeps the reference, so the next in-service order
	 * inflates a new one.
	 */
	private void hideHeadView() {
		if (headerView != null) {
			this.timer.cancel();
			this.layout.removeView(headerView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	private void showQrcodeDialog(String qrcodeUrl){
		if(!TextUtils.isEmpty(qrcodeUrl)){
			qrcodeDialog = new QrcodeDialog(mContext,qrcodeUrl);
			qrcodeDialog.tv_qrcode_title.setText("订单二维码");
			qrcodeDialog.show();
		}
	}
	
	
	/**
	 * 微信支付回调
	 */
	private WechatPayApplocation.onPayListener  payListener = new WechatPayApplocation.onPayListener(){

		@Override
		public void payOk() {
			queryOrderPaymentData(true);
		}
		@Override
		public void payError() {
			
		}
		@Override
		public void payCancel() {
			
		}
	};
}
