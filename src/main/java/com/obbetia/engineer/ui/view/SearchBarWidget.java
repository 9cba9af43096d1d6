/*
 * Search bar with two states. View state shows a hint and hides the text field and cancel button.
 * Edit state shows the field, focuses it and raises the keyboard. A touch on the background enters
 * edit mode and tells the search listener a search started, and the cancel button returns to view
 * mode, clears the text and tells the cancel listener. While the field changes, each new text is
 * passed on as the search word, and the cancel button's visibility records which state the bar is
 * in.
 */
package com.obbetia.engineer.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;

@SuppressLint("NewApi")
public class SearchBarWidget extends LinearLayout {
	private TextView searchHint = null;

	public interface onSearchListener {
		public void onSearchChange(String searchWord);
		public void onStartSearch();
	}

	public interface OnBtnSearchCancelListener {
		public void onSearchCancelClick(View v);
	}

	/**
	 * Values for setSearchBarState; any other value leaves the bar unchanged.
	 */
	public static final int LAYOUT_STATE_VIEW = 0x01;
	public static final int LAYOUT_STATE_EDIT = 0x02;

	private InputMethodManager imm;
	private Button btnSearchCancel;
	private LinearLayout llSearchBg;
	/**
	 * Each instance keeps its own edit text.
	 */
	public EditText editTextSearch;

	private onSearchListener onSearchListener = null;
	private OnBtnSearchCancelListener onBtnSearchCancelListener = null;
	private Context mContext;

	public SearchBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Views must be found before logicInit attaches listeners to them.
		viewInit(context);
		logicInit();
	}

	public SearchBarWidget(Context context) {
		super(context);
		mContext = context;
		viewInit(context);
		logicInit();
	}

	private void viewInit(Context context) {
		inflate(context, R.layout.search_bar_layout, this);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		btnSearchCancel = (Button) findViewById(R.id.search_cancel_button);
		editTextSearch = (EditText) findViewById(R.id.search_text);
		searchHint = (TextView) findViewById(R.id.tv_search);
		llSearchBg = (LinearLayout) findViewById(R.id.ll_search_bg);
	}

	private void logicInit() {
		if (btnSearchCancel != null) {
			btnSearchCancel.setOnClickListener(mSearchCancelClickListener);
			btnSearchCancel.setVisibility(View.GONE);
		}
		if (editTextSearch != null) {
			editTextSearch.addTextChangedListener(mSearchTextWatcher);
		}
		if(llSearchBg != null){
			llSearchBg.setOnTouchListener(mSearchEditTextOnClickListener);
		}
		// Starts non-focusable with the keyboard hidden and the cancel button gone, so the first
		// touch enters edit mode.
		setTextEditable(false);
	}

	private OnClickListener mSearchCancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only while the button is visible, that is, in edit mode.
			if (btnSearchCancel != null
					&& btnSearchCancel.getVisibility() == View.VISIBLE) {
				setSearchBarState(LAYOUT_STATE_VIEW);
				if (onBtnSearchCancelListener != null) {
					onBtnSearchCancelListener.onSearchCancelClick(v);
				}
			}
		}
	};

	private OnTouchListener mSearchEditTextOnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Runs for every touch event of a gesture; only the first switches state, since the
			// cancel button is visible after it. Returning false lets the view's own handling go
			// on.
			inSearch();
			return false;
		}
	};

	private TextWatcher mSearchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			if (onSearchListener != null) {
				// Also fires when setSearchBarState clears the field with setText(""), so the
				// listener then gets an empty word.
				onSearchListener.onSearchChange(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void inSearch() {
		if (btnSearchCancel != null
				&& btnSearchCancel.getVisibility() != View.VISIBLE) {
			if (onSearchListener != null) {
				onSearchListener.onStartSearch();
			}
			setSearchBarState(LAYOUT_STATE_EDIT);
		} else {
			// In edit mode a touch only brings the keyboard back up.
			imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_FORCED);
		}
	}

	public void setSearchEditText(String text) {
		if (editTextSearch != null) {
			editTextSearch.setText(text);
			// Selects all the inserted text, e.g. "abc" gives the selection 0 to 3, so typing
			// replaces it.
			editTextSearch.setSelection(0, text.length());
		}
	}

	private void setTextEditable(boolean isEditable) {
		if (isEditable) {
			editTextSearch.setFocusableInTouchMode(true);
			editTextSearch.setFocusable(true);
			editTextSearch.requestFocus();
			editTextSearch.setCursorVisible(true);
			imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_FORCED);
		} else {
			editTextSearch.clearFocus();
			editTextSearch.setFocusable(false);
			editTextSearch.setCursorVisible(false);
			imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	public void setSearchBarState(int state) {
		switch (state) {
		case LAYOUT_STATE_VIEW:
			searchHint.setVisibility(View.VISIBLE);
			editTextSearch.setVisibility(View.GONE);
			// Focus and keyboard are dropped before the text is cleared.
			setTextEditable(false);
			editTextSearch.setText("");
			btnSearchCancel.setVisibility(View.GONE);
			btnSearchCancel.startAnimation(getButtonTranslateAnimation(false,
					80));
			// In view mode the button gets 2000 px of left padding; edit mode sets it back to
			// zero.
			btnSearchCancel.setPadding(2000, 0, 0, 0);
			break;
		case LAYOUT_STATE_EDIT:
			searchHint.setVisibility(View.GONE);
			editTextSearch.setVisibility(View.VISIBLE);
			btnSearchCancel.setVisibility(View.VISIBLE);
			setTextEditable(true);
			btnSearchCancel.startAnimation(getButtonTranslateAnimation(true, 80));
			btnSearchCancel.setPadding(0, 0, 0, 0);
			break;
		default:
			break;
		}
	}

	private TranslateAnimation getButtonTranslateAnimation(
			boolean slideLeftVisibility, int offerset) {
		TranslateAnimation animation;
		// Offsets are pixels along x: showing slides the button in from offerset to 0, hiding
		// slides it from 0 to offerset, both in 50 ms, and fillAfter holds the end position.
		if (slideLeftVisibility)
			animation = new TranslateAnimation(offerset, 0, 0, 0);
		else {
			animation = new TranslateAnimation(0, offerset, 0, 0);
		}
		animation.setDuration(50);
		animation.setFillAfter(true);
		return animation;
	}

	private TranslateAnimation getImageTranslateAnimation(
			boolean slideLeftVisibility, int offerset) {
		TranslateAnimation animation;
		if (slideLeftVisibility) {
			// Mirror of the button animation: showing moves left to -offerset, hiding moves back
			// from -offerset to 0.
			animation = new TranslateAnimation(0, -offerset, 0, 0);
		} else {
			animation = new TranslateAnimation(-offerset, 0, 0, 0);
		}
		animation.setDuration(50);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Null is ignored, so a listener once set cannot be cleared through this method.
	 */
	public void setOnSearchListener(onSearchListener listener) {
		if (listener != null)
			this.onSearchListener = listener;
	}

	public void setOnBtnSearchCancelListener(OnBtnSearchCancelListener listener) {
		if (listener != null)
			onBtnSearchCancelListener = listener;
	}

	public Button getBtnSearchCancel() {
		return btnSearchCancel;
	}

	/**
	 * The click listener from logicInit is not moved to a button set here; setSearchBarState will
	 * then show, hide and animate the new button.
	 */
	public void setBtnSearchCancel(Button btnSearchCancel) {
		this.btnSearchCancel = btnSearchCancel;
	}

	public EditText getEditTextSearch() {
		return editTextSearch;
	}

	/**
	 * The text watcher and focus handling from logicInit stay on the first field; the state
	 * methods use the new one from then on.
	 */
	public void setEditTextSearch(EditText editTextSearch) {
		this.editTextSearch = editTextSearch;
	}

}
