/*
 * Shows the pull-down header above the refreshable view. onStateChanged swaps the arrow for the
 * spinner and sets the hint for each state. markUpdated is called from outside after a finished
 * refresh and stamps the time shown on later pulls. The content is aligned to the bottom edge, so
 * as the base class grows the visible height from zero, the lowest part of the header appears
 * first.
 */
package com.obbetia.engineer.ui.view.pull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.engineer.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-down header: arrow and hint while pulling, spinner while refreshing, and the time of the
 * last finished refresh.
 */
public class HeaderLoadingLayout extends LoadingLayout {

	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mHint;
	private View mTimeLayout;
	private TextView mTime;

	public HeaderLoadingLayout(Context context) {
		super(context, R.layout.pull_to_refresh_header, R.id.pull_to_refresh_header_content);
		mArrow = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		mHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTimeLayout = findViewById(R.id.pull_to_refresh_header_time);
		mTime = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);
		// Runs after all views are found, because setState calls onStateChanged, which uses them;
		// mState starts as NONE, so RESET is a real change and the hint is set at once.
		setState(State.RESET);
	}

	@Override
	protected boolean alignBottom() {
		return true;
	}

	/** 记下最后一次刷新完成的时间, 下次下拉时显示 */
	public void markUpdated() {
		// Month, day and 24-hour minute of the current clock, appended after the
		// pull_down_update_time label.
		String time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
		mTime.setText(getContext().getString(R.string.pull_down_update_time) + time);
		mTimeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStateChanged(State state, State oldState) {
		boolean refreshing = state == State.REFRESHING;
		mArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		// Points the arrow the other way once the pull passes the release threshold; every other
		// state puts the rotation back to 0.
		mArrow.setRotation(state == State.RELEASE_TO_REFRESH ? 180 : 0);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHint.setText(R.string.pull_release_text);
			break;
		case REFRESHING:
			mHint.setText(R.string.pull_load_more_ongoing_text);
			break;
		default:
			mHint.setText(R.string.pull_down_text);
			break;
		}
	}
}
