/*
 * Collects an extended-warranty order for one appliance (barcode, model, purchase date, price,
 * appliance kind and warranty type) and prices it before opening KeepServerInfoActivity with the
 * result. On creation it asks keepServerLogic for the warranty types. The answer comes back
 * through handleStateMessage, which fills the parallel lists kitemList and knameList, builds the
 * selection popup and picks a default type. Choosing a type or typing a numeric price calls
 * getPrice, which sends the selected item to calcMoney and keeps the confirm button disabled until
 * a price or an error message arrives. An order bean passed in the intent pre-fills the form and
 * preselects its type.
 */
package com.obbetia.engineer.ui.user;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.keeporder.KeepOrderBean;
import com.obbetia.engineer.bean.keepserver.KeepItem;
import com.obbetia.engineer.logic.keepserver.IKeepServerLogic;
import com.obbetia.engineer.logic.keepserver.KeepServerLogic;
import com.obbetia.engineer.ui.adapter.SelectTypeAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.keeporder.KeepOrderHistoryActivity;
import com.obbetia.engineer.ui.user.barscanner.CaptureActivity;
import com.obbetia.engineer.ui.view.SelectEditText;
import com.obbetia.engineer.ui.view.TimeDialog;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.KeepServerType;
import com.obbetia.engineer.common.GlobalConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class KeepServerActivity extends BasicActivity {
	/**
	 * Request codes that onActivityResult uses to tell a scanner result from a result of the
	 * submit screen.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int SUBMIT_GREQUEST_CODE = 2;
	private RelativeLayout mRlPopup;// 弹窗布局
	private Button btnOk;
	private IKeepServerLogic keepServerLogic;
	private TextView tvKeepCost, codeScanner;
	private TextView spKeepType;
	private EditText editDeviceNumber, editModelNumber, editBuyCost;
	private RadioGroup radio_group;
	private TextView tvBuyDate;
	private String[] knameArray = new String[] {};
	/**
	 * Names kept parallel to kitemList: index i in both lists is the same warranty type, and popup
	 * positions rely on that.
	 */
	private List<String> knameList = new ArrayList<String>();
	private List<KeepItem> kitemList = new ArrayList<KeepItem>();
	private KeepItem selectedKeepItem;// 选中的延保类型对象
	/**
	 * Item built by getInputData and reused on later confirms; it is replaced by the item the info
	 * screen returns when it is cancelled.
	 */
	KeepItem keepItem;
	/**
	 * Appliance kind "1", "2" or "3" set by the radio listener; the default "1" matches the
	 * initial 15-character barcode limit.
	 */
	private String orderType = "1";
	private SelectTypeAdapter mSelectTypeAdapter;
	private PopupWindow mPop;
	private View parentView;
	/**
	 * Optional order read from the intent extra "bean"; when present it pre-fills the form and
	 * decides the preselected type.
	 */
	private KeepOrderBean bean;
	/**
	 * Stays true until the first numeric price updates the type label.
	 */
	private boolean isFrist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_keep_server,
				null);
		setContentView(parentView);
		setTitleBack();
		setTitleName(R.string.keep_text);
		loadLable();
		initView();
		initListener();
	}

	/**
	 * 加载延保类型标签
	 * */
	private void loadLable() {
		loadingDialog.setMessage(mContext
				.getString(R.string.system_load_message));
		loadingDialog.show();
		// keepServerLogic is assigned only in initLogics, so that must have run before this call;
		// the outcome arrives as a LOAD_LABLE_END or LOAD_LABLE_ERROR message.
		keepServerLogic.loadLableInfo();
	}

	private void initView() {
		bean = (KeepOrderBean) getIntent().getSerializableExtra("bean");
		btnOk = (Button) findViewById(R.id.btn_ok);
		tvKeepCost = (TextView) findViewById(R.id.tv_keep_cost);
		editDeviceNumber = (EditText) findViewById(R.id.edit_device_number);
		editModelNumber = (EditText) findViewById(R.id.edit_model_number);
		editBuyCost = (EditText) findViewById(R.id.edit_buy_cost);
		codeScanner = (TextView) findViewById(R.id.activity_title_right);
		radio_group = (RadioGroup) findViewById(R.id.keep_server_group_appliance);
		tvBuyDate = (TextView) findViewById(R.id.tv_buy_date);
		codeScanner.setVisibility(View.VISIBLE);
		codeScanner.setBackgroundResource(R.drawable.ic_code_scanner);
		// Starts at 15 characters to match the default kind "1"; the radio listener swaps this
		// limit whenever the kind changes.
		editDeviceNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				15) });
		spKeepType = (TextView) findViewById(R.id.sp_keep_type);
		if (bean != null) {
			initData();
		}
	}

	/**
	 * 用工单数据填充界面
	 * */
	private void initData() {
		editModelNumber.setText(bean.getMachineTypeNo());
		editBuyCost.setText(bean.getMachineBuyPrice());
		tvBuyDate.setText(bean.getMachineBuyDate());
		// Taken straight from the order; for "1", "2" and "3" the radio check below also sets it
		// again through the listener.
		orderType = bean.getOrderType();
		// the type's length filter must be in place before the barcode is filled in
		radio_group.setOnCheckedChangeListener(check);
		if ("1".equals(bean.getOrderType())) {
			radio_group.check(R.id.keep_server_btn_tv);
		} else if ("2".equals(bean.getOrderType())) {
			radio_group.check(R.id.keep_server_btn_freezer);
		} else if ("3".equals(bean.getOrderType())) {
			radio_group.check(R.id.keep_server_btn_washer);
		}
		editDeviceNumber.setText(bean.getMachineNo());

	}

	private void initListener() {
		btnOk.setOnClickListener(click);
		codeScanner.setOnClickListener(click);
		tvBuyDate.setOnClickListener(click);
		radio_group.setOnCheckedChangeListener(check);
		editBuyCost.addTextChangedListener(new EditChangedListener());
		spKeepType.setOnClickListener(click);
	}

	/**
	 * Watches the price field; only afterTextChanged does any work.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty or non-numeric text sends no request and leaves the cost label as it was.
			if (checkIsNumeric(s.toString())) {
				// The first time a numeric price is typed, the label shows the selected type's name:
				// kitemList.get(0) unless the order or the popup chose another.
				if (isFrist && selectedKeepItem != null) {
					spKeepType.setText(selectedKeepItem.getKeepServerName());
					isFrist = false;
				}
				// Passing false recalculates without the loading dialog while the user types, but
				// the button is still disabled until the answer.
				getPrice(false);
			}

		}

	}

	/**
	 * Maps each radio id to orderType and a maximum barcode length: 15 for keep_server_btn_tv and
	 * 23 for the other two, the longest length getInputData accepts for those kinds.
	 */
	private RadioGroup.OnCheckedChangeListener check = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			editDeviceNumber.getText().length();
			switch (checkedId) {
			case R.id.keep_server_btn_tv:
				orderType = "1";
				editDeviceNumber
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								15) });
				break;
			case R.id.keep_server_btn_freezer:
				orderType = "2";
				editDeviceNumber
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								23) });
				break;
			case R.id.keep_server_btn_washer:
				orderType = "3";
				editDeviceNumber
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								23) });
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 点击事件
	 * */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tv_buy_date:
				// 已有购买日期时以该日期打开选择框
				if (!TextUtils.isEmpty(tvBuyDate.getText().toString().trim())) {
					TimeDialog time = new TimeDialog(mContext, tvBuyDate
							.getText().toString().trim());
					time.setOnTimeClicklistener(timeClick);
					time.show();
				} else {

					TimeDialog time = new TimeDialog(mContext, null);
					time.setOnTimeClicklistener(timeClick);
					time.show();
				}

				break;
			case R.id.sp_keep_type:
				// mPop and mRlPopup are created only after a non-empty type list arrives, which is
				// exactly when knameList is non-empty, so this check also stops the popup from
				// being used before it exists.
				if (knameList.size() == 0) {
					showToast("网络加载失败,请重新再试");
				} else {
					mRlPopup.startAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.activity_translate_in));
					mPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.btn_ok:
				// 必须先选择延保类型
				if (selectedKeepItem == null) {
					showToast(R.string.select_keep_type);
					break;
				}

				// getInputData shows its own toast and returns null on the first invalid field.
				KeepItem keepitem = getInputData();
				if (keepitem != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", keepitem);
					// The original order, when present, travels with the item under the key
					// "bean".
					if (bean != null) {
						bundle.putSerializable("bean", bean);
					}
					// The outcome comes back to onActivityResult under SUBMIT_GREQUEST_CODE.
					UIHelper.forwardTargetResultActivity(mContext,
							KeepServerInfoActivity.class, bundle,
							SUBMIT_GREQUEST_CODE);

				}
				break;
			case R.id.activity_title_right:
				// 启动二维码扫描
				UIHelper.forwardTargetResultActivity(mContext,
						CaptureActivity.class, null, SCANNIN_GREQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	private TimeDialog.OnTimeClicklistener timeClick = new TimeDialog.OnTimeClicklistener() {

		@Override
		public void onclick(View view, String time) {
			// The picked text is stored as it is; getInputData strips the dashes before parsing it
			// as yyyyMMdd.
			tvBuyDate.setText(time);
		}

	};

	/**
	 * 获取输入数据
	 * */
	private KeepItem getInputData() {
		// Checks run in a fixed order and stop at the first failure: type, barcode, model, date,
		// price presence and format, barcode length per kind, then the date range. The fields are
		// written into keepItem only after every check passes.
		if (selectedKeepItem == null) {
			showToast(R.string.select_keep_type);
			return null;
		}
		// Reusing the existing object means an item returned by the info screen is updated rather
		// than replaced.
		if (keepItem == null) {
			keepItem = new KeepItem();
		}

		String barcode = editDeviceNumber.getText().toString().trim();
		String modelCode = editModelNumber.getText().toString().trim();
		String buyDate = tvBuyDate.getText().toString().trim();
		String buyPrice = editBuyCost.getText().toString().trim();

		// 产品条码校验
		if (TextUtils.isEmpty(barcode)) {
			showToast(R.string.device_number_null);
			return null;
		}
		// 产品型号校验
		if (TextUtils.isEmpty(modelCode)) {
			showToast(R.string.model_number_null);
			return null;
		}
		// 购买日期校验
		if (TextUtils.isEmpty(buyDate)) {
			showToast(R.string.buy_date_null);
			return null;
		}
		if (TextUtils.isEmpty(buyPrice)) {
			showToast(R.string.buy_cost_null);
			return null;
		}
		if (!checkIsNumeric(buyPrice)) {
			showToast(R.string.buy_cost_error);
			return null;
		}
		// Kind "1" needs exactly 15 characters, and kinds "2" and "3" accept 15, 18 or 23, so a
		// 20-character barcode for kind "2" is rejected. Any other orderType skips this check.
		if ("1".equals(orderType)) {
			if (barcode.length() != 15) {
				showToast(R.string.tv_code_err);
				return null;
			}
		} else if ("2".equals(orderType)) {
			if (barcode.length() != 15 && barcode.length() != 18
					&& barcode.length() != 23) {
				showToast(R.string.freezer_code_err);
				return null;
			}
		} else if ("3".equals(orderType)) {
			if (barcode.length() != 15 && barcode.length() != 18
					&& barcode.length() != 23) {
				showToast(R.string.washer_code_err);
				return null;
			}
		}

		// 购买日期不能晚于今天，且距今不超过10个月
		Date dBuyDate, dDate;
		// A date shown as yyyy-MM-dd becomes yyyyMMdd, so both dates are compared at day
		// precision.
		String strTime = buyDate.replaceAll("-", "");
		String sysTime = DateUtil.getDateStr("yyyyMMdd");
		try {
			dBuyDate = new SimpleDateFormat("yyyyMMdd").parse(strTime);
			dDate = new SimpleDateFormat("yyyyMMdd").parse(sysTime);

			// after is strict, so a purchase made today passes.
			if (dBuyDate.after(dDate)) {
				showToast(R.string.date_out);
				return null;
			} else if (getMonthSpace(dBuyDate, dDate) > 10) {
				showToast(R.string.buy_date_out_10mon);
				return null;
			}

		} catch (ParseException e) {
			// An unparsable date gets the same toast as a future one.
			showToast(R.string.date_out);
			return null;
		}

		keepItem.setBarcode(barcode);
		keepItem.setModelCode(modelCode);
		keepItem.setBuyDate(buyDate);
		keepItem.setBuyPrice(buyPrice);
		// The type id and warranty type come from the chosen type, and the appliance kind comes
		// from orderType.
		keepItem.setKeepTypeId(selectedKeepItem.getKeepTypeId());
		keepItem.setWarrantyType(selectedKeepItem.getWarrantyType());
		keepItem.setBuyDevice(orderType);
		return keepItem;
	}

	/**
	 * Takes the difference in whole days (date2 minus date1, truncated) and divides it by 30 with
	 * integer division, so 65 days gives 2. The result is negative when date1 is later, a case
	 * getInputData has already rejected.
	 */
	public static int getMonthSpace(Date date1, Date date2)
			throws ParseException {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(date1);
		c2.setTime(date2);
		long time1 = c1.getTimeInMillis();
		long time2 = c2.getTimeInMillis();
		// 1000 * 3600 * 24 = 86,400,000 milliseconds per day, which fits in an int.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(between_days)) / 30;
	}

	/**
	 * currentItem selects the kitemList entry at the given position and recalculates with the
	 * loading dialog; noData only shows a toast.
	 */
	private SelectEditText.ChangeRectangerListener listener = new SelectEditText.ChangeRectangerListener() {

		@Override
		public void changeRectanger(String key, View view) {
		}

		@Override
		public void noData() {
			showToast("加载延保类型失败,请重新进入延保模块");
		}

		@Override
		public void currentItem(int position, View view) {
			selectedKeepItem = kitemList.get(position);
			getPrice(true);
		}

	};

	/**
	 * 初始化弹框
	 * */
	private void initPop(final List<String> list) {
		// Built once per loaded type list. Because it is focusable and touchable outside with a
		// background drawable set, a tap outside closes it.
		mPop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_select_type, null);
		mRlPopup = (RelativeLayout) view.findViewById(R.id.rl_select_type_popul);

		mPop.setWidth(LayoutParams.MATCH_PARENT);
		mPop.setHeight(LayoutParams.WRAP_CONTENT);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent_select_type);
		ListView lv = (ListView) view.findViewById(R.id.lv_select_type);
		TextView view1 = (TextView) view.findViewById(R.id.tv_type_hint);

		// 点击弹窗背景区域关闭弹窗
		parent.setOnClickListener(new View.OnClickListener() {

			// A tap on the background area closes the popup and clears the slide-in animation that
			// the type label click started.
			public void onClick(View v) {
				mPop.dismiss();
				mRlPopup.clearAnimation();
			}
		});

		/**
		 * 设置adapter
		 */
		mSelectTypeAdapter = new SelectTypeAdapter(mContext, list);
		lv.setAdapter(mSelectTypeAdapter);
		lv.setClickable(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPop.dismiss();
				// The position indexes both list, which is knameList, and kitemList, because both
				// were filled in the same loop.
				String type = list.get(position);
				spKeepType.setText(type);
				selectedKeepItem = kitemList.get(position);
				// Passing true shows the calculating dialog while the price is fetched.
				getPrice(true);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				String code = data.getExtras().getString("result");
				// A missing result becomes an empty string.
				code = new String(code == null ? "" : code.trim());
				editDeviceNumber.setText(code);
				// The text before the first dash becomes the model number, so "AB12-XYZ" gives
				// "AB12". With no dash, or a dash at index 0, the model field is left alone.
				if (code.indexOf("-") > 0)
					editModelNumber.setText(code.substring(0,
							code.indexOf("-")));
			}
			break;
		case SUBMIT_GREQUEST_CODE:
			// 0 is RESULT_CANCELED; any item the info screen returns is kept in keepItem so the
			// next confirm updates it.
			if (resultCode == 0) {
				if (data != null)
					keepItem = (KeepItem) data.getSerializableExtra("item");
			}

			else if (resultCode == RESULT_OK) {
				// On success this screen closes and the technician's order history opens in its
				// place.
				finish();
				UIHelper.forwardTargetActivity(mContext,
						KeepOrderHistoryActivity.class, null, true); // 订单提交成功显示技师提交订单历史
			}
			break;
		}
	}

	/**
	 * 判断字符串是否为数字
	 * */
	private boolean checkIsNumeric(String str) {

		// Accepts digits with an optional fraction: "12" and "12.50" match, while "12.", ".5",
		// "-3" and "" do not.
		Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
		return pattern.matcher(str).matches();
	}

	/**
	 * 计算金额
	 * */
	private void getPrice(boolean flag) {
		// With no type chosen or a non-numeric price, the label shows the money symbol plus "0.0"
		// and no request is sent.
		if (selectedKeepItem == null) {
			tvKeepCost.setText(getString(R.string.money_symbol) + "0.0");
			return;
		}
		String buyPrice = editBuyCost.getText().toString();
		if (!checkIsNumeric(buyPrice)) {
			tvKeepCost.setText(getString(R.string.money_symbol) + "0.0");
			return;
		}
		// The price is written into selectedKeepItem because that object is what calcMoney
		// receives.
		selectedKeepItem.setBuyPrice(buyPrice);
		if (flag) {
			loadingDialog.setMessage(mContext
					.getString(R.string.calc_money));
			loadingDialog.show();
		}
		keepServerLogic.calcMoney(selectedKeepItem);
		// Stays disabled until CALC_MONEY_END or CALC_MONEY_ERROR enables it again.
		btnOk.setEnabled(false);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case KeepServerType.LOAD_LABLE_END: // 延保类型加载成功
			DynaCommonResult result = (DynaCommonResult) message.obj;
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				String msg = result.msg;
				showToast(msg);
				return;
			}
			ResultItem resultItem = result.data;
			if (resultItem == null) {
				showToast("网络请求失败,请稍后重试");
				return;
			}
			// Each entry supplies id, name and warranty_type, and is appended to kitemList and
			// knameList at the same index.
			List<ResultItem> list = resultItem.getItems("data");
			if (list != null && list.size() > 0) {
				for (ResultItem serverItem : list) {
					String id = serverItem.getString("id");
					String name = serverItem.getString("name");
					String warrantyType = serverItem.getString("warranty_type");
					KeepItem keepitem = new KeepItem();
					keepitem.setKeepTypeId(id);
					keepitem.setKeepServerName(name);
					keepitem.setWarrantyType(warrantyType);
					kitemList.add(keepitem);
					knameList.add(name);
				}
				// The popup is built only when the list has at least one entry.
				initPop(knameList);
				// 界面数据填充
				if (bean != null) {
					// 延保类型默认选中在工单中的延保类型
					for (int i = 0; i < kitemList.size(); i++) {
						KeepItem item = kitemList.get(i);
						if (item.getKeepTypeId().equals(bean.getWarrantyTypeId())) {
							selectedKeepItem = kitemList.get(i);
							spKeepType.setText(knameList.get(i));
							getPrice(false);
							break;
						}
					}
				} else {
					selectedKeepItem = kitemList.get(0);
				}

			}
			break;
		case KeepServerType.LOAD_LABLE_ERROR: // 延保类型加载失败
			showToast(R.string.server_error_tip);
			break;
		case KeepServerType.CALC_MONEY_END: // 金额计算成功
			DynaCommonResult calc_result = (DynaCommonResult) message.obj;
			if (calc_result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				String msg = calc_result.msg;
				showToast(msg);
				return;
			}
			ResultItem calc_data = calc_result.data;
			List<ResultItem> calc_list = calc_data.getItems("data");
			// Only the first entry's retail_price is shown, after the money symbol.
			String money = calc_list.get(0).getString("retail_price");
			tvKeepCost
					.setText(getString(R.string.money_symbol) + money);
			btnOk.setEnabled(true);
			break;
		case KeepServerType.CALC_MONEY_ERROR: // 金额计算失败
			showToast(R.string.calc_money_error);
			btnOk.setEnabled(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		// The logic object is created with mContext; loadLable and getPrice call through this
		// field.
		keepServerLogic = new KeepServerLogic(mContext);
	}

}
