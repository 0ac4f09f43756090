/*
 * A ListView with a pull-down header and a footer that loads more on a tap or a pull-up. The
 * header is a zero-height row whose height follows the finger in onTouchEvent; releasing it past
 * its full content height calls onRefresh and keeps it open until stopRefresh. The footer is added
 * on the first setAdapter. When loading is enabled, a tap on it or an upward drag of more than 50
 * dp at the end of the list calls onLoadMore, until stopLoadMore. The list keeps the scroll
 * callbacks for itself to record the item count and forwards them to the listener set through
 * setOnScrollListener.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;

/**
 * 支持下拉刷新和上拉加载更多的ListView。
 * 列表顶部有一个高度随手指变化的头部：拉过头部高度后松手即刷新（onRefresh），调用stopRefresh后收起。
 * 开启加载更多时列表底部有一个尾部：点击它，或在列表底部继续上拉，即加载更多（onLoadMore），调用stopLoadMore后复原。
 */
public class FriendListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A finger move of 90 px changes the header height by 90 / 1.8 = 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拖动距离与头部高度的比例
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;

    /**
     * -1 means no previous position is known; the next event of any action then starts from its
     * own raw Y, giving a delta of 0.
     */
    private float lastY = -1;
    /**
     * Total upward drag in px at the end of the list during the current gesture; cleared on down
     * and on release.
     */
    private float pullUpDistance;
    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;

    private LinearLayout headerView;
    private TextView headerHintView;
    /**
     * Full header height in px. It is also the height that must be exceeded to refresh and the
     * footer's minimum height: 60 dp, so 120 px at density 2.
     */
    private int headerContentHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private TextView footerView;
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean footerAdded = false;

    /**
     * Count from onScroll, which includes the header and footer rows, so position totalItemCount -
     * 1 is the footer once the footer is added.
     */
    private int totalItemCount;

    public FriendListView(Context context) {
        super(context);
        init(context);
    }

    public FriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Registered on super because the override below only stores the caller's listener and so
        // cannot displace this one.
        super.setOnScrollListener(this);
        final float density = getResources().getDisplayMetrics().density;
        headerContentHeight = (int) (HEADER_HEIGHT_DP * density);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerHintView = new TextView(context);
        headerHintView.setGravity(Gravity.CENTER);
        headerHintView.setText(R.string.xlistview_header_hint_normal);
        headerView.addView(headerHintView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerContentHeight));
        // Height 0 hides the header; its layout param height is its whole visible height.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header row takes no clicks or selection.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinHeight(headerContentHeight);
        footerView.setText(R.string.xlistview_footer_hint_normal);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure the footer is the last footer view and is added only once
        if (!footerAdded) {
            // Visibility is taken from the load flag at this moment; later changes go through
            // setPullLoadEnable.
            footerAdded = true;
            addFooterView(footerView, null, false);
            footerView.setVisibility(enablePullLoad ? View.VISIBLE : View.GONE);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enablePullRefresh) {
            pullRefreshing = false;
            // A header held open by a running refresh is closed here without a stopRefresh call.
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enablePullLoad) {
            // The running load is forgotten, so a later stopLoadMore has no effect.
            pullLoading = false;
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // Has no effect when no refresh was started, so extra calls change nothing.
        if (pullRefreshing) {
            pullRefreshing = false;
            headerHintView.setText(R.string.xlistview_header_hint_normal);
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        listViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Negative results from a fast upward move are clamped to 0.
        if (height < 0) {
            height = 0;
        }
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // The params are reassigned only on a real change, since that is what requests a new
        // layout.
        if (lp.height != height) {
            lp.height = height;
            headerView.setLayoutParams(lp);
        }
    }

    private void updateHeaderHeight(float delta) {
        // Example: a height of 60 px and a drag delta of 18 px give 18 + 60 = 78 px; the int cast
        // drops the fraction on each event.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (enablePullRefresh && !pullRefreshing) {
            headerHintView.setText(getHeaderVisibleHeight() > headerContentHeight
                    ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
        }
        setSelection(0); // scroll to top each time
    }

    private void resetHeaderHeight() {
        // while refreshing the whole header stays shown, otherwise it is hidden
        setHeaderVisibleHeight(pullRefreshing ? headerContentHeight : 0);
    }

    private void startRefresh() {
        pullRefreshing = true;
        headerHintView.setText(R.string.xlistview_header_hint_loading);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignored while a load runs, so a tap and a pull together start only one load.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerView.setText(R.string.xlistview_footer_hint_loading);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers gestures whose ACTION_DOWN this method did not receive.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            pullUpDistance = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            final float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // The header grows only on a downward move while the first row is visible; once it has
            // height, upward moves shrink it too. While a refresh runs, the header is left at full
            // height.
            if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                    && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                // the first item is showing, header has shown or pull down.
                updateHeaderHeight(deltaY / OFFSET_RADIO);
            } else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1 && deltaY < 0) {
                // last item, pull up.
                pullUpDistance -= deltaY;
            }
            break;
        default:
            lastY = -1; // reset
            // Every other action, including up and cancel, ends the gesture. The header branch is
            // tried first, so one release never both refreshes and loads.
            if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                // invoke refresh
                if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerContentHeight) {
                    startRefresh();
                }
                // Runs after startRefresh has set the flag, so the header snaps to full height
                // while refreshing and to 0 otherwise.
                resetHeaderHeight();
            } else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1) {
                // invoke load more.
                final float delta = PULL_LOAD_MORE_DELTA_DP * getResources().getDisplayMetrics().density;
                // Example at density 2: the threshold is 100 px, so an upward drag totalling 120
                // px starts a load and one of 80 px does not.
                if (pullUpDistance > delta) {
                    startLoadMore();
                }
            }
            pullUpDistance = 0;
            break;
        }
        // The base class still receives every event, so normal scrolling goes on alongside the
        // header and footer handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // send to user's listener
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
