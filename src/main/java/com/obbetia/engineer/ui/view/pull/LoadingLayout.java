package com.obbetia.engineer.ui.view.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the header and footer loading layouts. The content is always measured at its full
 * height; the visible height can be set smaller so that pulling reveals it bit by bit
 * (-1 shows it whole).
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final View mContent;
	private State mState = State.NONE;
	/**
	 * -1 shows the content whole, 0 hides it, and any other value clips it to that many pixels.
	 */
	private int mVisibleHeight = -1;

	public LoadingLayout(Context context, int layoutId, int contentId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		mContent = findViewById(contentId);
	}

	/** true: content sticks to the bottom edge (header), false: to the top edge (footer) */
	protected abstract boolean alignBottom();

	protected abstract void onStateChanged(State state, State oldState);

	public void setVisibleHeight(int height) {
		if (mVisibleHeight != height) {
			mVisibleHeight = height;
			requestLayout();
		}
	}

	public int getVisibleHeight() {
		// While the visible height is still -1, this reports the laid-out height.
		return mVisibleHeight < 0 ? getHeight() : mVisibleHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildAt(0);
		int childHeight = child.getLayoutParams().height;
		// The content is always measured at its full height: its fixed height if it has one,
		// otherwise unconstrained. That full height is what getContentSize returns and what the
		// pull threshold is measured against.
		child.measure(widthMeasureSpec, childHeight > 0
				? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Only the visible height is claimed from the parent; the rest of the content lies outside
		// this view's bounds.
		int height = mVisibleHeight < 0 ? child.getMeasuredHeight() : mVisibleHeight;
		setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);
		int h = child.getMeasuredHeight();
		// The header's content hangs from the bottom edge, so pulling shows its bottom first. For
		// example, content 120 and visible 40 gives childTop -80.
		int childTop = alignBottom() ? (bottom - top) - h : 0;
		child.layout(0, childTop, right - left, childTop + h);
	}

	@Override
	public int getContentSize() {
		// Before the first layout the height is 0, so the measured height stands in.
		return mContent.getHeight() > 0 ? mContent.getHeight() : mContent.getMeasuredHeight();
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		// Setting the same state again does not call onStateChanged.
		if (mState != state) {
			State old = mState;
			mState = state;
			onStateChanged(state, old);
		}
	}

	@Override
	public void onPull(float scaleOfLayout) {
	}
}
