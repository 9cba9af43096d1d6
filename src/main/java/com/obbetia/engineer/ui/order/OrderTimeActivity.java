/*
 * Lets the user pick a new appointment time for an order passed in the intent, then submit it with
 * a remark. The day buttons (today, tomorrow, day after) build startTime from
 * UserContext.systemTime shifted by mTag days. initTime parses startTime into timeInt,
 * setStartTime moves the five wheels to it, and setEditText builds the label and editTime. When a
 * wheel scroll finishes, editTime is rebuilt from the wheel positions instead. Submit sends
 * editTime to orderLogic.modifyOrderTime, and handleStateMessage closes the screen on success.
 */
package com.obbetia.engineer.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.view.wheelView.WheelView;
import com.obbetia.engineer.ui.view.wheelView.adapter.NumericWheelAdapter;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.Calendar;
import java.util.Date;

/**
 * 修改预约时间
 */
public class OrderTimeActivity extends BasicActivity {

	/**
	 * Year, month, day, hour and minute pickers. A wheel index maps to its value by an offset:
	 * year index plus curYear, month and day index plus 1, and hour and minute index as is.
	 */
	private WheelView yearView, monthView, dayView, hourView,
			minView;
	private TextView mTvToday, mTvTomorrow, mTvAfterTomorrow,
			mTvBeginTime, mTvEditTime;
	private EditText remark;
	private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter,
			hourAdapter, minsAdapter;
	private String startTime;
	/**
	 * Day offset from UserContext.systemTime used to build startTime: 0 for today, 1 for tomorrow
	 * (the starting value), 2 for the day after.
	 */
	private int mTag = 1;
	/**
	 * Year, month, day, hour, minute and second, parsed from startTime by initTime.
	 */
	private int[] timeInt;
	/**
	 * Time text submitted through modifyOrderTime, formatted as the date followed by HH:mm.
	 */
	private String editTime;
	/**
	 * Read from the device clock, not from UserContext.systemTime; curYear is the first value on
	 * the year wheel.
	 */
	private int curYear, curMonth;
	/**
	 * Hour and minute taken last from startTime or from the wheels; setEditText formats them into
	 * the label.
	 */
	private int hours, mins;
	/**
	 * Day caption used by setEditText, which sets it back to null afterwards.
	 */
	private String dayLabel;
	private String date;
	private OrderBean mBean;
	private IOrderLogic orderLogic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the order there is nothing to show or submit, so the screen closes before any
		// layout is set.
		mBean = (OrderBean) getIntent().getSerializableExtra("bean");
		if (mBean == null) {
            showToast(R.string.map_default_text_tip);
            finish();
		}else {
			setContentView(R.layout.activity_order_time);
			setTitleName(R.string.order_time);
			setTitleBack();
			bindView();
		}

	}
	
	private void bindView(){
		TextView tvCustom = (TextView) findViewById(R.id.tv_custom);
		tvCustom.setText(mBean.getName());
		mTvToday = (TextView) findViewById(R.id.tv_today);
		mTvToday.setOnClickListener(this);
		mTvTomorrow = (TextView) findViewById(R.id.tv_tomorrow);
		mTvTomorrow.setOnClickListener(this);
		mTvAfterTomorrow = (TextView) findViewById(R.id.tv_after_tomorrow);
		mTvAfterTomorrow.setOnClickListener(this);
		mTvBeginTime = (TextView) findViewById(R.id.tv_begin_time);
		mTvEditTime = (TextView) findViewById(R.id.tv_edit_time);
		remark = (EditText) findViewById(R.id.edit_remark);
		mTvBeginTime.setText(mBean.getServiceTime());

		findViewById(R.id.btn_call).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		yearView = (WheelView) findViewById(R.id.wheel_year);
		monthView = (WheelView) findViewById(R.id.wheel_month);
		dayView = (WheelView) findViewById(R.id.wheel_day);
		hourView = (WheelView) findViewById(R.id.wheel_hours);
		minView = (WheelView) findViewById(R.id.wheel_min);
		
		initWheel();
	}
	
	private void initWheel() {
		// Builds startTime for mTag (1 on first open), parses it and shows the label, then creates
		// the wheels and moves them to the parsed time.
		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH) + 1;
		
		Date d = DateUtil.getNextDay(UserContext.systemTime, mTag);
		startTime = DateUtil.getDateStr(d, "yyyyMMddHHmmss");
		// initTime must run before setEditText because it fills hours and mins, which the label
		// uses.
		initTime();
		date = DateUtil.getDateStr(d);
		dayLabel = getString(R.string.tomorrow);
		setEditText(date);
		
		// Only the current and next year are offered, so timeInt[0]-curYear in setStartTime is 0
		// or 1 when startTime falls in either year.
		yearAdapter = new NumericWheelAdapter(mContext,
				curYear, curYear+1);
		yearView.setViewAdapter(yearAdapter);
		yearView.setCyclic(true);
		yearView.addScrollingListener(scrollListener);
		
		monthAdapter = new NumericWheelAdapter(mContext, 1, 12, "%02d");
		monthView.setViewAdapter(monthAdapter);
		monthView.setCyclic(true);
		monthView.addScrollingListener(scrollListener);
		
		// The first day range comes from the device's current month, not from the month of
		// startTime; onScrollingFinished rebuilds it for the chosen month.
		dayAdapter = new NumericWheelAdapter(mContext, 1, DateUtil.getDay(curYear, curMonth),
				"%02d");
		dayView.setViewAdapter(dayAdapter);
		dayView.setCyclic(true);
		dayView.addScrollingListener(scrollListener);
		
		hourAdapter = new NumericWheelAdapter(mContext, 0, 23, "%02d");
		hourView.setViewAdapter(hourAdapter);
		hourView.setCyclic(true);
		hourView.addScrollingListener(scrollListener);
		
		minsAdapter = new NumericWheelAdapter(mContext, 0, 59, "%02d");
		minView.setViewAdapter(minsAdapter);
		minView.setCyclic(true);
		minView.addScrollingListener(scrollListener);
		
		// Positions the wheels only after every adapter is set, since setCurrentItem indexes into
		// them.
		setStartTime();
		yearView.setVisibleItems(3);
		monthView.setVisibleItems(3);
		dayView.setVisibleItems(3);
		hourView.setVisibleItems(3);
		minView.setVisibleItems(3);
	}
	
	private void setStartTime() {
		initTime();
		// Month 12 maps to index 11 and day 1 to index 0; hour and minute values are their own
		// indexes.
		yearView.setCurrentItem(timeInt[0]-curYear);
		monthView.setCurrentItem(timeInt[1]-1);
		dayView.setCurrentItem(timeInt[2]-1);
		hourView.setCurrentItem(timeInt[3]);
		minView.setCurrentItem(timeInt[4]);
	}
	
	private void initTime(){
		// Reads fixed substrings of the 14-character yyyyMMddHHmmss string, so a shorter string
		// makes substring throw. For example, characters 8 to 11 reading 0930 give hours 9 and
		// mins 30.
		timeInt = new int[6];
		timeInt[0] = Integer.valueOf(startTime.substring(0, 4));
		timeInt[1] = Integer.valueOf(startTime.substring(4, 6));
		timeInt[2] = Integer.valueOf(startTime.substring(6, 8));
		timeInt[3] = Integer.valueOf(startTime.substring(8, 10));
		timeInt[4] = Integer.valueOf(startTime.substring(10, 12));
		timeInt[5] = Integer.valueOf(startTime.substring(12, 14));
		hours = timeInt[3];
		mins = timeInt[4];
	}
	
	/**
	 * Swaps in a new day adapter sized by DateUtil.getDay for the given year and month.
	 */
	private void initDay(int n_year, int n_month){
		dayAdapter = new NumericWheelAdapter(mContext, 1, DateUtil.getDay(
				n_year, n_month), "%02d");
		dayView.setViewAdapter(dayAdapter);
	}
	
	WheelView.OnWheelScrollListener scrollListener = new WheelView.OnWheelScrollListener() {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Reads every wheel after any one of them stops, so the result always reflects all
			// five.
			int n_year = yearView.getCurrentItem() + curYear;
			int n_month = monthView.getCurrentItem() + 1;
			int n_hour = hourView.getCurrentItem();
			int n_min = minView.getCurrentItem();
			hours = n_hour;
			mins = n_min;
			// Rebuilding the day adapter keeps the day range right for the chosen month, for
			// example 29 days for February of a leap year; a day past it falls back to the last.
			initDay(n_year, n_month);
			// Read after initDay so the day index is taken against the rebuilt range.
			int n_day = dayView.getCurrentItem() + 1;
			date = new StringBuilder().append(n_year).append("-").append(formatDate(n_month)).append("-")
					.append(formatDate(n_day)).toString();
			// editTime carries no seconds; only the displayed text gets :00 appended, so 14:05
			// shows as 14:05:00.
			editTime = new StringBuilder().append(date).append(" ").append(formatDate(n_hour)).append(":")
					.append(formatDate(n_min)).toString();
			mTvEditTime.setText(new StringBuilder().append(editTime).append(":00").toString());
		}
	};
	
	private String formatDate(int time){
		// Pads to two digits: 7 gives 07, and 12 stays 12.
		return time < 10 ? "0" + time : String.valueOf(time);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_call:
			UIHelper.callMobile(mContext, mBean.getMobile());
			break;
		case R.id.btn_submit:
			loadingDialog.setMessage(mContext.getString(R.string.change_tip));
			loadingDialog.show();
			// Sends whatever editTime holds, set either by the last day-button or initial label or
			// by the last finished scroll.
			orderLogic.modifyOrderTime(mBean.getOrderId(), editTime, remark.getText().toString());
		break;
		case R.id.tv_today:
			// Each day button sets its offset, shows itself in white on orange, clears the other
			// two buttons, then rebuilds the time.
			mTag = 0;
			mTvToday
					.setTextColor(getResources().getColor(R.color.white));
			mTvToday
					.setBackgroundResource(R.drawable.btn_round_orange_bg_selector);
			mTvTomorrow.setTextColor(getResources()
					.getColor(R.color.black));
			mTvTomorrow.setBackgroundResource(0);
			mTvAfterTomorrow.setTextColor(getResources().getColor(
					R.color.black));
			mTvAfterTomorrow.setBackgroundResource(0);
			setSystemTime();
			break;
		case R.id.tv_tomorrow:
			mTag = 1;
			mTvToday.setTextColor(getResources().getColor(
					R.color.black));
			mTvToday
					.setBackgroundResource(0);
			mTvTomorrow.setTextColor(getResources().getColor(
					R.color.white));
			mTvTomorrow
					.setBackgroundResource(R.drawable.btn_round_orange_bg_selector);
			mTvAfterTomorrow.setTextColor(getResources().getColor(
					R.color.black));
			mTvAfterTomorrow.setBackgroundResource(0);
			setSystemTime();
			break;
		case R.id.tv_after_tomorrow:
			mTag = 2;
			mTvToday.setTextColor(getResources().getColor(
					R.color.black));
			mTvToday
					.setBackgroundResource(0);
			mTvTomorrow.setTextColor(getResources().getColor(
					R.color.black));
			mTvTomorrow
					.setBackgroundResource(0);
			mTvAfterTomorrow.setTextColor(getResources().getColor(
					R.color.white));
			mTvAfterTomorrow
					.setBackgroundResource(R.drawable.btn_round_orange_bg_selector);
			setSystemTime();
			break;
		}
	}
	
	public void setSystemTime() {
		// Today uses systemTime as is, while tomorrow and the day after shift it by mTag days
		// through getNextDay. Each branch sets dayLabel before setEditText uses it.
		if (mTag == 0) {
			dayLabel = getString(R.string.today);
			date = DateUtil.getDateStr(UserContext.systemTime, "yyyy-MM-dd");
			startTime = DateUtil.getDateStr(UserContext.systemTime, "yyyyMMddHHmmss");
		}else if (mTag == 1) {
			dayLabel = getString(R.string.tomorrow);
			Date d = DateUtil.getNextDay(UserContext.systemTime, mTag);
			date = DateUtil.getDateStr(d);
			startTime = DateUtil.getDateStr(d, "yyyyMMddHHmmss");
		}else if (mTag == 2) {
			dayLabel = getString(R.string.after_tomorrow);
			Date d = DateUtil.getNextDay(UserContext.systemTime, mTag);
			date = DateUtil.getDateStr(d);
			startTime = DateUtil.getDateStr(d, "yyyyMMddHHmmss");
		}
		// Moves the wheels and parses hours and mins again before the label is built from them.
		setStartTime();
		setEditText(date);
	}
	
	private void setEditText(String date){
		// Produces caption (date) HH:mm; for example, hours 9 and mins 5 give 09:05.
		dayLabel = new StringBuilder().append(dayLabel).append(" (").append(date).append(") ")
				.append(formatDate(hours)).append(":").append(formatDate(mins)).toString();
		mTvEditTime.setText(dayLabel);
		editTime = new StringBuilder().append(date).append(" ").append(formatDate(hours)).append(":")
				.append(formatDate(mins)).toString();
		// Cleared so each caller has to supply a new caption before the next call.
		dayLabel = null;
	}
	
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case OrderMessageType.MODIFY_ORDERTIME_END:
			DynaCommonResult timeResult = (DynaCommonResult) message.obj;
			// On failure the server message is shown and the screen stays open for another try.
			if (timeResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(timeResult.msg);
			}else {
				// Static flag set before finishing so the main screen can tell that the time
				// changed.
				IxIMainActivity.IS_UPDATE_TIME = true;
				finish();
			}
			break;
		case OrderMessageType.MODIFY_ORDERTIME_ERROR:
			showToast(R.string.system_data_error_message);
			break;

		}
	}
	
	@Override
	protected void initLogics() {
		// onClick uses orderLogic for the submit call.
		orderLogic = new OrderLogic(mContext);
	}
}
