/*
 * Shows the paged keep-order history in a pull-to-refresh list. onResume and pull-down request
 * page 0, and a scroll to the end requests the next page, each through keepOrderLogic.loadList.
 * Replies come back as messages to handleStateMessage, which replaces the adapter's data for page
 * 0 and appends it for later pages. pageIndex is the state both paths share, and onLoadFailed
 * moves it back so a failed page is asked for again.
 */
package com.obbetia.engineer.ui.keeporder;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.api.keeporder.data.KeepOrderGetListResult;
import com.obbetia.engineer.logic.keeporder.IKeepOrderLogic;
import com.obbetia.engineer.logic.keeporder.KeepOrderLogic;
import com.obbetia.engineer.ui.adapter.KeepOrderHistoryAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.KeepOrderType;
import com.obbetia.engineer.common.GlobalConstants;

public class KeepOrderHistoryActivity extends BasicActivity {

	// 界面
	private TextView tvDoData;
	private PullToRefreshListView pullView;
	private ListView listView;
	private KeepOrderHistoryAdapter keepOrderAdapter;

	private IKeepOrderLogic keepOrderLogic;

	// 其他
	private int pageIndex = 0;
	/**
	 * The loading dialog is shown only for the first request; later reloads rely on the pull
	 * view's own indicators.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keep_order_history);
		setTitleName(R.string.keep_order_history);
		setTitleBack();
		bindView();
	}

	@Override
	protected void onResume() {
		// Every resume reloads from page 0, so the reply replaces the list.
		pageIndex = 0;
		loadingOrderHistoryList(pageIndex);
		super.onResume();
	}

	private void bindView() {
		pullView = (PullToRefreshListView) findViewById(R.id.keep_order_history_pull_view);
		pullView.setPullRefreshEnabled(true);
		pullView.setPullLoadEnabled(false);
		pullView.setScrollLoadEnabled(true);
		// The list stays hidden and the no-data text stays visible until the first successful
		// reply arrives.
		pullView.setVisibility(View.GONE);
		// 监听下拉刷新和上拉加载
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				loadingOrderHistoryList(pageIndex);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The index is advanced before the reply arrives. A failed reply takes it back.
				pageIndex++;
				loadingOrderHistoryList(pageIndex);
			}
		});
		listView = pullView.getRefreshableView();
		UIHelper.setListViewAttribute(listView);
		keepOrderAdapter = new KeepOrderHistoryAdapter(mContext);
		listView.setAdapter(keepOrderAdapter);

		tvDoData = (TextView) findViewById(R.id.tv_no_data_msg);
		tvDoData.setVisibility(View.VISIBLE);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		// The dialog is hidden for every message, including the ones this switch ignores.
		hideLoadingDialog();
		switch (msg.what) {
		case KeepOrderType.LOAD_KEEP_ORDER_LIST_END:
			// The cast expects the logic layer to post a KeepOrderGetListResult with this message
			// type.
			KeepOrderGetListResult keepOrderListResult = (KeepOrderGetListResult) msg.obj;
			if (keepOrderListResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
				if (pageIndex == 0) {
					keepOrderAdapter.clearAllData();
				}
				keepOrderAdapter.addData(keepOrderListResult.listitems);
				keepOrderAdapter.notifyDataSetChanged();
				// Any non-empty page counts as possibly having more, so scroll-load stops only
				// after a page comes back empty or null. For example, a last page of 3 items still
				// allows one more request, and that reply of 0 items turns loading off.
				boolean hasMoreData = false;
				if (keepOrderListResult.listitems != null
						&& keepOrderListResult.listitems.size() > 0) {
					hasMoreData = true;
				}
				// The no-data text is hidden on any successful reply, even when the list is still
				// empty.
				tvDoData.setVisibility(View.GONE);
				pullView.setVisibility(View.VISIBLE);
				pullView.onPullDownRefreshComplete();
				pullView.onPullUpRefreshComplete();
				pullView.setHasMoreData(hasMoreData);
			} else {
				showToast(keepOrderListResult.msg);
				onLoadFailed();
			}
			break;
		case KeepOrderType.LOAD_KEEP_ORDER_LIST_ERROR:
			UIHelper.showMsg(mContext, mContext.getResources().getString(
					R.string.system_data_error_message));
			onLoadFailed();
			break;
		default:
			break;
		}
	}

	/**
	 * A failed load ends both refresh indicators and takes back the page a scroll-load asked for,
	 * so the next one asks for it again.
	 */
	private void onLoadFailed() {
		if (pageIndex > 0) {
			pageIndex--;
		}
		pullView.onPullDownRefreshComplete();
		pullView.onPullUpRefreshComplete();
	}

	/**
	 * The parameter shadows the field, and the reply handler reads the field, so callers set
	 * pageIndex before calling.
	 */
	private void loadingOrderHistoryList(int pageIndex) {
		if (isFirst) {
			loadingDialog.show();
			isFirst = false;
		}
		keepOrderLogic.loadList(pageIndex);
	}

	@Override
	protected void initLogics() {
		keepOrderLogic = new KeepOrderLogic(mContext);
	}
}
