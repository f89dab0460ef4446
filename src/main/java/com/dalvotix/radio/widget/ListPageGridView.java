/*
 * A GridView that pages its data: it is its own scroll listener. It arms a load when the last item
 * is on screen and the listener still has data. When scrolling then stops or flings, it advances
 * the page index and asks the listener for that page.
 */
package com.dalvotix.radio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dalvotix.radio.listener.IOnPageLoadListener;
import com.dalvotix.radio.utils.Log;
import com.dalvotix.radio.utils.ToolUtils;

public class ListPageGridView extends GridView implements AbsListView.OnScrollListener{

	Context mContext;
	private Boolean canLoad=false;
	private IOnPageLoadListener listener;
	public int currentPageIndex=1;
	private int pageSize=0;
	public ListPageGridView(Context context) {
		super(context);
		this.setFadingEdgeLength(0);
		mContext=context;
	}

	public ListPageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		this.setFadingEdgeLength(0);
	}

	public void setPageSize(int pageSize){
		this.pageSize=pageSize;
	}
	
	public void setPageIndex(int pageIndex){
		this.currentPageIndex=pageIndex;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		this.setOnScrollListener(this);
		ToolUtils.showToast(mContext, "正在下载数据，请稍候...",0);
		super.setAdapter(adapter);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		Log.d("scrollState:"+scrollState);
		if(canLoad && checkScrollState(scrollState)){
			if(listener!=null){
				// Incremented before the call, so the listener receives the page to fetch next;
				// with the default of 1 the first request asks for page 2.
				currentPageIndex++;
				listener.onPageChanging(pageSize, currentPageIndex);
			}
		}
	}

	private boolean checkScrollState(int scrollState){
		boolean can=false;
		// A plain touch scroll never triggers a load.
		if(scrollState==SCROLL_STATE_IDLE){
			can=true;
		}else if(scrollState==SCROLL_STATE_FLING){
			can=true;
		}
		return can;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
						 int totalItemCount) {		
		// Cleared on every scroll callback, so a load stays armed only while the last item remains
		// in view.
		canLoad=false;		
		if(listener!=null){			
			// Example: first 10, visible 6, total 16 gives 16, the end of the list; an empty grid
			// (0 + 0 == 0) also counts as the end.
			if(firstVisibleItem+visibleItemCount==totalItemCount){
				//判断listener是否还能加载数据
				canLoad=listener.canLoadData();	
			}			
		}
	}	
	
	
	public void setOnPageLoadListener(IOnPageLoadListener listener){
		this.listener=listener;
	}
}
