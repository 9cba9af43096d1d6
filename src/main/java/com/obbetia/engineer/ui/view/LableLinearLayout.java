/*
 * Lays out a list of tag strings as TextViews wrapped into horizontal rows inside this vertical
 * container. A new row starts when the next label's measured text width plus its padding no longer
 * fits the width left in the current row. The first build runs on the first window focus change,
 * once the layout has a measured width. loadLableData only stores data before that, and rebuilds
 * at once after it. Margins, the item layout and the selection flag are read during a build, so
 * they must be set before it.
 */
package com.obbetia.engineer.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * package:com.obbetia.engineer.ui.view--LableLinearLayout.java
 * <p>
 * description: 标签
 * 
 */
public class LableLinearLayout extends LinearLayout {

	private Context mContext;
	private int itemMargins = 25; // 默认item之间边距
	private int lineMargins = 15; // 默认行与行边距
	private List<String> mTags = null;
	/**
	 * -1 means no custom item layout, so the default textview_item layout is inflated.
	 */
	private int itemResource = -1; // Item 的自定义layout id
	/**
	 * The first label built takes this flag and resets it to false, so each initSelected(true)
	 * selects one label only.
	 */
	boolean isSelected = false; // 设置默认选中项

	private TextView tvItem = null;
	private OnLableClickListener lableClickListener;
	private OnLableTouchListener lableTouchListener;

	/**
	 * Stays true until the first window focus change has triggered the first build.
	 */
	private boolean isFirst = true;

	private ArrayList<TextView> views = new ArrayList<TextView>();

	public LableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public LableLinearLayout(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Only the first focus change builds the labels; later rebuilds come from loadLableData.
		if (isFirst) {
			isFirst = false;
			initLable();
		}

	}

	private void initLable() {

		// Rebuilding clears any old rows and labels first, so indexes reported to listeners count
		// from the labels built now.
		if (getChildCount() > 0) {
			removeAllViews();
		}
		views.clear();

		if (mTags == null || mTags.size() == 0) {
			return;
		}

		float itemTextSize = 0;
		int itemPadding = 0;
		LayoutInflater inflater;
		// The usable row width is the measured width minus horizontal padding, so it is only
		// meaningful once the view has been measured.
		int max_item_length = getMeasuredWidth() - getPaddingRight()
				- getPaddingLeft();

		int temp_max_item_length = max_item_length;

		// The cast requires the context passed to the constructor to be an Activity.
		inflater = ((Activity) mContext).getLayoutInflater();

		Paint p = new Paint();
		// This inflated default item is never added. It only provides the padding and text size
		// used to measure every label, even when a custom item layout is set.
		TextView mView = (TextView) inflater.inflate(R.layout.textview_item,
				null);

		itemPadding = mView.getCompoundPaddingLeft()
				+ mView.getCompoundPaddingRight();
		int item_view_height = LayoutParams.WRAP_CONTENT;
		LayoutParams lpc = new LayoutParams(LayoutParams.WRAP_CONTENT,
				item_view_height);
		// Every label gets a right margin of itemMargins; resetTextViewMarginsRight later removes
		// it from the last label of each row.
		lpc.setMargins(0, 0, itemMargins, 0);

		itemTextSize = mView.getTextSize();
		p.setTextSize(itemTextSize);

		// The first row is centered horizontally. Later rows use mLayoutParamsLine, which adds a
		// top margin of lineMargins instead.
		LinearLayout mLinarLayout = new LinearLayout(mContext);
		LayoutParams mLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		mLinarLayout.setLayoutParams(mLayoutParams);
		mLinarLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLinarLayout);

		LayoutParams mLayoutParamsLine = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mLayoutParamsLine.setMargins(0,lineMargins, 0, 0);
		
		for (int i = 0; i < mTags.size(); i++) {
			String text = mTags.get(i);
			float item_length = p.measureText(text) + itemPadding;

			// 手动换行：判断当前行剩余宽度，放不下时另起一行

			if (temp_max_item_length > item_length) {
				// Example with a 300 px row, 100 px labels and a 25 px margin: the first label
				// fits and leaves 175, the second fits and leaves 50, and the third starts a new
				// row. The test is strict, so a label exactly as wide as the space left also
				// wraps.
				addItemView(inflater, mLinarLayout, lpc, text);
			} else {
				resetTextViewMarginsRight(mLinarLayout);

				mLinarLayout = new LinearLayout(mContext);
				mLinarLayout.setLayoutParams(mLayoutParamsLine);
				mLinarLayout.setOrientation(LinearLayout.HORIZONTAL);

				addItemView(inflater, mLinarLayout, lpc, text);
				addView(mLinarLayout);
				// A new row starts with the full width, from which the label just placed is
				// subtracted below.
				temp_max_item_length = max_item_length;
			}

			// Adding 0.5 before the int cast rounds the remaining width to the nearest pixel; the
			// margin is then taken off.
			temp_max_item_length = (int) (temp_max_item_length - item_length
					+ 0.5f)
					- itemMargins;
		}

		// The last row is never closed inside the loop, so its trailing margin is removed here.
		resetTextViewMarginsRight(mLinarLayout);
	}

	// 重置最后一个TextView的右边距
	private void resetTextViewMarginsRight(LinearLayout view) {
		TextView aView = null;
		aView = (TextView) view.getChildAt(view.getChildCount() - 1);
		// An empty row gives getChildAt(-1), which returns null, so nothing is changed.
		if (aView == null) {
			return;
		}

		// Fresh wrap_content params without margins replace the shared ones that carry the right
		// margin.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		aView.setLayoutParams(lp);
	}

	private void addItemView(LayoutInflater inflater,
			LinearLayout mLinarLayout, LayoutParams lpc, String text) {
		if (itemResource == -1) { // 如果未设置Item 的xml，则调用默认
			tvItem = (TextView) inflater.inflate(R.layout.textview_item, null);
		} else {
			tvItem = (TextView) inflater.inflate(itemResource, null);
		}

		tvItem.setText(text);

		if (isSelected) { // 当第一个被选中的时候
			tvItem.setSelected(true);
			isSelected = false;
		}

		tvItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView mTview = (TextView) v;
				String txt = mTview.getText().toString();

				if (lableClickListener != null) {
					// The position is the label's index in views across all rows, not its index
					// inside its own row.
					lableClickListener.lableClick(v, views.indexOf(v), txt);
				}
			}
		});
		tvItem.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView mTview = (TextView) v;
				String txt = mTview.getText().toString();

				if (lableTouchListener != null) {
					// The listener's return value decides whether the touch is consumed. Without a
					// listener false is returned, so the click listener still fires.
					return lableTouchListener.lableTouch(v, views.indexOf(v),
							txt, event);
				}

				return false;
			}
		});

		views.add(tvItem);
		// All labels share the one lpc instance passed in.
		mLinarLayout.addView(tvItem, lpc);
	}

	/**
	 * 加载标签数据.
	 * 
	 * @param tagsList
	 */
	public void loadLableData(List<String> tagsList) {

		// The first data is only stored while the first window focus, which lays it out, is still
		// to come.
		if (mTags != null || !isFirst) {
			mTags = tagsList;

			initLable();
		} else {
			mTags = tagsList;
		}
	}

	/**
	 * 标签是否设置默认选中项,true选中
	 * 
	 * @param state
	 */
	public void initSelected(boolean state) {
		// The flag only affects the next build.
		isSelected = state;
	}

	/**
	 * 获取所有标签.
	 */
	public ArrayList<TextView> getAllLable() {
		// Returns the live list, which every rebuild clears and refills.
		return views;
	}

	/**
	 * 设置item之间的边距.
	 * 
	 * @param value
	 */
	public void setItemMargins(int value) {
		// These setters store values only; they take effect on the next build and do not relayout
		// existing labels.
		itemMargins = value;
	}

	/**
	 * 设置Item的xml.
	 * 
	 * @param id
	 */
	public void setItemlayout(int id) {
		itemResource = id;
	}

	/**
	 * 设置行间间距.
	 * 
	 * @param value
	 */
	public void setLineMargins(int value) {
		lineMargins = value;
	}

	/**
	 * 标签监听事件.
	 * 
	 * @param click
	 */
	public void setOnLableClickListener(OnLableClickListener click) {
		this.lableClickListener = click;
	}

	/**
	 * 标签监听事件.
	 * 
	 * @param Touch
	 */
	public void setOnLableTouchListener(OnLableTouchListener Touch) {
		this.lableTouchListener = Touch;
	}

	public static interface OnLableClickListener {
		void lableClick(View view, int postion, String name);
	}

	public static interface OnLableTouchListener {
		boolean lableTouch(View view, int postion, String name, MotionEvent event);
	}
}
