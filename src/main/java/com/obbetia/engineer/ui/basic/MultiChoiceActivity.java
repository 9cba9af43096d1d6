/*
 * Lets the user tick several entries of a list passed in the "list" extra. The ListView shows
 * multiple-choice checks and each tap flips the item's own checked flag. The save button returns
 * the same list as "list" with RESULT_OK, and other clicks go to the base handling.
 */
package com.obbetia.engineer.ui.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.adapter.MultiChoiceAdapter;
import com.obbetia.engineerlibs.bean.common.MultiChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceActivity extends BasicActivity {

	private MultiChoiceAdapter multiChoiceAdapter;
	private ListView listview;
	private List<MultiChoiceItem> datas;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_multi_choice);
		setTitleName(R.string.multi_choice);
		setTitleBack();
		// The caller must supply this extra; initView reads its size right away.
		datas = (List<MultiChoiceItem>) getIntent().getSerializableExtra("list");
		initView();
	}
	
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		multiChoiceAdapter = new MultiChoiceAdapter(this, datas);
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listview.setAdapter(multiChoiceAdapter);
		// Starts the checkmarks from each item's saved state.
		for (int i = 0; i < datas.size(); i++) {
			MultiChoiceItem item = datas.get(i);
			listview.setItemChecked(i, item.isChecked());
		}
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MultiChoiceItem item = datas.get(position);
				// The flag is flipped on the item itself, so the returned list reflects every tap.
				item.setChecked(!item.isChecked());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_btn) {
			Intent intent = new Intent();
			// Returns the edited list under the same key it arrived with.
			intent.putExtra("list", (ArrayList)datas);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	protected void initLogics() {
		
	}

}
