/*
 * Shows a wheel picker with a map's values and reports the map key of the chosen row. bindView
 * walks the map in its iteration order. It fills a string array for the wheel, records
 * position-to-key pairs in lstIndex, and preselects the row whose key, as a string, matches the
 * given key ignoring case. On OK the wheel position is mapped back to its key and passed to the
 * listener; closing the dialog is left to the listener. The context must be an Activity for the
 * display lookup.
 */
package com.obbetia.engineer.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obbetia.engineer.R;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import com.obbetia.engineer.ui.view.wheelView.WheelView;
import com.obbetia.engineer.ui.view.wheelView.adapter.ArrayWheelAdapter;

public class DropDownListDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String selectedKey;
	/**
	 * Its iteration order sets the row order; a TreeMap gives rows sorted by key.
	 */
	private Map<Integer, Object> list;
	/**
	 * Maps each wheel position 0..n-1 back to the original map key.
	 */
	private Map<Integer, Object> lstIndex;
	private WheelView orderStatus;
	private Button btn;
	private OnDropDownListClickListener onDropDownListClickListener;

	public void setOnDropDownListClickListener(
			OnDropDownListClickListener onDropDownListClickListener) {
		this.onDropDownListClickListener = onDropDownListClickListener;
	}

	public DropDownListDialog(Context context, String key,
			Map<Integer, Object> list) {
		super(context, R.style.payDialog);
		this.context = context;
		this.list = list;
		selectedKey = key;
		setContentView(R.layout.time_status_dialog);
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		Display dp = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		wl.width = (int) (dp.getWidth() * 0.75);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);

		lstIndex = new TreeMap<Integer, Object>();

		bindView();

	}

	private void bindView() {
		orderStatus = (WheelView) findViewById(R.id.wheel_timeStatus);
		btn = (Button) findViewById(R.id.btn_timeStatus_ok);
		btn.setOnClickListener(this);

		Iterator<Map.Entry<Integer, Object>> it = list.entrySet().iterator();

		String[] arDatasrouce = new String[list.size()];
		int index = 0;
		// Stays -1 when no key matches, so the wheel keeps its default item. Example: key "7" with
		// keys 3, 7, 15 gives iSelected = 1.
		int iSelected = -1;
		while (it.hasNext()) {
			Map.Entry<Integer, Object> v = it.next();
			arDatasrouce[index] = v.getValue().toString();
			// selectedKey must not be null, since it is the receiver of this call.
			if (selectedKey.equalsIgnoreCase(v.getKey().toString())) {
				iSelected = index;
			}
			// The position is recorded for every entry, so each row the wheel can show has a key.
			lstIndex.put(index, v.getKey());
			index++;
		}

		ArrayWheelAdapter<String> statusWheelAdapter = new ArrayWheelAdapter<String>(
				context, arDatasrouce);

		statusWheelAdapter.setTextSize(26);
		orderStatus.setViewAdapter(statusWheelAdapter);
		orderStatus.setDrawShadows(false);
		if (iSelected != -1) {
			orderStatus.setCurrentItem(iSelected);
		}

		System.out.println("**********************");
		System.out.println(iSelected);
		orderStatus.setVisibleItems(3);
	}

	@Override
	public void onClick(View click) {
		// Example: with keys 3, 7, 15 and the wheel on row 1, the listener receives 7.
		int key = (Integer) lstIndex.get(orderStatus.getCurrentItem());
		if (onDropDownListClickListener != null) {
			onDropDownListClickListener.onClick(click, key);
		}
	}

	public interface OnDropDownListClickListener {
		public void onClick(View view, int key);
	}
}
