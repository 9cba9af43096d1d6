/*
 * Shows one message's title, content and date from the MessageItem passed under "msg". When the
 * extra is missing, the activity finishes without looking up its views.
 */
package com.obbetia.engineer.ui.message;

import android.os.Bundle;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.message.MessageItem;
import com.obbetia.engineer.ui.basic.BasicActivity;

public class MyMessageInfo extends BasicActivity {
	
	private MessageItem item;
	private TextView title;
	private TextView content;
	private TextView date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_messsage_info);
		
		setTitleBack();
		setTitleName(R.string.message_info_title_text);
		
		item = (MessageItem) getIntent().getSerializableExtra("msg");
		// Returning early here keeps initAttr from reading a null item.
		if (item == null) {
			finish();
		}else {
			initView();
			
			initAttr();
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.message_info_title);
		content = (TextView) findViewById(R.id.message_info_content);
		date = (TextView) findViewById(R.id.message_info_date);
		
	}
	
	/**
	 * The text fields are filled straight from the item with no formatting, so the date appears
	 * exactly as the item stores it.
	 */
	private void initAttr() {
		title.setText(item.getTitle());
		content.setText(item.getMessage());
		date.setText(item.getDate());
	}

	@Override
	protected void initLogics() {

	}

}
