/*
 * Shows a paged list of maintenance-check records fetched through GoodsLogic, with pull-down
 * refresh, scroll-to-load paging, a settings dialog saved in SharedPreferences, and a local text
 * filter. Each load calls goodsLogic.loadList with the current pageIndex and the saved settings.
 * Results come back as messages to handleStateMessage, which replaces the list on page 0 and
 * appends on later pages. Two lists are kept: tempDatas holds every loaded row and datas holds the
 * rows on screen, so a search filters tempDatas into datas and cancelling restores them all.
 * goodsLogic is assigned only in initLogics, so every load depends on that having run first.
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
import com.obbetia.engineer.ui.adapter.MainTainCheckListAdapter;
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
 * [故障检测页面]
 */
public class MainTainCheckActivity extends BasicActivity  implements SearchBarWidget.onSearchListener, SearchBarWidget.OnBtnSearchCancelListener {
    // 调用接口
    private IGoodsLogic goodsLogic;
    /**
     * Passed as the second argument of every loadList call, while ACTIVETYPE goes last and is also
     * handed to the settings dialog.
     */
    private final int MAINTAINCHECKTYPE = 1;

    private final int ACTIVETYPE = 2;

    private SearchBarWidget mSearchBarWidget;
    private ListView listView;
    private PullToRefreshListView pullView;

    /**
     * Zero-based page of the latest request; while it is 0, the next successful result replaces
     * the list instead of appending.
     */
    private int pageIndex = 0;

    private List<GoodsCheckBean> datas;
    private MainTainCheckListAdapter adapter;
    private TextView dataTime;
    /**
     * The loading dialog appears automatically only for the first load. Later refreshes rely on
     * the pull indicators, except the dialog confirm, which shows it explicitly.
     */
    private boolean isFirst = true;
    private AHSettingBean setting;
    private EasyTemprolityDialog temprolityDialog;
    /**
     * Every row loaded so far across pages, used as the source for search filtering and for
     * restoring after a cancel.
     */
    private List<GoodsCheckBean> tempDatas;

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodscheck);
        setTitleName(R.string.maintaincheck);
        setTitleBack();
        initView();
        loadingGoodsCheckList(0);

    }

    private void initView() {

        mSearchBarWidget = (SearchBarWidget) findViewById(R.id.search_bar_widget);

        dataTime = (TextView) findViewById(R.id.activity_title_right);
        dataTime.setText("设置");
        dataTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-read each time the dialog opens, so it starts from the last saved values, or
                // from a fresh AHSettingBean when nothing has been saved.
                setting = readSharedPreferences();
                temprolityDialog = new EasyTemprolityDialog(mContext, setting, ACTIVETYPE);
                temprolityDialog.show();

                temprolityDialog.setOnEasyDialogClickListener(new EasyTemprolityDialog.OnEasyDialogClickListener() {
                    @Override
                    public void onEasyDialogClick(View v) {
                        // Saves the object that was handed to the dialog, then reloads from page
                        // 0. Resetting pageIndex makes the result replace the current rows.
                        saveSharedPreferences(setting);
                        temprolityDialog.dismiss();
                        loadingDialog.show();
                        pageIndex = 0;
                        goodsLogic.loadList(0, MAINTAINCHECKTYPE, getHandler(), setting, ACTIVETYPE);
                    }
                });
            }
        });

        pullView = (PullToRefreshListView) findViewById(R.id.goods_check_pull_view);
        pullView.setPullRefreshEnabled(true);
        // With pull-up loading off and scroll loading on, reaching the bottom of the list fires
        // onPullUpToRefresh.
        pullView.setPullLoadEnabled(false);
        pullView.setScrollLoadEnabled(true);
        // Stays hidden until the first result arrives; both success branches in handleStateMessage
        // make it visible.
        pullView.setVisibility(View.GONE);
        mSearchBarWidget.setOnSearchListener(this);
        mSearchBarWidget.setOnBtnSearchCancelListener(this);

        datas = new ArrayList<GoodsCheckBean>();
        tempDatas = new ArrayList<GoodsCheckBean>();

        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                loadingGoodsCheckList(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The index is advanced before the request, and handleStateMessage uses it to
                // decide whether to append or replace, and steps it back when the load fails.
                pageIndex += 1;
                loadingGoodsCheckList(pageIndex);
            }
        });
        listView = pullView.getRefreshableView();
        UIHelper.setListViewAttribute(listView);

        adapter = new MainTainCheckListAdapter(mContext);
        listView.setAdapter(adapter);
    }

    /**
     * These keys must match the ones in readSharedPreferences. commit writes synchronously, so a
     * read straight after sees the new values.
     */
    private void saveSharedPreferences(AHSettingBean setting){
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "JDXG_Active", MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("days", setting.getDay());
        editor.putInt("statusType", setting.getStatusType());
        editor.putInt("activeType", setting.getActiveType());

        editor.commit();
    }

    private AHSettingBean readSharedPreferences(){
        SharedPreferences sharedPreferences = getSharedPreferences(
                "JDXG_Active", MODE_PRIVATE);
        AHSettingBean settingBean = new AHSettingBean();
        // All three values are read only when "days" exists; saveSharedPreferences writes them
        // together, so "days" marks a saved set. Otherwise the bean keeps its constructor values.
        if(sharedPreferences.contains("days")){
            settingBean.setDay(sharedPreferences.getInt("days",7));
            settingBean.setStatusType(sharedPreferences.getInt("statusType",2));
            settingBean.setActiveType(sharedPreferences.getInt("activeType",2));
        }
            return settingBean;
    }


    /**
     * 接收网络请求返回数据
     *
     * @param msg
     */
    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        // Hidden for every message, including whats this switch ignores.
        hideLoadingDialog();
        switch (msg.what) {
            // 加载数据成功
            case GoodsCheckType.LOAD_GOODS_CHECK_LIST_END:
                GoodsGetListResult result = (GoodsGetListResult) msg.obj;
                if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {

                    // No rows: on page 0 the list is emptied; on a later page the current rows
                    // stay, and setHasMoreData(false) stops further scroll loads. Example: if page
                    // 3 is empty, pageIndex stays 3 and no page 4 is requested.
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
                        // The adapter is cleared here, before getData, because getData only
                        // appends to it.
                        if (pageIndex == 0) {
                            adapter.clearAllData();
                            getData(true, result.listitems);
                        } else {
                            getData(false, result.listitems);
                        }
                    }
                } else {
                    showToast(result.msg);
                    // The page that failed is asked for again on the next load.
                    onLoadFailed();
                }
                break;
            // 加载数据失败
            case GoodsCheckType.LOAD_GOODS_CHECK_LIST_ERROR:
                UIHelper.showMsg(mContext,
                        mContext.getResources().getString(R.string.system_data_error_message));
                onLoadFailed();
                break;

            default:
                break;
        }
    }

    /**
     * 解析数据
     *
     * @param flag   是否清空原数据
     * @param arrays
     */
    private void getData(boolean flag, List arrays) {
        // flag true clears both lists, so a page-0 result replaces everything. Every non-null page
        // sets hasMoreData true even if short, so the end of the data is found only when a later
        // request returns null listitems.
        if (flag) {
            datas.clear();
            tempDatas.clear();
        }

        datas.addAll(arrays);
        tempDatas.addAll(arrays);
        adapter.addData(arrays);
        adapter.notifyDataSetChanged();
        pullView.setVisibility(View.VISIBLE);
        pullView.onPullDownRefreshComplete();
        pullView.onPullUpRefreshComplete();
        pullView.setHasMoreData(true);
    }

    @SuppressLint("DefaultLocale")
    private boolean isEquals(String text, int position) {
        // position indexes tempDatas, not the filtered datas. The match is a case-sensitive
        // substring test on phone or name.
        String customerPhone = tempDatas.get(position).getContactPhone();
        String customerName = tempDatas.get(position).getCustomerName();
        if (customerPhone.contains(text) || customerName.contains(text)) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * 加载数据
     *
     * @param page
     */
    protected void loadingGoodsCheckList(int page) {
        if (isFirst) {
            loadingDialog.show();
            isFirst = false;
        }
        // Settings are read fresh on every load, so choices saved from the dialog apply to
        // refreshes and later pages as well; ACTIVETYPE (2) is always sent as the status type.
        goodsLogic.loadList(page, MAINTAINCHECKTYPE, getHandler(), readSharedPreferences(), ACTIVETYPE);
    }

    /**
     * Only rows already loaded can match. Empty text leaves the list blank rather than restoring
     * it; cancelSearch does the restoring.
     */
    private void searchText(String text) {
        datas.clear();
        adapter.clearAllData();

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
     * 取消搜索，恢复全部数据
     */
    private void cancelSearch() {
        // Refills from every loaded row and turns refresh and scroll loading back on, undoing
        // onStartSearch.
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
    public void onSearchChange(String searhcKey) {
        searchText(searhcKey);
    }

    @Override
    public void onStartSearch() {
        // Refresh and scroll loading are switched off while searching, so no load changes
        // tempDatas or appends rows beneath the filtered view.
        datas.clear();
        adapter.clearAllData();
        adapter.notifyDataSetChanged();
        pullView.setPullRefreshEnabled(false);
        pullView.setScrollLoadEnabled(false);
        pullView.setVisibility(View.VISIBLE);
    }

    /**
     * A failed load ends both refresh indicators and takes back the page a scroll-load asked for,
     * so the next one asks for it again.
     */
    private void onLoadFailed() {
        // Example: a scroll load raised pageIndex from 2 to 3 and failed, so it drops back to 2
        // and the next scroll asks for 3 again. At 0 it stays 0.
        if (pageIndex > 0) {
            pageIndex--;
        }
        pullView.onPullDownRefreshComplete();
        pullView.onPullUpRefreshComplete();
    }

    @Override
    protected void initLogics() {
        // The only place goodsLogic is assigned; every loadList call in this activity needs it
        // set.
        goodsLogic = new GoodsLogic(mContext);
    }
}
