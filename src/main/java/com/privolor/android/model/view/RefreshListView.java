/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom, using a header and
 * a footer hidden by a negative top padding equal to their measured height. onTouchEvent turns a
 * downward drag on the first row into header padding and moves between the pull, release and
 * refreshing states, calling onPullRefresh on release. The internal scroll listener shows the
 * footer and calls onLoadingMore when the list settles on its last row. Callers end each round
 * with onRefreshFinshed, onLoadingMoreFinshed or completeRefresh, the only places that clear the
 * refreshing state and the isLoading flag. A view passed to setBtn is hidden while the list
 * scrolls or is dragged and shown again when it stops.
 */
package com.privolor.android.model.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;

import java.util.Random;

public class RefreshListView extends ListView{
	
	
	private View header;
	private View footer;
	private int footerHeight;
	private int headerHeight;
	/**
	 * -1 means no press point is recorded yet; ACTION_MOVE then takes its own y as the start.
	 */
	private int downY=-1;
	private TextView tv_refresh_state;
	private boolean isLoading;
	
	/**
	 * Read once when the view is built; updateRefreshState picks from it at random, so it must
	 * hold at least one entry or nextInt throws.
	 */
	private String [] refreshString = WaveApplication.getInstance().getRefreshShow();
	private int current_state =  PULLDOWN_REFRESH;
	/**
	 * Set by isNoMoreData and cleared by haveMoreData and by each pull refresh; while set,
	 * reaching the end shows a toast instead of loading.
	 */
	private boolean not_have_more = false;
	
	private static final int PULLDOWN_REFRESH = 1;
	private static final int RELEASE_REFRESH = 2;
	private static final int REFRESHING = 3;
	
	public RefreshListView(Context context) {
		super(context);
		initHeader();
		initFooter();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
		initFooter();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
		initFooter();
	}
	
	private void initFooter() {
		footer = View.inflate(getContext(), R.layout.layout_refresh_footer, null);
		
		// Zero specs are UNSPECIFIED, so the footer reports its natural height before any layout
		// pass.
		footer.measure(0, 0);
		footerHeight = footer.getMeasuredHeight();
		footer.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footer);
		// This is the list's only OnScrollListener; outside code should use
		// setOtherOnScrollListener, because calling setOnScrollListener would replace this one and
		// stop load-more.
		setOnScrollListener(new OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener!=null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
				if (scrollState==OnScrollListener.SCROLL_STATE_FLING||scrollState==OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {//快速滚动||手指触摸滚动
					if (tv_to_chat!=null) {
						tv_to_chat.setVisibility(View.GONE);
					}
				}
				if (scrollState==OnScrollListener.SCROLL_STATE_IDLE) {//空闲状态
					if (tv_to_chat!=null) {
						tv_to_chat.setVisibility(View.VISIBLE);
					}
				}
				
				// getCount counts the header and footer, so the last position is the footer
				// itself; isLoading blocks a second request until onLoadingMoreFinshed.
				if ((scrollState==OnScrollListener.SCROLL_STATE_IDLE||scrollState==OnScrollListener.SCROLL_STATE_FLING)
						&&getLastVisiblePosition()==getCount()-1&&!isLoading) {
					if (not_have_more) {
						UIUtils.showOnceToast("没有更多数据了");
					}else {
						isLoading=true;
						footer.setPadding(0, 0, 0, 0);
						// Scrolls past the last row so the footer that was just opened comes into
						// view.
						setSelection(getCount());
						if (refreshListener!=null) {
							refreshListener.onLoadingMore();
						}
					}
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollListener!=null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (funcationStuff!=null) {
					funcationStuff.setOnScrollFuncation(firstVisibleItem);
				}
			}
		});
	}
	private OtherOnScrollListener scrollListener;
	
	public void setOtherOnScrollListener(OtherOnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	public void isNoMoreData() {//没有更多数据了
		not_have_more=true;
	}
	
	public void haveMoreData() {
		not_have_more=false;
	}

	private void initHeader() {
		header = View.inflate(getContext(), R.layout.layout_refresh_header, null);
		tv_refresh_state = (TextView) header.findViewById(R.id.tv_state);
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight,0,0);
		addHeaderView(header);
		tv_refresh_state.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (tv_to_chat!=null) {
				tv_to_chat.setVisibility(View.GONE);
			}
			if (downY==-1) {
				downY=(int) ev.getY();
			}
			int moveY = (int) ev.getY();
			int diffY = moveY-downY;//偏移量
			if (diffY>0) {
				// The header follows half the finger distance: with headerHeight 100, a drag of
				// 120 gives -40 (pull state), a drag of 240 gives 20 (release state).
				int paddingTop = diffY/2-headerHeight;
				// Holds for diffY of 2 or more and only while the first row is visible; otherwise
				// the move falls through to normal list scrolling.
				if (paddingTop>-headerHeight&&getFirstVisiblePosition()==0) {
					if (current_state==REFRESHING) {
						// While refreshing the header stays fully shown and grows by diffY/2
						// beyond its height.
						header.setPadding(0, headerHeight+paddingTop, 0, 0);
						break;
					}else if (paddingTop<0&&current_state!=PULLDOWN_REFRESH) {//当前header显示不完全，但状态为完全显示就改变状态
						current_state = PULLDOWN_REFRESH;
						updateRefreshState(current_state);
					}else if(paddingTop>0&&current_state!=RELEASE_REFRESH){//当前header完全显示或者超出显示范围，但状态不是完全显示状态
						current_state = RELEASE_REFRESH;
						updateRefreshState(current_state);
					}
					header.setPadding(0, paddingTop, 0, 0);
					// Consuming the move keeps the list from scrolling while the header is being
					// pulled.
					return true;
				}
				
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tv_to_chat!=null) {
				tv_to_chat.setVisibility(View.VISIBLE);
			}
			if (current_state==REFRESHING) {
				header.setPadding(0, 0, 0, 0);
				break;
			}else if (current_state==RELEASE_REFRESH) {
				// The state changes even without a listener, and only onRefreshFinshed or
				// completeRefresh brings it back to the pull state.
				current_state = REFRESHING;
				header.setPadding(0, 0, 0, 0);
				updateRefreshState(current_state);
				if (refreshListener!=null) {
					not_have_more = false;
					refreshListener.onPullRefresh();
				}
				return true;
			}else if (current_state==PULLDOWN_REFRESH) {
				// A partly shown header snaps back to hidden and the release is consumed.
				if (header.getPaddingTop()>-headerHeight&&header.getPaddingTop()<0) {
					header.setPadding(0, -headerHeight, 0, 0);
					return true;
				}else{
					header.setPadding(0, -headerHeight, 0, 0);
				}
			}
			downY=-1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateRefreshState(int currentState) {
		switch (currentState) {
		case PULLDOWN_REFRESH:
			tv_refresh_state.setText("下拉刷新");
			break;
		case RELEASE_REFRESH:
			tv_refresh_state.setText("松开刷新");
			break;
		case REFRESHING:
			// Any entry of refreshString may be picked, the last one included.
			tv_refresh_state.setText(refreshString[new Random().nextInt(refreshString.length)]);
			break;
		default:
			break;
		}
	}
	
private FuncationStuff funcationStuff;
	
	public interface FuncationStuff {
		void setOnScrollFuncation(int firstVisibleItem);
	}
	
	public interface OtherOnScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}
	
	public void setFuncationStuff(FuncationStuff funcationStuff) {
		this.funcationStuff = funcationStuff;
	}
	
	private OnRefreshListener refreshListener;
	
	public void  setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	//刷新监听
	public interface OnRefreshListener{
		void onPullRefresh();
		void onLoadingMore();
	}
	//加载更多完成
	public void onLoadingMoreFinshed() {
		// Hides the footer again and lets the next end-of-list scroll start another load.
		isLoading=false;
		footer.setPadding(0, -footerHeight, 0, 0);
	}
	//下拉刷新完成
	public void onRefreshFinshed() {
		// Without this reset the view stays in REFRESHING and later pulls only stretch the header.
		current_state = PULLDOWN_REFRESH;
		header.setPadding(0, -headerHeight, 0, 0);
		tv_refresh_state.setText("下拉刷新");
	}
	//所有刷新完成
	public void completeRefresh() {
		onLoadingMoreFinshed();
		onRefreshFinshed();
	}
	
	private  View tv_to_chat;
	
	public void setBtn(View tv_to_chat) {
		this.tv_to_chat = tv_to_chat;
	}
	
}
