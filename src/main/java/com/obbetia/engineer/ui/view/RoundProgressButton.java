/*
 * Draws a circular progress ring: a full circle in the round colour, with an arc on top that
 * starts at twelve o'clock and sweeps clockwise in proportion to progress over max. The setters
 * are synchronized with onDraw and redraw through postInvalidate.
 */
package com.obbetia.engineer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing progress/max as an arc from the top, clockwise, over a full ring in the round
 * colour. Progress may be set from any thread.
 */
public class RoundProgressButton extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mRoundColor = 0xFFDDDDDD;
	private int mProgressColor = 0xFF0068B9;
	private int mRoundWidth = 5;
	private int mMax = 100;
	private int mProgress;

	public RoundProgressButton(Context context) {
		super(context);
	}

	public RoundProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRoundWidth(int roundWidth) {
		mRoundWidth = roundWidth;
		postInvalidate();
	}

	public void setCricleAndProgressColor(int roundColor, int progressColor) {
		mRoundColor = roundColor;
		mProgressColor = progressColor;
		postInvalidate();
	}

	public synchronized void setMax(int max) {
		// Values of zero or below are ignored, which keeps the division in onDraw away from zero.
		if (max > 0) {
			mMax = max;
		}
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Progress is clamped to 0..max, so 150 with a max of 100 becomes 100.
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is inset by half the stroke width so that the ring stays inside the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - mRoundWidth / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(mProgressColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// With progress 25 of max 100, the sweep is 90 degrees, a quarter ring from the top.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
	}
}
