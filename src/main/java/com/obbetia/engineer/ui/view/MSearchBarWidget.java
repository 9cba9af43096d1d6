/*
 * A reusable search bar with two states. The view state shows a hint, hides the EditText and makes
 * it unfocusable. The edit state shows the EditText and the search button, focuses the text and
 * forces the soft keyboard up. Construction inflates the layout, binds the views and the text
 * watcher, then hides the button and turns editing off. Touching the background calls inSearch,
 * which enters the edit state or, if already editing, shows the keyboard again. Every text change
 * goes to OnSearchListener, and the button sends the trimmed text to OnBtnSearchOkListener.
 */
package com.obbetia.engineer.ui.view;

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

/**
 * @Description 用来实现搜索框的效果，可复用 控制编辑状态与非编辑状态
 */
public class MSearchBarWidget extends LinearLayout {
	private InputMethodManager imm; // 输入法的管理器	
	/**
	 * State codes for setSearchBarState; any other value does nothing there.
	 */
	public static final int LAYOUT_STATE_VIEW = 1;
	public static final int LAYOUT_STATE_EDIT = 2;
	/**
	 * Each widget reads and writes its own EditText.
	 */
	public EditText editTextSearch; // 搜索内容的文本框
	
	private Button btnSearchOk; // 搜索按钮
	private TextView searchHint = null;
	private OnSearchListener onSearchListener;
	
	private LinearLayout llSearchBg; // 搜索框 
	
	private Context mContext;

	public  interface OnSearchListener {
		void search(CharSequence s);
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}
	
	public  interface OnBtnSearchOkListener {
		void onSearchOkClick(View v, String searchText);
	}
	
	public void setOnBtnSearchOkListener(OnBtnSearchOkListener onBtnSearchOkListener) {
		this.onBtnSearchOkListener = onBtnSearchOkListener;
	}

	private OnBtnSearchOkListener onBtnSearchOkListener;

	public MSearchBarWidget(Context context) {
		super(context);
		mContext = context;
		viewInit(context);
		logicInit();

	}

	public MSearchBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		viewInit(context);
		logicInit();
	}

	private void viewInit(Context context) {
		// Inflating with this as the root attaches the layout as children, so the findViewById
		// calls below find its views.
		inflate(context, R.layout.msearch_bar_layout, this);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); // 实现自动弹出键盘的效果
        btnSearchOk = (Button) findViewById(R.id.msearch_ok_button);
        editTextSearch = (EditText) findViewById(R.id.msearch_text);
        searchHint=(TextView) findViewById(R.id.tv_msearch);
        llSearchBg=(LinearLayout) findViewById(R.id.ll_msearch_bg);
        // The text watcher can only be added here, after editTextSearch has been bound.
        initListener();
        
	}

	private void logicInit() {
		if (btnSearchOk != null) {
			btnSearchOk.setOnClickListener(mSearchOkClickListener); // 点击搜索按钮
			btnSearchOk.setVisibility(GONE);
		}
		if (llSearchBg != null) {
			llSearchBg.setOnTouchListener(mSearchEditTextOnClickListener); // 点击搜索框
		}
		setTextEditable(false);
	}
	
	private View.OnClickListener mSearchOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button is visible only in the edit state, so clicks outside it are ignored.
			if (btnSearchOk != null&& btnSearchOk.getVisibility() == View.VISIBLE) {
				if(onBtnSearchOkListener!=null){
					onBtnSearchOkListener.onSearchOkClick(v, editTextSearch.getText().toString().trim());
				}
				
			}
		}
	};
	
	private View.OnTouchListener mSearchEditTextOnClickListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			inSearch();
			// Returning false leaves the touch unconsumed, so the background still handles it
			// normally.
			return false;
		}
	};
	
	public void initListener(){
		editTextSearch.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // This also fires for text set from code, including the clear in
	            // setSearchBarState, so the listener then receives an empty text.
	            if (onSearchListener != null) {
	            	onSearchListener.search(s);	                
	            }
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	    });
	}
	
	public void inSearch(){
		// The button's visibility is used as the state flag: not visible means the view state.
		if(btnSearchOk!=null&&btnSearchOk.getVisibility()!=View.VISIBLE){
			setSearchBarState(LAYOUT_STATE_EDIT);
		}else{
			imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_FORCED);
		}
		
		
	}
	
	
    /**
	 * 更新搜索框的内容
	 * @param text
	 */
	public void setSearchEditText(String text){
        if (editTextSearch != null) {
        	editTextSearch.setText(text);
        	// The whole new text is selected, from 0 to its length.
        	editTextSearch.setSelection(0, text.length());
        }
	}
	
	/**
	 * 控制编辑框的可编辑
	 * @param isEditable
	 */
	private void setTextEditable(boolean isEditable) {
		if (isEditable) {
			editTextSearch.setFocusableInTouchMode(true);
			editTextSearch.setFocusable(true);
			editTextSearch.requestFocus();
			editTextSearch.setCursorVisible(true);
			 imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_FORCED);
		} else {
			// Focus is cleared before focusability is turned off, so the field gives up focus
			// first.
			editTextSearch.clearFocus();
			editTextSearch.setFocusable(false);
			editTextSearch.setCursorVisible(false);
			// 收起软键盘
			imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
			
		}
	}

	public void setSearchBarState(int state) {
		switch (state) {

		case LAYOUT_STATE_VIEW:			
			searchHint.setVisibility(VISIBLE);
			editTextSearch.setVisibility(GONE);				
			setTextEditable(false);
			// Clearing the text fires the text watcher with an empty text.
			editTextSearch.setText("");
			btnSearchOk.setVisibility(GONE);
			// The button slides 80 px to the right over 50 ms and stays there because of
			// fill-after. Its large left padding is set back to zero when the edit state is
			// entered.
			btnSearchOk.startAnimation(getButtonTranslateAnimation(false, 80));
			btnSearchOk.setPadding(2000, 0, 0, 0);
			break;
		case LAYOUT_STATE_EDIT:
			searchHint.setVisibility(GONE);
			editTextSearch.setVisibility(VISIBLE);
			btnSearchOk.setVisibility(VISIBLE);
			
			setTextEditable(true);
			// Starts the slide-in of the button from 80 px to the right back to its place.
			btnSearchOk.startAnimation(getButtonTranslateAnimation(true, 80));
			btnSearchOk.setPadding(0, 0, 0, 0);
			break;
		
		}
	}
	

	/**
	 * Moving in goes from the x offset toPosition to 0, and moving out from 0 to toPosition. Both
	 * take 50 ms and keep their end position.
	 */
	private TranslateAnimation getButtonTranslateAnimation(boolean isIn,int toPosition) {
		TranslateAnimation animation;
		if (isIn) {
			animation = new TranslateAnimation(toPosition, 0, 0, 0);
		}else {
			animation = new TranslateAnimation(0, toPosition, 0, 0);
		}
		animation.setDuration(50);
		animation.setFillAfter(true);
		return animation;
	}
}
