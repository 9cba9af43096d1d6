/*
 * Shows a paged knowledge list under a bar of tags and a search bar. loadData requests the tags
 * and page 0 together, pull-down repeats that, and scroll-load requests the next page. Typing or
 * tapping a tag switches to search mode: the title and tags are hidden, paging is turned off, and
 * searchKnowledge results replace datas, the list the adapter shares. Cancelling or pressing back
 * restores the title, tags and paging and reloads from page 0. Every reply arrives through
 * handleStateMessage, keyed by message type.
 */
package com.obbetia.engineer.ui.knowledge;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.api.knowledge.data.KnowledgeGetListResult;
import com.obbetia.engineer.bean.knowledge.KnowledgeItem;
import com.obbetia.engineer.logic.knowledge.IKnowledgeLogic;
import com.obbetia.engineer.logic.knowledge.KnowledgeLogic;
import com.obbetia.engineer.ui.adapter.KnowledgeLibraryAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.LableLinearLayout;
import com.obbetia.engineer.ui.view.SearchBarWidget;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.KnowledgeMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Knowledge list with clickable tags and a search bar. Tags, pages and search results come from
 * the server through knowledgeLogic.
 */
public class KnowledgeActivity extends BasicActivity implements
		SearchBarWidget.onSearchListener, SearchBarWidget.OnBtnSearchCancelListener {
	// 界面
	private PullToRefreshListView mPullToRefreshListView;
	private KnowledgeLibraryAdapter adapter;
	/**
	 * This is the same list instance the adapter holds. It is cleared and refilled in place rather
	 * than replaced, so the adapter sees each change after notifyDataSetChanged.
	 */
	private List<KnowledgeItem> datas;
	private ListView knowledge_listview;
	private TextView  tvNoData;
	private SearchBarWidget mSearchBarWidget;
	private RelativeLayout activity_title_layout;
	private LableLinearLayout container = null;

	// 标签
	private List<String> tags;
	/**
	 * These seed tags are shown before the server's tag list arrives; a successful LOAD_LABLE_END
	 * replaces them.
	 */
	private String[] lab = { "冰箱", "空调", "发热严重", "风扇", "无法工作", "电视", "不开机", "后盖打不开",
			"副标题1", "abc0001", "1" };
	// 其他

	private int pageIndex = 0;

	private IKnowledgeLogic knowledgeLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_knowledge);
		UserContext.initContext(this);
		initView();
		initListener();
		// bindAdapter must follow initView, because datas and knowledge_listview are only created
		// in initAttr.
		bindAdapter();
		loadData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mSearchBarWidget = (SearchBarWidget) findViewById(R.id.search_bar_widget);

		container = (LableLinearLayout) findViewById(R.id.data_linear_content);
		// 主界面标题栏布局
		activity_title_layout = (RelativeLayout) findViewById(R.id.activity_title_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.knowledge_listview);
		tvNoData=(TextView) findViewById(R.id.tv_no_data_msg);

		setTitleName(R.string.knowledge_title_text); // 设置中间标题
		setTitleBack();

		initAttr();
	}

	/**
	 * 设置PullToRefreshListView属性
	 */
	private void initAttr() {
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mPullToRefreshListView.setVisibility(View.GONE);
		// 监听下拉刷新和上拉加载
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// loadData resets pageIndex to 0 and also reloads the tags.
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载下一页数据
						knowledgeLogic.loadKnowledge(++pageIndex);
					}
				});
		knowledge_listview = mPullToRefreshListView.getRefreshableView();
		datas = new ArrayList<KnowledgeItem>();
		tags = new ArrayList<String>();
		for (int i = 0; i < lab.length; i++) {
			tags.add(lab[i]);
		}
		container.loadLableData(tags);
	}

	/**
	 * 绑定适配器
	 */
	private void bindAdapter() {
		adapter = new KnowledgeLibraryAdapter(KnowledgeActivity.this, datas);
		knowledge_listview.setAdapter(adapter);
	}

	/**
	 * 请求服务器数据
	 */
	private void loadData() {
		// The dialog is shown on every call, including each pull-down and each cancelled search.
		loadingDialog.setMessage(mContext.getString(R.string.system_load_message));
		loadingDialog.show();
		// 加载标签
		knowledgeLogic.loadLable();
		// 加载数据
		pageIndex = 0;
		knowledgeLogic.loadKnowledge(pageIndex);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mSearchBarWidget.setOnSearchListener(this);
		mSearchBarWidget.setOnBtnSearchCancelListener(this);

		container.setOnLableClickListener(new LableLinearLayout.OnLableClickListener() {
			@Override
			public void lableClick(View v, int _index, String content) {
				// 点击后直接获取数据进行搜索
				mSearchBarWidget.inSearch(); // 进入状态
				mSearchBarWidget.setSearchEditText(content);
				// A tag tap follows the same path as typed text, so the tag's text becomes the
				// query.
				searchText(content);

			}
		});

		// listview初始化监听器
		knowledge_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
			}
			
		});
	}

	/**
	 * 输入的文本发生变化
	 */
	@Override
	public void onSearchChange(String search) {
		searchText(search); // 模糊查询

	}

	/**
	 * 根据输入的文本进行搜索，并且刷新
	 */
	private void searchText(String text) {
		// 服务器检索，结果在 handleStateMessage 中填入列表
		datas.clear();
		// An empty query sends no request, so the list just stays cleared. For example, deleting
		// the last character leaves an empty list.
		if (!TextUtils.isEmpty(text)) {
			knowledgeLogic.searchKnowledge(text);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * 搜索输入状态 搜索
	 **/
	@Override
	public void onStartSearch() {
		activity_title_layout.setVisibility(View.GONE);
		container.setVisibility(View.GONE);
		datas.clear();
		adapter.notifyDataSetChanged();
		// Paging is off in search mode, so scrolling cannot request a page that would append to
		// the search results.
		mPullToRefreshListView.setPullRefreshEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 搜索界面取消按钮的点击监听者
	 */
	@Override
	public void onSearchCancelClick(View click) {
		cancelSearch();
	}

	/**
	 * 取消搜索
	 */
	private void cancelSearch() {
		activity_title_layout.setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);

		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		loadData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Back first leaves search mode, which is detected by the title bar being hidden by
	 * onStartSearch. Only from the normal list does it finish the activity.
	 */
	@Override
	public void onBackPressed() {
		// 如果是搜索状态进行退出搜索
		if (activity_title_layout.getVisibility() == View.GONE) {
			mSearchBarWidget.setSearchBarState(1);
			cancelSearch();
		} else {
			finish();
		}
	}

	/**
	 * 处理消息处理
	 */
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		
		switch (msg.what) {
		case KnowledgeMessageType.LOAD_KNOWLEGE_END: {
			KnowledgeGetListResult dcListResult = (KnowledgeGetListResult) msg.obj;
			if (dcListResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
				boolean hasMoreData = false;
				// Page 0 (create, pull-down, end of search) replaces the list; later pages append.
				if (pageIndex == 0) {
					datas.clear();
				}
				// Any non-null list, even an empty one, keeps scroll-load on and hides the no-data
				// text; only a null list turns loading off.
				if (dcListResult.knowledgeItems != null) {
					hasMoreData = true;
					datas.addAll(dcListResult.knowledgeItems);
					tvNoData.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setHasMoreData(hasMoreData);
			} else {
				showToast(dcListResult.msg);
				onLoadFailed();
			}
			break;
		}
		case KnowledgeMessageType.LOAD_KNOWLEGE_ERROR:
			showToast(R.string.system_data_error_message);
			onLoadFailed();
			break;
		case KnowledgeMessageType.LOAD_LABLE_END:
			KnowledgeGetListResult dcListResult = (KnowledgeGetListResult) msg.obj;
			if (dcListResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
				// The server list replaces the seed tags, and the bar is redrawn from it.
				tags = dcListResult.tags;
				container.loadLableData(tags);
			} else {
				showToast(dcListResult.msg);
			}
			break;
		case KnowledgeMessageType.LOAD_LABLE_ERROR:
			showToast(R.string.lable_request_err);
			break;
		// Search replies ignore pageIndex and the refresh indicators, because paging is off while
		// searching.
		case KnowledgeMessageType.SEARCH_KNOWLEGE_END:
			KnowledgeGetListResult result = (KnowledgeGetListResult) msg.obj;
			// On failure, only the message is shown and the list keeps whatever searchText already
			// cleared.
			if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
				// The matches replace the list the adapter holds.
				datas.clear();
				if (result.knowledgeItems != null) {
					datas.addAll(result.knowledgeItems);
				}
				adapter.notifyDataSetChanged();
			} else {
				showToast(result.msg);
			}
			break;
		case KnowledgeMessageType.SEARCH_KNOWLEGE_ERROR:
			showToast(R.string.search_request_err);
			break;
		default:
			break;
		}
	}

	/**
	 * A failed page ends both refresh indicators and takes back the page a scroll-load asked for,
	 * so the next one asks for it again.
	 */
	private void onLoadFailed() {
		if (pageIndex > 0) {
			pageIndex--;
		}
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void initLogics() {
		knowledgeLogic = new KnowledgeLogic(mContext);
	}

}
