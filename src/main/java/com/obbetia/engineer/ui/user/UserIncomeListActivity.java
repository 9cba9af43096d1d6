/*
 * Shows income for one business type: a total for a chosen time range at the top and a paged list
 * of entries with a pinned header below. The type comes from the SelectEditText and the range from
 * a radio group. Every request reads the shared type and curPage fields, and the entries live in
 * listItem, which the adapter reads directly. A change of type resets to page 0 and reloads both
 * total and list, a change of range reloads only the total, and scrolling to the end asks for the
 * next page. Replies come back through handleStateMessage, which merges list pages, updates the
 * total text and rolls back the page when a list load fails.
 */
package com.obbetia.engineer.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.user.data.UserIncomeListResult;
import com.obbetia.engineer.bean.user.IncomeListItem;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.adapter.UserIncomeListAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.SelectEditText;
import com.obbetia.engineer.ui.view.pull.PinnedHeaderListView;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.UserMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class UserIncomeListActivity extends BasicActivity {

	private IUserLogic userLogic;

	private PullToRefreshListView mPullToRefreshListView;
	private UserIncomeListAdapter adapter;
	private PinnedHeaderListView user_income_listview;
	private List<IncomeListItem> listItem;

	private RadioGroup radio_group;
	private TextView default_text;


    private TextView totalIncome;
    //  业务类型：IXI:清洗;REPAIR:维修;WARRANTY:延保
	private String type = "IXI";
    /**
     * Page of the last list request. When a reply arrives, page 0 means the reply replaces
     * listItem, and higher pages add to it.
     */
    private int curPage = 0;

	private SelectEditText mSelectText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_income_list);
		initView();
		initListener();
		bindAdapter();
        loadData();
	}

    /**
     * Asks for the total over range "1" (the business selector puts the radio back on today), then
     * reloads page 0; the two replies arrive as separate messages and the first one hides the dialog.
     */
    private void loadData(){
        loadingDialog.setMessage(mContext.getString(R.string.system_load_message));
        loadingDialog.show();
        userLogic.loadUserTotalIncome("1",type);  //1：当天；2：一个月；3：三个月；4：一年
        // The list always starts again at page 0, which matches curPage because callers reset it
        // first.
        userLogic.loadUserIncomeList(0, type);
    }

	private void initView() {

		radio_group = (RadioGroup)findViewById(R.id.user_income_radio_group);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.user_income_listview);
		default_text = (TextView)findViewById(R.id.user_income_default_textview);
		listItem = new ArrayList<IncomeListItem>();

        totalIncome = (TextView)findViewById(R.id.user_income_totalIncome);

		mSelectText = (SelectEditText)findViewById(R.id.selectText);
		mSelectText.setVisibility(View.VISIBLE);
		mSelectText.setChangeRectangerListener(listener);
		// Order matters: positions 0, 1 and 2 map to IXI, REPAIR and WARRANTY in the selector
		// listener below.
		String[] data = new String[] {"清洗","维修","延保"};
		mSelectText.setData(data);

		initListView();
		// Shows a zero amount until the first total reply arrives.
		initVar("0");
		setTitleName(R.string.user_income_title_text);
		setTitleBack();
	}

	//  选择业务类型后执行
	private SelectEditText.ChangeRectangerListener listener = new SelectEditText.ChangeRectangerListener() {
		
		@Override
		public void noData() {
			
		}
		
		@Override
		public void currentItem(int position, View view) {
			// Position 2, or any value above 1, gives WARRANTY.
			type = position == 0 ? "IXI" : position == 1 ? "REPAIR":"WARRANTY";
			curPage = 0;
			radio_group.check(R.id.user_income_radio_btn_today);
			loadData();
		}
		
		@Override
		public void changeRectanger(String text, View view) {
			
		}
	};
	
	private void initListView() {
		// Only scroll-to-end loading is on; both pull gestures are off, so onPullDownToRefresh can
		// stay empty.
		mPullToRefreshListView.setPullRefreshEnabled(false);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		// The list stays hidden, with default_text in its place, until the first successful list
		// reply.
		mPullToRefreshListView.setVisibility(View.GONE);
        //上拉加载下一页
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
                        // The page is advanced before the request and rolled back if the request
                        // fails, so a retry asks for the same page.
                        curPage++;
						userLogic.loadUserIncomeList(curPage,type);
					}
				});
		// 设置默认文字
		default_text.setVisibility(View.VISIBLE);
		user_income_listview = (PinnedHeaderListView) mPullToRefreshListView.getRefreshableView();
        //固定悬浮头部
        View HeaderView = getLayoutInflater().inflate(R.layout.user_income_time_content, user_income_listview, false);
        user_income_listview.setPinnedHeader(HeaderView);
	}
	
	private void bindAdapter() {
		// The adapter wraps the same listItem object, so the view is refreshed by changing that
		// list and calling notifyDataSetChanged. The adapter also receives the list's scroll
		// callbacks.
		adapter = new UserIncomeListAdapter(this,listItem);
		user_income_listview.setAdapter(adapter);
		user_income_listview.setMyScrollListener(adapter);
	}
	
	private void initListener() {
		radio_group.setOnCheckedChangeListener(check);
	}

	private RadioGroup.OnCheckedChangeListener check = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each button maps to the range code the total request takes; for example, the month
			// button sends "2". The list is not reloaded for a range change.
			String selectType = null;
			loadingDialog.show();
			switch (checkedId) {
			case R.id.user_income_radio_btn_today:
				selectType = "1";
				userLogic.loadUserTotalIncome(selectType,type);
				break;
			case R.id.user_income_radio_btn_month:
                selectType = "2";

                userLogic.loadUserTotalIncome(selectType,type);//一个月
                break;
			case R.id.user_income_radio_btn_quarter:
                selectType = "3";

                userLogic.loadUserTotalIncome(selectType,type);
                break;
			case R.id.user_income_radio_btn_year:
                selectType = "4";

                userLogic.loadUserTotalIncome(selectType,type);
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
		case UserMessageType.USER_INCOME_LIST_END: {
			UserIncomeListResult result = (UserIncomeListResult) msg.obj;
			if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
				// Page 0 replaces the current entries; later pages are added after them.
				if(curPage == 0) {
					listItem.clear();
				}
				boolean hasData = false;  //是否有更多数据
				List<IncomeListItem> items = result.incomeDetailList;
				// More pages are reported whenever the reply carries a list, even an empty one.
				// Only a null list turns scroll-loading off.
				if(items != null) {
					hasData = true;
					listItem.addAll(items);
				}
				adapter.notifyDataSetChanged();
				default_text.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setHasMoreData(hasData);  //看是否还有下一页

			} else {
				String ret_msg = result.msg;
				showToast(ret_msg);
				onLoadFailed();
			}
		}
			break;
		case UserMessageType.USER_INCOME_LIST_ERROR:
		case UserMessageType.USER_TOTAL_INCOME_ERROR:
			showToast(R.string.server_error_tip);
			// A failed total request leaves the list and curPage untouched.
			if (msg.what == UserMessageType.USER_INCOME_LIST_ERROR) {// 收入列表请求失败
				onLoadFailed();
			}
			break;
		case UserMessageType.USER_TOTAL_INCOME_END:{  //获取总收入

            DynaCommonResult totalResult = (DynaCommonResult) msg.obj;
            if (totalResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
                ResultItem resultItem = totalResult.data;
                ResultItem data = null;
                if(resultItem != null){
                    // The totals sit one level down, under the "data" key of the result's data
                    // item. Of the three values read, only gross_income_total is shown.
                    data = (ResultItem) resultItem.get("data");
                    String grossTotal = data.getString("gross_income_total");
                    String incomeTotal = data.getString("income_total");
                    String rewardTotal = data.getString("reward_total");
                    initVar(grossTotal);
                }

            } else {
                String ret_msg = totalResult.msg;
                showToast(ret_msg);
            }

        }break;

		default:
			break;
		}
	}

	/**
	 * initVar 显示总收入 void
	 * 
	 * @param	grossTotal
	 */
	private void initVar(String grossTotal) {
		// The text is the currency symbol followed by the amount string as formatted by
		// StringUtils.getCashNumber.
		totalIncome.setText(getString(R.string.money_symbol) + StringUtils.getCashNumber(grossTotal));

	}

	/**
	 * A failed load ends both refresh indicators and takes back the page a scroll-load asked for,
	 * so the next one asks for it again.
	 */
	private void onLoadFailed() {
		// curPage never drops below 0, so a failed first load asks for page 0 again next time.
		if (curPage > 0) {
			curPage--;
		}
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void initLogics() {
		userLogic = new UserLogic(mContext);
	}
}
