/*
 * Adds load-more paging to a ListView by registering itself as its scroll listener. onScroll marks
 * when the last row is visible, and once scrolling stops there, onScrollStateChanged calls the
 * callback to fetch more. The caller must answer each fetch with noticeHideLoadView, which adds
 * the footer on first use, sets its spinner and text, and clears the loading flag so the next
 * fetch can fire. refresh() resets the flags and removes the footer.
 */
package listLoadMore;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreForListManager implements AbsListView.OnScrollListener {
	Context mContext;
    ListView listView;
    Callback mCallback;
    LoadingView loadView;
    boolean isLastRow = false;
    boolean isLoading = false;
    //是否还有更多item
    boolean hasMoreItem = true;
    //是否需要添加FooterView
    boolean isFirst = true;
    public LoadMoreForListManager(Context context, ListView lv, Callback callback) {
        mContext = context;
        listView = lv;
        mCallback = callback;
        
		loadView =new  LoadingView(mContext);
        listView.setOnScrollListener(this);
    }

    /**
     * 刷新滚动ListView时，复位一些开关，移除loadView
     */
    public void refresh(){
        // Resets the flags so loading can start again after a refresh; the footer is removed, and
        // added again by the next noticeHideLoadView(true).
        isLastRow = false;
        isLoading = false;
        hasMoreItem = true;
        isFirst = true;
        listView.removeFooterView(loadView);
    }

    /**
     * 通知是否还显示LoadView，hasMore true为数据还未加载完，false为数据加载完成
     * @param hasMore
     *
     * 注意这里在(isFirst && hasMore)的时候就进行addFooterView，而不是放在refresh()中进行addFooterView
     */
    public void noticeHideLoadView(boolean hasMore){
        if(isFirst && hasMore){
            listView.addFooterView(loadView);
        }
        // Once false, onScrollStateChanged stops requesting data until refresh() sets it back to
        // true.
        hasMoreItem = hasMore;
        setLoadView(hasMore);
        isLoading = false;
    }

    private void setLoadView(boolean hasMore){
        if (hasMore == false) {
            loadView.progressBar.setVisibility(View.GONE);
            loadView.textView.setText("亲，没有更多可加载了~");
        } else {
            loadView.progressBar.setVisibility(View.VISIBLE);
            loadView.textView.setText("正在加载");
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // isLoading blocks repeat requests until noticeHideLoadView clears it, and isLastRow is
        // cleared so that a new scroll to the end is needed.
        if(hasMoreItem && !isLoading && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            isLastRow = false;
            isLoading = true;
            if(isFirst){
            }
            isFirst = false;
            //请求数据
            mCallback.run(null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Holds when the last item is on screen: 10 first + 5 visible = 15 total; the > 0 check
        // skips an empty list.
        if(firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem + visibleItemCount > 0){
            isLastRow = true;
        }
    }
}
