/*
 * Shows one goods check order passed in as the "bean" extra and runs a suspected cross-region sale
 * check on it. The serial number comes either from the scanner activity, confirmed in a dialog, or
 * from the title-bar entry dialog. Both paths set it on the bean with type "1" and call
 * goodsLogic.loadUrl. The bean also carries the current location, read at start and read again
 * when a result for GPS_RESULT_CODE arrives. The reply in handleStateMessage either offers to open
 * the returned URL in UserGoodsCheckWEB or reports no suspicion and closes the screen.
 */
package com.obbetia.engineer.ui.transRegion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.transRegion.data.GoodsCheckResult;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.gps.InquiryGPS;
import com.obbetia.engineer.logic.transRegion.GoodsLogic;
import com.obbetia.engineer.logic.transRegion.IGoodsLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.user.barscanner.CaptureActivity;
import com.obbetia.engineer.ui.view.EditSnDialog;
import com.obbetia.engineer.ui.view.InvoiceDialog;
import com.obbetia.engineer.ui.view.TipsDialog;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.GoodsCheckType;
import com.obbetia.engineer.common.GlobalConstants;

/**
 * 窜货检查详情
 */
public class UserGoodsCheckDetails extends BasicActivity {
	private TextView tvOrderNo;
	private TextView tvCustomerName;
	private TextView tvMobile;
	private TextView tvAddress;
	private TextView tvState;
	private TextView tvTime;
	private TextView tvProduct;
	private TextView tvTypeName;
	private TextView tvFacilitator;
	private TextView tvEngineerCode;
	private TextView tvDepartment;
	private TextView tvRegionCode;
	private TextView tvEngineerName;

	private Button btn;
	private IGoodsLogic goodsLogic;
	private GoodsCheckBean bean;
	private InquiryGPS gps;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private TextView snEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscheck_details);
		setTitleName(R.string.goodscheck_details);
		setTitleBack();
		// Must be created before initView, whose last step reads the location through it.
		gps = new InquiryGPS(mContext);
		initView();
	}

	private void initView() {
		tvOrderNo = (TextView) findViewById(R.id.tv_goodscheck_details_no);
		tvCustomerName = (TextView) findViewById(R.id.tv_goodscheck_details_customerName);
		tvMobile = (TextView) findViewById(R.id.tv_goodscheck_details_mobile);
		tvAddress = (TextView) findViewById(R.id.tv_goodscheck_details_address);
		tvTime = (TextView) findViewById(R.id.tv_goodscheck_details_time);
		tvState = (TextView) findViewById(R.id.tv_goodscheck_details_state);
		tvProduct = (TextView) findViewById(R.id.tv_goodscheck_details_product);
		tvTypeName = (TextView) findViewById(R.id.tv_goodscheck_details_typeName);

		snEdit = (TextView) findViewById(R.id.activity_title_right);
		snEdit.setText("填写机号");
		snEdit.setOnClickListener(click);

		btn = (Button) findViewById(R.id.goodscheck_ok);
		btn.setOnClickListener(click);
		// The order is read from the intent. The display, the serial number and the location all
		// use this one object, which is what loadUrl sends.
		bean = (GoodsCheckBean) getIntent().getExtras().getSerializable("bean");
		if (bean != null) {
			tvTypeName.setText(bean.getServiceTypeName());
			tvOrderNo.setText(bean.getOrderNo());
			tvState.setText(bean.getOrderStatus());
			tvCustomerName.setText(bean.getCustomerName());
			tvMobile.setText(bean.getContactPhone());
			tvAddress.setText(bean.getServiceAddress());
			tvTime.setText(bean.getAcceptTime());
			tvProduct.setText(bean.getProductName());
		}
		getGps();
	}

	public void getGps() {

		// Any location StringUtils treats as empty is stored as an empty string rather than left
		// unset.
		String gpsResult = gps.getLocation();
		if (!StringUtils.isEmpty(gpsResult)) {
			bean.setGps(gpsResult);
		} else {
			bean.setGps("");
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goodscheck_ok:
				// Opens the scanner for a result; the scanned number comes back in
				// onActivityResult under request code 1.
				UIHelper.forwardTargetResultActivity(mContext,
						CaptureActivity.class, null, SCANNIN_GREQUEST_CODE);
				break;
			case R.id.activity_title_right:
				final EditSnDialog dialog = new EditSnDialog(mContext);
				dialog.show();
				dialog.setOnSnOkClickListener(new EditSnDialog.OnSnOkClickListener() {

					@Override
					public void onSnOkClick(View click) {
						dialog.dismiss();
						String sn = dialog.getEditText();
						// A null from the dialog is sent as an empty serial number.
						if (sn != null) {
							bean.setSn(sn);
						} else {
							bean.setSn("");
						}
						// Same request as the scan path: type "1" with the serial number on the
						// bean.
						bean.setType("1");
						loadingDialog.show();
						loadingDialog.setMessage("正在进行校验,请稍等..");
						goodsLogic.loadUrl(bean, null);
					}
				});
				dialog.setOnCancelClickListener(new EditSnDialog.OnSnCancelClickListener() {

					@Override
					public void onSnCancelClick(View click) {
						dialog.dismiss();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		hideLoadingDialog();
		switch (msg.what) {
		// 网络请求未响应
		case GoodsCheckType.LOAD_GOODS_CHECK_URL_ERROR:
			showToast("网络请求未响应");
			break;
		// 窜货校验结果
		case GoodsCheckType.LOAD_GOODS_CHECK_URL_END:
			final GoodsCheckResult result = (GoodsCheckResult) msg.obj;
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
			} else {
				// A URL in a successful reply marks the device as suspect; an empty one means
				// nothing was found.
				if (!StringUtils.isEmpty(result.url)) {
					final String url = result.url;
					final TipsDialog dialog = new TipsDialog(mContext);
					dialog.setTitle("该设备疑似窜货销售");
					dialog.setMsg("请点击[确定],提交购货信息");
					dialog.show();
					dialog.setOnOkClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							UIHelper.forwardTargetActivity(mContext,
									UserGoodsCheckWEB.class, bundle, false);
						}
					});
					// Unlike the no-suspicion branch, confirming here opens the web page without
					// calling finish on this screen.
					return;
				} else {
					final TipsDialog dialog = new TipsDialog(mContext);
					dialog.setTitle("提示");
					dialog.setMsg("当前设备未发现存在窜货嫌疑");
					dialog.show();
					dialog.setOnOkClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// There is nothing to report, so the details screen closes on confirm.
							finish();
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan or an empty result does nothing. The scanned number is stored on
			// the bean before the confirm dialog, so cancelling that dialog still leaves it set.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String sn = bundle.getString("result");
				if (!StringUtils.isEmpty(sn)) {
					bean.setSn(sn);
					final InvoiceDialog dialog = new InvoiceDialog(mContext);
					dialog.setTitle("机号");
					dialog.setMessage(bean.getSn());
					dialog.setBtnOkText("确定");
					dialog.setBtnNoText("取消");
					dialog.show();
					dialog.setOnInvoiceClickListener(new InvoiceDialog.OnInvoiceClickListener() {

						@Override
						public void onInvoiceClick(View v) {
							switch (v.getId()) {
							case R.id.btn_invoice_cancel:
								dialog.dismiss();
								break;
							case R.id.btn_invoice_confirm:
								dialog.dismiss();
								bean.setType("1");
								loadingDialog.show();
								loadingDialog.setMessage("正在进行校验,请稍等..");
								goodsLogic.loadUrl(bean, null);
								break;
							default:
								break;
							}
						}
					});
				}
			}
			break;
		// Refreshes the stored location on return from request code 10, whatever the result code.
		case GPS_RESULT_CODE:
			String gpsResult = gps.getLocation();
			if (!StringUtils.isEmpty(gpsResult)) {
				bean.setGps(gpsResult);
			} else {
				bean.setGps("");
			}
			break;
		}
	}

	/**
	 * Request code 10, distinct from the scanner's 1 so that the two results are told apart.
	 */
	private final int GPS_RESULT_CODE = 10;

	@Override
	protected void initLogics() {
		goodsLogic = new GoodsLogic(mContext);
	}

}
