/*
 * Lets an engineer check whether a work order's device is suspected of being sold outside its
 * area, by scanning the set's encrypted QR code, an SN code, or both. onCreate builds the screen;
 * initView reads the order bean from the intent, masks the machine-info area until a valid QR
 * scan, gets GPS and builds the order-detail popup. Scan results come back in onActivityResult and
 * fill mainTainBean and the info views. Submit validates through getValue, sends goodsBean and
 * mainTainBean through goodsLogic, and handleStateMessage turns the reply into a dialog, a web
 * page or a toast.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.transRegion.data.GoodsCheckResult;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.bean.transRegion.MainTainCheckBean;
import com.obbetia.engineer.gps.InquiryGPS;
import com.obbetia.engineer.logic.transRegion.GoodsLogic;
import com.obbetia.engineer.logic.transRegion.IGoodsLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.user.barscanner.CaptureActivity;
import com.obbetia.engineer.ui.view.TipsDialog;
import com.obbetia.engineer.utils.AESUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.GoodsCheckType;
import com.obbetia.engineer.common.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跨区域机器--查窜货
 */
public class GoodsCheckDetails extends BasicActivity {
	/**
	 * Bottom popup with the order details; it is built once in initPop and shown or dismissed from
	 * click handlers.
	 */
	private PopupWindow mPop;
	private View parentView;// 作为activity做PopupWindow和键盘等显示的参照
	private LinearLayout mLlPopup;
	/**
	 * Request codes separate the two scans in onActivityResult: 1 for the set's QR code, 2 for the
	 * SN barcode.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;// 主机二维码
	private static final int SNBARCODE_REUSLT_CODE = 2;// sn二维码
	private TextView tvOrderNo, tvCustomerName, tvMobile, tvAddress, tvTime,
			tvState, tvProduct, tvTypeName;// 订单信息
	private TextView tvEMMCID, tvModel, tvChip, tvAC, tvBarcode, tvScreenSize,
			tvResolution, tvDeviceType, tvDevOwn, tvSystemStatus, tvSoftwareID,
			tvDevice;// 机器信息
	// 扫二维码,SN码
	private EditText etSn;
	private TextView codeScanner, snBarcode, no;
	// 提交，查看详情
	private Button btnInfo, btnOk;
	private LinearLayout llInfo, llDetails;
	private MainTainCheckBean mainTainBean;
	private GoodsCheckBean goodsBean;
	private InquiryGPS gps;
	private IGoodsLogic goodsLogic;
	/**
	 * Set to true only after a QR scan decrypts to a non-empty string; getValue reads it to decide
	 * whether machine fields are sent or blanked.
	 */
	private boolean isFlag = false;// 是否扫二维码
	/**
	 * rlMask holds the real content as child 0, and the overlay views are stacked over it; maskMid
	 * is the dark overlay layer.
	 */
	private RelativeLayout rlMask,maskMid;// 最外层Layout
	private View mask;// 遮罩
	private TextView tvRemind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(
				R.layout.activity_goodscheck_details2, null);
		this.setContentView(parentView);
		setTitleName(R.string.goodscheck);
		setTitleBack();
		initView();
		initListener();
	}

	private void initListener() {
		// 扫描二维码
		codeScanner.setOnClickListener(click);
		// SN扫描
		snBarcode.setOnClickListener(click);
		// 提交
		btnOk.setOnClickListener(click);
		// 查看订单详情
		llInfo.setOnClickListener(click);
	}

	/**
	 * 初始化参数
	 */
	private void initView() {
		// 机器信息
		mainTainBean = new MainTainCheckBean();
		// goodsBean must be set before getGps and initPop run below, because both write to or read
		// from it.
		goodsBean = (GoodsCheckBean) getIntent().getExtras().getSerializable(
				"bean");
		gps = new InquiryGPS(mContext);
		// 工单号
		no = (TextView) findViewById(R.id.tv_goodscheck_orderNo);
		if (goodsBean != null) {
			no.setText("工单号: " + goodsBean.getOrderNo());
		}
		// EMMCID
		tvEMMCID = (TextView) findViewById(R.id.tv_goodscheck_emmc);
		// 机型
		tvModel = (TextView) findViewById(R.id.tv_goodscheck_model);
		// 芯片
		tvChip = (TextView) findViewById(R.id.tv_goodscheck_chip);
		// MAC地址
		tvAC = (TextView) findViewById(R.id.tv_goodscheck_ac);
		// 小条码
		tvBarcode = (TextView) findViewById(R.id.tv_goodscheck_barcode);
		// 尺寸
		tvScreenSize = (TextView) findViewById(R.id.tv_goodscheck_screenSize);
		// 分辨率
		tvResolution = (TextView) findViewById(R.id.tv_goodscheck_resolution);
		// 设备类型
		tvDeviceType = (TextView) findViewById(R.id.tv_goodscheck_deviceType);
		// 设备所属
		tvDevOwn = (TextView) findViewById(R.id.tv_goodscheck_devOwn);
		// 系统状态
		tvSystemStatus = (TextView) findViewById(R.id.tv_goodscheck_systemStatuss);
		// SoftwareID
		tvSoftwareID = (TextView) findViewById(R.id.tv_goodscheck_softwareId);
		// 设备
		tvDevice = (TextView) findViewById(R.id.tv_goodscheck_device);
		// Sn
		etSn = (EditText) findViewById(R.id.edit_goodscheck_sn);
		// title二维码扫描
		codeScanner = (TextView) findViewById(R.id.activity_title_right);
		// The title's right-hand view becomes the QR scan button; it is not visible unless this
		// line runs.
		codeScanner.setVisibility(View.VISIBLE);
		codeScanner.setBackgroundResource(R.drawable.icon_qrcode_right);
		// sn二维码扫描
		snBarcode = (TextView) findViewById(R.id.tv_goodscheck_snBarcode);
		// 提交
		btnOk = (Button) findViewById(R.id.btn_goodscheck_submit);
		// 查看详情
		llInfo = (LinearLayout) findViewById(R.id.ll_goodscheck_details);
		// 最外层
		rlMask = (RelativeLayout) findViewById(R.id.rl_goodscheck_info);
		// 添加内部遮罩--选择扫二维码界面
		initMask();
		// 获取gps
		getGps();
		// 查看详情弹出窗
		initPop();
	}

	/**
	 * 初始化内部蒙版
	 * */
	private void initMask() {
		// 机器信息布局
		llDetails = (LinearLayout) findViewById(R.id.ll_goodscheck_info);
		// The info area starts nearly see-through, and the QR scan handler restores it to full
		// opacity.
		llDetails.setAlpha(0.1f);
		//添加布局--中黑
		maskMid=new RelativeLayout(mContext);
		 // Reusing child 0's layout params makes the overlay cover exactly the same area as the
		 // content under it.
		 maskMid.setLayoutParams(rlMask.getChildAt(0).getLayoutParams());
		maskMid.setBackgroundColor(Color.BLACK);
		 maskMid.setAlpha(0.4f);//设置透明度
		// RelativeLayout draws later children on top, so adding the dark layer and then the prompt
		// puts both over the details.
		rlMask.addView(maskMid);
		//添加布局--黑色内容
		mask = View.inflate(mContext, R.layout.item_mask, null);
		tvRemind=(TextView) mask.findViewById(R.id.item_mask_tv);
		String remind="<font color=\"#e0620d\">[</font>  请先扫电视二维码  <font color=\"#e0620d\">]</font>";
		tvRemind.setText(Html.fromHtml(remind));
		// 设置布局参数
		 mask.setLayoutParams(rlMask.getChildAt(0).getLayoutParams());
		rlMask.addView(mask);
		// Tapping the prompt starts the same QR scan as the title button, with the same request
		// code, so both go through one result path.
		mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.forwardTargetResultActivity(mContext,
						CaptureActivity.class, null, SCANNIN_GREQUEST_CODE);
			}
		});
	}

	/**
	 * 判断，机器信息或SN不能都为空
	 * */
	private boolean getValue() {
		// Returns true only when at least one of the MAC text or the SN is present; on success it
		// also writes the SN and, if needed, blanks machine fields in the beans.
		boolean flag = false;
		String sn = etSn.getText().toString().trim();
		String mAc = tvAC.getText().toString().trim();
		// tvAC is only filled by a QR scan, so with no scan the SN alone must be non-empty; for
		// example SN "  " trims to empty and gives the toast.
		if (StringUtils.isEmpty(mAc) && StringUtils.isEmpty(sn)) {
			showToast("机号或电视二维码信息不能为空");
			flag = false;
		} else {
			// 设置SN
			if (StringUtils.isEmpty(sn)) {
				goodsBean.setSn("");
			} else {
				goodsBean.setSn(sn);
			}
			// With no QR scan the machine bean is sent with every field set to "", so the request
			// relies on the SN alone.
			if (!isFlag) {
				// 若未扫二维码，则清空参数
				mainTainBean.setcEMMCID("");
				mainTainBean.setcBarcode("");
				mainTainBean.setcChip("");
				mainTainBean.setcDevice("");
				mainTainBean.setcDeviceType("");
				mainTainBean.setcModel("");
				mainTainBean.setcScreenSize("");
				mainTainBean.setcSoftwareID("");
				mainTainBean.setcSystemStatus("");
				mainTainBean.setmAC("");
				mainTainBean.setResolution("");
				mainTainBean.setcDevOwn("");
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取gps
	 * */
	public void getGps() {
		// Called once from initView, so the location stored is the one taken when the screen
		// opens, or "" when none is returned.
		String gpsResult = gps.getLocation();
		if (!StringUtils.isEmpty(gpsResult)) {
			goodsBean.setGps(gpsResult);
		} else {
			goodsBean.setGps("");

		}
	}

	/**
	 * 点击事件
	 * */
	OnClickListener click = new OnClickListener() {
		// One listener serves all four clickable views and dispatches on view id.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 电视二维码
			case R.id.activity_title_right:
				UIHelper.forwardTargetResultActivity(mContext,
						CaptureActivity.class, null, SCANNIN_GREQUEST_CODE);
				break;
			// SN二维码
			case R.id.tv_goodscheck_snBarcode:
				UIHelper.forwardTargetResultActivity(mContext,
						CaptureActivity.class, null, SNBARCODE_REUSLT_CODE);
				break;
			case R.id.btn_goodscheck_submit:// 提交
				// Nothing is sent unless getValue passes; it also fills the SN and clears machine
				// fields as needed.
				if (getValue()) {
					// The check request is always sent with type "1" from this screen.
					goodsBean.setType("1");
					loadingDialog.show();
					loadingDialog.setMessage("正在进行校验,请稍等..");
					// The reply is handled in handleStateMessage, which hides the loading dialog
					// shown just above.
					goodsLogic.loadUrl(goodsBean, mainTainBean);
				}
				break;
			case R.id.ll_goodscheck_details:// 查看详情
				// The slide-in animation runs on the popup's inner layout before the window is
				// shown at the bottom of the activity's root view.
				mLlPopup.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.activity_translate_in));
				mPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 查看订单详情
	 * */
	private void initPop() {
		// 详情布局
		mPop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.item_popupwindow_goodscheck, null);
		mLlPopup = (LinearLayout) view.findViewById(R.id.ll_goodscheck_popul);
		mPop.setWidth(LayoutParams.MATCH_PARENT);
		mPop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent_goodscheck);// 布局
		tvOrderNo = (TextView) view.findViewById(R.id.tv_goodscheck_details_no);// 工单号
		tvCustomerName = (TextView) view
				.findViewById(R.id.tv_goodscheck_details_customerName);// 客户姓名
		tvMobile = (TextView) view
				.findViewById(R.id.tv_goodscheck_details_mobile);// 手机号
		tvAddress = (TextView) view
				.findViewById(R.id.tv_goodscheck_details_address);// 地址
		tvTime = (TextView) view.findViewById(R.id.tv_goodscheck_details_time);// 受理时间
		tvState = (TextView) view.findViewById(R.id.tv_goodscheck_details_state);// 工单状态
		tvProduct = (TextView) view
				.findViewById(R.id.tv_goodscheck_details_product);// 产品型号
		tvTypeName = (TextView)view
				.findViewById(R.id.tv_goodscheck_details_typeName);// 产品类别

		// 显示信息
		if (goodsBean != null) {
			// The popup's fields are filled once here from the intent bean and are not refreshed
			// later.
			tvTypeName.setText(goodsBean.getServiceTypeName());
			tvOrderNo.setText(goodsBean.getOrderNo());// 工单号
			tvState.setText(goodsBean.getOrderStatus());// 工单状态
			tvCustomerName.setText(goodsBean.getCustomerName());// 客户姓名
			tvMobile.setText(goodsBean.getContactPhone());// 手机号
			tvAddress.setText(goodsBean.getServiceAddress());// 地址
			tvTime.setText(goodsBean.getAcceptTime());// 受理时间
			tvProduct.setText(goodsBean.getProductName());// 产品型号
		}

		// Touching anywhere in the popup's root layout closes it and clears the slide-in animation
		// so it can run again next time.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
				mLlPopup.clearAnimation();
			}
		});
	}

	/** 接收二维码结果--包括电视和sn均在此界面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果处理
		String result;
		// Results with no data or a result code other than RESULT_OK are ignored for both request
		// codes.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// 处理扫描结果（在界面上显示）
			if (null != data && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				result = bundle.getString("result");
				// AES解密
				String strParam = AESUtil.decrypt("<AES_KEY>", result);
				if (!StringUtils.isEmpty(strParam)) {
					// The mask is removed and the flag set before the JSON is parsed, so a string
					// that decrypts but is not valid JSON still unmasks the details.
					isFlag = true;
					mask.setVisibility(View.GONE);
					maskMid.setVisibility(View.GONE);
					llDetails.setAlpha(1f);
					try {
						JSONObject tmp = new JSONObject(strParam);
						// A decrypted object without a cEMMCID key is rejected, and then no
						// machine field is changed.
						if (tmp.has("cEMMCID")) {
							mainTainBean
									.setcEMMCID(tmp.has("cEMMCID") ? tmp
											.getString("cEMMCID") : "");// EMMC
							tvEMMCID.setText(mainTainBean.getcEMMCID());
							mainTainBean
									.setcDevOwn(tmp.has("cDevOwn") ? tmp
											.getString("cDevOwn") : "");// 设备所属
							tvDevOwn.setText(mainTainBean.getcDevOwn());
							mainTainBean
									.setcSystemStatus(tmp
											.has("cSystemStatus") ? tmp
											.getString("cSystemStatus") : "");// 系统状态
							tvSystemStatus.setText(mainTainBean
									.getcSystemStatus());
							mainTainBean
									.setcModel(tmp.has("cModel") ? tmp
											.getString("cModel") : "");// 机型
							tvModel.setText(mainTainBean.getcModel());
							mainTainBean
									.setcChip(tmp.has("cChip") ? tmp
											.getString("cChip") : "");// 芯片
							tvChip.setText(mainTainBean.getcChip());
							mainTainBean
									.setmAC(tmp.has("MAC") ? tmp
											.getString("MAC") : "");// MAC地址
							tvAC.setText(mainTainBean.getmAC());
							mainTainBean.setcBarcode(tmp.has("cBarcode") ? tmp
									.getString("cBarcode") : "");// 小条码
							tvBarcode.setText(mainTainBean.getcBarcode());
							mainTainBean.setcScreenSize(tmp.has("cScreenSize") ? tmp
									.getString("cScreenSize") : "");// 尺寸
							tvScreenSize.setText(mainTainBean.getcScreenSize());
							mainTainBean
									.setResolution(tmp.has("Resolution") ? tmp
											.getString("Resolution") : "");// 分辨率
							tvResolution.setText(mainTainBean.getResolution());
							// cDeviceType
							mainTainBean
									.setcDeviceType(tmp.has("cDeviceType") ? tmp
											.getString("cDeviceType") : "");// 设备类型
							// The bean keeps the raw device-type code, and only the text view
							// shows a label; a missing key falls back to "3" so it shows "其他",
							// e.g. "1" shows "电视" and "2" shows "盒子".
							String type = tmp.has("cDeviceType") ? tmp
									.getString("cDeviceType") : "3";
							if (type.equals("1")) {
								tvDeviceType.setText("电视");
							} else if (type.equals("2")) {
								tvDeviceType.setText("盒子");
							} else {
								tvDeviceType.setText("其他");
							}
							mainTainBean
									.setcSoftwareID(tmp.has("cSoftwareID") ? tmp
											.getString("cSoftwareID") : "");// SoftwareID
							tvSoftwareID.setText(mainTainBean.getcSoftwareID());
							mainTainBean
									.setcDevice(tmp.has("cDevice") ? tmp
											.getString("cDevice") : "");// 设备
							tvDevice.setText(mainTainBean.getcDevice());
						} else {
							showToast("非法二维码信息");
						}
					} catch (JSONException e) {

						// Malformed JSON or a failing getString call gives the same toast as an
						// unreadable code.
						showToast("非法二维码信息");
					}

				} else {
					showToast("非法二维码信息");
				}
			}
			break;
		case SNBARCODE_REUSLT_CODE:
			// sn结果
			if (null != data && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				result = bundle.getString("result");
				// The scanned SN is put into the edit box as-is and can still be edited; getValue
				// trims it at submit.
				etSn.setText(result);
			}
			break;
		}
	}

	/** 窜货查询结果处理 */
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		// The loading dialog from submit is hidden for every message, including the network-error
		// case.
		hideLoadingDialog();
		final TipsDialog dialogTip;
		switch (msg.what) {
		case GoodsCheckType.LOAD_GOODS_CHECK_URL_END:
			GoodsCheckResult tmp = (GoodsCheckResult) msg.obj;
			// On a success retcode, a non-empty url means the device is suspected; an empty url
			// means no suspicion was found.
			if (tmp.retcode == GlobalConstants.SUCCESS_RETCODE) {// 成功
				if (!StringUtils.isEmpty(tmp.url)) {
					final String url = tmp.url;
					dialogTip = new TipsDialog(mContext);
					dialogTip.setTitle("该设备疑似窜货销售");
					dialogTip.setMsg("请点击[确定],提交购货信息");
					dialogTip.show();
					// Confirming opens UserGoodsCheckWEB with the url in the bundle so the
					// purchase details can be entered; the dialog reference is final so this
					// listener can dismiss it.
					dialogTip.setOnOkClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogTip.dismiss();
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							UIHelper.forwardTargetActivity(mContext,
									UserGoodsCheckWEB.class, bundle, false);
						}
					});
				} else {
					dialogTip = new TipsDialog(mContext);
					dialogTip.setTitle("提示");
					dialogTip.setMsg("当前设备未发现存在窜货嫌疑");
					dialogTip.show();
					dialogTip.setOnOkClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogTip.dismiss();
							// With no suspicion found, confirming the dialog closes this screen.
							finish();
						}
					});
				}
			} else {
				// A non-success retcode shows the server's own message from the result.
				showToast(tmp.msg);
			}
			break;
		// A request error only shows a toast, so the user stays on this screen and can submit
		// again.
		case GoodsCheckType.LOAD_GOODS_CHECK_URL_ERROR:
			showToast("网络请求未响应");
			break;
		}

	}

	@Override
	protected void initLogics() {
		// The submit handler calls goodsLogic.loadUrl, so it relies on the logic object created
		// here.
		goodsLogic = new GoodsLogic(mContext);
	}

}
