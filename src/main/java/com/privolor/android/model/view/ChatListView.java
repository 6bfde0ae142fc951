/*
 * Adds a pull-down header above a ListView for loading older chat messages. Touch moves set the
 * header's top padding and move it through three states, pull, release and refreshing, whose
 * labels updateRefreshState shows; lifting the finger in the release state fires
 * OnRefreshListener.onPullRefresh. The header then stays open until the caller invokes
 * onRefreshFinshed or completeRefresh, which hide it and return to the pull state.
 */
package com.privolor.android.model.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privolor.android.app.R;

/**
 * 下拉刷新的listview
 */
public class ChatListView extends ListView {
	private static final int PULLDOWN_REFRESH = 1;
	private static final int RELEASE_REFRESH = 2;
	private static final int REFRESHING = 3;

	private int current_state = PULLDOWN_REFRESH;
	private View header;
	/**
	 * Natural height of the header; a top padding of minus this value hides it entirely.
	 */
	private int headerHeight;
	/**
	 * -1 marks that no down position is recorded yet.
	 */
	private int downY = -1;
	private TextView tv_refresh_state;
	private OnRefreshListener refreshListener;

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public ChatListView(Context context) {
		super(context);
		initHeader();
	}

	/**
	 * 初始化头布局
	 */
	private void initHeader() {
		header = View.inflate(getContext(), R.layout.layout_refresh_header,
				null);
		tv_refresh_state = (TextView) header.findViewById(R.id.tv_state);

		// Zero specs are UNSPECIFIED, so the header reports its natural height before any layout
		// pass.
		header.measure(0, 0);

		headerHeight = header.getMeasuredHeight();

		header.setPadding(0, -headerHeight, 0, 0);

		this.addHeaderView(header);
		// Shows the text for the initial state; updateRefreshState changes it only when the state
		// changes.
		updateRefreshState(current_state);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY == -1) {
				// 可能down事件被listview消费了，没有接收到down事件
				downY = (int) ev.getY();
			}

			int moveY = (int) ev.getY();
			int diffY = moveY - downY;

			// 下拉一段距离
			if (diffY > 0) {// 往下拉
				// Half the drag distance, offset so that zero means the header is just fully
				// shown. With headerHeight 100, a 150 px drag gives -25 (pull state), 250 px gives
				// 25 (release state), and exactly 200 px gives 0, which changes neither state.
				int paddingTop = (diffY / 2) - headerHeight;

				if (paddingTop > -headerHeight
						&& getFirstVisiblePosition() == 0) {
					// This branch does not return, so the move also reaches ListView.
					if (current_state == REFRESHING) {
						// 正在刷新状态
						header.setPadding(0, paddingTop + headerHeight, 0, 0);
					} else {
						// 非正在刷新
						if (paddingTop < 0) {
							// 下拉刷新状态
							if (current_state != PULLDOWN_REFRESH) {
								// 变更状态为下拉刷新
								current_state = PULLDOWN_REFRESH;
								// 更新刷新状态
								updateRefreshState(current_state);
							}

						} else if (paddingTop > 0) {
							// 松开刷新状态
							if (current_state != RELEASE_REFRESH) {
								// 变更状态为松开刷新
								current_state = RELEASE_REFRESH;
								// 更新刷新状态
								updateRefreshState(current_state);
							}
						}
						// 改变头布局的padding
						header.setPadding(0, paddingTop, 0, 0);
						// Skipping super stops the list from scrolling while the header is being
						// pulled.
						return true;// 自己处理事件
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current_state == REFRESHING) {
				// 头布局完整显示
				header.setPadding(0, 0, 0, 0);
			} else if (current_state == RELEASE_REFRESH) {
				// 变更状态为刷新中
				current_state = REFRESHING;
				// 头布局完整显示
				header.setPadding(0, 0, 0, 0);
				// 更新刷新状态
				updateRefreshState(current_state);

				// 回调接口，通知调用者开始刷新
				if (refreshListener != null) {
					refreshListener.onPullRefresh();
				}
				return true;
			} else if (current_state == PULLDOWN_REFRESH) {
				// A partly shown header snaps back and the up event is consumed before ListView
				// handles it.
				if (header.getPaddingTop() > -headerHeight
						&& header.getPaddingTop() < 0) {
					header.setPadding(0, -headerHeight, 0, 0);
					return true;
				} else {
					header.setPadding(0, -headerHeight, 0, 0);
				}
			}
			downY = -1;// 清空
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 根据刷新状态更新提示文字
	 * 
	 * @param currentState
	 */
	private void updateRefreshState(int currentState) {
		switch (currentState) {
		case PULLDOWN_REFRESH:
			tv_refresh_state.setText("下拉加载聊天历史");
			break;
		case RELEASE_REFRESH:
			tv_refresh_state.setText("松开加载聊天历史");
			break;
		case REFRESHING:
			tv_refresh_state.setText("正在加载聊天历史");
			break;
		default:
			break;
		}
	}

	/**
	 * 设置下拉刷新的监听处理
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		// With no listener, a release still enters the refreshing state and the header stays open
		// until onRefreshFinshed.
		this.refreshListener = listener;
	}

	/**
	 * 回调接口
	 */
	public interface OnRefreshListener {
		public void onPullRefresh();
	}

	/**
	 * 完成头布局的下拉刷新
	 */
	public void onRefreshFinshed() {
		// 恢复为下拉刷新状态
		current_state = PULLDOWN_REFRESH;
		// 隐藏头布局
		header.setPadding(0, -headerHeight, 0, 0);
		// 更新刷新状态
		tv_refresh_state.setText("下拉加载聊天历史");
	}

	/**
	 * 完成刷新
	 */
	public void completeRefresh() {
		onRefreshFinshed();
	}

}
