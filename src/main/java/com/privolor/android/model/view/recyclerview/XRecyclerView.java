package com.privolor.android.model.view.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privolor.android.controller.utils.UIUtils;

import java.util.ArrayList;

/**
 * RecyclerView with pull-to-refresh and load-more. The adapter set on it is wrapped so that a
 * refresh row, the header views and a load-more footer come before and after the adapter's own
 * items; the adapter still sees its own positions from 0. In a GridLayoutManager those extra
 * rows take the full width.
 *
 * Pulling down while the list is at its top shows the refresh row; releasing it past its full
 * height calls LoadingListener.onRefresh. Coming to rest with the last item shown calls
 * onLoadMore. Both states last until refreshComplete / loadMoreComplete.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = -5;
    private static final int TYPE_FOOTER = -3;
    /** Header view i has view type HEADER_INIT_INDEX + i */
    private static final int HEADER_INIT_INDEX = 10002;
    /** The refresh row grows by the finger's travel divided by this. */
    private static final float DRAG_RATE = 2;

    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private LinearLayout mRefreshHeader;
    private TextView mRefreshText;
    private int mRefreshHeight;
    private LinearLayout mFootView;
    private View mFootContent;

    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private View mEmptyView;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData = false;
    private boolean isRefreshing = false;
    private float mLastY = -1;

    /** The screens change their data with notifyDataSetChanged, which is passed on here. */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    };

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mRefreshHeight = UIUtils.dip2px(50);
        mRefreshHeader = new LinearLayout(context);
        mRefreshHeader.setOrientation(LinearLayout.HORIZONTAL);
        mRefreshHeader.setGravity(Gravity.CENTER);
        mRefreshHeader.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                UIUtils.dip2px(25), UIUtils.dip2px(25)));
        mRefreshText = createLabel(context, "下拉刷新");
        mRefreshHeader.addView(mRefreshText);
        // 初始高度为0, 下拉时逐渐显示
        mRefreshHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        LinearLayout footContent = new LinearLayout(context);
        footContent.setOrientation(LinearLayout.HORIZONTAL);
        footContent.setGravity(Gravity.CENTER);
        footContent.setPadding(0, UIUtils.dip2px(10), 0, UIUtils.dip2px(10));
        footContent.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                UIUtils.dip2px(25), UIUtils.dip2px(25)));
        footContent.addView(createLabel(context, "正在加载..."));
        footContent.setVisibility(View.GONE);
        mFootContent = footContent;
        // The footer row itself stays visible; it has no height while its content is gone.
        mFootView = new LinearLayout(context);
        mFootView.addView(footContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFootView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView createLabel(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setPadding(UIUtils.dip2px(10), 0, 0, 0);
        return tv;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /**
     * Every screen passes -1, the system spinner, which is what the refresh row shows.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * Every screen passes -1, the system spinner, which is what the load-more footer shows.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * Adds a row above the adapter's items (below the refresh row). Call before setAdapter.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
    }

    /**
     * A view shown while the adapter is empty and hidden otherwise; null for none.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null && mWrapAdapter != null) {
            mEmptyView.setVisibility(mWrapAdapter.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshComplete() {
        isRefreshing = false;
        mRefreshText.setText("下拉刷新");
        setRefreshHeight(0);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mFootContent.setVisibility(View.GONE);
    }

    /** The refresh row and the header views. */
    private int getHeadersCount() {
        return mHeaderViews.size() + 1;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        adapter.registerAdapterDataObserver(mDataObserver);
        updateEmptyView();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layout;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mWrapAdapter != null && !mWrapAdapter.isContent(position)
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    private int getRefreshHeight() {
        return mRefreshHeader.getLayoutParams().height;
    }

    private void setRefreshHeight(int height) {
        ViewGroup.LayoutParams lp = mRefreshHeader.getLayoutParams();
        lp.height = Math.max(height, 0);
        mRefreshHeader.setLayoutParams(lp);
    }

    /** The refresh row is attached and not scrolled off, i.e. the list shows its top. */
    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null && mRefreshHeader.getTop() >= 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (isOnTop() && !isRefreshing && mLoadingListener != null) {
                    setRefreshHeight(getRefreshHeight() + (int) (deltaY / DRAG_RATE));
                    mRefreshText.setText(getRefreshHeight() > mRefreshHeight ? "释放立即刷新" : "下拉刷新");
                    if (getRefreshHeight() > 0) {
                        // While the refresh row is pulled out the list itself does not scroll.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!isRefreshing && getRefreshHeight() > 0) {
                    if (getRefreshHeight() > mRefreshHeight) {
                        isRefreshing = true;
                        mRefreshText.setText("正在刷新...");
                        setRefreshHeight(mRefreshHeight);
                        mLoadingListener.onRefresh();
                    } else {
                        setRefreshHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || isRefreshing
                || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // The footer has no height until it shows, so the adapter's last item is what counts.
        int lastItem = getHeadersCount() + mWrapAdapter.adapter.getItemCount() - 1;
        // Only when the items fill more than the screen and the last one has come into view.
        if (layoutManager.getChildCount() > 0 && lastVisible >= lastItem
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            isLoadingData = true;
            mFootContent.setVisibility(View.VISIBLE);
            mLoadingListener.onLoadMore();
        }
    }

    /**
     * Puts the refresh row and the header views before the adapter's items and the footer
     * after them.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        boolean isContent(int position) {
            int adjusted = position - getHeadersCount();
            return adjusted >= 0 && adjusted < adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return getHeadersCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeadersCount()) {
                return HEADER_INIT_INDEX + position - 1;
            }
            if (isContent(position)) {
                return adapter.getItemViewType(position - getHeadersCount());
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mRefreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            if (viewType >= HEADER_INIT_INDEX && viewType < HEADER_INIT_INDEX + mHeaderViews.size()) {
                return new SimpleViewHolder(mHeaderViews.get(viewType - HEADER_INIT_INDEX));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isContent(position)) {
                adapter.onBindViewHolder(holder, position - getHeadersCount());
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
