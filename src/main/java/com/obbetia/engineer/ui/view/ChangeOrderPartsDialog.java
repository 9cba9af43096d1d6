/*
 * Lets the user pick a replacement part from a spinner and enter its unit price and amount.
 * setAllOrderParts loads the list the spinner's adapter shows. setSpinnerItemSelectedByValue
 * preselects the part that matches an existing service item and fills in its numbers. The save
 * button only forwards to the caller's listener and does not dismiss, so the caller reads the
 * result through getSaveParam and decides what happens next.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderPart;
import com.obbetia.engineer.bean.repair.ServiceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换配件的弹出框
 * 
 */
public class ChangeOrderPartsDialog extends Dialog {

	public Context context;

	/**
	 * Backs the spinner adapter. setAllOrderParts refills this same list in place, and
	 * getAllOrderParts returns it rather than a copy.
	 */
	private List<OrderPart> allOrderParts;

	private LayoutInflater inflater;

	private EditText partsPriceEd;
	private EditText partsAmountEd;
	private Spinner partsSpinner;

	private BaseAdapter baseAdapter;

	private View.OnClickListener onClickListener;

	public ChangeOrderPartsDialog(Context context) {
		super(context, R.style.TipsDialog);
		this.context = context;
		allOrderParts = new ArrayList<OrderPart>();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.r_dialog_order_parts);
		bindView();
	}

	private void bindView() {
		Button saveBtn = (Button) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});

		partsPriceEd = (EditText) findViewById(R.id.parts_price_ed);
		partsAmountEd = (EditText) findViewById(R.id.parts_amount_ed);

		partsSpinner = (Spinner) findViewById(R.id.parts_spinner);
		baseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return allOrderParts.size();
			}

			@Override
			public Object getItem(int position) {
				return allOrderParts.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the item id, so ids shift when the list is reloaded.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A row view is inflated only when none is recycled; after that only its text
					// is reset to the part title.
					convertView = inflater.inflate(R.layout.r_spinner_item, null);
				}
				TextView text1 = (TextView) convertView.findViewById(R.id.item_content);
				OrderPart orderPart = (OrderPart) getItem(position);
				text1.setText(orderPart.getTitle());
				return convertView;
			}
		};
		partsSpinner.setAdapter(baseAdapter);
		partsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				OrderPart orderPart = (OrderPart) baseAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Returns null when the price or amount is not a whole number, empty included, or when no part
	 * is selected (an empty list). Otherwise it
	 * changes the selected OrderPart in allOrderParts and returns that same object, not a copy.
	 * With price 25 and amount 3 the total is 75; a large product can overflow int.
	 */
	public OrderPart getSaveParam() {
		Integer price = 0;
		Integer amount = 0;
		try {
			price = Integer.valueOf(partsPriceEd.getText().toString());
			amount = Integer.valueOf(partsAmountEd.getText().toString());
		} catch (Exception e) {
			return null;
		}
		// getSelectedItem is null when the list is empty.
		OrderPart orderPart = (OrderPart) partsSpinner.getSelectedItem();
		if (orderPart == null) {
			return null;
		}
		orderPart.setPrice(price);
		orderPart.setQuantity(amount);
		orderPart.setTotal(price * amount);
		return orderPart;
	}

	public List<OrderPart> getAllOrderParts() {
		return allOrderParts;
	}

	public void setAllOrderParts(List<OrderPart> newData) {
		// Clearing and adding keeps the same list object, and null just empties the spinner.
		// notifyDataSetChanged makes the spinner read the count and rows again.
		allOrderParts.clear();
		if (newData != null) {
			allOrderParts.addAll(newData);
		}
		baseAdapter.notifyDataSetChanged();
	}

	/**
	 * Finds the first part whose title exactly equals the service name, case-sensitive, and
	 * selects it. For example, with titles A, B, C and the name B, the loop stops at 1. If nothing
	 * matches, i ends equal to the list size and the price and amount fields are left as they
	 * were.
	 */
	public void setSpinnerItemSelectedByValue(ServiceItem serviceItem) {
		if (serviceItem != null && serviceItem.getServiceName() != null) {
			OrderPart myItem = null;
			int i = 0;
			for (; i < allOrderParts.size(); i++) {
				myItem = allOrderParts.get(i);
				if (serviceItem.getServiceName().equals(myItem.getTitle())) {
					partsSpinner.setSelection(i, true);
					break;
				}
			}
			// 填入已有的单价和数量
			if (i < allOrderParts.size()) {
				// Casting to int drops any fractional part of the price, so the field holds a
				// whole number that getSaveParam can parse.
				partsPriceEd.setText(String.valueOf((int) serviceItem.getPrice()));
				partsAmountEd.setText(String.valueOf(serviceItem.getQuantity()));
			}
		}
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
