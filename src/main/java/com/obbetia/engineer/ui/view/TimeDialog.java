/*
 * A year, month and day wheel picker dialog that returns the chosen date as a string when its OK
 * button is pressed. The wheels start at the date given to the constructor or, when that string is
 * empty or cannot be parsed, at a date DateUtil derives from UserContext.systemTime and mTag. Each
 * time a wheel stops, the day wheel is rebuilt for the selected month and the date string is built
 * again. OK passes that string to OnTimeClicklistener and dismisses the dialog.
 */
package com.obbetia.engineer.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.view.wheelView.WheelView;
import com.obbetia.engineer.ui.view.wheelView.adapter.NumericWheelAdapter;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.common.UserContext;

import java.util.Date;

public class TimeDialog extends Dialog implements View.OnClickListener {


	private WheelView yearView;
	private NumericWheelAdapter yearAdapter;
	private WheelView monthView;
	private NumericWheelAdapter monthAdapter;
	private WheelView dayView;
	private NumericWheelAdapter dayAdapter;
	private TextView tvTitle;
	private Button btnTime;
	private String startTime;
	private String currTime;
	/**
	 * Year, month and day of the reference date, filled by initTime and used as the fallback wheel
	 * positions.
	 */
	private int[] timeInt;
	/**
	 * Value handed to the OK callback: the constructor's string as given until a wheel scrolls,
	 * then yyyy-MM-dd.
	 */
	private String date;

	private int mTag = 0;

	private OnTimeClicklistener onTimeClicklistener;

	public Context context;

	private int curYear;
	private int curMonth;

	/**
	 * The year wheel spans curYear minus this many years up to curYear, so index MAX_YEAR_COUNT is
	 * the current year.
	 */
	private int MAX_YEAR_COUNT = 10;

	public TimeDialog(Context c, String date) {
		super(c, R.style.payDialog);
		context = c;
		this.currTime = date;
		setContentView(R.layout.time_dialog);
		// 以下代码表示弹出窗口宽度占屏幕的75%
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		// The context is cast to Activity, so the dialog must be built with an Activity context.
		Display dp = ((Activity) c).getWindowManager().getDefaultDisplay();
		layoutParams.width = (int) (dp.getWidth() * 0.75);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		bindView();
	}

	private void bindView() {
		tvTitle = (TextView) findViewById(R.id.tv_time_dialog_title);
		btnTime = (Button) findViewById(R.id.btn_time_ok);
		btnTime.setOnClickListener(this);
		yearView = (WheelView) findViewById(R.id.wheel_year);
		monthView = (WheelView) findViewById(R.id.wheel_month);
		dayView = (WheelView) findViewById(R.id.wheel_day);
		initWheel();

	}

	private void initWheel() {
		Date d = DateUtil.getNextDay(UserContext.systemTime, mTag);
		startTime = DateUtil.getDateStr(d, "yyyyMMddHHmmss");

		curYear = Integer.parseInt(DateUtil.getDateStr(d, "yyyy"));
		curMonth = Integer.parseInt(DateUtil.getDateStr(d, "MM"));
		// initTime must run before setStartTime, which reads timeInt.
		initTime();
		date = DateUtil.getDateStr(d);
		yearAdapter = new NumericWheelAdapter(context, curYear
				- MAX_YEAR_COUNT, curYear);
		yearView.setViewAdapter(yearAdapter);
		// Cyclic wheels wrap around, so scrolling past the last year or month returns to the
		// first.
		yearView.setCyclic(true);
		yearView.addScrollingListener(scrollListener);

		// Months 1 to 12 are shown as two digits, so index i is month i + 1.
		monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		monthView.setViewAdapter(monthAdapter);
		monthView.setCyclic(true);
		monthView.addScrollingListener(scrollListener);

		// Day count for the current month; initDay rebuilds it for the start date and when the
		// wheels move.
		dayAdapter = new NumericWheelAdapter(context, 1, DateUtil.getDay(
				curYear, curMonth), "%02d");
		dayView.setViewAdapter(dayAdapter);
		dayView.setCyclic(true);
		dayView.addScrollingListener(scrollListener);

		setStartTime();
		yearView.setVisibleItems(3);
		monthView.setVisibleItems(3);
		dayView.setVisibleItems(3);

	}

	/**
	 * Turns the start string into wheel indexes. After its dashes are removed, characters 0-3 are
	 * the year, 4-5 the month and 6-7 the day. Example: a year three years before curYear gives
	 * year index 7, month "05" gives index 4, and day "08" gives index 7.
	 */
	private void setStartTime() {

		int yearIndex = MAX_YEAR_COUNT;
		int monthIndex = timeInt[1] - 1;
		int dayIndex = timeInt[2] - 1;

		if (!TextUtils.isEmpty(currTime)) {
			try {
				// The raw string, dashes included, becomes the date returned if OK is pressed
				// before any scroll.
				date = currTime;
				currTime = currTime.replace("-", "");
				yearIndex = Integer.valueOf(currTime.substring(0, 4))
						- (curYear - MAX_YEAR_COUNT);
				monthIndex = Integer.valueOf(currTime.substring(4, 6)) - 1;
				dayIndex = Integer.valueOf(currTime.substring(6, 8)) - 1;
			} catch (Exception e) {
				// Any parse failure, such as a string shorter than eight characters, resets all
				// three indexes to the reference date.
				yearIndex = MAX_YEAR_COUNT;
				monthIndex = timeInt[1] - 1;
				dayIndex = timeInt[2] - 1;
			}
		}

		yearView.setCurrentItem(yearIndex);
		monthView.setCurrentItem(monthIndex);
		// The day wheel takes the start month's length, so a 31st stays the 31st when the current
		// month is shorter.
		initDay(yearView.getCurrentItem() + curYear - MAX_YEAR_COUNT, monthView.getCurrentItem() + 1);
		dayView.setCurrentItem(dayIndex);

	}

	private void initTime() {
		timeInt = new int[6];

		// startTime is in yyyyMMddHHmmss, so these substrings are the year, month and day.
		timeInt[0] = Integer.valueOf(startTime.substring(0, 4));
		timeInt[1] = Integer.valueOf(startTime.substring(4, 6));
		timeInt[2] = Integer.valueOf(startTime.substring(6, 8));

	}

	public void setTitleText(String str) {
		tvTitle.setText(str);
	}

	/**
	 * Replaces the whole day adapter, so the day wheel runs from 1 up to the month length DateUtil
	 * reports.
	 */
	private void initDay(int year, int month) {

		dayAdapter = new NumericWheelAdapter(context, 1, DateUtil.getDay(year,
				month), "%02d");
		dayView.setViewAdapter(dayAdapter);
	}

	/**
	 * @param onTimeClicklistener
	 *            the onTimeClicklistener to set
	 */
	public void setOnTimeClicklistener(
			OnTimeClicklistener onTimeClicklistener) {
		this.onTimeClicklistener = onTimeClicklistener;
	}

	private String formatDate(int d) {
		// Pads to two digits: 7 gives "07" and 12 stays "12".
		return d < 10 ? "0" + d : String.valueOf(d);

	}

	WheelView.OnWheelScrollListener scrollListener = new WheelView.OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Converts the year index back to a year: index 0 is curYear minus MAX_YEAR_COUNT.
			int n_year = yearView.getCurrentItem() + curYear - MAX_YEAR_COUNT;
			int n_month = monthView.getCurrentItem() + 1;
			// The day adapter is rebuilt first so its length follows the newly selected year and
			// month; the day is read after it, e.g. 31 becomes 28 in February.
			initDay(n_year, n_month);
			int n_day = dayView.getCurrentItem() + 1;
			// Always written as yyyy-MM-dd, whatever format the constructor string used.
			date = new StringBuilder().append(n_year).append("-")
					.append(formatDate(n_month)).append("-")
					.append(formatDate(n_day)).toString();

		}
	};

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btn_time_ok) {
			if (onTimeClicklistener != null) {
				// The callback receives the current date string before the dialog is dismissed.
				onTimeClicklistener.onclick(view, date);
			}
			dismiss();
		}

	}

	public interface OnTimeClicklistener {
		void onclick(View view, String date);
	}

}
