/*
 * Touch handling has two stages. onInterceptTouchEvent watches moves and, past the touch slop,
 * decides whether this gesture drags the header or the footer. onTouchEvent then turns each move
 * into a change of that layout's visible height. pull switches the layout between PULL_TO_REFRESH
 * and RELEASE_TO_REFRESH by comparing visible height with content height. On release,
 * startRefreshing holds the layout open and calls the listener; the owner must call
 * onPullDownRefreshComplete or onPullUpRefreshComplete to collapse it, and no new drag starts
 * until then.
 */
package com.obbetia.engineer.ui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.obbetia.engineer.ui.view.pull.ILoadingLayout.State;

/**
 * Vertical layout of a header loading layout, the refreshable view and a footer loading layout.
 * Dragging down while the refreshable view is at its top pulls the header out; released beyond
 * the header's height it refreshes (onPullDownToRefresh). Dragging up at the bottom does the same
 * with the footer (onPullUpToRefresh) when pull loading is enabled and there is more data.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 拉动距离与手指移动距离之比的倒数 */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	protected OnRefreshListener<T> mRefreshListener;
	private HeaderLoadingLayout mHeaderLayout;
	private FooterLoadingLayout mFooterLayout;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	/**
	 * Protected so subclasses can read it; setHasMoreData keeps it in step with the footer's
	 * NO_MORE_DATA state.
	 */
	protected boolean mHasMoreData = true;

	private int mTouchSlop;
	private float mLastY;
	/**
	 * Slop is measured from mDownY, the press point, while drag steps use mLastY, the previous
	 * point.
	 */
	private float mDownY;
	private boolean mIsBeingDragged;
	/**
	 * Chosen once when a drag starts: true pulls the header, false the footer, for the rest of the
	 * gesture.
	 */
	private boolean mDragHeader;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		mFooterLayout = new FooterLoadingLayout(context);
		// Abstract call from the constructor, so fields declared in the subclass still hold their
		// defaults while it runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 gives the refreshable view all the space left after the header
		// and footer.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Both loading layouts start collapsed; pulling grows them from zero.
		mHeaderLayout.setVisibleHeight(0);
		mFooterLayout.setVisibleHeight(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	/** Called when the user drags up at the end while pull loading is off. */
	protected void onDragUpAtEnd() {
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// Also puts the footer back to RESET when more data becomes available.
		mFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	public boolean isPullRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING;
	}

	public boolean isPullLoading() {
		return mFooterLayout.getState() == State.REFRESHING;
	}

	/** 下拉刷新完成: 收起头部并记下刷新时间 */
	public void onPullDownRefreshComplete() {
		// The update time is stamped only if a refresh was running, not when an idle header is
		// collapsed.
		if (isPullRefreshing()) {
			mHeaderLayout.markUpdated();
		}
		mHeaderLayout.setState(State.RESET);
		mHeaderLayout.setVisibleHeight(0);
	}

	/** 上拉加载完成: 收起底部 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mFooterLayout.setState(State.RESET);
		}
		mFooterLayout.setVisibleHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// No drag starts while either layout is refreshing, and a gesture already being
			// dragged isn't reconsidered.
			if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop && !isPullRefreshing() && !isPullLoading()) {
				if (dy > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
					mIsBeingDragged = true;
					mDragHeader = true;
				} else if (dy < 0 && isReadyForPullUp()) {
					if (mPullLoadEnabled && mHasMoreData) {
						mIsBeingDragged = true;
						mDragHeader = false;
					} else {
						// Dragging up at the end while pull loading is off or there is no more
						// data goes to this hook instead, which a subclass can use to load by
						// itself.
						onDragUpAtEnd();
					}
				}
				// Resets the reference point so the first drag step doesn't include the slop
				// distance already travelled.
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true takes the remaining events from the child, so they arrive in
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				return false;
			}
			// With FRICTION 2, a 100 px finger move changes the visible height by 50 px.
			float delta = (ev.getY() - mLastY) / FRICTION;
			mLastY = ev.getY();
			if (mDragHeader) {
				pull(mHeaderLayout, delta);
			} else {
				// Sign flipped because moving the finger up gives a negative delta, and that must
				// grow the footer.
				pull(mFooterLayout, -delta);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) {
				return false;
			}
			mIsBeingDragged = false;
			LoadingLayout layout = mDragHeader ? mHeaderLayout : mFooterLayout;
			// Released past the content height starts the refresh; otherwise the layout collapses
			// to zero.
			if (layout.getState() == State.RELEASE_TO_REFRESH) {
				startRefreshing(layout);
			} else {
				layout.setState(State.RESET);
				layout.setVisibleHeight(0);
			}
			return true;
		}
		return false;
	}

	private void pull(LoadingLayout layout, float delta) {
		// Clamped at zero so pushing back past the start closes the layout instead of giving a
		// negative height.
		int height = Math.max(0, (int) (layout.getVisibleHeight() + delta));
		layout.setVisibleHeight(height);
		int size = layout.getContentSize();
		if (size > 0) {
			layout.onPull(height / (float) size);
		}
		// Example: content 60 px tall, visible height 61 gives RELEASE_TO_REFRESH, and 60 or less
		// gives PULL_TO_REFRESH. While the content is unmeasured (size 0), the state stays
		// PULL_TO_REFRESH.
		layout.setState(size > 0 && height > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	private void startRefreshing(LoadingLayout layout) {
		layout.setState(State.REFRESHING);
		// Holds the layout open at exactly its content height while refreshing.
		layout.setVisibleHeight(layout.getContentSize());
		if (mRefreshListener != null) {
			if (layout == mHeaderLayout) {
				mRefreshListener.onPullDownToRefresh(this);
			} else {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}
}
