package com.obbetia.engineer.ui.view.pull;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.engineer.R;

/**
 * Footer for loading the next page: hint while idle or pulling, spinner while loading, and a
 * "no more data" text once the list has reached its end.
 */
public class FooterLoadingLayout extends LoadingLayout {

	private ProgressBar mProgressBar;
	private TextView mHint;

	public FooterLoadingLayout(Context context) {
		super(context, R.layout.pull_to_load_footer, R.id.pull_to_load_footer_content);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		mHint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		setState(State.RESET);
	}

	@Override
	protected boolean alignBottom() {
		return false;
	}

	@Override
	protected void onStateChanged(State state, State oldState) {
		// Spinner only while loading; GONE rather than INVISIBLE, so it takes no room in any other
		// state.
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHint.setText(R.string.pull_release_text);
			break;
		case REFRESHING:
			mHint.setText(R.string.pull_load_more_ongoing_text);
			break;
		case NO_MORE_DATA:
			mHint.setText(R.string.pull_no_more_msg);
			break;
		// Every other state, reset and pulling included, shows the pull-up hint.
		default:
			mHint.setText(R.string.pull_pull_up_text);
			break;
		}
	}
}
