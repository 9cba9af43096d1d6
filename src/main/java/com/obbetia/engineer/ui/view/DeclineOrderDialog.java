/*
 * Shows a bottom-anchored dialog listing reasons for declining an order, with OK and Cancel
 * buttons routed to caller-supplied listeners. The constructor inflates the layout, attaches an
 * OrderExeptionAdapter with a footer, sizes the window to full width and 70% of the screen height,
 * then binds the buttons. Callers fill the list with setListViewData and read the chosen reason
 * with getCheckText. The context must be an Activity, because the constructor casts it to reach
 * the window manager.
 */
package com.obbetia.engineer.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.ReasonItem;
import com.obbetia.engineer.ui.adapter.OrderExeptionAdapter;

import java.util.List;

public class DeclineOrderDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Context context;
	private View view;
	private LinearLayout layout;
	private OrderExeptionAdapter adapter;
	private ListView listView;
	private Button btnOK;
	private Button btnCancel;

	private View.OnClickListener onOkClickListener;
	private View.OnClickListener onCancelClickListener;

	public DeclineOrderDialog(Context context) {
			super(context, R.style.TipsDialog);
			this.context = context;
			view = LayoutInflater.from(context).inflate(
					R.layout.dialog_decline_order, null);
			layout = new LinearLayout(context);
			adapter = new OrderExeptionAdapter(context, layout);
			listView = (ListView) view.findViewById(R.id.order_decline_ListView);
			// The footer is added before setAdapter, which ListView requires on older platform
			// versions.
			listView.addFooterView(layout);

			listView.setAdapter(adapter);
			setContentView(view);

			Window window = this.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.BOTTOM;
			Display dp = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			// Example: on a display 1920 pixels tall the dialog is (int)(1920 * 0.7) = 1344 pixels
			// high.
			wl.height = (int) (dp.getHeight()*0.7);
			window.setWindowAnimations(R.style.dialog_anim_style);
			window.setAttributes(wl);
			// Must run after setContentView, because the dialog's findViewById searches the
			// content that was set.
			bindView();
	}

	public void setListViewData(List<ReasonItem> datas) {
		if (adapter != null) {
			adapter.changeData(datas);
		}
	}

	/**
	 * Gives null only when there is no adapter; otherwise it returns whatever the adapter reports
	 * as checked.
	 */
	public String getCheckText() {
		return adapter != null ? adapter.getCheckText() : null;
	}

	public View getView() {
		return view;
	}

	private void bindView() {
		btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Only relabels the button and stores the callback; the click listener set in bindView stays
	 * in place, so this can be called at any time after construction.
	 */
	public void setOnOkClickListener(String btnText, View.OnClickListener onClick) {
		btnOK.setText(btnText);
		onOkClickListener = onClick;
	}

	public void setOnOkClickListener(View.OnClickListener onClick) {
		onOkClickListener = onClick;
	}

	public void setOnCancelClickListener(String btnText, View.OnClickListener onClick) {
		btnCancel.setText(btnText);
		onCancelClickListener = onClick;
	}

	public void setOnCancelClickListener(View.OnClickListener onClick) {
		onCancelClickListener = onClick;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			if (onOkClickListener != null) {
				onOkClickListener.onClick(v);
			}
		} else if (v.getId() == R.id.btn_cancel) {
			if (onCancelClickListener != null) {
				onCancelClickListener.onClick(v);
			}
		}
	}
}
