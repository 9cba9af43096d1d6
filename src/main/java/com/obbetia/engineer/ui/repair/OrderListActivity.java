/*
 * Lists repair orders on two swipeable tabs: open orders an engineer can grab, and the engineer's
 * own orders. Each tab has its own pull-to-refresh list, adapter, backing list and page index;
 * getData and getMyData send the page request, and the reply comes back in handleStateMessage,
 * which appends the page or, on a non-zero retcode, steps the page index back. Switching tabs and
 * returning to the screen both reload the visible tab from page 0. Grabbing an order from the
 * first tab sends a receive request, and a successful reply removes that order from the open list.
 */
package com.obbetia.engineer.ui.repair;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.api.repair.data.OrderGetListResult;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.logic.repair.IOrderLogic;
import com.obbetia.engineer.logic.repair.OrderLogic;
import com.obbetia.engineer.ui.adapter.OrderListAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BasicActivity {

	// 订单
	private TextView tabOrderTv;
	// 我的订单
	private TextView tabMyOrderTv;
	/**
	 * Toggled with the tab selection so that one of the two is shown per page.
	 */
	private View receiveView;
	private View receivedView;

	private ViewPager viewPager;
	private View tab1;
	private View tab2;
	private List<View> views;

	/**
	 * Only competitionAdapter gets setShowReceive(true) and a receive listener.
	 */
	private OrderListAdapter competitionAdapter, myAdapter;
	private List<OrderBean> competitionDatas,myDatas;
	private PullToRefreshListView competitionListView,myListView;
	// 订单
	private int competitionPageIndex = 0;
	private int myPageIndex = 0;
	/**
	 * Index of the selected pager page, 0 or 1; onResume reads it to pick which tab to reload.
	 */
	int mPage = 0;

	public ICommonLogic commonLogic;
	public IOrderLogic orderLogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_order_list);
		competitionDatas = new ArrayList<OrderBean>();
		myDatas = new ArrayList<OrderBean>();
		initView();
	}

	private void initView() {
		setTitleName(R.string.order_list_title);
		setTitleBack();

		tabOrderTv = (TextView) findViewById(R.id.tab_order_tv);
		tabMyOrderTv = (TextView) findViewById(R.id.tab_myorder_tv);

		receiveView = findViewById(R.id.receive_view);
		receivedView = findViewById(R.id.received_view);
		initViewPager();
	}

	/**
	 * 接单
	 * 
	 * @param order
	 */
	private void receiveOrder(OrderBean order) {
		// A null order is ignored, so no dialog is shown without a matching request.
		if (order != null) {
			loadingDialog.setMessage(getString(R.string.receiving_order));
			loadingDialog.show();
			// The reply arrives as RECEIVE_ORDER_END in handleStateMessage.
			orderLogic.receiveOrder(order.getOrderId());
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		views = new ArrayList<View>();

		LayoutInflater mLi = getLayoutInflater();

		// Inflated without a parent; MyViewPagerAdapter adds each one to the pager's container and
		// removes it again.
		tab1 = mLi.inflate(R.layout.r_main_tab_order_list, null);
		tab2 = mLi.inflate(R.layout.r_main_tab_myorder_list, null);

		views.add(tab1);
		views.add(tab2);
		
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		initAttr();
	}

	private void initAttr() {

		competitionListView = (PullToRefreshListView) tab1.findViewById(R.id.comp_order_list);
		competitionListView.setPullRefreshEnabled(true);
		competitionListView.setPullLoadEnabled(false);
		competitionListView.setScrollLoadEnabled(true);
		// Hidden until its first successful page, as is myListView below.
		competitionListView.setVisibility(View.GONE);
		competitionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 0 without the dialog; pull-up asks for the next page.
				getData(true, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(false, false);
			}
		});

		ListView listview = competitionListView.getRefreshableView();
		UIHelper.setListViewAttribute(listview);
		competitionAdapter = new OrderListAdapter(this, competitionDatas);
		// Enables the grab button on this tab only; a tap on it goes to receiveOrder.
		competitionAdapter.setShowReceive(true);
		competitionAdapter
				.setOnReceiveListener(new OrderListAdapter.OnReceiveListener() {

					@Override
					public void onStartReceive(OrderBean order) {
						receiveOrder(order);
					}
				});
		listview.setAdapter(competitionAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions inside the backing list open a detail screen; the order id is
				// passed under the key orderId.
				if (competitionDatas != null && competitionDatas.size() > position) {
					OrderBean order = competitionAdapter.getItem(position);
					Bundle bd = new Bundle();
					bd.putString("orderId", order.getOrderId());
					UIHelper.forwardTargetActivity(OrderListActivity.this,
							OrderDetailActivity.class, bd, false);
				}
			}
		});

		myListView = (PullToRefreshListView) tab2.findViewById(R.id.comp_myorder_list);
		
		myListView.setPullRefreshEnabled(true);
		myListView.setPullLoadEnabled(false);
		myListView.setScrollLoadEnabled(true);
		myListView.setVisibility(View.GONE);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMyData(true, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMyData(false, false);
			}
		});

		ListView mylistview = myListView.getRefreshableView();
		UIHelper.setListViewAttribute(mylistview);
		myAdapter = new OrderListAdapter(this, myDatas);
		mylistview.setAdapter(myAdapter);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (myDatas != null && myDatas.size() > position) {
					OrderBean order = myAdapter.getItem(position);
					Bundle bd = new Bundle();
					bd.putString("orderId", order.getOrderId());
					UIHelper.forwardTargetActivity(OrderListActivity.this,
							OrderDetailActivity.class, bd, false);
				}
			}
		});

	}

	/**
	 * reset clears the backing list and restarts at page 0; otherwise the page index is advanced
	 * before the request, and a failed page takes it back, so the next pull asks for it again.
	 */
	private void getData(boolean reset, boolean isshowDialog) {
		// Clearing here empties the backing list before the reply; the reply for page 0 then
		// clears the adapter as well.
		if (reset) {
			competitionDatas.clear();
			competitionPageIndex = 0;
		} else {
			competitionPageIndex++;
		}
		if (isshowDialog) {
			loadingDialog.show();
		}
		orderLogic.loadCompetitionlist(competitionPageIndex);
	}

	/**
	 * Same scheme as getData for the my-orders tab, with its own page index and backing list.
	 */
	private void getMyData(boolean reset, boolean isshowDialog) {
		if (reset) {
			myDatas.clear();
			myPageIndex = 0;
		} else {
			myPageIndex++;
		}
		if (isshowDialog) {
			loadingDialog.show();
		}
		orderLogic.loadMyCompetitionlist(myPageIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on each return, such as back from OrderDetailActivity,
		// reloading whichever tab is selected from page 0 with the dialog.
		if(mPage ==0){
			getData(true, true);
		}else{
			getMyData(true, true);
		}
	}

	@Override
	protected void handleStateMessage(Message msg) {
		// Hides the dialog first for every message, including the grab reply.
		hideLoadingDialog();
		// The grab result is this screen's own; BasicActivity's OrderMessageType.RECEIVE_ORDER_END case
		// is the IXI new-order flow.
		if (msg.what != OrderMessageType.RECEIVE_ORDER_END) {
			super.handleStateMessage(msg);
		}
		switch (msg.what) {

		// competition order list loaded
		case OrderMessageType.LOAD_LIST_END: {
			OrderGetListResult listdata = (OrderGetListResult) msg.obj;
			// A non-zero retcode only resets the refresh indicators and takes back the page.
			if (listdata.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(listdata.msg);
				// Example: a scroll-load that asked for page 3 and failed goes back to 2; a failed
				// page 0 stays at 0 because of Math.max.
				competitionPageIndex = Math.max(competitionPageIndex - 1, 0);
				competitionListView.onPullDownRefreshComplete();
				competitionListView.onPullUpRefreshComplete();
				return;
			}
			// Page 0 means a reset or first load, so old rows are dropped before adding.
			if (competitionPageIndex == 0) {
				competitionAdapter.clearAllData();
			}
			List<OrderBean> datas = listdata.listitems;
			// Only an empty or null page ends scroll-loading; any page with items keeps it
			// enabled.
			boolean hashMore = false;
			if (datas != null && !datas.isEmpty()) {
				competitionAdapter.addData(datas);
				hashMore = true;
			}
			// Notified even when the page is empty, so a page-0 reply with no items still shows
			// the cleared list.
			competitionAdapter.notifyDataSetChanged();
			competitionListView.setVisibility(View.VISIBLE);
			competitionListView.onPullDownRefreshComplete();
			competitionListView.onPullUpRefreshComplete();
			competitionListView.setHasMoreData(hashMore);
		}
			break;

		// order received
		case OrderMessageType.RECEIVE_ORDER_END: {
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			// A failed grab only shows the server message; the list is left as it was.
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
				return;
			}
			// The order id is read from the reply rather than kept from the request, so each reply
			// removes the order it names.
			String orderId = result.getString("orderId");
			updateOrderStatusReceived(orderId);
			UIHelper.showMsg(mContext, "抢单成功");
		}
			break;	
		// my order list loaded
		case OrderMessageType.LOAD_MY_LIST_END:
			OrderGetListResult listResult = (OrderGetListResult) msg.obj;
			if (listResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(listResult.msg);
				myPageIndex = Math.max(myPageIndex - 1, 0);
				myListView.onPullDownRefreshComplete();
				myListView.onPullUpRefreshComplete();
				return;
			}
			// Same page-0 and empty-page rules as the competition tab.
			if (myPageIndex == 0) {
				myAdapter.clearAllData();
			}
			List<OrderBean> myListData = listResult.listitems;
			boolean hashMoreData = false;
			if (myListData != null && !myListData.isEmpty()) {
				myAdapter.addData(myListData);
				hashMoreData = true;
			}
			myAdapter.notifyDataSetChanged();
			myListView.setVisibility(View.VISIBLE);
			myListView.onPullDownRefreshComplete();
			myListView.onPullUpRefreshComplete();
			myListView.setHasMoreData(hashMoreData);
			break;
		}
	}

	/**
	 * Removes the first order in competitionDatas whose id matches, then refreshes
	 * competitionAdapter, which was built over that list; a null id or no match changes nothing.
	 */
	private void updateOrderStatusReceived(String orderId) {
		if(competitionDatas!=null && orderId!=null){
			for(OrderBean order : competitionDatas){
				if(orderId.equals(order.getOrderId())){
					// The return right after this removal ends the for-each before its iterator is
					// used again; continuing the loop would throw ConcurrentModificationException.
					competitionDatas.remove(order);
					competitionAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tab clicks switch pages; when the page changes, onPageSelected does the recolouring and
		// reload.
		if (v.getId() == R.id.tab_order) {
			viewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.tab_my_order) {
			viewPager.setCurrentItem(1);
		} else {
			super.onClick(v);
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int page) {
			// Recorded before reloading so that onResume later reloads this same tab.
			mPage = page;
			if (page == 0) {
				tabOrderTv.setTextColor(mContext.getResources().getColor(
						R.color.red_F33E13));
				tabMyOrderTv.setTextColor(mContext.getResources().getColor(
						R.color.black_696969));
				receiveView.setVisibility(View.VISIBLE);
				receivedView.setVisibility(View.GONE);
				// Every selection reloads the tab from page 0 with the dialog, dropping any pages
				// loaded before.
				getData(true, true);
			} else if (page == 1) {
				tabOrderTv.setTextColor(mContext.getResources().getColor(
						R.color.black_696969));
				tabMyOrderTv.setTextColor(mContext.getResources().getColor(
						R.color.red_F33E13));
				receiveView.setVisibility(View.GONE);
				receivedView.setVisibility(View.VISIBLE);
				getMyData(true, true);
			}
		}
	}

	/**
	 * Serves the two inflated tab views as pager pages; instantiateItem returns the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view object that instantiateItem added, looked up by position.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	protected void initLogics() {
		// orderLogic must exist before onResume's first getData or getMyData call, which uses it.
		orderLogic = new OrderLogic(mContext);
		commonLogic = new CommonLogic(mContext);
	}
}
