/*
 * Lets an engineer move an order's service appointment to a new date and time and send it to the
 * server. The order arrives as a serialized OrderBean extra. Three day buttons pick an offset of
 * zero, one or two days from UserContext.systemTime. That time is formatted into startTime, parsed
 * by initTime into timeInt, and pushed onto five wheels by setStartTime. Scrolling any wheel
 * rebuilds the day range and editTime from the wheel positions, while the day buttons reset
 * editTime through setEditText. Submit sends editTime through orderLogic, and on success
 * handleStateMessage returns the new time to the caller.
 */
package com.obbetia.engineer.ui.repair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.logic.repair.IOrderLogic;
import com.obbetia.engineer.logic.repair.OrderLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.wheelView.WheelView;
import com.obbetia.engineer.ui.view.wheelView.adapter.NumericWheelAdapter;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.Calendar;
import java.util.Date;

public class OrderTimeActivity extends BasicActivity {

	/**
	 * Order being rescheduled; its name, service time, mobile and order id feed the header, the
	 * call button and the submit request.
	 */
	private OrderBean mBean;
	/**
	 * Submit calls it, and the answer comes back as a message to handleStateMessage.
	 */
	private IOrderLogic orderLogic;

	/* 按钮 */
	private TextView mTvToday, mTvTomorrow, mTvAfterTomorrow, mTvBeginTime, mTvEditTime;
	
	private int mTag = 1;// 当前标记，0:今天,1:明天,2:后天
	private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter, hourAdapter, minsAdapter;
	private WheelView yearView, monthView, dayView, hourView, minView;
	/**
	 * Hour and minute last taken from startTime or from the wheels; setEditText formats them into
	 * the label and editTime.
	 */
	private int hours, mins;
	/**
	 * Device year and month when the wheels were built; the year wheel stores offsets from
	 * curYear, and curMonth only sizes the first day range.
	 */
	private int curYear, curMonth;
	/** 起始时间 (yyyyMMddHHmmss) */
	private String startTime;
	private int timeInt[];// 起始时间: 秒,分,时,日,月,年
	private String date;// 系统日期
	private String editTime;// 编辑日期
	private String dayLabel;// 编辑日期标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without the bean nothing on the screen can be filled, so the activity shows a tip and
		// closes before any layout is set.
		mBean = (OrderBean) getIntent().getSerializableExtra("bean");
		if(mBean == null){
			showToast(R.string.map_default_text_tip);
			finish();
		} else{
			setContentView(R.layout.r_activity_order_time);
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
		
		// Current appointment, shown unchanged beside the editable new time.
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
		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH) + 1;
		/** 时间选择器监听服务器当前时间，点击今天、明天、后天可以直接选择对应日期的时间 */
		Date d = DateUtil.getNextDay(UserContext.systemTime, mTag);
		// mTag still holds its initial 1 here, so the wheels open on the next day at the server's
		// current clock time.
		startTime = DateUtil.getDateStr(d, "yyyyMMddHHmmss");// 系统时间
		initTime();
		date = DateUtil.getDateStr(d);// 系统日期
		dayLabel = getString(R.string.tomorrow);// 日期标记
		setEditText(date);

		// Two years only, this one and the next; cyclic scrolling wraps between them.
		yearAdapter = new NumericWheelAdapter(mContext, curYear, curYear + 1);
		yearView.setViewAdapter(yearAdapter);
		yearView.setCyclic(true);
		yearView.addScrollingListener(scrollListener);

		monthAdapter = new NumericWheelAdapter(mContext, 1, 12, "%02d");
		monthView.setViewAdapter(monthAdapter);
		monthView.setCyclic(true);
		monthView.addScrollingListener(scrollListener);

		// Sized from the device's current month; onScrollingFinished resizes it once a wheel stops
		// moving.
		dayAdapter = new NumericWheelAdapter(mContext, 1, DateUtil.getDay(curYear, curMonth), "%02d");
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

		// Runs after every adapter is attached, because the current items set there are indexes
		// into those adapters.
		setStartTime();
		yearView.setVisibleItems(3);
		monthView.setVisibleItems(3);
		dayView.setVisibleItems(3);
		hourView.setVisibleItems(3);
		minView.setVisibleItems(3);
	}

	private void setStartTime() {
		initTime();
		// Wheel positions are indexes, not values: year minus curYear, month and day minus one
		// because their wheels start at 1, hour and minute as they are because theirs start at 0.
		// For hour 9, item 9 is chosen.
		yearView.setCurrentItem(timeInt[5] - curYear);
		monthView.setCurrentItem(timeInt[4] - 1);
		dayView.setCurrentItem(timeInt[3] - 1);
		hourView.setCurrentItem(timeInt[2]);
		minView.setCurrentItem(timeInt[1]);
	}

	private void initTime() {
		// Fixed substrings of the 14-character startTime; a shorter or non-digit string throws.
		// For example, characters 8 to 10 reading "09" become hour 9.
		timeInt = new int[6];
		timeInt[5] = Integer.valueOf(startTime.substring(0, 4));
		timeInt[4] = Integer.valueOf(startTime.substring(4, 6));
		timeInt[3] = Integer.valueOf(startTime.substring(6, 8));
		timeInt[2] = Integer.valueOf(startTime.substring(8, 10));
		timeInt[1] = Integer.valueOf(startTime.substring(10, 12));
		timeInt[0] = Integer.valueOf(startTime.substring(12, 14));
		// Resets hours and mins, so any time picked on the wheels is replaced whenever startTime
		// is parsed again.
		hours = timeInt[2];
		mins = timeInt[1];
	}

	WheelView.OnWheelScrollListener scrollListener = new WheelView.OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Values are rebuilt from wheel indexes by reversing the offsets used in setStartTime.
			int n_year = yearView.getCurrentItem() + curYear;// 年
			int n_month = monthView.getCurrentItem() + 1;// 月

			int n_hour = hourView.getCurrentItem();// 时
			int n_min = minView.getCurrentItem();// 分
			hours = n_hour;
			mins = n_min;

			// Rebuilds the day wheel so its length follows the days in the newly chosen year and
			// month; a day past the new month's end falls back to its last day.
			initDay(n_year, n_month);
			int n_day = dayView.getCurrentItem() + 1;// 日
			// Builds editTime as yyyy-MM-dd HH:mm from wheel values; for example, month 3 and hour
			// 7 become "03" and "07". The view adds ":00" for seconds, but editTime, which submit
			// sends, has none.
			date = n_year + "-" + formatDate(n_month) + "-" + formatDate(n_day);
			editTime = date + " " + formatDate(n_hour) + ":" + formatDate(n_min);
			mTvEditTime.setText(editTime + ":00");
		}
	};

	private void initDay(int year, int month) {
		// Replaces the adapter rather than changing it, with its last value taken from
		// DateUtil.getDay for the given year and month.
		dayAdapter = new NumericWheelAdapter(mContext, 1, DateUtil.getDay(year, month), "%02d");
		dayView.setViewAdapter(dayAdapter);
	}

	private String formatDate(int time) {
		// Pads to two digits: 5 gives "05", 12 stays "12".
		return time < 10 ? "0" + time : String.valueOf(time);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int id = v.getId();
		if(id == R.id.btn_call){//电话
			UIHelper.callMobile(mContext, mBean.getMobile());
		} else if(id == R.id.btn_submit){//提交
			// editTime holds whichever was set last, by a day button or a wheel scroll; the result
			// comes back as CHANGE_SERVICETIME_END.
			loadingDialog.setMessage(mContext.getString(R.string.change_tip));
			loadingDialog.show();
			orderLogic.changeServiceTime(mBean.getOrderId(), editTime);
		} else if(id == R.id.tv_today){// 点击今天
			// Each branch highlights its own button and resets the other two, so exactly one shows
			// as selected.
			mTag = 0;
			mTvToday.setTextColor(getResources().getColor(R.color.white));
			mTvToday.setBackgroundResource(R.drawable.r_btn_round_orange_bg_selector);
			mTvTomorrow.setTextColor(getResources().getColor(R.color.black));
			mTvTomorrow.setBackgroundResource(0);
			mTvAfterTomorrow.setTextColor(getResources().getColor(R.color.black));
			mTvAfterTomorrow.setBackgroundResource(0);

			setSystemTime();
		} else if(id == R.id.tv_tomorrow){// 点击明天
			mTag = 1;
			mTvToday.setTextColor(getResources().getColor(R.color.black));
			mTvToday.setBackgroundResource(0);
			mTvTomorrow.setTextColor(getResources().getColor(R.color.white));
			mTvTomorrow.setBackgroundResource(R.drawable.r_btn_round_orange_bg_selector);
			mTvAfterTomorrow.setTextColor(getResources().getColor(R.color.black));
			mTvAfterTomorrow.setBackgroundResource(0);

			setSystemTime();
		} else if(id == R.id.tv_after_tomorrow){// 点击后天
			mTag = 2;
			mTvToday.setTextColor(getResources().getColor(R.color.black));
			mTvToday.setBackgroundResource(0);
			mTvTomorrow.setTextColor(getResources().getColor(R.color.black));
			mTvTomorrow.setBackgroundResource(0);
			mTvAfterTomorrow.setTextColor(getResources().getColor(R.color.white));
			mTvAfterTomorrow.setBackgroundResource(R.drawable.r_btn_round_orange_bg_selector);

			setSystemTime();
		}
	}

	/**
	 * Recomputes startTime for the offset in mTag, moves every wheel to it and rewrites the label
	 * and editTime, so a wheel choice made earlier is dropped. Today uses systemTime directly;
	 * tomorrow and the day after pass mTag to getNextDay as the day count.
	 */
	public void setSystemTime() {
		if(mTag == 0){// 1.今天
			dayLabel = getString(R.string.today);
			date = DateUtil.getDateStr(UserContext.systemTime, "yyyy-MM-dd");// 系统日期
			startTime = DateUtil.getDateStr(UserContext.systemTime, "yyyyMMddHHmmss");// 系统时间
		} else if(mTag == 1){// 2.明天
			dayLabel = getString(R.string.tomorrow);
			Date d = DateUtil.getNextDay(UserContext.systemTime, mTag);
			date = DateUtil.getDateStr(d);
			startTime = DateUtil.getDateStr(d, "yyyyMMddHHmmss");
		} else if(mTag == 2){// 3.后天
			dayLabel = getString(R.string.after_tomorrow);
			Date d = DateUtil.getNextDay(UserContext.systemTime, mTag);
			date = DateUtil.getDateStr(d);
			startTime = DateUtil.getDateStr(d, "yyyyMMddHHmmss");
		}
		setStartTime();
		setEditText(date);
	}
	
	/**
	 * 编辑时间
	 * @param date
	 */
	private void setEditText(String date){
		// The label reads as the day name, the date in brackets, then HH:mm from hours and mins.
		dayLabel += " (" + date + ") " + formatDate(hours) + ":" + formatDate(mins);
		mTvEditTime.setText(dayLabel);
		editTime = date + " " + formatDate(hours) + ":" + formatDate(mins);// 编辑时间
		// Cleared after use, so every caller assigns dayLabel right before calling; += on null
		// would start the text with "null".
		dayLabel = null;
	}
	
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch(message.what){
			case CommonMessageType.COMMON_ERR://系统后台错误
				showToast(R.string.system_data_error_message);
				break;
			case OrderMessageType.CHANGE_SERVICETIME_END://修改预约时间
				// On a non-success retcode the server's own msg is shown and the screen stays open
				// for another try.
				DynaCommonResult timeResult = (DynaCommonResult) message.obj;
				if (timeResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
					showToast(timeResult.msg);
				} else {
					showToast(R.string.edit_success);
					
					Intent intent = new Intent();
					// The caller reads the submitted time from the "newtime" extra; it is the same
					// editTime string that was sent to the server.
					intent.putExtra("newtime", editTime);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
		}
	}

	@Override
	protected void initLogics() {
		// The only place orderLogic is assigned; submit needs it set before any click.
		orderLogic = new OrderLogic(mContext);
	}
}
