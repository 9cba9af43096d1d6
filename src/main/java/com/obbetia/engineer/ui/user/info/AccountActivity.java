/*
 * Shows the engineer's income summary and a paged list of their orders. On creation it asks the
 * user logic for the income totals and for page 0 of the orders. Both answers come back as
 * messages to handleStateMessage, which fills the four summary text views or appends the page to
 * the adapter. The list's pull-down gesture restarts paging and scroll-loading asks for the next
 * page. A failed order request steps pageIndex back through onLoadFailed, so the same page is
 * asked for again. Tapping an order opens its detail screen with its orderId, and the title's
 * right button opens the profile screen.
 */
package com.obbetia.engineer.ui.user.info;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.repair.data.OrderGetListResult;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.adapter.MyOrderListAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.repair.OrderDetailActivity;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.DensityUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户资金
 * @className：AccountActivity
 * @description：账户资金
 */
public class AccountActivity extends BasicActivity {
	
	private Button activityTitleRight;//顶部按钮右
	private TextView orderCountTv;	//已完成订单数
	private TextView feedbackRateTv;//好评率
	private TextView rankTv;		//排行
	private TextView totalMoneyTv;	//总收入
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listview;	//订单列表
	private MyOrderListAdapter adapter;
	/**
	 * The list the adapter is built on; getData empties it on a reset and the click handler reads
	 * orders from it by position.
	 */
	private List<OrderBean> datas;
	
	private IUserLogic userLogic;//逻辑层
	/**
	 * Page number of the last order request, starting at 0; getData raises it and onLoadFailed
	 * lowers it, so it never goes below 0.
	 */
	private int pageIndex = 0;//加载页码
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_account);
		setTitleName(R.string.account_title);
		datas = new ArrayList<OrderBean>();
		initView();
		// userLogic is assigned in initLogics, so that must have run before this point; the income
		// request goes out alongside the first order request sent from initListView.
		userLogic.loadUserTotalIncome();
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		orderCountTv = (TextView)findViewById(R.id.order_count_tv);
		feedbackRateTv = (TextView)findViewById(R.id.feedback_rate_tv);
		rankTv = (TextView)findViewById(R.id.rank_tv);
		totalMoneyTv = (TextView)findViewById(R.id.total_money_tv);
		activityTitleRight = (Button)findViewById(R.id.activity_title_right);
		activityTitleRight.setVisibility(View.VISIBLE);
		activityTitleRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				UIHelper.forwardTargetActivity(AccountActivity.this, UserInfoActivity.class, null, false);
			}
			
		});
		initListView();
	}
	
	private void initListView(){
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listview);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		// The pull-up gesture is off, so further pages come only from scroll-load, which reaches
		// getData(false) through onPullUpToRefresh.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mPullToRefreshListView.setVisibility(View.GONE);//取数据成功才显示
		//设置刷新事件监听器
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
			
		});
		listview = mPullToRefreshListView.getRefreshableView();
		listview.setDividerHeight(DensityUtil.dip2px(this,10.0F));	//列表项间距
		// 初始化列表适配器
		adapter = new MyOrderListAdapter(this,datas);
		listview.setAdapter(adapter);
		
		
		//item点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check skips taps on positions that have no order behind them, for
				// example while the list is being reset.
				if(datas != null && datas.size() > position){
					OrderBean item = datas.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", item.getOrderId());
					UIHelper.forwardTargetActivity(AccountActivity.this, OrderDetailActivity.class, bundle, false);
				}
			}
			
		});
		
		
		//获取数据
		getData(true);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		// Every handled message closes the loading dialog that getData or the income request
		// showed.
		hideLoadingDialog();
		switch (msg.what) {
		case UserMessageType.USER_TOTAL_INCOME_END:// 查询用户收入统计
			DynaCommonResult incomeResult =  (DynaCommonResult) msg.obj;
			// A reply with a non-success retcode shows the server's own message instead of filling
			// the fields.
			if (incomeResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
				String tip = incomeResult.msg;
				showToast(tip);
			} else {
				ResultItem resultData = incomeResult.data;
				if(resultData != null){
					// The figures sit in a nested "data" item inside the reply's data.
					ResultItem res = (ResultItem) resultData.get("data");
					String worker_income_total = res.getString("worker_income_total");
					String worker_competition = res.getString("worker_competition");
					String worker_apprise = res.getString("worker_apprise");
					String worker_rank = res.getString("worker_rank");
					// The worker_competition value is shown as the completed-order count.
					orderCountTv.setText(worker_competition);
					feedbackRateTv.setText(worker_apprise);
					rankTv.setText(worker_rank);
					totalMoneyTv.setText(worker_income_total);
				}
			}
			break;
			
		case UserMessageType.USER_MY_ORDER_END:// 我的订单列表
			hideLoadingDialog();
			OrderGetListResult orderResult = (OrderGetListResult) msg.obj;
			if (orderResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
				String tip = orderResult.msg;
				showToast(tip);
				onLoadFailed();
			} else {
				List<OrderBean> items = orderResult.listitems;
				boolean hasMoreData = false;
				// An empty or null page means the end of the list. For example, if page 3 returns
				// no items, nothing is added and hasMoreData becomes false, so no more
				// scroll-loads are offered.
				if (items != null && !items.isEmpty()) {
					adapter.addData(items);
					adapter.notifyDataSetChanged();
					hasMoreData = true;
				}else{
					hasMoreData = false;
				}
				mPullToRefreshListView.setVisibility(View.VISIBLE);//显示
				// 刷新完成
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				// 有没有更多数据
				mPullToRefreshListView.setHasMoreData(hasMoreData);
			}
			break;
		// Both error types show the same tip, but only the order error rolls back the page through
		// onLoadFailed.
		case UserMessageType.USER_TOTAL_INCOME_ERROR:
		case UserMessageType.USER_MY_ORDER_ERROR:
			showToast(R.string.server_error_tip);
			if (msg.what == UserMessageType.USER_MY_ORDER_ERROR) {// 订单列表请求失败
				onLoadFailed();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * With isReset true the list is cleared and paging restarts at 0; otherwise the page index
	 * grows by one, so the pages go 0, 1, 2 and so on (a failed page is taken back and asked again).
	 */
	private void getData(boolean isReset) {
		if (isReset) {
			datas.clear();
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		loadingDialog.show();// 显示加载对话框
		userLogic.getMyOrders(pageIndex);//获取列表数据
	}

	/**
	 * A failed load ends both refresh indicators and takes back the page a scroll-load asked for,
	 * so the next one asks for it again.
	 */
	private void onLoadFailed() {
		if (pageIndex > 0) {
			pageIndex--;
		}
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void initLogics() {
		userLogic = new UserLogic(mContext);
		
	}

}
