/*
 * Horizontal row of star images used as a rating control and set up from XML attributes.
 * setClickable builds one ImageView per star and attaches click handlers, and setStar then paints
 * the first N stars filled and the rest empty. When clicking is enabled, a tap sets the rating to
 * the tapped star's position plus one. The rating listener is told on every tap either way.
 */
package com.obbetia.engineer.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.engineer.R;

public class RatingBarView extends LinearLayout {

	private float starImageSize;
	private int starCount;
	private int fullCount;
	private Drawable starEmptyDrawable;
	private Drawable starFillDrawable;
	/**
	 * Decides whether taps change the rating; when false, taps still reach the listener with the
	 * unchanged rating.
	 */
	private boolean mClickable = true;
	private Context mContext;
	private OnRatingListener onRatingListener;

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RatingBarView);
		// Attributes are read by their styleable indexes: size 30, 5 stars, empty and
		// filled drawables, clickable, initial count 0.
		starImageSize = a.getDimension(R.styleable.RatingBarView_starImageSize,
				30);
		starCount = a.getInteger(R.styleable.RatingBarView_starCount, 5);
		starEmptyDrawable = a.getDrawable(R.styleable.RatingBarView_starEmpty);
		starFillDrawable = a.getDrawable(R.styleable.RatingBarView_starFill);
		mClickable = a.getBoolean(R.styleable.RatingBarView_isClickable, true);
		fullCount = a.getInteger(R.styleable.RatingBarView_ratingSize, 0);
		a.recycle();
		mContext = context;
		this.setClickable(mClickable);
		// The stars already exist here because setClickable above built them, so setStar can index
		// them.
		setStar(fullCount);
	}

	private ImageView getStarImageView(Context context) {
		ImageView imageView = new ImageView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				Math.round(starImageSize), Math.round(starImageSize));
		imageView.setLayoutParams(params);
		// The 10 px right padding leaves a gap between stars inside each starImageSize square.
		imageView.setPadding(0, 0, 10, 0);
		imageView.setImageDrawable(starEmptyDrawable);
		imageView.setMaxWidth(10);
		imageView.setMaxHeight(10);
		return imageView;
	}

	/**
	 * Clamps the count to 0..starCount: with 5 stars, 7 fills all five and -2 fills none. Stars
	 * 0..n-1 get the fill drawable and the rest the empty one, and the field fullCount is left
	 * unchanged.
	 */
	public void setStar(int fullCount) {
		if (fullCount > this.starCount) {
			fullCount = this.starCount;
		}
		if (fullCount < 0) {
			fullCount = 0;
		}
		for (int i = 0; i < fullCount; i++) {
			((ImageView) getChildAt(i)).setImageDrawable(starFillDrawable);
		}
		for (int i = this.starCount - 1; i >= fullCount; i--) {
			((ImageView) getChildAt(i)).setImageDrawable(starEmptyDrawable);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
		if (getChildCount() > 0) {
			// The child views are rebuilt on every call, so each call recreates the stars with the
			// current size and drawables, filled up to the current rating.
			this.removeAllViews();
		}
		for (int i = 0; i < starCount; i++) {
			ImageView imageView = getStarImageView(mContext);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickable) {
						// Tapping the third star, index 2, gives a rating of 3.
						fullCount = indexOfChild(v) + 1;
						setStar(fullCount);
					}
					if (onRatingListener != null) {
						onRatingListener.onRating(v, fullCount);
					}
				}
			});
			addView(imageView);
		}
		setStar(fullCount);
	}

	public int getFullCount() {
		return fullCount;
	}

	/**
	 * The field keeps the value as passed and only the painted stars are clamped, so getFullCount
	 * can return a value outside 0..starCount.
	 */
	public void setFullCount(int fullCount) {
		this.fullCount = fullCount;
		setStar(fullCount);
	}

	/**
	 * Stored only; the stars take up a new drawable at the next setStar, setFullCount or
	 * setClickable call.
	 */
	public void setStarFillDrawable(Drawable starFillDrawable) {
		this.starFillDrawable = starFillDrawable;
	}

	public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
		this.starEmptyDrawable = starEmptyDrawable;
	}

	/**
	 * Stored only; the row is rebuilt with this count, and with the size below, by the next
	 * setClickable call.
	 */
	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}

	public void setStarImageSize(float starImageSize) {
		this.starImageSize = starImageSize;
	}

	public interface OnRatingListener { 
		public void onRating(View v, int rating);
	}

	public void setOnRatingListener(OnRatingListener onRatingListener) {
		this.onRatingListener = onRatingListener;
	}

}
