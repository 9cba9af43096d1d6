/*
 * A drop-down selector built on a Button: tapping near its right-hand icon opens a PopupWindow
 * holding a ListView of the strings given to setData. Picking a row closes the popup, writes that
 * string as the button text and reports the value and index through ChangeRectangerListener. The
 * popup and list are built in init only when the layout gives the button a right-hand drawable.
 * The popup itself is created on the first tap and then only shown or dismissed. The right icon
 * swaps between the up and down drawables as the popup opens and closes.
 */
package com.obbetia.engineer.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.engineer.R;

public class SelectEditText extends Button {

	/**
	 * Right-hand drawable from the layout; shown while the popup is closed and put back by the
	 * dismiss listener.
	 */
	private Drawable mSelectUpDrawable;
	/**
	 * Drawable placed in the right slot while the popup is open.
	 */
	private Drawable mSelectDownDrawable;

	/**
	 * Created on the first icon tap and reused afterwards, so its width and height stay as
	 * computed then.
	 */
	private PopupWindow mPopuWindow;
	private View mPopuView;
	private ListView mListView;
	private Context mContext;

	/**
	 * Shared with ListViewAdapter, which reads this field on every call, so the rows always follow
	 * the current array.
	 */
	private String[] mData;

	private ListViewAdapter mListAdapter;
	private boolean hasFoucs;

	private ChangeRectangerListener changeRectangerListener;

	public void setChangeRectangerListener(
			ChangeRectangerListener changeRectangerListener) {
		this.changeRectangerListener = changeRectangerListener;
	}

	/**
	 * Both shorter constructors chain to the three-argument one, which already sets mContext and
	 * runs init.
	 */
	public SelectEditText(Context context) {
		this(context, null);
		mContext = context;
	}

	public SelectEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
		mContext = context;
	}

	public SelectEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mSelectDownDrawable = mContext.getResources().getDrawable(
				R.drawable.select_up);
		// setCompoundDrawables draws a drawable only at the bounds it already has, so the bounds
		// are set to the intrinsic size.
		mSelectDownDrawable.setBounds(0, 0,
				mSelectDownDrawable.getIntrinsicWidth(),
				mSelectDownDrawable.getIntrinsicHeight());
		init();
	}

	/**
	 * Shows the first entry as the text; a null or empty array leaves the text unchanged. The list
	 * size and the popup size are set here and in handleDrawableClick, not by the adapter.
	 */
	public void setData(String[] datas) {
		mData = datas;
		if (mData != null) {
			if (mData.length > 0) {
				setText(mData[0]);
				// mListView exists only if init found a right-hand drawable and ran
				// initPopuWindow.
				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				if (mData.length > 10) {
					// For more than 10 entries the list is fixed at 540 pixels tall; shorter lists
					// keep the layout's height.
					params.height = 540;
					mListView.setLayoutParams(params);
				}
			}

		}
	}

	private void init() {

		// Index 2 of getCompoundDrawables is the right-hand drawable. Without one, no popup is
		// built and touches never open anything.
		mSelectUpDrawable = getCompoundDrawables()[2];
		if (mSelectUpDrawable != null) {
			mSelectUpDrawable.setBounds(0, 0,
					mSelectUpDrawable.getIntrinsicWidth(),
					mSelectUpDrawable.getIntrinsicHeight());
			setClearIconVisible(true);
			initPopuWindow();
		}

	}

	/**
	 * Handles only ACTION_UP and never calls super, so the Button's own touch handling does not
	 * run.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The tap counts when x lies between width minus ten times the total right padding
				// and width minus the plain right padding. Example: width 300, total right padding
				// 30 and padding 10 give the range 0 to 290.
				boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight() * 10))
						&& (event.getX() < (getWidth() - getPaddingRight()));
				if (isInnerWidth) {
					handleDrawableClick();
					res = false;
				} else {
					res = true;
				}
			} else {
				res = true;
			}
		}
		return res;
	}

	// Show or hide the icon on the right side of view
	protected void setClearIconVisible(boolean visible) {
		Drawable mRight = visible ? mSelectUpDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], mRight, getCompoundDrawables()[3]);

	}

	/**
	 * Needs mContext set; it runs from the constructor through init.
	 */
	private void initPopuWindow() {
		mListAdapter = new ListViewAdapter(mContext);
		mPopuView = LayoutInflater.from(mContext).inflate(
				R.layout.combobox_listview, null);
		mListView = (ListView) mPopuView.findViewById(R.id.id_listview);

		mListView.setAdapter(mListAdapter);
		mListView.setClickable(true);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes before the checks, so a tap always dismisses it even when no
				// text changes.
				mPopuWindow.dismiss();

				if (mData == null || mData.length < position) {
					return;
				}
				String ipValue = mData[position];
				setText(ipValue);
				if (changeRectangerListener != null) {
					// changeRectanger gets the string and currentItem then gets its index, in that
					// order.
					changeRectangerListener.changeRectanger(ipValue,
							SelectEditText.this);
					changeRectangerListener.currentItem(position, SelectEditText.this);
				}

			}
		});
	}

	/**
	 * Sets the text without notifying the listener; null data or an index at or past the end does
	 * nothing.
	 */
	public void setSelection(int position) {
		if (mData == null || mData.length <= position) {
			return;
		}
		String ipValue = mData[position];
		setText(ipValue);
	}

	/**
	 * Returns the view's screen x, screen y and natural width and height in that order. The size
	 * comes from measuring with UNSPECIFIED specs.
	 */
	public int[] getLocation(View v) {
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		loc[0] = location[0];
		loc[1] = location[1];
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);

		loc[2] = v.getMeasuredWidth();
		loc[3] = v.getMeasuredHeight();
		return loc;

	}

	/**
	 * With null data, calls noData and opens nothing. An empty array still creates a zero-height
	 * popup.
	 */
	private void handleDrawableClick() {
		if (mData == null) {
			if (changeRectangerListener != null) {
				changeRectangerListener.noData();
			}
			return;
		}
		if (mPopuWindow == null) {
			int height = 0;

			if (mData.length > 0) {

				// Row 0 is inflated without a parent only to measure one row's natural height.
				View convertView = mListAdapter.getView(0, null, null);
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				convertView.measure(w, h);

				// Example: rows 60 pixels high and 20 entries give 1200.
				height = convertView.getMeasuredHeight() * mData.length;

				// Limit the popup height to the space below this view
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				int wHeight = wm.getDefaultDisplay().getHeight();
				// Example: display height 1920, view top 400 and view height 100 leave 1420, so
				// 1200 stays while 2400 drops to 1420.
				if (height > wHeight - (getLocation(this)[1] + getHeight())) {
					height = wHeight - (getLocation(this)[1] + getHeight());
				}

			}
			mPopuWindow = new PopupWindow(mPopuView, getWidth(), height);
			mPopuWindow.setBackgroundDrawable(new BitmapDrawable());
			// A focusable popup receives key events, including Back.
			mPopuWindow.setFocusable(true);
			mPopuWindow.setOutsideTouchable(true);

			// Opens directly under the button, shifted up by 4 pixels.
			mPopuWindow.showAsDropDown(this, 0, -4);
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], mSelectDownDrawable,
					getCompoundDrawables()[3]);
			mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setCompoundDrawables(getCompoundDrawables()[0],
							getCompoundDrawables()[1], mSelectUpDrawable,
							getCompoundDrawables()[3]);
				}
			});
		} else {
			// On later taps the popup only toggles; data set after the first tap changes the rows
			// but not the popup size.
			if (mPopuWindow.isShowing()) {
				mPopuWindow.dismiss();
			} else {
				mPopuWindow.showAsDropDown(this, 0, -4);
				setCompoundDrawables(getCompoundDrawables()[0],
						getCompoundDrawables()[1], mSelectDownDrawable,
						getCompoundDrawables()[3]);
			}
		}

	}

	/**
	 * Each row is inflated from address_item, and its TextView is kept in the view tag so recycled
	 * rows skip findViewById.
	 */
	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ListViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.length;
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; callers read mData by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.address_item, null);
				textview = (TextView) convertView.findViewById(R.id.id_txt);
				convertView.setTag(textview);
			} else {
				textview = (TextView) convertView.getTag();
			}
			if (mData == null || mData.length < position) {
				return convertView;
			}
			textview.setText(mData[position]);

			return convertView;
		}

	}

	/**
	 * Callbacks for a chosen entry, its index, and a tap made while no data is set.
	 */
	public interface ChangeRectangerListener {
		void changeRectanger(String str, View view);

		void noData();
		
		void currentItem(int position, View view);
	}
}
