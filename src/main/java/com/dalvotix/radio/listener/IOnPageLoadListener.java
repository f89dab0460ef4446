/*
 * The grid reports its page size and index, and asks whether more data may load.
 */
package com.dalvotix.radio.listener;

/**
 * Paging callbacks of ListPageGridView.
 */
public interface IOnPageLoadListener {

	public void onPageChanging(int pageSize, int pageIndex);

	public boolean canLoadData();
}
