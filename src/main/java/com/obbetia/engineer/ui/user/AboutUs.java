/*
 * Shows the about screen: after base setup it inflates the layout, adds the back button and title,
 * then fills one text view with the app's version name from UpdateManager.
 */
package com.obbetia.engineer.ui.user;

import android.os.Bundle;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.update.UpdateManager;

/**
 * 关于我们
 * 
 */
public class AboutUs extends BasicActivity {

	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		setTitleBack();
		setTitleName(R.string.about_Us);
		initView();
	}

	private void initView() {
		version =  (TextView) findViewById(R.id.about_version_code);
		version.setText(UpdateManager.getVersionName(mContext));
	}

	@Override
	protected void initLogics() {

	}

}
