/*
 * Lists cross-region goods check orders page by page and lets the user filter the loaded rows by
 * text. Each load goes through goodsLogic.loadList with the page number and the filter settings
 * stored in preferences. The result arrives as a message in handleStateMessage, which replaces the
 * list for page 0 or appends to it through getData. tempDatas keeps every row loaded so far, while
 * datas and the adapter hold what is shown, so searching filters tempDatas and cancelling restores
 * it. pageIndex is shared by refresh, scroll-load, the settings dialog and the failure path.
 */
package com.obbetia.engineer.ui.transRegion;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.api.transRegion.data.GoodsGetListResult;
import com.obbetia.engineer.bean.transRegion.AHSettingBean;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.logic.transRegion.GoodsLogic;
import com.obbetia.engineer.logic.transRegion.IGoodsLogic;
import com.obbetia.engineer.ui.adapter.GoodsCheckListAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.EasyTemprolityDialog;
import com.obbetia.engineer.ui.view.SearchBarWidget;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.common.GlobalMessageType.GoodsCheckType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨区窜货检查
 */
public class UserGoodsCheckActivity extends BasicActivity implements
		SearchBarWidget.onSearchListener, SearchBarWidget.OnBtnSearchCancelListener {

	private PullToRefreshListView pullView;
	private ListView listView;

	/**
	 * Every row loaded since the last page-0 load; the source for search and for restoring the
	 * list after a search is cancelled.
	 */
	private List<GoodsCheckBean> tempDatas;
	/**
	 * Rows currently shown: either all of tempDatas or only the search matches.
	 */
	private List<GoodsCheckBean> datas;
	private GoodsCheckListAdapter adapter;
	private IGoodsLogic goodsLogic;
	private SearchBarWidget mSearchBarWidget;
	/**
	 * Page last asked for; when a reply arrives for 0, the list is rebuilt from scratch.
	 */
	private int pageIndex = 0;
	private final int GOODSCHECKTYPE = 0;
	private final int CHECKTYPE = 1;
	private TextView dataTime;
	private EasyTemprolityDialog temprolityDialog;
	private AHSettingBean setting;
	/**
	 * Only the first load shows the blocking loading dialog; later loads rely on the pull
	 * indicators.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscheck);
		setTitleName(R.string.goodscheck);
		setTitleBack();
		initView();
		loadingGoodsCheckList(pageIndex);
	}

	private void initView() {
		mSearchBarWidget = (SearchBarWidget) this
				.findViewById(R.id.search_bar_widget);
		dataTime = (TextView) findViewById(R.id.activity_title_right);
		dataTime.setText("设置");
		dataTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is given this freshly read bean, and the same object is then saved
				// and sent with the reload.
				setting = readSharedPreferences();
				temprolityDialog = new EasyTemprolityDialog(mContext, setting,
						CHECKTYPE);
				temprolityDialog.show();
				temprolityDialog
						.setOnEasyDialogClickListener(new EasyTemprolityDialog.OnEasyDialogClickListener() {
							@Override
							public void onEasyDialogClick(View click) {
								saveSharedPreferences(setting);
								temprolityDialog.dismiss();
								loadingDialog.show();
								// Saving and reloading starts again at page 0.
								pageIndex = 0;
								// Calls loadList directly rather than through
								// loadingGoodsCheckList, so the just-saved setting object is sent
								// as is and the loading dialog shows regardless of isFirst.
								goodsLogic.loadList(0, GOODSCHECKTYPE, getHandler(),
										setting, CHECKTYPE);
							}
						});
			}
		});
		pullView = (PullToRefreshListView) findViewById(R.id.goods_check_pull_view);
		pullView.setPullRefreshEnabled(true);
		// More rows are loaded by scrolling to the end rather than by pulling up.
		pullView.setPullLoadEnabled(false);
		pullView.setScrollLoadEnabled(true);
		// Hidden until the first reply; both the empty and the filled result paths make it
		// visible.
		pullView.setVisibility(View.GONE);
		mSearchBarWidget.setOnSearchListener(this);
		mSearchBarWidget.setOnBtnSearchCancelListener(this);
		datas = new ArrayList<GoodsCheckBean>();
		tempDatas = new ArrayList<GoodsCheckBean>();
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				loadingGoodsCheckList(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request; a failed load steps it back.
				pageIndex++;
				loadingGoodsCheckList(pageIndex);
			}
		});
		listView = pullView.getRefreshableView();
		UIHelper.setListViewAttribute(listView);
		adapter = new GoodsCheckListAdapter(mContext);
		listView.setAdapter(adapter);
	}

	/**
	 * 保存设置
	 * @param setting
	 */
	private void saveSharedPreferences(AHSettingBean setting) {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"JDXG_Check", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("days", setting.getDay());
		editor.putInt("statusType", setting.getStatusType());
		editor.putInt("checkType", setting.getCheckType());
		// commit writes synchronously, so later loads, which read preferences again, see the new
		// values.
		editor.commit();
	}

	/**
	 * 读取设置的内容
	 * @return
	 */
	private AHSettingBean readSharedPreferences() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"JDXG_Check", MODE_PRIVATE);
		AHSettingBean bean = new AHSettingBean();
		// Values are read only once "days" has been stored; before the first save the bean keeps
		// its own initial values. The fallbacks 3, 2 and 2 apply only to a key missing alongside
		// an existing "days".
		if (sharedPreferences.contains("days")) {
			bean.setDay(sharedPreferences.getInt("days", 3));
			bean.setStatusType(sharedPreferences.getInt("statusType", 2));
			bean.setCheckType(sharedPreferences.getInt("checkType", 2));
		}
		return bean;
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		hideLoadingDialog();
		switch (msg.what) {
		// 列表加载结果
		case GoodsCheckType.LOAD_GOODS_CHECK_LIST_END:
			GoodsGetListResult result = (GoodsGetListResult) msg.obj;
			// Any retcode other than zero is treated as failure.
			if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
				showToast(result.msg);
				// The page that failed is asked for again on the next load.
				onLoadFailed();
			} else {
				// A null list on a page above 0 keeps the existing rows and stops scroll-loading.
				if (result.listitems == null) {
					// A new query at page 0 with no rows empties the list.
					if (pageIndex == 0) {
						adapter.clearAllData();
						getData(true, new ArrayList<GoodsCheckBean>());
					}
					pullView.setVisibility(View.VISIBLE);
					pullView.onPullDownRefreshComplete();
					pullView.onPullUpRefreshComplete();
					pullView.setHasMoreData(false);
				} else {
					// Page 0 replaces the held rows; any later page is appended.
					if (pageIndex == 0) {
						adapter.clearAllData();
						getData(true, result.listitems);
					} else {
						getData(false, result.listitems);
					}
				}
			}
			break;
		// 网络请求失败
		case GoodsCheckType.LOAD_GOODS_CHECK_LIST_ERROR:
			UIHelper.showMsg(mContext,
					mContext.getResources()
							.getString(R.string.system_data_error_message));
			onLoadFailed();
			break;
		default:
			break;
		}
	}

	/**
	 * Combines new rows with what is already held and refreshes the list.
	 */
	private void getData(boolean isClear, List result) {
		// Appends the same rows to both lists, so outside a search datas mirrors tempDatas. Every
		// non-null page re-enables loading more, so only a null list stops scroll-loading.
		if (isClear) {
			datas.clear();
			tempDatas.clear();
		}
		datas.addAll(result);
		tempDatas.addAll(result);
		adapter.addData(result);
		adapter.notifyDataSetChanged();
		pullView.setVisibility(View.VISIBLE);
		pullView.onPullDownRefreshComplete();
		pullView.onPullUpRefreshComplete();
		pullView.setHasMoreData(true);
	}

	@SuppressLint("DefaultLocale")
	private boolean isEquals(String text, int index) {
		// Matches when the text appears anywhere in the contact phone or the customer name,
		// case-sensitive; for example "138" matches the phone "13812345678".
		String phone = tempDatas.get(index).getContactPhone();
		String name = tempDatas.get(index).getCustomerName();
		return phone.contains(text) || name.contains(text);
	}

	private void searchText(String text) {
		datas.clear();
		adapter.clearAllData();
		// Empty text leaves nothing shown; the full list comes back only through cancelSearch.
		if (!TextUtils.isEmpty(text)) {
			for (int i = 0; i < tempDatas.size(); i++) {
				if (isEquals(text, i)) {
					datas.add(tempDatas.get(i));
				}
			}
			adapter.addData(datas);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Restores every held row and turns refresh and scroll-loading back on, undoing onStartSearch.
	 */
	private void cancelSearch() {
		datas.clear();
		adapter.clearAllData();
		datas.addAll(tempDatas);
		adapter.addData(datas);
		adapter.notifyDataSetChanged();
		pullView.setVisibility(View.VISIBLE);
		pullView.setPullRefreshEnabled(true);
		pullView.setPullLoadEnabled(false);
		pullView.setScrollLoadEnabled(true);
	}

	@Override
	public void onSearchCancelClick(View view) {
		cancelSearch();
	}

	@Override
	public void onSearchChange(String text) {
		searchText(text);
	}

	@Override
	public void onStartSearch() {
		// Entering search clears the display and turns off refresh and scroll-loading, so the user
		// can't start a load while filtering.
		datas.clear();
		adapter.clearAllData();
		adapter.notifyDataSetChanged();
		pullView.setPullRefreshEnabled(false);
		pullView.setScrollLoadEnabled(false);
		pullView.setVisibility(View.VISIBLE);
	}

	protected void loadingGoodsCheckList(int pageIndex) {
		if (isFirst) {
			loadingDialog.show();
			isFirst = false;
		}
		// Settings are read from preferences again on every load.
		goodsLogic.loadList(pageIndex, GOODSCHECKTYPE, getHandler(), readSharedPreferences(),
				CHECKTYPE);
	}

	/**
	 * A failed load ends both refresh indicators and takes back the page a scroll-load asked for,
	 * so the next one asks for it again.
	 */
	private void onLoadFailed() {
		// Example: a scroll-load raises pageIndex from 2 to 3; if page 3 fails it drops back to 2.
		// A failed page 0 stays at 0.
		if (pageIndex > 0) {
			pageIndex--;
		}
		pullView.onPullDownRefreshComplete();
		pullView.onPullUpRefreshComplete();
	}

	@Override
	protected void initLogics() {
		goodsLogic = new GoodsLogic(mContext);
	}

}
