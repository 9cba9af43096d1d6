/*
 * Shows the history order list page by page, with pull-down refresh, scroll-load of further pages
 * and a keyword search. Every request goes through loadingOrderHistoryList to OrderLogic, and
 * replies come back to handleStateMessage. The listeners and the handler share pageIndex, and the
 * keyword lives in UserContext so refresh and scroll-load reuse the last search. A reply for page
 * 0 replaces the rows, and any later page is added to them.
 */
package com.obbetia.engineer.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.order.data.OrderGetListResult;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.adapter.OrderHistoryAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.MSearchBarWidget;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;

public class OrderHistoryActivity extends BasicActivity{

    private MSearchBarWidget mSearchBarWidget;
    private PullToRefreshListView pullView;
    private ListView listView;
    private OrderHistoryAdapter orderAdapter;
    
    /**
     * Page last requested: search and pull-down reset it to 0, scroll-load raises it, and the
     * handler reads it to choose between replacing and adding rows.
     */
    private int pageIndex = 0;
    private IOrderLogic orderLogic;
    /**
     * Only the first request shows the loading dialog from inside loadingOrderHistoryList; the
     * search paths show it themselves, and pull refresh relies on the pull indicator.
     */
    private boolean isFirst = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        setTitleName(R.string.order_history);
        this.setTitleBack();
        
        bindView();
        initListener();
        // A null keyword here is sent as "" by loadingOrderHistoryList.
        loadingOrderHistoryList(0, null);
    }
    private void initListener(){
    	mSearchBarWidget.setOnBtnSearchOkListener(new MSearchBarWidget.OnBtnSearchOkListener() {
			@Override
			public void onSearchOkClick(View click, String text) {// 搜索
				loadingDialog.show();
				// Kept in UserContext so later pull-down and scroll-load requests use the same
				// keyword.
				UserContext.setKeyword(text);
				pageIndex = 0;
				loadingOrderHistoryList(pageIndex,UserContext.getKeyword());
			}
		});
		mSearchBarWidget.setOnSearchListener(new MSearchBarWidget.OnSearchListener() {// 当搜索框文字为空时，响应一次事件
					public void search(CharSequence s) {
						// Only a change to empty text reloads, clearing the keyword and going back
						// to page 0; other text waits for the search button.
						if(s.length()==0){
							UserContext.setKeyword("");
							loadingDialog.show();
							pageIndex = 0;
							loadingOrderHistoryList(pageIndex,UserContext.getKeyword());
						}
					}
				});
    }
    
    private void bindView(){
    	mSearchBarWidget = (MSearchBarWidget)findViewById(R.id.msearch_bar_widget);
    	pullView = (PullToRefreshListView)findViewById(R.id.order_history_pull_view);
    	pullView.setPullRefreshEnabled(true);
		pullView.setPullLoadEnabled(false);
		pullView.setScrollLoadEnabled(true);
		// Hidden until the first successful reply makes it visible.
		pullView.setVisibility(View.GONE);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				Log.e("keyword",UserContext.getKeyword()+"");
				loadingOrderHistoryList(pageIndex, UserContext.getKeyword());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request; a failed load takes it back, so the next
				// pull-up asks for the same page again.
				loadingOrderHistoryList(++pageIndex, UserContext.getKeyword());
			}
		});
		
		listView = pullView.getRefreshableView();
		UIHelper.setListViewAttribute(listView);
		orderAdapter = new OrderHistoryAdapter(mContext);
		listView.setAdapter(orderAdapter);
		
    }
    
    @Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		// Runs for every message, success or failure, so the dialog never stays up after a reply.
		hideLoadingDialog();
		switch (msg.what) {
		case OrderMessageType.LOAD_ORDER_HISTORY_END:
			boolean isHasData = false;
			OrderGetListResult result = (OrderGetListResult)msg.obj;
			if(result.retcode==GlobalConstants.SUCCESS_RETCODE){
				// For example, after scrolling to page 2 a pull-down sets pageIndex to 0, and its
				// reply clears the old rows before adding the new ones.
				if(pageIndex==0){
					orderAdapter.clearAllData();
				}
				orderAdapter.addData(result.listitems);
				orderAdapter.notifyDataSetChanged();
				if(result.listitems!=null&&result.listitems.size()>0){
					isHasData = true;
				}
				pullView.setVisibility(View.VISIBLE);
				pullView.onPullDownRefreshComplete();
				pullView.onPullUpRefreshComplete();
				// A null or empty page marks the list as having no more data; for example, page 3
				// returning 0 items sets it to false.
				pullView.setHasMoreData(isHasData);
			}else{
				showToast(result.msg);
				onLoadFailed();
			}
			break;
		case OrderMessageType.LOAD_ORDER_HISTORY_ERROR:
		    UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.system_data_error_message));
			onLoadFailed();
			break;
		}
	

	}
    
    
    private void loadingOrderHistoryList(int page,  String keyword){
		if(isFirst){
			loadingDialog.show(); // 首次进入页面加载 转圈
			isFirst = false;
		}
		// Null or empty keywords are both sent as "".
		keyword =  StringUtils.isEmpty(keyword)?"":keyword;
		// ORDER_TYPE_HISTORY selects the order list kind shown here and goes to OrderLogic unchanged.
		orderLogic.loadList(page,keyword,GlobalConstants.ORDER.ORDER_TYPE_HISTORY, getHandler());
	}

    /**
     * A failed load ends both refresh indicators and takes back the page a scroll-load asked for,
     * so the next one asks for it again.
     */
    private void onLoadFailed() {
        // Never goes below 0, so a failed first page stays at page 0.
        if (pageIndex > 0) {
            pageIndex--;
        }
        pullView.onPullDownRefreshComplete();
        pullView.onPullUpRefreshComplete();
    }

    @Override
    protected void initLogics() {
    	orderLogic = new OrderLogic(mContext);
    }
}
