/*
 * Screen for one order, opened with an orderId extra. If the extra is empty the screen closes at
 * once; otherwise it loads the order detail and its service photos through OrderLogic and draws
 * each result when the matching message reaches handleStateMessage. Which action buttons are shown
 * depends on the status in mBean, so every action that can change the order ends with another
 * queryDetail call, which redraws the whole screen. Photos are taken with the system camera into
 * an app file and uploaded through CommonLogic, and the photo lists are queried again afterwards.
 * Results from the gallery, service-change, exception and completion screens come back through
 * onActivityResult.
 */
package com.obbetia.engineer.ui.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.order.data.OrderGetDetailResult;
import com.obbetia.engineer.api.order.data.ServiceImgGetListResult;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.bean.order.ServiceImage;
import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.bean.photo.ImageItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.utils.Bimp;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * IXI 订单详情: 开始服务、服务前后拍照上传、增减服务项目、订单异常、完成服务
 */
public class OrderDetailActivity extends BasicActivity {

    private TextView mTvOrderNo, mTvStatus, mTvName, mTvPhone, mTvAddress, mTvServiceTime, mTvRemark,
            mTvEngineers, mTvException, mTvDiscount, mTvMoney, mTvPayStatus;
    /**
     * Containers filled in code: the service lines and the before and after photo strips.
     */
    private LinearLayout mServiceContent, mBeforeImages, mAfterImages;
    private View mBtnStart, mBtnComplete, mBtnException, mBtnInAndDecrease, mBtnBeforePhoto, mBtnAfterPhoto;

    /**
     * Read once from the launching Intent; every request uses it, and it is used to filter detail
     * replies.
     */
    private String orderId;
    /**
     * The last detail received for this order, null until the first matching LOAD_DETAIL_END
     * arrives; setView and the service-change screen both read it.
     */
    private OrderBean mBean;
    /**
     * Set in initLogics; onCreate uses orderLogic right after super.onCreate, so both must exist
     * by then.
     */
    private IOrderLogic orderLogic;
    private ICommonLogic commonLogic;

    /**
     * Photo lists from the last successful image query, replaced rather than merged on each reply,
     * and copied into Bimp before the gallery opens.
     */
    private List<ServiceImage> beforeImages = new ArrayList<ServiceImage>();
    private List<ServiceImage> afterImages = new ArrayList<ServiceImage>();
    // 正在拍的照片文件及其类型(服务前/服务后)
    private File mCameraFile;
    /**
     * Kept between takePicture and onActivityResult, where the upload reads the file and type from
     * these fields rather than from the camera's reply.
     */
    private String mCameraType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        // With no order id nothing can be loaded, so a toast is shown and the screen closes before
        // any layout is set; the return stops the rest of onCreate from running.
        if (TextUtils.isEmpty(orderId)) {
            showToast(R.string.map_default_text_tip);
            finish();
            return;
        }
        setContentView(R.layout.activity_order_detail);
        setTitleName(R.string.order_detail);
        setTitleBack();
        // Views must be bound before any reply can reach setView or setImageView.
        bindView();
        queryDetail();
        // The photo query runs alongside the detail load and is not tied to the loading dialog.
        orderLogic.queryServiceImages(orderId);
    }

    /**
     * Looks up every view once and routes all six buttons to this activity's onClick, which tells
     * them apart by view id.
     */
    private void bindView() {
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        mTvStatus = (TextView) findViewById(R.id.tv_orderStatus);
        mTvName = (TextView) findViewById(R.id.tv_customer_name);
        mTvPhone = (TextView) findViewById(R.id.tv_customer_phone);
        mTvAddress = (TextView) findViewById(R.id.tv_customer_address);
        mTvServiceTime = (TextView) findViewById(R.id.tv_order_service_time);
        mTvRemark = (TextView) findViewById(R.id.tv_customer_remark);
        mTvEngineers = (TextView) findViewById(R.id.tv_order_engineers_name);
        mTvException = (TextView) findViewById(R.id.tv_order_exception_reason);
        mServiceContent = (LinearLayout) findViewById(R.id.ll_order_service_item_content);
        mTvDiscount = (TextView) findViewById(R.id.tv_order_favorable);
        mTvMoney = (TextView) findViewById(R.id.tv_order_money);
        mTvPayStatus = (TextView) findViewById(R.id.tv_order_pay_status);
        mBeforeImages = (LinearLayout) findViewById(R.id.grid_view_before);
        mAfterImages = (LinearLayout) findViewById(R.id.grid_view_after);

        mBtnStart = findViewById(R.id.start_btn);
        mBtnComplete = findViewById(R.id.complete_btn);
        mBtnException = findViewById(R.id.btn_exception);
        mBtnInAndDecrease = findViewById(R.id.tv_in_and_decrease);
        mBtnBeforePhoto = findViewById(R.id.server_before_default);
        mBtnAfterPhoto = findViewById(R.id.server_after_default);
        mBtnStart.setOnClickListener(this);
        mBtnComplete.setOnClickListener(this);
        mBtnException.setOnClickListener(this);
        mBtnInAndDecrease.setOnClickListener(this);
        mBtnBeforePhoto.setOnClickListener(this);
        mBtnAfterPhoto.setOnClickListener(this);
    }

    /**
     * Shows the loading dialog and then requests the detail; it is called again after every action
     * that may change the order, so the screen always redraws from fresh data.
     */
    private void queryDetail() {
        loadingDialog.setMessage(getString(R.string.system_load_message));
        loadingDialog.show();
        orderLogic.loadDetail(orderId);
    }

    /**
     * Fills every text from mBean and then sets the buttons from its status, so calling it after
     * any reload both refreshes the data and hides actions that no longer apply.
     */
    private void setView() {
        mTvOrderNo.setText(mBean.getOrderNo());
        mTvStatus.setText(mBean.getOrderStatusName());
        mTvName.setText(mBean.getName());
        mTvPhone.setText(mBean.getMobile());
        mTvAddress.setText(mBean.getAddress());
        // Label, full-width colon, then the service date and time slot separated by one space.
        mTvServiceTime.setText(getString(R.string.order_time) + "：" + mBean.getServiceTime() + " " + mBean.getServiceTimeText());
        mTvRemark.setText(mBean.getRemark());
        mTvEngineers.setText(mBean.getWorkerNames());
        // An empty or null reason hides the row entirely instead of showing an empty label.
        if (TextUtils.isEmpty(mBean.getExceptionReason())) {
            mTvException.setVisibility(View.GONE);
        } else {
            mTvException.setVisibility(View.VISIBLE);
            mTvException.setText(getString(R.string.order_exception) + "：" + mBean.getExceptionReason());
        }
        mTvPayStatus.setText(mBean.getPayStatusName());
        mTvMoney.setText(getString(R.string.order_total_money) + getString(R.string.money_symbol) + mBean.getTotalPayment());
        // The discount must be a numeric string because it is parsed as a float: "0" or "0.00"
        // shows the symbol and 0, while "5" shows a minus, the symbol and 5 as received.
        if (Float.parseFloat(mBean.getTotalDiscount()) == 0) {
            mTvDiscount.setText(getString(R.string.money_symbol) + "0");
        } else {
            mTvDiscount.setText("-" + getString(R.string.money_symbol) + mBean.getTotalDiscount());
        }
        setServiceView();

        // 待服务: 开始服务; 服务中: 拍照、增减服务项目、完成服务; 两者都可报异常
        boolean waiting = GlobalConstants.ORDER.ORDER_STATUS_WHIT.equals(mBean.getOrderStatus());
        // Any status other than these two hides every action button, which leaves the order
        // read-only.
        boolean serviceing = GlobalConstants.ORDER.ORDER_STATUS_SERVICEING.equals(mBean.getOrderStatus());
        mBtnStart.setVisibility(waiting ? View.VISIBLE : View.GONE);
        mBtnException.setVisibility(waiting || serviceing ? View.VISIBLE : View.GONE);
        mBtnComplete.setVisibility(serviceing ? View.VISIBLE : View.GONE);
        mBtnInAndDecrease.setVisibility(serviceing ? View.VISIBLE : View.GONE);
        mBtnBeforePhoto.setVisibility(serviceing ? View.VISIBLE : View.GONE);
        mBtnAfterPhoto.setVisibility(serviceing ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the container first, so repeated reloads never duplicate service rows.
     */
    private void setServiceView() {
        mServiceContent.removeAllViews();
        for (ServiceItem item : mBean.getServiceItems()) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_detail_service_item, null);
            LinearLayout itemContent = (LinearLayout) contentView.findViewById(R.id.order_service_item_content);
            TextView itemName = (TextView) contentView.findViewById(R.id.order_service_item_name);
            TextView itemMoney = (TextView) contentView.findViewById(R.id.order_service_item_money);
            TextView itemSize = (TextView) contentView.findViewById(R.id.order_service_item_size);
            // For example, name A, number 2 and unit h give "A (2h) " next to the amount, and
            // "x2".
            itemName.setText(item.getServiceName() + " (" + item.getServiceNumber() + item.getServiceUnit() + ") ");
            itemMoney.setText(getString(R.string.money_symbol) + item.getServiceAmount());
            itemSize.setText("x" + item.getServiceNumber());
            // 套餐的组合项目
            if (item.isPackage() && item.getItems() != null) {
                for (ServiceItem comboItem : item.getItems()) {
                    TextView textView = new TextView(mContext);
                    textView.setTextSize(13f);
                    textView.setTextColor(0xFFACACAC);
                    textView.setText(comboItem.getServiceName() + " (" + comboItem.getServiceNumber() + comboItem.getServiceUnit() + ") ");
                    itemContent.addView(textView);
                }
            }
            mServiceContent.addView(contentView);
        }
    }

    /**
     * Rebuilds one photo strip: each image becomes an 80dp center-cropped square with a right
     * margin of one tenth of its size, and tapping it opens the gallery at that image's index in
     * the given type's list.
     */
    private void setImageView(LinearLayout container, final List<ServiceImage> images, final String type) {
        container.removeAllViews();
        // 80dp converted to pixels; at density 2.0 that is 160 px, which gives a 16 px right
        // margin.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < images.size(); i++) {
            ImageView img = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 10;
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Copied into a final local so that each click listener keeps its own index.
            final int position = i;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery(type, position);
                }
            });
            ImageLoaderManager.getIntance().display(mContext, images.get(i).getImageUrl(), img);
            container.addView(img);
        }
    }

    /**
     * 查看大图: 图库页从 Bimp 的共享列表里取图
     */
    private void openGallery(String type, int position) {
        // Both lists are refilled whichever strip was tapped, replacing whatever Bimp held before;
        // type and position then tell the gallery which list and which index to open.
        fillBimp(Bimp.tempBeforeSelectBitmap, beforeImages);
        fillBimp(Bimp.tempAfterSelectBitmap, afterImages);
        Bundle bundle = new Bundle();
        bundle.putString("serverType", type);
        bundle.putInt("position", position);
        bundle.putBoolean("isUpload", true);
        UIHelper.forwardTargetResultActivity(mContext, PhotoGalleryActivity.class, bundle,
                GlobalConstants.ORDERDETAIL.SELECT_PICTURE);
    }

    /**
     * Each server image becomes an ImageItem whose path and URL are both the remote URL, marked as
     * already uploaded.
     */
    private void fillBimp(List<ImageItem> target, List<ServiceImage> images) {
        target.clear();
        for (ServiceImage image : images) {
            ImageItem item = new ImageItem();
            item.setImagePath(image.getImageUrl());
            item.setImageUrl(image.getImageUrl());
            item.setImageId(image.getImageId());
            item.setType(image.getType());
            item.setUploadStatus(GlobalConstants.ORDERDETAIL.IMGAGEUPLOAD_STATUS_UPLOADED);
            target.add(item);
        }
    }

    private void takePicture(String type) {
        // Uses the app's external pictures directory when there is one; getExternalFilesDir
        // returns null when external storage is unavailable, and internal files are used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each shot a new file name.
        mCameraFile = new File(dir, "service_" + System.currentTimeMillis() + ".jpg");
        // Saved with the file so the later upload is sent under the type of the button that was
        // tapped.
        mCameraType = type;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to this file instead of returning only a thumbnail
        // in the reply.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(intent, GlobalConstants.ORDERDETAIL.TAKE_PICTURE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One bundle per click, filled only by the branches that open another screen.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.start_btn:
                loadingDialog.setMessage(getString(R.string.system_commit_message));
                loadingDialog.show();
                // The reply arrives in handleStateMessage as START_SERVICE_END or
                // START_SERVICE_ERROR.
                orderLogic.startServiceOrder(orderId);
                break;
            case R.id.server_before_default:
                takePicture(GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE);
                break;
            case R.id.server_after_default:
                takePicture(GlobalConstants.ORDER.SERVICE_IMGAGE_AFTER);
                break;
            case R.id.tv_in_and_decrease:
                // The whole current detail is sent, so mBean has to be loaded before this button
                // is used.
                bundle.putSerializable("bean", mBean);
                UIHelper.forwardTargetResultActivity(mContext, InAndDecreaseActivity.class, bundle,
                        GlobalConstants.ORDERDETAIL.CODE_IN_AND_DEREASE);
                break;
            case R.id.btn_exception:
                bundle.putString("orderId", orderId);
                UIHelper.forwardTargetResultActivity(mContext, OrderExeptionActivity.class, bundle,
                        GlobalConstants.ORDERDETAIL.EXCEPTION_REQUEST_CODE);
                break;
            case R.id.complete_btn:
                bundle.putString("orderId", orderId);
                UIHelper.forwardTargetResultActivity(mContext, OrderWorkActivity.class, bundle,
                        GlobalConstants.ORDERDETAIL.ENDSERVICE_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GlobalConstants.ORDERDETAIL.TAKE_PICTURE) {
            // The upload starts only if the camera reported success and the file really exists, so
            // a cancelled shot sends nothing.
            if (resultCode == RESULT_OK && mCameraFile != null && mCameraFile.exists()) {
                List<File> files = new ArrayList<File>();
                files.add(mCameraFile);
                loadingDialog.setMessage(getString(R.string.system_commit_message));
                loadingDialog.show();
                // 等待框留到上传结束 (上传进度消息不关它)
                setAutodismissDialog(false);
                // Uploads the single new file under the type saved by takePicture; the reply
                // arrives as UPLOAD_FILE_END or UPLOAD_FILE_ERROR.
                commonLogic.uploadFile(orderId, mCameraType, files);
            }
        } else if (requestCode == GlobalConstants.ORDERDETAIL.SELECT_PICTURE) {
            // The photos may have changed in the gallery, so the lists are reloaded whatever the
            // result code.
            orderLogic.queryServiceImages(orderId);
        } else if (requestCode == GlobalConstants.ORDERDETAIL.ENDSERVICE_REQUEST_CODE) {
            // 完成服务: 把支付状态交回订单列表
            if (resultCode == GlobalConstants.ORDER.REQUESTCODE_PAY_NOT
                    || resultCode == GlobalConstants.ORDER.REQUESTCODE_PAY_SUCCESS) {
                // Either pay result code is passed back unchanged to the opening screen, and this
                // screen closes; any other result only reloads the detail.
                setResult(resultCode);
                finish();
            } else {
                queryDetail();
            }
        } else if ((requestCode == GlobalConstants.ORDERDETAIL.CODE_IN_AND_DEREASE
                || requestCode == GlobalConstants.ORDERDETAIL.EXCEPTION_REQUEST_CODE) && resultCode == RESULT_OK) {
            // Service changes and exception reports trigger a reload only when the other screen
            // returned RESULT_OK; a cancel leaves the view as it is.
            queryDetail();
        }
    }

    @Override
    protected void handleStateMessage(Message message) {
        // The base class handles the message first; this switch then picks out the types this
        // screen uses and ignores the rest.
        super.handleStateMessage(message);
        switch (message.what) {
            case OrderMessageType.LOAD_DETAIL_END: // 订单详情
                OrderGetDetailResult result = (OrderGetDetailResult) message.obj;
                if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
                    // A failing retcode shows the server's message and leaves the previous detail
                    // on screen.
                    showToast(result.msg);
                } else if (result.item != null && orderId.equals(result.item.getOrderId())) {
                    // 回复是广播的, 只取本订单的
                    mBean = result.item;
                    setView();
                }
                break;
            case CommonMessageType.UPLOAD_FILE_ERROR:
                // Turns auto-dismiss back on, since onActivityResult switched it off for the
                // upload, and then closes the dialog.
                setAutodismissDialog(true);
                hideLoadingDialog();
                showToast(R.string.system_data_error_message);
                break;
            case OrderMessageType.LOAD_DETAIL_ERROR:
            case OrderMessageType.START_SERVICE_ERROR:
                // Detail and start failures both show only the same generic error toast.
                showToast(R.string.system_data_error_message);
                break;
            case OrderMessageType.START_SERVICE_END: // 开始服务
                DynaCommonResult startResult = (DynaCommonResult) message.obj;
                if (startResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
                    showToast(startResult.msg);
                } else {
                    // Starting service changes the status, so the detail is reloaded and the
                    // buttons switch to the in-service set.
                    queryDetail();
                }
                break;
            case CommonMessageType.UPLOAD_FILE_END: // 服务照片上传
                setAutodismissDialog(true);
                hideLoadingDialog();
                DynaCommonResult uploadResult = (DynaCommonResult) message.obj;
                if (uploadResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
                    showToast(uploadResult.msg);
                } else {
                    // A successful upload reloads the photo lists so the new picture appears in
                    // its strip.
                    orderLogic.queryServiceImages(orderId);
                }
                break;
            case OrderMessageType.QUERY_ORDERIMAGE_END: // 服务前后照片
                ServiceImgGetListResult imgResult = (ServiceImgGetListResult) message.obj;
                // Only a successful reply replaces the lists; a null before or after list becomes
                // an empty one, so setImageView can loop over it and simply clear that strip.
                if (imgResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
                    beforeImages = imgResult.getBeforeItems() == null ? new ArrayList<ServiceImage>() : imgResult.getBeforeItems();
                    afterImages = imgResult.getAfterItems() == null ? new ArrayList<ServiceImage>() : imgResult.getAfterItems();
                    setImageView(mBeforeImages, beforeImages, GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE);
                    setImageView(mAfterImages, afterImages, GlobalConstants.ORDER.SERVICE_IMGAGE_AFTER);
                }
                break;
        }
    }

    @Override
    protected void initLogics() {
        // Creates the two logics that every request on this screen goes through, both given this
        // screen's context.
        orderLogic = new OrderLogic(mContext);
        commonLogic = new CommonLogic(mContext);
    }
}
