/*
 * Runs the maintenance-check screen for one work order: the technician first scans the TV's QR
 * code, then enters or scans part barcodes, and submits them to request an activation code. The
 * work order arrives as a GoodsCheckBean in the launching intent, and its number is copied into a
 * MainTainCheckBean that collects every value sent with the request. The form stays dimmed under a
 * mask until a scanned payload decrypts to a non-empty string; that success sets isFlag, and
 * submission is refused while isFlag is false. Every scan goes through CaptureActivity, and
 * onActivityResult uses the request code to decide which field gets the result. The request runs
 * through goodsLogic, and its outcome comes back in handleStateMessage, which shows either an
 * error toast or the activation-code dialog.
 */
package com.obbetia.engineer.ui.transRegion;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.transRegion.data.ActiveCodeResult;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.bean.transRegion.MainTainCheckBean;
import com.obbetia.engineer.logic.transRegion.GoodsLogic;
import com.obbetia.engineer.logic.transRegion.IGoodsLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.user.barscanner.CaptureActivity;
import com.obbetia.engineer.ui.view.ActiveCodeDialog;
import com.obbetia.engineer.utils.AESUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.MainTainCheckType;
import com.obbetia.engineer.common.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTainCheckDetails extends BasicActivity {
	/**
	 * Request codes passed to CaptureActivity. Code 1 is the QR scan that unlocks the form; codes
	 * 2 to 7 each map to exactly one barcode EditText in onActivityResult, so the values must stay
	 * distinct.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int SNBARCODE_REUSLT_CODE = 2;
	private static final int PMDOULEBARCODE_REUSLT_CODE = 3;
	private static final int GLASSBARCODE_REUSLT_CODE = 4;
	private static final int NEWBOARDBARCODE_REUSLT_CODE = 5;
	private static final int BOARDBARCODE_REUSLT_CODE = 6;
	private static final int POWERBARCODE_REUSLT_CODE = 7;
	/**
	 * 1 shows the SN and board fields; 2 shows the screen-module, glass and power fields. The
	 * radio group changes it, and getEditAllText reads it to choose which fields are required.
	 */
	private int devType = 1;// 主件或者配件

	// 总布局
	private View parentView;
	// 弹框里面的子布局
	private LinearLayout mLlPopup;
	/**
	 * Bottom-sheet popup showing the work order details, built once in initPop and opened from the
	 * llInfo row.
	 */
	private PopupWindow mPop;

	private LinearLayout llDetails;
	private View mask;
	private TextView tvRemind;
	private RelativeLayout maskMid;

	private TextView codeScanner; // 扫描二维码

	private TextView snBarcode;
	private TextView boardIdBarcode;
	private TextView newBoardBarcode;
	private TextView pMdouleBarcode;
	private TextView powerBarcode;
	private TextView glassBarcode;

	private TextView tvEMMCID; // E_MMC
	private TextView tvSystemStatus;// 系统版本
	private TextView tvDevOwn; // 已绑定
	private TextView tvModel; // 机型
	private TextView tvChip; // 芯片
	private TextView tvMAC; // MAC地址
	private TextView tvBarcode; // 条形码
	private TextView tvScreenSize; // 屏幕尺寸
	private TextView tvResolution; // 分辨率
	private TextView tvDeviceType;// 设备类型
	private TextView tvSoftwareID;// 软件版本
	private TextView tvDevice;// 区分

	private EditText etSn;// 机身条码
	private EditText etPModule;// 屏体条码
	private EditText etPowerId; // 电源绑定条码
	private EditText etGlassID; // 玻璃条码
	private EditText etBoardID;// 主板条码
	private EditText etNewBoardID;
	private Button btn;

	private TextView tvOrderNo;// 弹框订单编号
	private TextView no;
	private TextView tvCustomerName;// 弹框用户名称
	private TextView tvMobile;// 弹框电话
	private TextView tvAddress;// 弹框地址
	private TextView tvTime;// 弹框受理时间
	private TextView tvState;// 弹框工单状态
	private TextView tvProduct;// 弹框产品型号
	private TextView tvTypeName;// 弹框业务类型
	private RadioGroup radioGroup;
	private TextView tvNewBoardId;
	private TextView tvGlassId;
	private TextView tvPModule;
	private TextView tvPowerId;
	private LinearLayout llSn;
	private LinearLayout llPModule;
	private LinearLayout llPowerId;
	private LinearLayout llBoardId;
	private LinearLayout llGlassId;
	private LinearLayout llInfo;

	private RelativeLayout rlMask;
	/**
	 * Created empty in initView and reused across submissions; getEditAllText overwrites its
	 * barcode fields each time, and the QR scan overwrites its device fields.
	 */
	private MainTainCheckBean bean;
	private GoodsCheckBean goodsBean;
	private IGoodsLogic goodsLogic;
	/**
	 * Becomes true only after a scanned QR payload decrypts to a non-empty string, and nothing
	 * resets it to false. It is set before JSON parsing, so a decryptable payload that fails the
	 * cEMMCID check still unlocks the form.
	 */
	private boolean isFlag = false;// 判断是否扫描的有效的二维码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because mPop.showAtLocation needs a view attached to this
		// window as its anchor.
		parentView = getLayoutInflater().inflate(R.layout.activity_maintaincheck_details, null);
		setContentView(parentView);
		setTitleName(R.string.maintaincheck_details);
		setTitleBack();

		// initListener must run after initView, because it attaches listeners to views that
		// initView looks up.
		initView();
		initListener();
	}

	private void initListener() {
		codeScanner.setOnClickListener(click);
		snBarcode.setOnClickListener(click);
		boardIdBarcode.setOnClickListener(click);
		pMdouleBarcode.setOnClickListener(click);
		glassBarcode.setOnClickListener(click);
		newBoardBarcode.setOnClickListener(click);
		powerBarcode.setOnClickListener(click);
		btn.setOnClickListener(click);
		radioGroup.setOnCheckedChangeListener(check);
		llInfo.setOnClickListener(click);

	}

	private void initView() {
		tvEMMCID = (TextView) findViewById(R.id.tv_maintain_emmc);
		tvModel = (TextView) findViewById(R.id.tv_maintain_model);
		tvChip = (TextView) findViewById(R.id.tv_maintain_chip);
		tvMAC = (TextView) findViewById(R.id.tv_maintain_ac);
		tvBarcode = (TextView) findViewById(R.id.tv_maintain_barcode);
		tvScreenSize = (TextView) findViewById(R.id.tv_maintain_screenSize);
		tvResolution = (TextView) findViewById(R.id.tv_maintain_resolution);
		tvDeviceType = (TextView) findViewById(R.id.edit_maintain_deviceType);
		tvDevOwn = (TextView) findViewById(R.id.tv_maintain_devOwn);
		tvSystemStatus = (TextView) findViewById(R.id.tv_maintain_systemStatuss);
		tvSoftwareID = (TextView) findViewById(R.id.tv_maintain_softwareId);
		tvDevice = (TextView) findViewById(R.id.tv_maintain_device);

		etSn = (EditText) findViewById(R.id.edit_maintain_sn);
		etBoardID = (EditText) findViewById(R.id.edit_maintain_boardId);
		etPModule = (EditText) findViewById(R.id.edit_maintain_pModule);
		etGlassID = (EditText) findViewById(R.id.edit_maintain_glassId);
		etNewBoardID = (EditText) findViewById(R.id.edit_maintain_newBoardId);
		etPowerId = (EditText) findViewById(R.id.edit_maintain_powerId);
		btn = (Button) findViewById(R.id.btn_maintaincheck_submit);

		codeScanner = (TextView) findViewById(R.id.activity_title_right);
		codeScanner.setVisibility(View.VISIBLE);
		codeScanner.setBackgroundResource(R.drawable.icon_qrcode_right);
		snBarcode = (TextView) findViewById(R.id.tv_sn_barcode);
		boardIdBarcode = (TextView) findViewById(R.id.tv_boardId_barcode);
		newBoardBarcode = (TextView) findViewById(R.id.tv_newBoardId_barcode);
		glassBarcode = (TextView) findViewById(R.id.tv_glassId_barcode);
		pMdouleBarcode = (TextView) findViewById(R.id.tv_pModule_barcode);
		powerBarcode = (TextView) findViewById(R.id.tv_powerId_barcode);

		tvNewBoardId = (TextView) findViewById(R.id.tv_maintain_newBoardId);
		tvGlassId = (TextView) findViewById(R.id.tv_maintain_glassId);
		tvPModule = (TextView) findViewById(R.id.tv_maintain_pModule);
		tvPowerId = (TextView) findViewById(R.id.tv_maintain_powerId);


		// Each required-field label gets a red asterisk through an inline HTML font tag rendered
		// by Html.fromHtml.
		String newBoarderText = "<font color=\"#FF0000\">*</font>" + getString(R.string.maintaincheck_newBoardId);
		String glassText = "<font color=\"#FF0000\">*</font>" + getString(R.string.maintaincheck_glassId);
		String pModuleText = "<font color=\"#FF0000\">*</font>" + getString(R.string.maintaincheck_pModule);
		String powerText = "<font color=\"#FF0000\">*</font>" + getString(R.string.maintaincheck_powerId);
		tvNewBoardId.setText(Html.fromHtml(newBoarderText));
		tvGlassId.setText(Html.fromHtml(glassText));
		tvPModule.setText(Html.fromHtml(pModuleText));
		tvPowerId.setText(Html.fromHtml(powerText));

		radioGroup = (RadioGroup) findViewById(R.id.maintain_group);

		llSn = (LinearLayout) findViewById(R.id.ll_maintain_sn);
		llPModule = (LinearLayout) findViewById(R.id.ll_maintain_pModule);
		llPowerId = (LinearLayout) findViewById(R.id.ll_maintain_powerId);
		llGlassId = (LinearLayout) findViewById(R.id.ll_maintain_glassId);
		llBoardId = (LinearLayout) findViewById(R.id.ll_maintain_boardId);
		no = (TextView) findViewById(R.id.tv_maintain_orderNo);

		llInfo = (LinearLayout) findViewById(R.id.ll_maintain_details);
		rlMask = (RelativeLayout) findViewById(R.id.rl_maintain_info);

		// Created before the intent is read so the work order number can be stored in it right
		// away.
		bean = new MainTainCheckBean();

		// Reads the serialized work order passed under the "bean" key; when it is null, the order
		// number label and the popup fields stay blank.
		goodsBean = (GoodsCheckBean) getIntent().getExtras().getSerializable("bean");
		if (goodsBean != null) {
			bean.setWorkOrder(goodsBean.getOrderNo());
			no.setText("工单号: " + goodsBean.getOrderNo());
		}

		// initPop must come after goodsBean is assigned, because it copies the work order fields
		// into the popup once, at build time.
		initMask();
		initPop();
	}

	private void initMask() {

		// 获取需要添加蒙版的布局
		llDetails = (LinearLayout) findViewById(R.id.ll_maintain_info);
		// 设置布局透明度
		llDetails.setAlpha((float) 0.1);

		// 添加第一层蒙版
		maskMid = new RelativeLayout(mContext);
		// Both mask layers reuse the layout params of rlMask's first child, so they cover exactly
		// the area that child occupies.
		maskMid.setLayoutParams(rlMask.getChildAt(0).getLayoutParams());
		maskMid.setBackgroundColor(Color.BLACK);
		maskMid.setAlpha((float) 0.4);
		// The black layer at 0.4 alpha, over content faded to 0.1 alpha, gives the dimmed look.
		// onActivityResult hides this layer and restores full alpha after a successful scan.
		rlMask.addView(maskMid);

		// 添加第二层蒙版
		mask = View.inflate(mContext, R.layout.item_mask, null);
		tvRemind = (TextView) mask.findViewById(R.id.item_mask_tv);
		String remind = "<font color=\"#e0620d\">[</font>  请先扫电视二维码  <font color=\"#e0620d\">]</font>";
		tvRemind.setText(Html.fromHtml(remind));
		// The second layer holds the prompt text and sits on top, so taps land on it instead of on
		// the form below.
		mask.setLayoutParams(rlMask.getChildAt(0).getLayoutParams());
		rlMask.addView(mask);
		// Tapping anywhere on the mask starts the same QR scan as the title-bar icon, and uses the
		// same request code.
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, SCANNIN_GREQUEST_CODE);
			}
		});
	}

	/**
	 * Builds the order details popup: full width, with its height taken from the content, and
	 * shown at the bottom of the screen by the click handler.
	 */
	private void initPop() {
		mPop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindow_goodscheck, null);
		mLlPopup = (LinearLayout) view.findViewById(R.id.ll_goodscheck_popul);
		mPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting a background drawable together with focusable and outsideTouchable lets a tap
		// outside the popup or the back key dismiss it.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent_goodscheck);

		tvOrderNo = (TextView) view.findViewById(R.id.tv_goodscheck_details_no);
		tvCustomerName = (TextView) view.findViewById(R.id.tv_goodscheck_details_customerName);
		tvMobile = (TextView) view.findViewById(R.id.tv_goodscheck_details_mobile);
		tvAddress = (TextView) view.findViewById(R.id.tv_goodscheck_details_address);
		tvTime = (TextView) view.findViewById(R.id.tv_goodscheck_details_time);
		tvState = (TextView) view.findViewById(R.id.tv_goodscheck_details_state);
		tvProduct = (TextView) view.findViewById(R.id.tv_goodscheck_details_product);
		tvTypeName = (TextView) view.findViewById(R.id.tv_goodscheck_details_typeName);

		// 设置数据
		if (goodsBean != null) {
			tvTypeName.setText(goodsBean.getServiceTypeName()); // 设置服务类型
			tvOrderNo.setText(goodsBean.getOrderNo()); // 设置工单号
			tvState.setText(goodsBean.getOrderStatus()); // 设置工单状态
			tvCustomerName.setText(goodsBean.getCustomerName()); // 设置用户名称
			tvMobile.setText(goodsBean.getContactPhone()); // 设置联系方式
			tvAddress.setText(goodsBean.getServiceAddress()); // 设置服务地址
			tvTime.setText(goodsBean.getAcceptTime()); // 设置订单受理时间
			tvProduct.setText(goodsBean.getProductName()); // 设置产品型号
		}

		// pop框隐藏
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the slide-in animation from the content so the next showing can start it
				// fresh.
				mPop.dismiss();
				mLlPopup.clearAnimation();
			}
		});
	}

	/**
	 * Single handler shared by every clickable view, dispatched by view id. Each scanner entry
	 * launches CaptureActivity with the request code that onActivityResult maps back to the
	 * matching field.
	 */
	public View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.ll_maintain_details:
					// The slide-in animation starts on the popup content before the popup is
					// shown, so it plays as the sheet appears.
					mLlPopup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
					mPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					break;
				case R.id.tv_newBoardId_barcode:
					UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, NEWBOARDBARCODE_REUSLT_CODE);
					break;
				case R.id.tv_sn_barcode:
					UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, SNBARCODE_REUSLT_CODE);
					break;
				case R.id.tv_pModule_barcode:
					UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, PMDOULEBARCODE_REUSLT_CODE);
					break;
				case R.id.tv_boardId_barcode:
					UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, BOARDBARCODE_REUSLT_CODE);
					break;
				case R.id.tv_glassId_barcode:
					UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, GLASSBARCODE_REUSLT_CODE);
					break;
				case R.id.tv_powerId_barcode:
					UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, POWERBARCODE_REUSLT_CODE);
					break;
				case R.id.btn_maintaincheck_submit:
					// getEditAllText copies all six inputs into bean and shows its own toast on
					// failure, so nothing more is needed here when it returns false.
					boolean result = getEditAllText();
					// The loading dialog shown here is hidden in handleStateMessage whenever
					// goodsLogic posts back any message.
					if (bean != null && result) {
						loadingDialog.show();
						goodsLogic.getActiveCode(bean);
					}
					break;
				case R.id.activity_title_right:
					UIHelper.forwardTargetResultActivity(mContext, CaptureActivity.class, null, SCANNIN_GREQUEST_CODE);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Switching between main unit (1) and accessory (2) updates devType first and then refreshes
	 * which fields are visible.
	 */
	private RadioGroup.OnCheckedChangeListener check = new RadioGroup.OnCheckedChangeListener() {
		/* 选项选中状态改变时调用 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.maintain_btn_main:
					devType = 1;
					showView(devType);
					break;
				case R.id.maintain_btn_minor:
					devType = 2;
					showView(devType);
					break;
			}
		}
	};

	/**
	 * Hides the fields that do not belong to the chosen type and clears their text, so values
	 * typed earlier are not submitted later. The new board field is never hidden or cleared by
	 * this method.
	 */
	private void showView(int devType) {
		if (devType == 1) {
			llSn.setVisibility(View.VISIBLE);
			llBoardId.setVisibility(View.VISIBLE);
			llPModule.setVisibility(View.GONE);
			llGlassId.setVisibility(View.GONE);
			llPowerId.setVisibility(View.GONE);
			// Fields are cleared as well as hidden, because getEditAllText reads all six EditTexts
			// no matter whether they are visible.
			etPModule.setText("");
			etGlassID.setText("");
			etPowerId.setText("");
		} else if (devType == 2) {
			llSn.setVisibility(View.GONE);
			llBoardId.setVisibility(View.GONE);
			llPModule.setVisibility(View.VISIBLE);
			llGlassId.setVisibility(View.VISIBLE);
			llPowerId.setVisibility(View.VISIBLE);
			etSn.setText("");
			etBoardID.setText("");
		}
	}

	/**
	 * Copies the trimmed text of all six barcode fields into bean, then validates. It returns
	 * false when no valid QR code has been scanned yet, or when a field required for the current
	 * devType is empty.
	 */
	public boolean getEditAllText() {
		boolean valid = false;
		String sn = etSn.getText().toString().trim();
		bean.setSn(sn);
		String boardId = etBoardID.getText().toString().trim();
		bean.setBoardID(boardId);

		String pModule = etPModule.getText().toString().trim();
		bean.setPModule(pModule);
		String glassId = etGlassID.getText().toString().trim();
		bean.setGlassID(glassId);

		String newboardId = etNewBoardID.getText().toString().trim();
		bean.setNewBoardID(newboardId);
		String powerId = etPowerId.getText().toString().trim();
		bean.setPowerID(powerId);
		// The scan check comes first; without a successful scan, no barcode rule is evaluated.
		if (!isFlag) {
			showToast("请扫描电视二维码");
		} else {
			if (devType == 1) {
				// For a main unit, SN and board ID are alternatives, and validation fails only
				// when both are empty. For example, sn "" with boardId "B1" passes.
				if (StringUtils.isEmpty(sn) && StringUtils.isEmpty(boardId)) {
					showToast("机号或主板条码不能为空");
					return valid;
				}
			} else if (devType == 2) {
				// For an accessory, the screen module and power barcodes are each required. The
				// glass and new board fields are not checked.
				if (StringUtils.isEmpty(pModule)) {
					showToast("屏体条码不能为空");
					return valid;
				}
				if (StringUtils.isEmpty(powerId)) {
					showToast("电源条码不能为空");
					return valid;
				}
			}

			valid = true;
		}

		return valid;
	}

	/**
	 * Receives the result that goodsLogic posts back. The loading dialog is hidden before the
	 * switch, so it also closes for message types not handled below.
	 */
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		hideLoadingDialog();
		switch (message.what) {
			// 获取激活码成功
			case MainTainCheckType.LOAD_ACTIVECODE_END: {
				ActiveCodeResult result = (ActiveCodeResult) message.obj;
				// A non-success retcode shows the server's message text as given.
				if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
					showToast(result.msg);
				} else {
					// A success result with a null activeCode closes the loading dialog without
					// showing anything.
					if (null != result.activeCode) {

						final ActiveCodeDialog dialog = new ActiveCodeDialog(mContext);
						dialog.setActiveCodeMessage(result.activeCode);
						dialog.setMacMessage(result.mac);
						dialog.show();
						// The listener is attached after show(), and its only action is to close
						// the dialog.
						dialog.setOnActiveCodeClickListener(new ActiveCodeDialog.
								OnActiveCodeClickListener() {
							@Override
							public void onActiveCodeClick(View view) {
								dialog.dismiss();
							}
						});
					}
				}
			}
			break;

			// 获取激活码失败
			case MainTainCheckType.LOAD_ACTIVECODE_ERROR: {
				showToast("网络请求失败");
			}
			break;
		}
	}

	/**
	 * Routes each scanner result by request code. Cancelled scans, or results without data, are
	 * ignored for every code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				// The QR payload is AES-decrypted with a fixed key before use; an empty decryption
				// result is treated as an invalid code.
				if (data != null && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					String strParam = AESUtil.decrypt("AES_KEY_PLACEHOLDER", scanResult);
					// A failed decryption leaves the mask, isFlag and every device field exactly
					// as they were.
					if (StringUtils.isEmpty(strParam)) {
						showToast("非法二维码信息");
					} else {
						// Unlocking comes before parsing: the mask layers are hidden and the form
						// is restored to full opacity even if the JSON check below fails.
						isFlag = true;
						mask.setVisibility(View.GONE);
						maskMid.setVisibility(View.GONE);
						llDetails.setAlpha((float) 1);
						try {
							JSONObject json = new JSONObject(strParam);
							// cEMMCID acts as the marker of a valid device payload. Without it, no
							// device field is updated and only the invalid-code toast appears.
							if (json.has("cEMMCID")) {
								// Each key that is missing falls back to an empty string, so the
								// bean and labels show blanks instead of throwing JSONException.
								// That exception is raised only by malformed JSON or a non-string
								// value.
								bean.setcEMMCID(json.has("cEMMCID") ? json.getString("cEMMCID") : "");
								tvEMMCID.setText(bean.getcEMMCID());

								bean.setcDevOwn(json.has("cDevOwn") ? json.getString("cDevOwn") : "");
								tvDevOwn.setText(bean.getcDevOwn());

								bean.setcSystemStatus(json.has("cSystemStatus") ? json.getString("cSystemStatus") : "");
								tvSystemStatus.setText(bean.getcSystemStatus());

								bean.setcModel(json.has("cModel") ? json.getString("cModel") : "");
								tvModel.setText(bean.getcModel());

								bean.setcChip(json.has("cChip") ? json.getString("cChip") : "");
								tvChip.setText(bean.getcChip());

								bean.setmAC(json.has("MAC") ? json.getString("MAC") : "");
								tvMAC.setText(bean.getmAC());

								bean.setcBarcode(json.has("cBarcode") ? json.getString("cBarcode") : "");
								tvBarcode.setText(bean.getcBarcode());

								bean.setcScreenSize(json.has("cScreenSize") ? json.getString("cScreenSize") : "");
								tvScreenSize.setText(bean.getcScreenSize());

								bean.setResolution(json.has("Resolution") ? json.getString("Resolution") : "");
								tvResolution.setText(bean.getResolution());

								bean.setcDeviceType(json.has("cDeviceType") ? json.getString("cDeviceType") : "");
								// The bean keeps the raw cDeviceType string, while the label maps
								// "1" to TV and "2" to box. A missing key becomes "3", and it,
								// like any other value, is shown as "other".
								String type = json.has("cDeviceType") ? json.getString("cDeviceType") : "3" ;
								if (type.equals("1")) {
									tvDeviceType.setText("电视");
								} else if (type.equals("2")) {
									tvDeviceType.setText("盒子");
								} else {
									tvDeviceType.setText("其他");
								}

								bean.setcSoftwareID(json.has("cSoftwareID") ? json.getString("cSoftwareID") : "");
								tvSoftwareID.setText(bean.getcSoftwareID());

								bean.setcDevice(json.has("cDevice") ? json.getString("cDevice") : "");
								tvDevice.setText(bean.getcDevice());

							} else {
								showToast("非法二维码信息");
							}
						} catch (JSONException e) {
							// A malformed payload lands here after the mask has already been
							// removed, so the form stays unlocked with whatever fields were set
							// before the failure.
							showToast("非法二维码信息");
						}
					}
				}
				break;
			// The barcode scans below are stored exactly as scanned, without decryption, in their
			// field. getEditAllText trims them later.
			case SNBARCODE_REUSLT_CODE:
				if (data != null && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					etSn.setText(scanResult);
				}
				break;

			case PMDOULEBARCODE_REUSLT_CODE:
				if (data != null && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					etPModule.setText(scanResult);
				}
				break;

			case GLASSBARCODE_REUSLT_CODE:
				if (data != null && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					etGlassID.setText(scanResult);
				}
				break;

			case NEWBOARDBARCODE_REUSLT_CODE:
				if (data != null && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					etNewBoardID.setText(scanResult);
				}
				break;
			case BOARDBARCODE_REUSLT_CODE:
				if (data != null && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					etBoardID.setText(scanResult);
				}
				break;
			case POWERBARCODE_REUSLT_CODE:
				if (data != null && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					etPowerId.setText(scanResult);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Supplies the GoodsLogic instance that the submit button uses to request the activation code.
	 */
	@Override
	protected void initLogics() {
		goodsLogic = new GoodsLogic(mContext);
	}
}
