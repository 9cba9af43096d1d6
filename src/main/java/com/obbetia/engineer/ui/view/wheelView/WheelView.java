/*
 * Items are not child views. buildItems fills a private vertical LinearLayout with adapter views
 * around the current item, reusing old views from mRecycle, and onDraw translates and draws that
 * layout under a clip so the current item sits centered, shifted by mScrollingOffset. Finger moves
 * and Scroller steps both go through doScroll, which folds whole item heights of offset into a
 * change of current item and keeps the remainder as offset. After a fling, snap runs a short
 * Scroller animation that brings the offset to zero, and mScrollRunnable drives both phases frame
 * by frame.
 */
package com.obbetia.engineer.ui.view.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obbetia.engineer.ui.view.wheelView.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows the adapter's items with the current one in the middle. Dragging
 * or flinging turns it; when it comes to rest it snaps to the nearest item. Every change of the
 * current item is reported to the changing listeners, start and end of a turn to the scrolling
 * listeners.
 */
public class WheelView extends View {

	public interface OnWheelScrollListener {
		void onScrollingStarted(WheelView wheel);

		void onScrollingFinished(WheelView wheel);
	}

	/**
	 * Length in milliseconds of the snap animation passed to Scroller.startScroll.
	 */
	private static final int SNAP_DURATION = 200;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	/**
	 * When cyclic, item indexes wrap modulo the item count and the wheel never stops at an end.
	 */
	private boolean mCyclic;
	private boolean mDrawShadows = true;

	/** 当前项相对中心的偏移(像素), 正值表示内容向下移 */
	private int mScrollingOffset;
	private boolean mScrolling;
	/**
	 * Set while the snap animation runs, so mScrollRunnable knows that the next time the Scroller
	 * finishes, the turn ends rather than another snap starting.
	 */
	private boolean mSnapping;
	private float mLastY;
	private float mDownY;
	/**
	 * Scroller reports absolute positions from 0; mScrollRunnable subtracts this previous value to
	 * get the step passed to doScroll.
	 */
	private int mLastScrollerY;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	/** the item views of the visible range, laid out but not attached */
	private final LinearLayout mItemsLayout;
	/**
	 * Index of the item held by the first child of mItemsLayout; onDraw uses it to place the
	 * current item in the middle.
	 */
	private int mFirstItem;
	/**
	 * Views taken out of mItemsLayout on a rebuild, handed back to the adapter as convert views.
	 */
	private final List<View> mRecycle = new ArrayList<View>();

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint mLinePaint = new Paint();
	private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mLinePaint.setColor(0xFFCCCCCC);
		// At least one pixel thick, scaled with screen density.
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		int count = getItemsCount();
		// 新数据比原来少时(如换月后的天数)当前项落到最后一项
		if (count > 0 && mCurrentItem >= count) {
			mCurrentItem = count - 1;
		}
		// Drops the old offset and views so the next measure builds items from the new adapter.
		mScrollingOffset = 0;
		mItemsLayout.removeAllViews();
		mRecycle.clear();
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		mDrawShadows = drawShadows;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Out-of-range indexes wrap round on a cyclic wheel and are clamped otherwise. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Double modulo keeps negative indexes in range: with 12 items, -1 becomes 11 and 13
			// becomes 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Stops any fling or snap so it can't move the wheel away from the item just set.
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			// Listeners are called only on a real change, in the order they were added.
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	// ---------------- items and drawing ----------------

	/** Rebuilds the item views around the current item, enough to cover the visible area. */
	private void buildItems(int width) {
		// Example: 5 visible items give half = 3, so 7 rows are built, one spare on each side.
		// With an offset of 90 and items 40 px high, two more are added on each side so the
		// shifted content still covers the view.
		int half = mVisibleItems / 2 + 1;
		// Item height comes from the previous build; on the first build it is unknown and no extra
		// rows are added.
		int itemHeight = mItemsLayout.getChildCount() > 0 ? mItemsLayout.getChildAt(0).getMeasuredHeight() : 0;
		if (itemHeight > 0) {
			half += Math.abs(mScrollingOffset) / itemHeight;
		}
		// Added from last to first because views are later taken from the end of mRecycle, so they
		// come back in their old top-to-bottom order.
		for (int i = mItemsLayout.getChildCount() - 1; i >= 0; i--) {
			mRecycle.add(mItemsLayout.getChildAt(i));
		}
		mItemsLayout.removeAllViews();
		mFirstItem = mCurrentItem - half;
		int count = getItemsCount();
		for (int i = mFirstItem; i <= mCurrentItem + half; i++) {
			View convert = mRecycle.isEmpty() ? null : mRecycle.remove(mRecycle.size() - 1);
			View item = null;
			// Out-of-range positions on a non-cyclic wheel get the adapter's empty item, filling
			// the rows above the first and below the last item.
			if (count > 0 && (mCyclic || (i >= 0 && i < count))) {
				item = mAdapter.getItem(((i % count) + count) % count, convert, mItemsLayout);
			}
			if (item == null) {
				item = mAdapter.getEmptyItem(convert, mItemsLayout);
			}
			if (item == null) {
				// Falls back to a bare view so every slot still takes a row.
				item = new View(getContext());
			}
			// A view can have only one parent, so a returned view is detached before it is added
			// here.
			if (item.getParent() != null) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			mItemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// A width of 0 means none is known, so items take their natural width; height is always
		// unbounded so the whole column is measured.
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
	}

	private int getItemHeight() {
		if (mItemsLayout.getChildCount() == 0 && mAdapter != null) {
			buildItems(getWidth());
		}
		int h = mItemsLayout.getChildCount() > 0 ? mItemsLayout.getChildAt(0).getMeasuredHeight() : 0;
		// Without a measured item, the view's height is divided evenly among the visible items, at
		// least 1 px, so callers never divide by zero.
		return h > 0 ? h : Math.max(1, getHeight() / Math.max(1, mVisibleItems));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		if (mAdapter == null) {
			width = getSuggestedMinimumWidth();
		} else {
			// Items take an exact parent width minus padding; otherwise they measure freely and
			// the widest sets the wheel's width.
			buildItems(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
					? MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() : 0);
			width = mItemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		}
		int height = mAdapter == null ? getSuggestedMinimumHeight()
				: getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Rebuilt on every draw because the current item and offset change while scrolling.
		buildItems(width);
		int itemHeight = getItemHeight();
		int centerTop = (getHeight() - itemHeight) / 2;
		// Example: a 200 px view with 40 px items gives centerTop 80. With the current item 3 rows
		// after mFirstItem, the column starts at 80 - 120 = -40 plus the offset, which puts the
		// current row at 80.
		int top = centerTop - (mCurrentItem - mFirstItem) * itemHeight + mScrollingOffset;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), top);
		mItemsLayout.draw(canvas);
		canvas.restore();

		// Two lines frame the center row; the shadows cover the rows above and below it.
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mLinePaint);
		if (mDrawShadows) {
			mTopShadow.setBounds(0, 0, getWidth(), centerTop);
			mTopShadow.draw(canvas);
			mBottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
			mBottomShadow.draw(canvas);
		}
	}

	// ---------------- scrolling ----------------

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = event.getY();
			mScroller.forceFinished(true);
			// A press stops any fling or snap so the wheel holds still under the finger.
			removeCallbacks(mScrollRunnable);
			mSnapping = false;
			if (getParent() != null) {
				// Keeps parents from taking over the drag while the wheel is touched.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				startScrolling();
			}
			if (mScrolling) {
				doScroll((int) (event.getY() - mLastY));
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, the scale that mMinFlingVelocity uses.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mScrolling) {
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mLastScrollerY = 0;
					// Flings from 0 with near-unbounded limits; only the change of y per frame
					// matters, and doScroll stops the Scroller at the ends of a non-cyclic wheel.
					mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					postOnAnimation(mScrollRunnable);
				} else {
					snap();
				}
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener l : mScrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mScrolling) {
			mScrolling = false;
			mSnapping = false;
			for (OnWheelScrollListener l : mScrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** Moves the content by delta pixels (positive: down), turning the current item as it passes. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		int offset = mScrollingOffset + delta;
		// Rounding moves the current item once the content passes half an item. Example: with 40
		// px items, an offset of 25 gives shift 1, so the previous item becomes current and the
		// offset becomes -15.
		int shift = Math.round(offset / (float) itemHeight);
		int pos = mCurrentItem - shift;
		offset -= shift * itemHeight;
		if (mCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos <= 0 && (pos < 0 || offset > 0)) {
			pos = 0;
			offset = 0;
			mScroller.forceFinished(true);
		} else if (pos >= count - 1 && (pos > count - 1 || offset < 0)) {
			pos = count - 1;
			offset = 0;
			mScroller.forceFinished(true);
		}
		mScrollingOffset = offset;
		changeCurrentItem(pos);
		invalidate();
	}

	/** Scrolls the rest of the way to the nearest item. */
	private void snap() {
		if (mScrollingOffset == 0) {
			finishScrolling();
			return;
		}
		mSnapping = true;
		mLastScrollerY = 0;
		// Scrolls by minus the offset, so an offset of 15 moves 15 px up to zero.
		mScroller.startScroll(0, 0, 0, -mScrollingOffset, SNAP_DURATION);
		postOnAnimation(mScrollRunnable);
	}

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the Scroller to the current time and returns false once
			// the animation has ended.
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollerY;
			mLastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Repeats every frame until the Scroller ends; a finished fling hands over to snap,
			// and a finished snap ends the turn.
			if (more && !mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (!mSnapping) {
				snap();
			} else {
				// Forces the offset to zero however the last step landed, so the current item ends
				// exactly centered.
				mScrollingOffset = 0;
				finishScrolling();
			}
		}
	};
}
