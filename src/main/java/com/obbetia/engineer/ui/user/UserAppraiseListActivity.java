/*
 * Shows the user's appraisals as a paged list, together with the total count and the average star
 * rating. onCreate builds the views, attaches the adapter and loads page 0 with a loading dialog.
 * Pulling down reloads page 0 without the dialog, and scrolling to the end requests the next page.
 * Each reply arrives in handleStateMessage, which reads pageIndex to decide between replacing the
 * list and appending to it. pageIndex is therefore the state shared by the request and reply
 * paths, and a failed load steps it back.
 */
package com.obbetia.engineer.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.api.user.data.UserAppraiseListResult;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.adapter.UserAppraiseListAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.RatingBarView;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;

public class UserAppraiseListActivity extends BasicActivity
{
	private PullToRefreshListView mPullToRefreshListView;

	private IUserLogic userLogic;

	/**
	 * Zero means the first page; the reply handler clears the adapter only when it is zero.
	 */
	private int pageIndex = 0;

	private ListView user_appraise_listview;

	private TextView person_size;

	private TextView list_size;

	private RatingBarView ratingbar;
	
	private TextView appraise_default_text;

	private UserAppraiseListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UserContext.initContext(this);
		setContentView(R.layout.activity_user_appraise_list);
		initView();
		// Must follow initView, because initAttr is what sets user_appraise_listview.
		initAdapter();
		loadData(true);
	}

	private void initView()
	{

		person_size = (TextView) findViewById(R.id.user_appraise_person_size);
		list_size = (TextView) findViewById(R.id.user_appraise_list_size);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.user_appraise_listview);
		appraise_default_text = (TextView) findViewById(R.id.user_appraise_default_textview);
		ratingbar = (RatingBarView) findViewById(R.id.user_appraise_list_ratingbar);

		setTitleName(R.string.user_appraise_list_title);

		setTitleBack();
		initAttr();

	}

	private void initAttr()
	{
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		// The list stays hidden behind the placeholder text until the first successful reply.
		mPullToRefreshListView.setVisibility(View.GONE);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A pull-down reload skips the loading dialog and restarts from page 0.
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Incremented before the request; a failed reply takes it back, so the next
				// scroll asks for the same page again.
				pageIndex++;
				userLogic.loadUserAppraiseList(pageIndex);
			}
		});
		appraise_default_text.setVisibility(View.VISIBLE);
		user_appraise_listview = mPullToRefreshListView.getRefreshableView();

		// The counts read 0 until a non-empty page arrives.
		person_size.setText(getString(R.string.user_appraise_person_size, 0));
		list_size.setText(getString(R.string.user_appraise_list_size, 0));
	}

	private void loadData(boolean isShowDialog)
	{
		if (isShowDialog)
		{
			loadingDialog.show();
		}
		// Resetting to 0 makes the reply replace the list; after three pages, a reload shows page
		// 0 alone.
		pageIndex = 0;
		userLogic.loadUserAppraiseList(pageIndex);
	}

	private void initAdapter()
	{

		adapter = new UserAppraiseListAdapter(this);
		user_appraise_listview.setAdapter(adapter);
	}

	@Override
	protected void handleStateMessage(Message message)
	{
		super.handleStateMessage(message);
		switch (message.what)
		{
		case UserMessageType.USER_APPRAISELIST_END:
			UserAppraiseListResult result = (UserAppraiseListResult) message.obj;
			if (result.retcode == GlobalConstants.SUCCESS_RETCODE)
			{
				if (pageIndex == 0)
				{
					adapter.clearAllData();
				}
				boolean hasMore = false;
				// An empty page sets hasMore false, which stops scroll loading, and leaves the
				// counts and rating as they were.
				if (result.appraiseList != null && result.appraiseList.size() > 0)
				{
					hasMore = true;
					person_size.setText(getString(R.string.user_appraise_person_size, result.appraiseTotal));
					list_size.setText(getString(R.string.user_appraise_list_size, result.appraiseTotal));
					ratingbar.setFullCount(result.appraiseAvgStar);
					
					adapter.addData(result.appraiseList);
					adapter.notifyDataSetChanged();
				} 
				// Any successful reply, empty or not, hides the placeholder and ends both refresh
				// indicators.
				appraise_default_text.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setHasMoreData(hasMore);
			}
			else
			{
				showToast(result.msg);
				onLoadFailed();
			}
			break;
		case UserMessageType.USER_APPRAISELIST_ERROR:
			showToast(R.string.system_data_error_message);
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
	private void onLoadFailed()
	{
		// Page 0 is never stepped below zero; a failed request for page 2 sets pageIndex to 1, so
		// the next scroll asks for page 2 again.
		if (pageIndex > 0)
		{
			pageIndex--;
		}
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void initLogics()
	{
		userLogic = new UserLogic(mContext);
	}

}
