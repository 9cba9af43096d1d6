package com.obbetia.engineer.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.common.data.ImageUrlResult;
import com.obbetia.engineer.bean.common.ImageUrlItem;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.gps.MyGPSService;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.ui.adapter.HomeClassTypeAdapter;
import com.obbetia.engineer.ui.adapter.VPAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.keeporder.KeepOrderHistoryActivity;
import com.obbetia.engineer.ui.knowledge.KnowledgeActivity;
import com.obbetia.engineer.ui.message.MyMessageActivity;
import com.obbetia.engineer.ui.order.OrderHistoryActivity;
import com.obbetia.engineer.ui.repair.OrderListActivity;
import com.obbetia.engineer.ui.transRegion.MainTainCheckActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckWEB;
import com.obbetia.engineer.ui.update.UpdateManager;
import com.obbetia.engineer.ui.user.KeepServerActivity;
import com.obbetia.engineer.ui.user.UserInfoBaseActivity;
import com.obbetia.engineer.ui.view.SquareGridView;
import com.obbetia.engineer.utils.RequestPermissionUtil;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineerlibs.bean.common.TipsNumItem;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class SecondMainActivity extends BasicActivity {

	private ICommonLogic commonLogic;

	private TextView app_version;

	private SquareGridView home_classType;
	private HomeClassTypeAdapter adapter;
	private List<GridViewIcon> datas;
	private final int GPSREQUESTCODE = 111;
	private HomeClassTypeAdapter historyAdapter;
	private List<GridViewIcon> otherDatas;
	private SquareGridView home_historyType;
	private List<GridViewIcon> historyDatas;
	private HomeClassTypeAdapter otherAdapter;
	private SquareGridView home_otherType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_second);
		setTitleName(R.string.login_text_title1);
		commonLogic.getImageURL();
		if (RequestPermissionUtil.getInstance().CheckRequestPermission(
				SecondMainActivity.this,
				Manifest.permission.ACCESS_COARSE_LOCATION, GPSREQUESTCODE)
				|| RequestPermissionUtil.getInstance().CheckRequestPermission(
						SecondMainActivity.this,
						Manifest.permission.ACCESS_FINE_LOCATION,
						GPSREQUESTCODE)) {
			// 开启GPS服务
			startService(new Intent(this, MyGPSService.class));
		}
		initView();
	}

	private ViewPager vp;
	private LinearLayout dotLinearLayout;
	private List<ImageUrlItem> imgItem;
	private List<ImageView> dotList;
	private List<ImageView> imgList;

	private void initView() {
		vp = (ViewPager) findViewById(R.id.viewpager);
		dotLinearLayout = (LinearLayout) findViewById(R.id.ll_dot);
		home_classType = (SquareGridView) findViewById(R.id.home_classType);
		home_otherType = (SquareGridView) findViewById(R.id.home_otherType);
		home_historyType = (SquareGridView) findViewById(R.id.home_historyType);
		setGridViewIcon();
		this.app_version = ((TextView) findViewById(R.id.app_version));
		findViewById(R.id.iv_icon).setOnClickListener(this);
		app_version.setText("当前版本：" + UpdateManager.getVersionName(mContext));

		commonLogic.getAppVersion();
	}

	private void setGridViewIcon() {
		datas = new ArrayList<>();
		String[] name = getResources().getStringArray(R.array.home_type);
		int[] icon = { R.drawable.icon_ixi, R.drawable.icon_maintian,
				R.drawable.icon_warr, R.drawable.icon_meinfo,
				R.drawable.icon_konwledge, R.drawable.icon_active,
				R.drawable.icon_goods, R.drawable.icon_his_ixi,
				R.drawable.icon_his_maintain, R.drawable.icon_his_warr };
		String worker_type = UserContext.getWorkerType();
		List<String> list = new ArrayList<>();
		if (!TextUtils.isEmpty(worker_type)) {
			String[] workerTypes = worker_type.split(",");
			for (String s : workerTypes) {
				list.add(s);
			}
		}
		if (list.contains("IXI")) {
			GridViewIcon data = new GridViewIcon();
			data.setId(1);
			data.setType("ixi");
			data.setName(name[0]);
			data.setResId(icon[0]);
			datas.add(data);
		}
		if (list.contains("INSTALL") || list.contains("REPAIR")) {
			GridViewIcon data = new GridViewIcon();
			data.setType("repair-install");
			data.setId(2);
			data.setName(name[1]);
			data.setResId(icon[1]);
			datas.add(data);
		}
		if (list.contains("WARRANTY")) {
			GridViewIcon data = new GridViewIcon();
			data.setType("warranty");
			data.setId(3);
			data.setName(name[2]);
			data.setResId(icon[2]);
			datas.add(data);
		}
		int num = 0;
		if (datas.size() < 4) {
			num = 4 - datas.size();
		} else {
			num = datas.size() % 4;
		}
		for (int i = 0; i < num; i++) {
			GridViewIcon data = new GridViewIcon();
			datas.add(data);
		}

		otherDatas = new ArrayList<GridViewIcon>();
		if (list.contains("WARRANTY")) {
			GridViewIcon data = new GridViewIcon();
			data.setId(6);
			data.setName(name[5]);
			data.setResId(icon[6]);
			otherDatas.add(data);
			GridViewIcon data2 = new GridViewIcon();
			data2.setId(7);
			data2.setName(name[6]);
			data2.setResId(icon[5]);
			otherDatas.add(data2);
		}
		GridViewIcon data = new GridViewIcon();
		data.setType("message");
		data.setId(4);
		data.setName(name[3]);
		data.setResId(icon[3]);
		otherDatas.add(data);
		GridViewIcon data2 = new GridViewIcon();
		data2.setId(5);
		data2.setName(name[4]);
		data2.setResId(icon[4]);
		otherDatas.add(data2);

		if (otherDatas.size() < 4) {
			num = 4 - otherDatas.size();
		} else {
			num = otherDatas.size() % 4;
		}
		for (int i = 0; i < num; i++) {
			GridViewIcon data3 = new GridViewIcon();
			otherDatas.add(data3);
		}
		historyDatas = new ArrayList<>();
		if (list.contains("IXI")) {
			GridViewIcon da = new GridViewIcon();
			da.setId(1);
			da.setType("ixi");
			da.setName(name[7]);
			da.setResId(icon[7]);
			historyDatas.add(da);
		}
		if (list.contains("INSTALL") || list.contains("REPAIR")) {
			GridViewIcon da = new GridViewIcon();
			da.setType("repair-install");
			da.setId(2);
			da.setName(name[8]);
			da.setResId(icon[8]);
			historyDatas.add(da);
		}
		if (list.contains("WARRANTY")) {
			GridViewIcon da = new GridViewIcon();
			da.setType("warranty");
			da.setId(3);
			da.setName(name[9]);
			da.setResId(icon[9]);
			historyDatas.add(da);
		}
		if (historyDatas.size() < 4) {
			num = 4 - historyDatas.size();
		} else {
			num = historyDatas.size() % 4;
		}
		for (int i = 0; i < num; i++) {
			GridViewIcon da = new GridViewIcon();
			historyDatas.add(da);
		}

		adapter = new HomeClassTypeAdapter(mContext, datas);
		home_classType.setAdapter(adapter);
		otherAdapter = new HomeClassTypeAdapter(mContext, otherDatas);
		home_otherType.setAdapter(otherAdapter);
		historyAdapter = new HomeClassTypeAdapter(mContext, historyDatas);
		historyAdapter.setHide(true);
		home_historyType.setAdapter(historyAdapter);

		home_classType.setOnItemClickListener(itemClickListener);
		home_historyType.setOnItemClickListener(itemClickListener);
		home_otherType.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.home_classType:
				GridViewIcon classIcon = adapter.getItem(position);

				switch (classIcon.getId()) {
				case 1:
					UIHelper.forwardTargetActivity(mContext,
							IxIMainActivity.class, null, false);
					break;
				case 2:
					UIHelper.forwardTargetActivity(mContext,
							OrderListActivity.class, null, false);
					break;
				case 3:
					UIHelper.forwardTargetActivity(mContext,
							KeepServerActivity.class, null, false);
					break;
				default:
					break;
				}
				break;
			case R.id.home_otherType:
				GridViewIcon otherIcon = otherAdapter.getItem(position);
				switch (otherIcon.getId()) {
				case 4:
					UIHelper.forwardTargetActivity(mContext,
							MyMessageActivity.class, null, false);
					break;
				case 5:
					UIHelper.forwardTargetActivity(mContext,
							KnowledgeActivity.class, null, false);
					break;
				case 6:
					UIHelper.forwardTargetActivity(mContext,
							UserGoodsCheckActivity.class, null, false);
					break;
				case 7:
					UIHelper.forwardTargetActivity(mContext,
							MainTainCheckActivity.class, null, false);
					break;
				default:
					break;
				}
				break;
			case R.id.home_historyType:
				GridViewIcon historyIcon = historyAdapter.getItem(position);
				switch (historyIcon.getId()) {
				case 1:
					UIHelper.forwardTargetActivity(mContext,
							OrderHistoryActivity.class, null, false);
					break;
				case 2:
					UIHelper.forwardTargetActivity(mContext,
							com.obbetia.engineer.ui.repair.OrderHistoryActivity.class,
							null, false);
					break;
				case 3:
					UIHelper.forwardTargetActivity(mContext,
							KeepOrderHistoryActivity.class, null, false);
					break;
				default:
					break;
				}
				break;
			}
		}
	};

	private void setImageVP() {
		dotList = new ArrayList<>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 10, 0);
		for (int i = 0; i < imgItem.size(); i++) {
			ImageView viewDot = new ImageView(mContext);
			if (i == 0) {
				viewDot.setBackgroundResource(R.drawable.dot_focus);
			} else {
				viewDot.setBackgroundResource(R.drawable.dot_normal);
			}
			viewDot.setLayoutParams(lp);
			dotList.add(viewDot);
			dotLinearLayout.addView(viewDot);
		}

		if (dotList.size() == 1) {
			dotLinearLayout.setVisibility(View.GONE);
		}
		VPAdapter vpAdapter = new VPAdapter(mContext, imgItem, getHandler());
		vp.setAdapter(vpAdapter);
		// start the banner auto-scroll
		getHandler().sendEmptyMessageDelayed(CommonMessageType.CAROUSEL_IMAGE, 3 * 1000);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int postion) {
				for (int i = 0; i < dotList.size(); i++) {
					ImageView img = dotList.get(i);
					if (i == postion % dotList.size()) {
						img.setBackgroundResource(R.drawable.dot_focus);
					} else {
						img.setBackgroundResource(R.drawable.dot_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_icon:
			UIHelper.forwardTargetActivity(mContext,
					UserInfoBaseActivity.class, null, false);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMsgCount();
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case CommonMessageType.CAROUSEL_IMAGE:
			// banner auto-scroll tick
			int po = vp.getCurrentItem();
			vp.setCurrentItem(++po);
			sendEmptyMessageDelayed(CommonMessageType.CAROUSEL_IMAGE, 3 * 1000);
			break;
		case CommonMessageType.GET_IMAGEURL_END:
			// banner image urls loaded
			ImageUrlResult imgUrlRe = (ImageUrlResult) message.obj;
			if (imgUrlRe.retcode == GlobalConstants.SUCCESS_RETCODE) {
				if (imgUrlRe.listitems != null) {
					imgItem = imgUrlRe.listitems;
					setImageVP();
				}
			}
			break;
		case CommonMessageType.GET_TIPS_COUNT_END:
			// unread counts loaded
			DynaCommonResult userResult = (DynaCommonResult) message.obj;
			if (userResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
				ResultItem countItem = (ResultItem) userResult.data.get("data");
				TipsNumItem tipsItem = new TipsNumItem();
				tipsItem.setIxiNum(countItem.getInt("ixi"));
				tipsItem.setInstallNum(countItem.getInt("repair-install"));
				tipsItem.setMessageNum(countItem.getInt("message"));
				tipsItem.setWarrantyNum(countItem.getInt("warranty"));
				UserContext.setNewMessage(tipsItem);
				adapter.notifyDataSetChanged();
				otherAdapter.notifyDataSetChanged();
			}
			break;

		case CommonMessageType.SHOW_IMAGEWEB:
			// a banner image was tapped
			if (message.obj != null) {
				Bundle b = new Bundle();
				b.putString("url", message.obj.toString());
				UIHelper.forwardTargetActivity(mContext,
						UserGoodsCheckWEB.class, b, false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 定位授权后开启GPS服务
		if (requestCode == GPSREQUESTCODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startService(new Intent(this, MyGPSService.class));
		}
	}

	public void getMsgCount() {
		commonLogic.getMsgCount();
	}

	@Override
	protected void initLogics() {
		commonLogic = new CommonLogic(mContext);
	}
}
