/*
 * Shows the order's before-service or after-service photos full screen in a swipeable pager and
 * lets the user retag or delete them. The "serverType" extra picks which shared Bimp list
 * getDefaultBmp returns, and every read and edit goes straight to that list. onCreate builds one
 * PhotoView per item, the adapter loads each image when its page is built, and the page listener
 * keeps the counter, upload flag and type buttons in step with the shown page. Deleting a remote
 * image waits for DELETE_ORDERIMAGE_END in handleStateMessage. Deleting a local image goes
 * straight to refreshPageView.
 */
package com.obbetia.engineer.ui.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hysd.android.platform.net.http.image.ImageLoaderListener;
import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.hysd.android.platform.utils.Logger;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.photo.ImageItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.photo.zoom.PhotoView;
import com.obbetia.engineer.ui.photo.zoom.ViewPagerFixed;
import com.obbetia.engineer.ui.view.AskDialog;
import com.obbetia.engineer.utils.Bimp;
import com.obbetia.engineer.utils.PreferencesUtil;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片Activity
 */
public class PhotoGalleryActivity extends BasicActivity implements
		View.OnClickListener {

	/**
	 * Preference flag read by showDeleteTipsDialog; while it reads false the confirmation dialog
	 * is shown before deleting.
	 */
	public static final String KEY_ASK_DEL_SHOW = "KEY_ASK_DEL_SHOW";

	public static final String KEY_ASK_UPDATE_STATUS_SHOW = "KEY_ASK_UPDATE_STATUS_SHOW";

	// 服务前图片按钮
	private Button btnBefore;
	// 服务后图片按钮
	private Button btnAfter;
	private ViewPagerFixed pager;
	private PhotoGalleryAdapter adapter;
	private ArrayList<View> listViews;
	private TextView tvNum;
	private Intent intent;
	private PreferencesUtil prefUtil;
	private ImageView ivLoading;
	private AnimationDrawable animaDraw;

	/**
	 * Total images in the current list and the denominator of the "n/total" counter; it is
	 * recomputed after each deletion.
	 */
	private int countImg = 0;

	/**
	 * Index from the "position" extra, used only at creation for the first page and initImgBtn.
	 */
	private int position;
	/**
	 * Index of the page on screen; starts at 0 and changes only in onPageSelected; the type
	 * buttons and deletion act on this index.
	 */
	private int location = 0;
	// 上传状态true表示已上传,false则不是
	private boolean isUpload;
	/**
	 * Selects the shared list in getDefaultBmp; a value matching neither constant yields null.
	 */
	private String serverType;

	private static final int SERVER_BEFORE = 0;
	private static final int SERVER_AFTER = 1;
	
	/**
	 * Created in initLogics and used by delete only for images whose path contains "http".
	 */
	private IOrderLogic mOrderLogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);

		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_del).setOnClickListener(this);

		btnBefore = (Button) findViewById(R.id.btn_img_before);
		btnBefore.setOnClickListener(this);
		btnAfter = (Button) findViewById(R.id.btn_img_after);
		btnAfter.setOnClickListener(this);
		tvNum = (TextView) findViewById(R.id.tv_num);
		intent = getIntent();
		// Initial upload flag, false by default; setDefaultBtn reads it to enable or disable both
		// type buttons.
		isUpload = intent.getBooleanExtra("isUpload", false);
		serverType = intent.getStringExtra("serverType");
		pager = (ViewPagerFixed) findViewById(R.id.vpf_gallery);
		pager.setOnPageChangeListener(pageChangeListener);
		ivLoading = (ImageView) findViewById(R.id.image_loading);
		ivLoading.setBackgroundResource(R.drawable.anim_white_loading);
		// Kept so instantiateItem and the load listener can start and stop the loading animation.
		animaDraw = (AnimationDrawable) ivLoading.getBackground();
		// Views are added in list order, so a page index is also the index of its ImageItem.
		for (int i = 0; i < getDefaultBmp().size(); i++) {
			initListViews(getDefaultBmp().get(i).getBitmap());
		}
		adapter = new PhotoGalleryAdapter(listViews);
		pager.setAdapter(adapter);
		pager.setPageMargin(getResources().getDimensionPixelOffset(
				R.dimen.ui_10_dip));
		// Defaults to 0. For example, position 2 with 5 images opens on the third page and shows
		// "3/5".
		position = intent.getIntExtra("position", 0);
		pager.setCurrentItem(position);
		int tempIndex = position + 1;
		countImg = getDefaultBmp().size();
		tvNum.setText(tempIndex + "/" + countImg);
		prefUtil = new PreferencesUtil(mContext);
		initImgBtn();
	};

	/**
	 * Re-read on every call rather than cached, so removals done by refreshPageView are seen at
	 * once.
	 */
	private List<ImageItem> getDefaultBmp() {
		return GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE.equals(serverType)?Bimp.tempBeforeSelectBitmap:GlobalConstants.ORDER.SERVICE_IMGAGE_AFTER.equals(serverType)?Bimp.tempAfterSelectBitmap:null;
	}

	/**
	 * Creates the view list lazily; if the image list is empty, listViews stays null and the
	 * adapter's size is 0.
	 */
	private void initListViews(Bitmap bitmap) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		PhotoView img = new PhotoView(this);
		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(bitmap);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listViews.add(img);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int currIndex) {
			location = currIndex;
			tvNum.setText((currIndex + 1) + "/" + countImg);
			Logger.e("IMG------onPageSelected>", String.valueOf(currIndex));

			// Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
			// its pages, which reruns the image loading in instantiateItem.
			if (currIndex == 0 || currIndex == countImg - 1)
				adapter.notifyDataSetChanged();

			// Any status other than not-uploaded counts as uploaded. That locks both type buttons
			// through setDefaultBtn, which is called below.
			if (getDefaultBmp().get(location).getUploadStatus() == GlobalConstants.ORDERDETAIL.IMGAGEUPLOAD_STATUS_NOTUPLOADED) {
				isUpload = false;
			} else {
				isUpload = true;
			}

			// Any type other than the before constant is shown as after.
			if (GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE
					.equals(getDefaultBmp().get(location).getType())) {
				setDefaultBtn(SERVER_BEFORE);
			} else {
				setDefaultBtn(SERVER_AFTER);
			}

		}

		@Override
		public void onPageScrolled(int currIndex, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int x) {

		}
	};

	private class PhotoGalleryAdapter extends PagerAdapter {

		private ArrayList<View> listViews;
		/**
		 * Cached count returned by getCount; it changes only through the constructor or
		 * setListViews, so a changed list must be passed to setListViews before notifying.
		 */
		private int size;

		public PhotoGalleryAdapter(ArrayList<View> listViews) {// 构造函数
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {// 设置新图片
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {// 返回数量
			return size;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// With size equal to getCount, every position is below size, so the modulo leaves it
			// unchanged.
			container.removeView(listViews.get(position % size));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				container.addView(listViews.get(position % size), 0);

				// The remote-or-local choice and the target view come from the position being
				// built, so a neighbour page built in advance gets its own image. The catch below
				// swallows any failure, so the view is still returned.
				if (getDefaultBmp().get(position % size).getImagePath()
						.indexOf("http") != -1) {
					// The spinner shown for a remote load is hidden by imageLoader when loading
					// finishes.
					ivLoading.setVisibility(View.VISIBLE);
					animaDraw.start();
					ImageLoaderManager.getIntance().display(
							mContext,
							getDefaultBmp().get(position % size).getImagePath(),
							(PhotoView) listViews.get(position % size), imageLoader);
				} else {
					// Local files need no spinner, so it is hidden and the animation stopped at
					// once.
					ivLoading.setVisibility(View.GONE);
					animaDraw.stop();
					ImageLoaderManager.getIntance()
							.displayLocal(
									mContext,
									getDefaultBmp().get(position % size).getImagePath(),
									(PhotoView) listViews.get(position % size));
				}
			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as gone on each notifyDataSetChanged; refreshPageView relies on
			// this so a deleted image's view is not kept.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, since instantiateItem returns the view it added.
			return arg0 == arg1;
		}

		/**
		 * 加载图片进度条
		 */
		private ImageLoaderListener imageLoader = new ImageLoaderListener() {
			@Override
			public void onLoadFinish(Object operation, ImageView imageView,
					Bitmap loadedImage) {
				ivLoading.setVisibility(View.GONE);
				animaDraw.stop();
			}
		};
	}

	// 初始化图片Type Button 状态
	private void initImgBtn() {
		// Uses the starting position, because location is still 0 until a page is selected.
		if (GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE
				.equals(getDefaultBmp().get(position).getType())) {
			setDefaultBtn(SERVER_BEFORE);
		} else {
			setDefaultBtn(SERVER_AFTER);
		}
	}

	/**
	 * The button for the current type gets the highlighted background and is made unclickable, so
	 * tapping it again does nothing; isUpload must be set before the call.
	 */
	private void setDefaultBtn(int state) {
		// 如果图片已上传，不允许编辑其type

		if (isUpload) {
			btnBefore.setEnabled(false);
			btnAfter.setEnabled(false);
		} else {
			btnBefore.setEnabled(true);
			btnAfter.setEnabled(true);
		}
		switch (state) {
		case SERVER_BEFORE:
			btnBefore.setClickable(false);
			btnBefore.setBackgroundResource(R.drawable.button_bg_selector);
			btnAfter.setBackgroundResource(R.drawable.button_black_bg_selector);
			btnAfter.setClickable(true);
			break;
		case SERVER_AFTER:
			btnBefore.setClickable(true);
			btnBefore.setBackgroundResource(R.drawable.button_black_bg_selector);
			btnAfter.setClickable(false);
			btnAfter.setBackgroundResource(R.drawable.button_bg_selector);
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.btn_img_before) {
			changeServerState(SERVER_BEFORE);
		} else if (id == R.id.btn_img_after) {
			changeServerState(SERVER_AFTER);
		} else if (id == R.id.btn_close) {
			finish();
		} else if (id == R.id.btn_del) {
			showDeleteTipsDialog();
		}
	}

	/**
	 * Writes the new type into the shared list item at location, so the change stays after this
	 * screen closes.
	 */
	private void changeServerState(int state) {
		switch (state) {
		case SERVER_BEFORE:
			getDefaultBmp().get(location).setType(
					GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE);
			setDefaultBtn(SERVER_BEFORE);
			break;
		case SERVER_AFTER:
			getDefaultBmp().get(location).setType(
					GlobalConstants.ORDER.SERVICE_IMGAGE_AFTER);
			setDefaultBtn(SERVER_AFTER);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示删除提醒对话框
	 */
	private void showDeleteTipsDialog() {
		// Defaults to false, so the confirmation is shown until the preference is set.
		boolean isTip = prefUtil.getSettingParam(KEY_ASK_DEL_SHOW, false);
		if (!isTip) {
			AskDialog dialog = new AskDialog(mContext, prefUtil);
			dialog.setCancelable(false);
			dialog.show();
			dialog.setAskTog(KEY_ASK_DEL_SHOW, true);
			dialog.setMessage(getString(R.string.pic_del_tip));
			dialog.setOnConfirmClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					delete();
				}
			});
		} else {
			delete();
		}
	}

	private void delete() {
		// The dialog is hidden by refreshPageView at the end of both the local and the
		// remote-success paths.
		loadingDialog.setMessage(getString(R.string.dialog_delete_tip));
		loadingDialog.show();
		// Remote images are removed only after the server confirms through handleStateMessage.
		// Local ones are removed at once.
		if (getDefaultBmp().get(location).imagePath.indexOf("http") != -1) {
			mOrderLogic.deleteServiceImage(getDefaultBmp().get(location)
					.getImageId());
		} else {
			refreshPageView(false);
		}
	}

	/**
	 * Removes the image at location from the shared list and the pager, or closes the screen when
	 * it was the last one.
	 */
	private void refreshPageView(boolean isHttpDelete) {
		try {
			if (listViews.size() == 1) {// 全部删除后关闭页面
				// Last image: empties the shared list and sets Bimp.max to 0 before closing.
				getDefaultBmp().clear();
				Bimp.max = 0;
				finish();
			} else {
				// Order matters: the data item and view are removed first. Then setListViews
				// updates the adapter's cached size before the notify, so getCount matches the new
				// list when the pages are rebuilt.
				getDefaultBmp().remove(location);
				pager.removeAllViews();
				listViews.remove(location);
				adapter.setListViews(listViews); // 重新赋值
				adapter.notifyDataSetChanged();
				// The counter is 1-based. After removing page 2 (index 1) of 4, the next image moves
				// to index 1 and it reads "2/3".
				String str = (location + 1) + "";
				// For example, 4 images become 3 after one is deleted.
				countImg = getDefaultBmp().size();
				tvNum.setText(str + "/" + countImg);
			}
		} catch (Exception e) {
			// Any failure while removing shows an error toast and closes the screen.
			e.printStackTrace();
			showToast(R.string.delete_error_tip);
			finish();
		}
		hideLoadingDialog();
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case OrderMessageType.DELETE_ORDERIMAGE_END: // 删除服务图片的返回结果
			DynaCommonResult result = (DynaCommonResult) message.obj;
			// On a non-success retcode the server message is shown and the list is left unchanged.
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
			} else {
				refreshPageView(true);
			}
			break;
		}
	}

	@Override
	protected void initLogics() {
		// Supplies the order logic that delete uses for server-side image deletion.
		mOrderLogic = new OrderLogic(mContext);
	}
}
