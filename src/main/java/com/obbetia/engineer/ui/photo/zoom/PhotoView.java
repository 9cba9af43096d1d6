package com.obbetia.engineer.ui.photo.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that fits its picture in the view and lets the user zoom it: pinch to zoom
 * (1x..MAX_SCALE), double tap to zoom in at the tapped point or back out, and drag to move a
 * zoomed picture. A sideways drag that can no longer move the picture is left to the parent
 * (a ViewPager turns the page).
 */
public class PhotoView extends ImageView {

	/**
	 * The user zoom stays between 1x, the fitted size, and 3x of it.
	 */
	private static final float MAX_SCALE = 3.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	/** fits the picture in the view */
	private final Matrix mBaseMatrix = new Matrix();
	/** the user's zoom and move on top of it */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch objects reused on every gesture step; the drawn matrix is the base followed by the
	 * user matrix.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final RectF mRect = new RectF();
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Reads the user matrix only, so 1 means fitted.
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the result, not the factor: at 2.8 a factor of 1.2 gives 3.0, so the
				// applied step is 3.0/2.8.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector see the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// During a pinch the scale detector moves the picture and drags are ignored.
				if (!mScaleDetector.isInProgress()) {
					// Compared after applyMatrix to see if the edge clamp kept the picture from
					// moving sideways.
					float before = getTranslateX();
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
					// at the picture's edge a sideways drag goes to the parent (the pager turns the page)
					if (e2.getPointerCount() == 1 && distanceX != 0 && Math.abs(getTranslateX() - before) < 1
							&& getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2x zooms to 2x; at 2x or more zooms back to fitted.
				float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
				SDK16.postOnAnimation(PhotoView.this, new ZoomRunnable(getScale(), target, e.getX(), e.getY()));
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// always MATRIX: the zoom is done with the image matrix
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void resetMatrix() {
		// called from the ImageView constructor too, before the fields are set
		if (mSuppMatrix == null) {
			return;
		}
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// CENTER fits the whole picture into the padded area, keeping its aspect ratio.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the picture on screen (centred when smaller than the view) and shows the matrix. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(mRect);
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			// The correction goes into the user matrix, so the next gesture starts from the
			// clamped position.
			mSuppMatrix.postTranslate(fix(mRect.left, mRect.right, vw), fix(mRect.top, mRect.bottom, vh));
		}
		// Rebuilt because the correction just changed the user matrix.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	/**
	 * One axis: centres a picture not larger than the view, else closes a gap at either edge; e.g.
	 * 200 wide at 0 in 400 gives 100.
	 */
	private static float fix(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private float getTranslateX() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MTRANS_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		// while zoomed or pinching the drag belongs to the picture
		if (parent != null && (event.getActionMasked() == MotionEvent.ACTION_DOWN && getScale() > 1f
				|| event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the touch so both detectors receive the whole sequence.
		return true;
	}

	private class ZoomRunnable implements Runnable {
		private static final long DURATION = 200;
		private final long mStart = SystemClock.uptimeMillis();
		private final float mFrom, mTo, mX, mY;

		ZoomRunnable(float from, float to, float x, float y) {
			mFrom = from;
			mTo = to;
			mX = x;
			mY = y;
		}

		@Override
		public void run() {
			// Linear over 200 ms; each frame scales relative to the current scale, so t=1 lands
			// exactly on mTo.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStart) / (float) DURATION);
			float target = mFrom + (mTo - mFrom) * t;
			float scale = getScale();
			mSuppMatrix.postScale(target / scale, target / scale, mX, mY);
			applyMatrix();
			if (t < 1f) {
				SDK16.postOnAnimation(PhotoView.this, this);
			}
		}
	}
}
