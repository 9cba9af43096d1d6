/*
 * Contract for a pull-to-refresh loading layout: callers report pull progress through onPull, set
 * and read its State, and query its content size.
 */
package com.obbetia.engineer.ui.view.pull;

public interface ILoadingLayout {
	
	/**
	 * 下拉ListView的显示状态
	 * NONE:无状态
	 * RESET:重置
	 * PULL_TO_REFRESH:下拉
	 * RELEASE_TO_REFRESH:松开
	 * REFRESHING:正在刷新
	 * LOADING:正在加载
	 * NO_MORE_DATA:没有更多数据
	 */
	public static enum State {
        NONE,RESET,PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
    }
	
	public int getContentSize();
	public State getState();
	public void onPull(float scaleOfLayout);
	public void setState(State state);

}
