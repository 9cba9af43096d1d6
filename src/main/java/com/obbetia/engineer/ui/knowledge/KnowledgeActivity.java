package com.obbetia.engineer.ui.knowledge;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Knowledge list with clickable tags and a search bar. It filters locally built sample items by
 * main title or subtitle.
 */
public class KnowledgeActivity extends BasicActivity implements
		SearchBarWidget.onSearchListener, SearchBarWidget.OnBtnSearchCancelListener {
	// 界面
	private PullToRefreshListView mPullToRefreshListView;
	private KnowledgeLibraryAdapter adapter;
	private List<KnowledgeItem> datas;
	private List<KnowledgeItem> tempDatas;
	private ListView knowledge_listview;
	private TextView  tvNoData;
	private SearchBarWidget mSearchBarWidget;
	private RelativeLayout activity_title_layout;
	private LableLinearLayout container = null;

	// 标签
	private List<String> tags;
	/**
	 * Default tags shown until a tag reply replaces them through loadLableData.
	 */
	private String[] lab = { "冰箱", "空调", "发热严重", "风扇", "无法工作", "电视", "不开机", "后盖打不开",
			"副标题1", "abc0001", "1" };
	// 其他

	private int pageIndex = 0;

	private IKnowledgeLogic knowledgeLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is assigned before setContentView and UserContext.initContext, which both run with
		// this activity as context.
		mContext = this;
		setContentView(R.layout.activity_knowledge);
		UserContext.initContext(this);
		initView();
		initListener();
		bindAdapter();
		// Fills the list from locally built items, not from the logic object. loadData is never
		// called here.
		getData(false);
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
						// Both gestures call getData(false). That appends seven more sample items
						// instead of replacing them, so each pull grows the list by 7.
						getData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(false);
					}
				});
		knowledge_listview = mPullToRefreshListView.getRefreshableView();
		datas = new ArrayList<KnowledgeItem>();
		tempDatas = new ArrayList<KnowledgeItem>();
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
		loadingDialog.setMessage(mContext.getString(R.string.system_load_message));
		loadingDialog.show();
		// 加载标签
		knowledgeLogic.loadLable();
		// 加载数据
		pageIndex = 0;
		knowledgeLogic.loadKnowledge(pageIndex);
	}
/*本地化加载*/
	private void getData(boolean isSearch) {
		if(isSearch){
			// Clearing only on a search reset keeps datas and tempDatas identical afterwards.
			// Without it, cancelling a search would duplicate every item.
			datas.clear();
			tempDatas.clear();
		}
		
		// Builds seven items. For example, i = 2 gives the main title "示例空调ABC0023保养详解2".
		for(int i =0 ;i<7; i++){
			KnowledgeItem data = new KnowledgeItem();
			data.setMainTitle("示例空调ABC00" + i + (i+1)+"保养详解"+i);
			data.setSubTitle("副标题"+i+",xxxxxzzzzzxxxxxxxxxxxxxxxxxx");
			data.setDetailsUrl("http://www.baidu.com");;
			// The same object goes into both lists. tempDatas is the unfiltered source that
			// searchText filters into datas.
			datas.add(data);
			tempDatas.add(data);
		}
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		mPullToRefreshListView.setHasMoreData(true);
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
		// 本地化检索
		datas.clear();
		// An empty query leaves the list empty instead of showing everything.
		if (!TextUtils.isEmpty(text)) {
			for (int i = 0; i < tempDatas.size(); i++) {
				if (isEquals(text, i))
					datas.add(tempDatas.get(i));
			}
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * 是否包含此文字
	 */
	@SuppressLint("DefaultLocale")
	private boolean isEquals(String data, int index) {
		// Comparison ignores case. A null title or subtitle would throw here.
		String t1 = tempDatas.get(index).getMainTitle().toLowerCase();
		String t2 = tempDatas.get(index).getSubTitle().toLowerCase();
		String mData = data.toLowerCase();
		return t1.contains(mData) || t2.contains(mData);
	}

	/**
	 * 搜索输入状态 搜索
	 **/
	@Override
	public void onStartSearch() {
		activity_title_layout.setVisibility(View.GONE);
		container.setVisibility(View.GONE);
		// Entering search empties the visible list until the first keystroke. Pull and scroll
		// loading are turned off while searching.
		datas.clear();
		adapter.notifyDataSetChanged();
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
		getData(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// 如果是搜索状态进行退出搜索
		if (activity_title_layout.getVisibility() == View.GONE) {
			// The bar is reset to state 1 before the list is rebuilt.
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
		case 1610612737: {
			KnowledgeGetListResult dcListResult = (KnowledgeGetListResult) msg.obj;
			if (dcListResult.retcode == 0) {
				boolean hasMoreData = false;
				if (dcListResult.knowledgeItems != null) {
					hasMoreData = true;
					// The field is reassigned, but the adapter was built with the old list object.
					// Any later clear or add also goes to this new list.
					datas = dcListResult.knowledgeItems;
					adapter.notifyDataSetChanged();
				}
				tvNoData.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setHasMoreData(hasMoreData);
			} else {
				showToast(dcListResult.msg);
			}
			break;
		}
		case 1610612738:
			showToast(R.string.system_data_error_message);
			break;
		case 1610612739:
			KnowledgeGetListResult dcListResult = (KnowledgeGetListResult) msg.obj;
			if (dcListResult.retcode == 0) {
				// Server tags replace the defaults only when retcode is 0.
				tags = dcListResult.tags;
				container.loadLableData(tags);
			} else {
				showToast(dcListResult.msg);
			}
			break;
		case 1610612740:
			showToast(R.string.lable_request_err);
			break;
		case 1610612741:
			KnowledgeGetListResult result = (KnowledgeGetListResult) msg.obj;
			if (result.retcode == 0) {
				// A retcode-0 search reply swaps the datas reference in the same way as the list
				// reply.
				datas = result.knowledgeItems;
				adapter.notifyDataSetChanged();
			} else {
				showToast(result.msg);
			}
			break;
		case 1610612742:
			showToast(R.string.search_request_err);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		knowledgeLogic = new KnowledgeLogic(mContext);
	}

}
