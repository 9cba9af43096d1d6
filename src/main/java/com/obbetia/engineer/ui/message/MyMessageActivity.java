/*
 * Lists the user's messages one page at a time in a pull-to-refresh list. msgLogic, created in
 * initLogics, must exist before bindAdapter and queryList run. It loads a page by index and
 * answers through handleStateMessage with LOAD_MESSAGE_END or LOAD_MESSAGE_ERROR. pageIndex is the
 * shared state that holds this together: queryList resets it to 0, a scroll-load raises it before
 * asking, a result for page 0 replaces the list, later pages append, and a failure lowers it
 * again.
 */
package com.obbetia.engineer.ui.message;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.api.message.data.MessageGetListResult;
import com.obbetia.engineer.logic.message.IMsgLogic;
import com.obbetia.engineer.logic.message.MsgLogic;
import com.obbetia.engineer.ui.adapter.MyMessageAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.MsgMessageType;
import com.obbetia.engineer.common.GlobalConstants;

public class MyMessageActivity extends BasicActivity {

	/**
	 * Zero-based index of the page most recently requested.
	 */
	private int pageIndex = 0;

	private PullToRefreshListView mPullToRefreshListView;

	private ListView msgListView;
	private MyMessageAdapter adapter;

	private TextView tvNoData;

	private IMsgLogic msgLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_message);

		setTitleName(R.string.my_msg_title_text);
		setTitleBack();
		
		initView();

		bindAdapter();

		// The first load shows the dialog with whatever message it already has, then asks for page
		// 0 without changing it.
		loadingDialog.show();

		queryList(false);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 消息列表
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.my_msg_listview);
		// 无数据时显示
		tvNoData = (TextView) findViewById(R.id.tv_no_data_msg);

		// 初始化属性
		initAttr();
	}

	/**
	 * 初始化属性
	 * 
	 */
	private void initAttr() {
		// 设置属性
		mPullToRefreshListView.setPullRefreshEnabled(true);
		// Pull-up is off, so onPullUpToRefresh fires only from scroll-load at the end of the list.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(true);

		// 初始化视图为不可见
		mPullToRefreshListView.setVisibility(View.GONE);

		// 设置事件监听
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						queryList(false);
					}

					// Raises pageIndex before the request, e.g. 0 becomes 1 and page 1 is asked
					// for; onLoadFailed lowers it if the request fails.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载下一页数据
						msgLogic.loadMsg(++pageIndex);

					}
				});

		msgListView = mPullToRefreshListView.getRefreshableView();

		UIHelper.setListViewAttribute(msgListView);
	}

	/**
	 * 加载列表
	 */
	public void queryList(boolean isShowDialog) {
		// 是否显示进度条
		if (isShowDialog) {
			// 显示进度条
			loadingDialog.setMessage(mContext
					.getString(R.string.system_load_message));
			loadingDialog.show();
		}

		// 在执行请求
		pageIndex = 0;
		// Resetting to 0 makes the result handler clear the adapter before adding the new rows.
		msgLogic.loadMsg(pageIndex);
	}

	/**
	 * 绑定列表
	 */
	private void bindAdapter() {
		// The adapter receives msgLogic as well as this activity.
		adapter = new MyMessageAdapter(this, msgLogic);
		msgListView.setAdapter(adapter);
	}

	@Override
	protected void initLogics() {

		msgLogic = new MsgLogic(mContext);

	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);

		MessageGetListResult result = null;

		switch (message.what) {
		case MsgMessageType.LOAD_MESSAGE_END:

			result = (MessageGetListResult) message.obj;
			if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {

				if (pageIndex == 0) {
					adapter.clearData();
				}
				adapter.addData(result.messageItems);
				adapter.notifyDataSetChanged();

				// Any non-empty page keeps scroll-load on, so it stops only after a page comes
				// back empty or null.
				boolean hasMoreData = false;
				if (result.messageItems != null
						&& result.messageItems.size() > 0) {
					hasMoreData = true;
					tvNoData.setVisibility(View.GONE);
				}

				// 数据加载完成
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				// Both indicators are ended because the result does not say whether it came from a
				// pull-down or a scroll-load.
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				// 设置更多数据
				mPullToRefreshListView.setHasMoreData(hasMoreData);

			} else {
				showToast(result.msg);
				onLoadFailed();
			}
			break;

		case MsgMessageType.LOAD_MESSAGE_ERROR:

			showToast(R.string.system_data_error_message);
			onLoadFailed();
			break;
		default:
			break;
		}
	}

	/**
	 * A failed load shows the list to be pulled again, ends both indicators and takes back the
	 * page a scroll-load asked for, so the next one asks for it again.
	 */
	private void onLoadFailed() {
		if (pageIndex > 0) {
			pageIndex--;
		}
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
	}

}
