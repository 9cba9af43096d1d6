/*
 * Keeps one extra header view that the list measures and lays out itself but that is not a child,
 * so only dispatchDraw paints it, on top of the rows. After each layout, controlPinnedHeader asks
 * the adapter about the first visible data row. It then hides the header, pins it at the top fully
 * opaque, or slides it up and fades it as that row's bottom edge passes under it.
 * setOnScrollListener only stores the listener, so the forwarder installed in the constructor
 * stays in place.
 */
package com.obbetia.engineer.ui.view.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a section header over its top. The adapter (PinnedHeader) tells for the
 * first visible row whether the header is gone, shown, or being pushed up by the next section,
 * and fills the header for that row. Scroll events go to the MyScrollListener and to any
 * ordinary OnScrollListener set on the list.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Return values of getPinnedHeaderState; any value other than VISIBLE or PUSHED_UP hides the
	 * header, as GONE does.
	 */
	public interface PinnedHeader {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		/**
		 * position is an adapter position, with the list's header views already subtracted; alpha
		 * runs from 0 to 255 and is 255 unless the header is being pushed up.
		 */
		void configurePinnedHeader(View headerView, int position, int alpha);
	}

	public interface MyScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private PinnedHeader mPinnedAdapter;
	private MyScrollListener mMyScrollListener;
	private OnScrollListener mOnScrollListener;

	public PinnedHeaderListView(Context context) {
		this(context, null);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered on the superclass directly, because the override below only stores the
		// listener and would never install this forwarder.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
				if (mMyScrollListener != null) {
					mMyScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (mMyScrollListener != null) {
					mMyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setMyScrollListener(MyScrollListener l) {
		mMyScrollListener = l;
	}

	public void setPinnedHeader(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that isn't a PinnedHeader turns pinning off, and controlPinnedHeader then
		// returns at once.
		mPinnedAdapter = adapter instanceof PinnedHeader ? (PinnedHeader) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs so the header has a size before the first
			// controlPinnedHeader call reads it.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// Re-placed after every layout, since the first visible row may have changed.
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	/** Places the header for the given first visible position (a list position, headers included). */
	public void controlPinnedHeader(int position) {
		if (mHeaderView == null || mPinnedAdapter == null) {
			return;
		}
		// Converts a list position to an adapter position; positions on list header views or past
		// the adapter's end hide the pinned header.
		int dataPosition = position - getHeaderViewsCount();
		if (dataPosition < 0 || dataPosition >= ((ListAdapter) mPinnedAdapter).getCount()) {
			mHeaderVisible = false;
			return;
		}
		int height = mHeaderView.getMeasuredHeight();
		switch (mPinnedAdapter.getPinnedHeaderState(dataPosition)) {
		case PinnedHeader.PINNED_HEADER_VISIBLE:
			mPinnedAdapter.configurePinnedHeader(mHeaderView, dataPosition, 255);
			layoutHeader(0);
			mHeaderVisible = true;
			break;
		case PinnedHeader.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int bottom = first == null ? height : first.getBottom();
			int y = bottom < height ? bottom - height : 0;
			// Example: a 40 px header with the first row's bottom at 30 gives y = -10, so the
			// header is drawn 10 px above the top, with alpha 255 * 30 / 40 = 191. Once that
			// bottom is at 40 or lower, y is 0 and alpha is 255. The height check avoids dividing
			// by zero.
			int alpha = height == 0 ? 255 : 255 * (height + y) / height;
			mPinnedAdapter.configurePinnedHeader(mHeaderView, dataPosition, alpha);
			layoutHeader(y);
			mHeaderVisible = true;
			break;
		default:
			mHeaderVisible = false;
			break;
		}
		// Redraws so dispatchDraw picks up the new visibility and position.
		invalidate();
	}

	private void layoutHeader(int top) {
		// configurePinnedHeader may have changed the header's text
		if (mHeaderView.isLayoutRequested()) {
			// Width is fixed to the list's width and height left free, so the header takes its
			// natural height for the new content.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + mHeaderView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			canvas.save();
			// The header has no parent here, so it is drawn by hand at the place layout gave it,
			// over the rows just drawn.
			canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
