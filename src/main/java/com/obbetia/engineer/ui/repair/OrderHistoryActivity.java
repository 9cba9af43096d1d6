/*
 * Shows the engineer's repair-order history as a pull-to-refresh list that loads one page per
 * request through the order logic. Requests go out from onCreate and the refresh listener, and
 * each reply arrives later in handleStateMessage, which either appends the page or undoes the page
 * step through onLoadFailed. pageIndex is the state both sides share: the requester sets it before
 * asking, and the reply handler reads it to decide whether to clear the rows first.
 */
package com.obbetia.engineer.ui.repair;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.api.repair.data.OrderGetListResult;
import com.obbetia.engineer.logic.repair.IOrderLogic;
import com.obbetia.engineer.logic.repair.OrderLogic;
import com.obbetia.engineer.ui.adapter.RepairOrderHistoryAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.MSearchBarWidget;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalConstants;

public class OrderHistoryActivity extends BasicActivity
{
	
	private IOrderLogic orderLogic;
	
	private MSearchBarWidget mSearchBarWidget;
	
	private PullToRefreshListView pullView;
	private ListView listView;
	private RepairOrderHistoryAdapter orderAdapter;
	
	/**
	 * Page the latest request asked for; 0 is the first page, whose reply replaces all rows
	 * instead of appending.
	 */
	private int pageIndex =0;
	
	/**
	 * Lets only the very first request show the loading dialog; later requests rely on the list's
	 * own refresh indicator.
	 */
	private boolean isFirst = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
		
		setTitleName(R.string.order_history);
		setTitleBack();
		
		bindView();
		initListener();
		
		// Uses orderLogic, which initLogics creates, so that must already have run.
		loadingOrderHistoryList(0);
	}

	private void initListener()
	{
		mSearchBarWidget.setOnBtnSearchOkListener(new MSearchBarWidget.OnBtnSearchOkListener()
		{
			
			@Override
			public void onSearchOkClick(View click, String wd)
			{
				// Only echoes the entered query as a toast; no search request is sent.
				showToast(wd);
			}
		});
		
	}

	private void bindView()
	{
		mSearchBarWidget = (MSearchBarWidget)findViewById(R.id.msearch_bar_widget);
		// Hidden from the start.
		mSearchBarWidget.setVisibility(View.GONE);
		
		pullView = (PullToRefreshListView)findViewById(R.id.order_history_pull_view);
		pullView.setPullRefreshEnabled(true);
		pullView.setPullLoadEnabled(false);
		pullView.setScrollLoadEnabled(true);
		// The list stays hidden until a page loads successfully, so a failing first load leaves
		// the screen without it.
		pullView.setVisibility(View.GONE);
		
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-down restarts from page 0, so its reply clears the adapter before adding
				// rows.
				pageIndex = 0;
				loadingOrderHistoryList(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Advanced before the request is sent; a failed page takes it back, so the next
				// pull asks for the same page again.
				pageIndex++;
				loadingOrderHistoryList(pageIndex);
			}
		});
		listView = pullView.getRefreshableView();
		UIHelper.setListViewAttribute(listView);
		orderAdapter = new RepairOrderHistoryAdapter(mContext);
		listView.setAdapter(orderAdapter);
		
	}

	
	
	@Override
	protected void handleStateMessage(Message msg)
	{
		super.handleStateMessage(msg);
		// Every state message hides the dialog, whether or not this screen handles it.
		hideLoadingDialog();
		switch(msg.what){
			// data error
			case CommonMessageType.COMMON_ERR:
				// A generic error gets the system message, then the same rollback as a failed
				// retcode.
				UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.system_data_error_message));
				onLoadFailed();
				break;
				
			// history list loaded
			case OrderMessageType.LOAD_HISTORY_END:
				OrderGetListResult result = (OrderGetListResult)msg.obj;
				
				// A non-zero retcode resets the refresh indicators, keeps the rows already shown and
				// takes back the page asked for.
				if(result.retcode != GlobalConstants.SUCCESS_RETCODE){
					showToast(result.msg);
					onLoadFailed();
					return;
				}
				// Only the reply to page 0 clears the rows; later pages are appended after what is
				// shown.
				if(pageIndex == 0){
					orderAdapter.clearAllData();
				}
				
				orderAdapter.addData(result.listitems);
				orderAdapter.notifyDataSetChanged();
				// Only an empty or null page stops scroll-loading; any page with items, even a
				// short one, keeps it on. Example: three full pages end only when a fourth request
				// returns nothing.
				boolean hasData = (result.listitems != null && result.listitems.size() > 0);
				// Made visible on the first successful reply; both indicators are ended because
				// either kind of pull may have started the request.
				pullView.setVisibility(View.VISIBLE);
				pullView.onPullDownRefreshComplete();
				pullView.onPullUpRefreshComplete();
				pullView.setHasMoreData(hasData);
				break;
			
			default:
				break;
		}
	}
	
	private void loadingOrderHistoryList(int page)
	{
		if(isFirst){
			loadingDialog.show();
			isFirst = false;
		}
		orderLogic.loadHistory(page);
	}
	
	/**
	 * A failed load ends both refresh indicators and takes back the page a scroll-load asked for,
	 * so the next one asks for it again.
	 */
	private void onLoadFailed()
	{
		// Example: a scroll-load that asked for page 2 and failed sets pageIndex back to 1, so the
		// next pull-up asks for 2 again; a failed refresh at page 0 stays at 0.
		if(pageIndex > 0){
			pageIndex--;
		}
		pullView.onPullDownRefreshComplete();
		pullView.onPullUpRefreshComplete();
	}

	@Override
	protected void initLogics()
	{
		// Creates the logic that every history request goes through.
		orderLogic = new OrderLogic(mContext);
		
	}

}
