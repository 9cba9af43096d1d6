/*
 * Draws its drawable as a circle. The drawable is rendered centre-cropped into a square bitmap the
 * size of the smaller content side, that bitmap becomes the paint's shader, and a circle filled
 * with it is drawn centred in the padded area. The bitmap is cached and rebuilt only when the
 * drawable or the size changes, and pressing can optionally shrink the view.
 */
package com.obbetia.engineer.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to a circle (centre-cropped to the smaller side).
 * With setHasZoomAnim(true) it shrinks a little while pressed.
 */
public class XCRoundImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mHasZoomAnim;
	private Bitmap mCircleSource;
	private Drawable mSourceDrawable;

	public XCRoundImageView(Context context) {
		super(context);
	}

	public XCRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHasZoomAnim(boolean hasZoomAnim) {
		mHasZoomAnim = hasZoomAnim;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only clickable views shrink; the event still goes on to ImageView, so clicks work as
		// usual.
		if (mHasZoomAnim && isClickable()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				animate().scaleX(1f).scaleY(1f).setDuration(100).start();
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable or no room to draw, plain ImageView drawing is used.
		if (drawable == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		int size = Math.min(w, h);
		// The bitmap is rebuilt only for a new drawable object or a new size; because the cached
		// bitmap is square, its width stands for both sides.
		if (mCircleSource == null || mSourceDrawable != drawable || mCircleSource.getWidth() != size) {
			mCircleSource = toSquareBitmap(drawable, size);
			mSourceDrawable = drawable;
			mPaint.setShader(new BitmapShader(mCircleSource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		float left = getPaddingLeft() + (w - size) / 2f;
		float top = getPaddingTop() + (h - size) / 2f;
		// The shader maps the bitmap from the origin, so the canvas is moved instead of the
		// circle.
		canvas.save();
		canvas.translate(left, top);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, mPaint);
		canvas.restore();
	}

	/** Draws the drawable centre-cropped into a size x size bitmap. */
	private static Bitmap toSquareBitmap(Drawable drawable, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// A drawable with no intrinsic size is stretched to fill the square.
		if (dw <= 0 || dh <= 0) {
			drawable.setBounds(0, 0, size, size);
		} else {
			// Taking the larger scale makes the drawable cover the square: size 100 with a 200x100
			// drawable gives scale 1 and bounds from -50 to 150 across, so 50 px is cut from each
			// side.
			float scale = Math.max(size / (float) dw, size / (float) dh);
			int sw = Math.round(dw * scale);
			int sh = Math.round(dh * scale);
			int l = (size - sw) / 2;
			int t = (size - sh) / 2;
			drawable.setBounds(l, t, l + sw, t + sh);
		}
		drawable.draw(canvas);
		return bitmap;
	}
}
