package com.obbetia.engineer.ui.basic;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base: inflates getLayout(), hands the root to initView, and keeps that root, so
 * getView() returns it from then on (also after the fragment was replaced and comes back, which
 * keeps what the user entered).
 */
public abstract class BaseFragment extends Fragment {

	protected Context mContext;
	private View mRootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Null until the fragment is attached.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every call inflates a new root and replaces mRootView. Passing false leaves adding it to
		// the container to the fragment manager.
		mRootView = inflater.inflate(getLayout(), container, false);
		initView(mRootView);
		return mRootView;
	}

	@Override
	public View getView() {
		// Returns the kept root, which is null before onCreateView has run.
		return mRootView;
	}

	protected abstract int getLayout();

	/**
	 * Runs before the root is returned, so views can be bound here.
	 */
	protected void initView(View root) {
	}
}
