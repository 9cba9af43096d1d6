/*
 * Builds the engineer's home screen as three square grids of tiles, chosen from the
 * comma-separated worker type in UserContext, and opens a different activity for each grid and
 * tile id tapped. onCreate sets the layout, then initView and initAdapter fill it. commonLogic is
 * set only in initLogics, so that must run before initView or onResume use it. On every resume the
 * tip counts are requested again; handleStateMessage stores them in UserContext and redraws two of
 * the grids.
 */
package com.obbetia.engineer.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.ui.adapter.HomeClassTypeAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.keeporder.KeepOrderHistoryActivity;
import com.obbetia.engineer.ui.knowledge.KnowledgeActivity;
import com.obbetia.engineer.ui.message.MyMessageActivity;
import com.obbetia.engineer.ui.order.OrderHistoryActivity;
import com.obbetia.engineer.ui.repair.OrderListActivity;
import com.obbetia.engineer.ui.transRegion.MainTainCheckActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckActivity;
import com.obbetia.engineer.ui.update.UpdateManager;
import com.obbetia.engineer.ui.user.KeepServerActivity;
import com.obbetia.engineer.ui.user.UserInfoBaseActivity;
import com.obbetia.engineer.ui.view.SquareGridView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineerlibs.bean.common.TipsNumItem;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 主界面（GridView实现）
 * 
 */
public class MainActivity extends BasicActivity {
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Main work entries; history entries for the same work types; other tools.
	 */
	private SquareGridView home_class_type;
	private SquareGridView home_class_his_type;
	private SquareGridView home_class_other_type;

	/**
	 * adapter and adapter2 share the same datas list, so the history grid always shows the same
	 * tiles as the main grid. adapter3 uses datas2.
	 */
	private HomeClassTypeAdapter adapter,adapter2,adapter3;
	/**
	 * Assigned in initLogics and used by initView, getMsgCount and the version request.
	 */
	private ICommonLogic commonLogic;

	private TextView app_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main2);

		setTitleName(R.string.login_text_title1);

		// initAdapter uses the grid fields that initView looks up, so this order must stay.
		initView();
		initAdapter();
	}

	private void initView() {
		// Only warns; the screen is still built without a bound worker id.
		if (StringUtils.isEmpty(UserContext.getAhWorkerId())) {
			showToast("工程师还未绑定,请马上绑定!");
		}

		home_class_type = (SquareGridView) findViewById(R.id.home_class_type);
		home_class_his_type = (SquareGridView) findViewById(R.id.home_class_his_type);
		home_class_other_type = (SquareGridView) findViewById(R.id.home_class_other_type);
		app_version = (TextView)findViewById(R.id.app_version);
		findViewById(R.id.iv_icon).setOnClickListener(this);
		app_version.setText("当前版本："+UpdateManager.getVersionName(mContext));
		// Requests the app version through commonLogic, so commonLogic must already exist here.
		commonLogic.getAppVersion();
	}

	/**
	 * Kept as fields because initData fills them and initAdapter hands them to the adapters
	 * afterwards.
	 */
	List<GridViewIcon> datas, datas2;

	private void initAdapter() {

		initData();

		adapter = new HomeClassTypeAdapter(mContext, datas);
		home_class_type.setAdapter(adapter);
		
		// Tile ids 1 to 3 on this grid open history screens rather than the work screens.
		adapter2 = new HomeClassTypeAdapter(mContext, datas);
		adapter2.setHide(true);
		home_class_his_type.setAdapter(adapter2);

		adapter3 = new HomeClassTypeAdapter(mContext, datas2);
		home_class_other_type.setAdapter(adapter3);

		home_class_type.setOnItemClickListener(itemClickListener);
		home_class_his_type.setOnItemClickListener(itemClickListener);
		home_class_other_type.setOnItemClickListener(itemClickListener);
	}

	private void initData() {

		datas = new ArrayList<GridViewIcon>();
		String[] names = getResources().getStringArray(R.array.home_type);
		int[] images = { R.drawable.icon_qx, R.drawable.icon_wx,
				R.drawable.icon_yb, R.drawable.icon_xx, R.drawable.icon_zsk,
				R.drawable.icon_activate, R.drawable.icon_checkgoods };
		

		// The worker type is split on commas with no trimming. "IXI,REPAIR" gives
		// ["IXI","REPAIR"], but "IXI, REPAIR" gives " REPAIR", which matches no check below. An
		// empty or null value gives an empty list, so the main grid has no real tiles.
		String worker_type = UserContext.getWorkerType();
		List<String> workerList = new ArrayList<String>();
		if (!TextUtils.isEmpty(worker_type)) {
			String[] workers = worker_type.split(",");
			for (String string : workers) {
				workerList.add(string);
			}
		}
		// Ids 1 to 3 are the values the click switch dispatches on. The type strings are the same
		// keys read from the tip-count response.
		if (workerList.contains("IXI")) {
			GridViewIcon icon = new GridViewIcon();
			icon.setId(1);
			icon.setType("ixi");
			icon.setName(names[0]);
			icon.setResId(images[0]);
			datas.add(icon);
		}
		if (workerList.contains("INSTALL") || workerList.contains("REPAIR")) {
			GridViewIcon icon2 = new GridViewIcon();
			icon2.setType("repair-install");
			icon2.setId(2);
			icon2.setName(names[1]);
			icon2.setResId(images[1]);
			datas.add(icon2);
		}
		if (workerList.contains("WARRANTY")) {
			GridViewIcon icon3 = new GridViewIcon();
			icon3.setType("warranty");
			icon3.setId(3);
			icon3.setName(names[2]);
			icon3.setResId(images[2]);
			datas.add(icon3);
		}

		// pad the grid with empty icons
		if (datas.size() < 4) {
			int size = 4 - datas.size();
			for (int i = 0; i < size; i++) {
				final GridViewIcon empty_icon = new GridViewIcon();
				datas.add(empty_icon);
			}
		} else {
            int flag = datas.size() % 4;
            for (int i = 0; i < flag; i++) {
				final GridViewIcon empty_icon = new GridViewIcon();
				datas.add(empty_icon);
			}
		}

		// Message and knowledge tiles appear for every worker. Tile 5 gets no type.
		datas2 = new ArrayList<GridViewIcon>();
		GridViewIcon icon21 = new GridViewIcon();
		icon21.setType("message");
		icon21.setId(4);
		icon21.setName(names[3]);
		icon21.setResId(images[3]);
		datas2.add(icon21);

		GridViewIcon icon22 = new GridViewIcon();
		icon22.setId(5);
		icon22.setName(names[4]);
		icon22.setResId(images[4]);
		datas2.add(icon22);

		// Warranty workers get two extra check tiles, ids 6 and 7, taking datas2 to exactly four.
		if (workerList.contains("WARRANTY")) {

			GridViewIcon icon33 = new GridViewIcon();
			icon33.setId(6);
			icon33.setName(names[5]);
			icon33.setResId(images[6]);
			datas2.add(icon33);

			GridViewIcon icon44 = new GridViewIcon();
			icon44.setId(7);
			icon44.setName(names[6]);
			icon44.setResId(images[5]);
			datas2.add(icon44);
		}

		// For two tiles, size2 = 4 - 2 = 2 blanks. For four tiles, 4 % 4 = 0, so none are added.
		int size2;
		if (datas2.size() < 4) {
			size2 = 4 - datas2.size();
		} else {
			size2 = datas2.size() % 4;
		}
		for (int i = 0; i < size2; i++) {
			final GridViewIcon empty_icon = new GridViewIcon();
			datas2.add(empty_icon);

		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Dispatches first on which grid was tapped, then on the tile's id, so the same id
			// opens different screens in different grids.
			switch (parent.getId()) {
			case R.id.home_class_type: {

				// The tile is read from the adapter rather than the view, so blank padding tiles
				// also reach the id switch.
				GridViewIcon iconitem = adapter.getItem(position);

				switch (iconitem.getId()) {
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
				}
			}
				break;
			case R.id.home_class_his_type: {

				GridViewIcon iconitem2 = adapter2.getItem(position);

				switch (iconitem2.getId()) {
				case 1:
					UIHelper.forwardTargetActivity(mContext,
							OrderHistoryActivity.class, null, false);
					break;
				case 2:
					UIHelper.forwardTargetActivity(mContext,
							com.obbetia.engineer.ui.repair.OrderHistoryActivity.class, null, false);
					break;
				case 3:

					UIHelper.forwardTargetActivity(mContext,
							KeepOrderHistoryActivity.class, null, false);
					break;
				}
			}
				break;
			case R.id.home_class_other_type: {

				GridViewIcon iconitem3 = adapter3.getItem(position);

				switch (iconitem3.getId()) {
				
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
				}

			}
				break;
			}
		}

	};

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

	public void getMsgCount() {
		commonLogic.getMsgCount();
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		final DynaCommonResult userResult;
		final ResultItem userItem;

		switch (msg.what) {
		// The reply to commonLogic.getMsgCount. Nothing changes unless retcode equals
		// SUCCESS_RETCODE.
		case CommonMessageType.GET_TIPS_COUNT_END:

			userResult = (DynaCommonResult) msg.obj;
			if (userResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
				// The counts sit in a nested "data" item. Each key matches a tile type set in
				// initData.
				userItem = (ResultItem) userResult.data.get("data");
				TipsNumItem bean = new TipsNumItem();
				bean.setIxiNum(userItem.getInt("ixi"));
				bean.setInstallNum(userItem.getInt("repair-install"));
				bean.setMessageNum(userItem.getInt("message"));
				bean.setWarrantyNum(userItem.getInt("warranty"));
				// The counts are stored globally in UserContext rather than on the tiles.
				UserContext.setNewMessage(bean);
				// Only the main and other grids are redrawn after the counts change.
				adapter.notifyDataSetChanged();
				adapter3.notifyDataSetChanged();
			}

			break;
		}

	}

	@Override
	protected void initLogics() {
		// Created with the activity context. onCreate sets mContext before any later use.
		commonLogic = new CommonLogic(mContext);

	}

}
