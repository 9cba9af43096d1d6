package com.obbetia.engineer.ui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.obbetia.engineer.ui.view.pull.ILoadingLayout.State;

/**
 * Pull-to-refresh list. With scroll loading on, a footer at the end of the list shows the load
 * state, and the next page is asked for (onPullUpToRefresh) when the list comes to rest at its
 * last item or is dragged up there, as long as there is more data and no load is running.
 * The list is a PinnedHeaderListView, which acts as a plain ListView until a pinned header is set.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private FooterLoadingLayout mLoadMoreFooter;
	private boolean mScrollLoadEnabled;
	private boolean mLoadingMore;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new PinnedHeaderListView(context);
		// On a PinnedHeaderListView this takes the ordinary-listener slot, so a later
		// setOnScrollListener on the list replaces it and stops scroll loading.
		listView.setOnScrollListener(this);
		return listView;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		if (mScrollLoadEnabled == scrollLoadEnabled) {
			return;
		}
		mScrollLoadEnabled = scrollLoadEnabled;
		if (scrollLoadEnabled) {
			if (mLoadMoreFooter == null) {
				mLoadMoreFooter = new FooterLoadingLayout(getContext());
				// The state is seeded once at creation; after that, setHasMoreData keeps it up to
				// date.
				mLoadMoreFooter.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
			}
			// Passing false makes the footer row not selectable.
			mRefreshableView.addFooterView(mLoadMoreFooter, null, false);
		} else if (mLoadMoreFooter != null) {
			// The footer object is kept, so re-enabling adds the same one back.
			mRefreshableView.removeFooterView(mLoadMoreFooter);
		}
	}

	@Override
	public void setHasMoreData(boolean hasMoreData) {
		super.setHasMoreData(hasMoreData);
		if (mLoadMoreFooter != null) {
			mLoadMoreFooter.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		mLoadingMore = false;
		if (mLoadMoreFooter != null && mLoadMoreFooter.getState() == State.REFRESHING) {
			mLoadMoreFooter.setState(State.RESET);
		}
	}

	private void startLoading() {
		// Idle scroll events and drags at the end both land here, so this guard stops a second
		// request while one is running.
		if (!mScrollLoadEnabled || !mHasMoreData || mLoadingMore) {
			return;
		}
		mLoadingMore = true;
		// It is not null here: enabling scroll loading always creates it first.
		mLoadMoreFooter.setState(State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	protected void onDragUpAtEnd() {
		startLoading();
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mRefreshableView.getAdapter();
		// No adapter, no data or no rows counts as being at the top, so an empty list can still be
		// pulled down.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mRefreshableView.getAdapter();
		int childCount = mRefreshableView.getChildCount();
		if (adapter == null || adapter.isEmpty() || childCount == 0) {
			return false;
		}
		// getLastVisiblePosition counts header and footer rows, so the last row, footers included,
		// must be on screen.
		if (mRefreshableView.getLastVisiblePosition() < adapter.getCount() - 1) {
			return false;
		}
		View last = mRefreshableView.getChildAt(childCount - 1);
		// The last row must also be fully shown above the bottom padding.
		return last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load is asked for only once scrolling has stopped, not while flinging.
		if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
