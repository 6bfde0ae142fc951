/*
 * Extends ListView with a pull-to-refresh header and a load-more footer. Drags at the top move the
 * header through pull, release and refreshing states; releasing past the threshold stamps a time
 * and calls onPullRefresh. A scroll listener calls onLoadingMore when the footer comes into view,
 * guarded by isLoading and not_have_more. The caller ends each cycle with onRefreshFinshed,
 * onLoadingMoreFinshed or completeRefresh.
 */
package com.privolor.android.model.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.view.activity.LoginRegistActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 下拉刷新的listview
 */
public class HomeListView extends ListView {
	private static final int PULLDOWN_REFRESH = 1;
	private static final int RELEASE_REFRESH = 2;
	private static final int REFRESHING = 3;

	/**
	 * Read once per view when it is built; must hold at least one string, since nextInt(length)
	 * throws on an empty array.
	 */
	private String[] refreshString = WaveApplication.getInstance()
			.getRefreshShow();
	private int current_state = PULLDOWN_REFRESH;
	private View header;
	private View footer;
	private int headerHeight;
	private int footerHeight;
	private int downY = -1;
	private TextView tv_refresh_state;
	private TextView tv_refresh_time;
	private OnRefreshListener refreshListener;
	/**
	 * True from the start of a load-more until onLoadingMoreFinshed; while true, reaching the
	 * bottom starts nothing.
	 */
	private boolean isLoading;
	/**
	 * Set by isNoMoreData; cleared by haveMoreData and when a pull refresh starts with a listener
	 * set.
	 */
	private boolean not_have_more = false;// 是否还有更多的数据
	/**
	 * Null until the first pull refresh with a listener; shown in the header only on later drag
	 * moves.
	 */
	private String refresh_time;
	/**
	 * 非登录状态访问
	 */
	private boolean is_Visitor = false;
	/**
	 * Down position of a possible tap, used only in visitor mode.
	 */
	private float xdown, ydown;

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	public HomeListView(Context context) {
		super(context);
		init();
	}

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化头部和脚部
	 */
	private void init() {
		// Called from both constructors, so header and footer exist before any adapter is set.
		initHeader();
		initFooter();
	}

	/**
	 * 初始化脚布局
	 */
	private void initFooter() {
		footer = View.inflate(getContext(), R.layout.layout_refresh_footer,
				null);
		footer.measure(0, 0);
		footerHeight = footer.getMeasuredHeight();
		footer.setPadding(0, -footerHeight, 0, 0);
		this.addFooterView(footer);
		// 监听滚动状态
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当滚动到最后一条，并且闲置或者飞速滑动的时候
				if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
						&& (HomeListView.this.getLastVisiblePosition() == HomeListView.this
								.getCount() - 1)) {
					if (!isLoading) {
						if (not_have_more) {
							// Only shows a message; isLoading stays false, so the next scroll to
							// the end repeats it.
							UIUtils.showOnceToast("没有更多内容啦，回到顶部下拉刷新试试吧");
						} else {
							isLoading = true;

							footer.setPadding(0, 0, 0, 0);
							// 跳转到末尾，显示脚布局
							setSelection(HomeListView.this.getCount());

							if (refreshListener != null) {
								// isLoading is already true, so even with no listener no further
								// load starts until onLoadingMoreFinshed.
								refreshListener.onLoadingMore();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 是没有更多数据
	 */
	public void isNoMoreData() {
		this.not_have_more = true;
	}

	/**
	 * 有大于一页的数据
	 */
	public void haveMoreData() {
		this.not_have_more = false;
	}

	/**
	 * 初始化头布局
	 */
	private void initHeader() {
		header = View.inflate(getContext(), R.layout.layout_refresh_header,
				null);
		tv_refresh_state = (TextView) header.findViewById(R.id.tv_state);
		tv_refresh_time = (TextView) header.findViewById(R.id.tv_refresh_time);
		// Android 设置TextView size单位 sp dip px
		tv_refresh_state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		tv_refresh_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		
		
		header.measure(0, 0);

		headerHeight = header.getMeasuredHeight();

		header.setPadding(0, -headerHeight, 0, 0);

		this.addHeaderView(header);
		tv_refresh_state.setText("下拉刷新");
	}

	public void IsVisitor(boolean is) {
		is_Visitor = is;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 非登陆状态先判断是否点击
		if (is_Visitor) {
			// This runs before onTouchEvent and the child rows. A move under 10 px on both axes
			// counts as a tap: down at (100,200) and up at (105,208) opens LoginRegistActivity and
			// returns false, so the rows never get the up; up at (100,215) passes through as a
			// drag.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xdown = ev.getX();
				ydown = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				float Xup, Yup;
				Xup = ev.getX();
				Yup = ev.getY();
				if (Math.abs(Xup - xdown) < 10 && Math.abs(Yup - ydown) < 10) {
					Intent intent = new Intent(getContext(),
							LoginRegistActivity.class);
					// 打开登陆注册
					getContext().startActivity(intent);
					return false;
				}

				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The last-refresh label is rewritten on each move, so a new time appears on the next
			// pull.
			if (!TextUtils.isEmpty(refresh_time)) {
				tv_refresh_time.setText("上次推荐:" + refresh_time);
			}
			if (downY == -1) {
				// 可能down事件被listview消费了，没有接收到down事件
				downY = (int) ev.getY();
			}

			int moveY = (int) ev.getY();
			int diffY = moveY - downY;

			// 下拉一段距离
			if (diffY > 0) {// 往下拉
				// With headerHeight 80, a 100 px drag gives -30 (pull state) and a 200 px drag
				// gives 20 (release state).
				int paddingTop = (diffY / 2) - headerHeight;

				if (paddingTop > -headerHeight
						&& getFirstVisiblePosition() == 0) {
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
					// Starting a refresh clears the no-more flag, so load-more works again after
					// new data.
					not_have_more = false;
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					refresh_time = formatter.format(new Date(System.currentTimeMillis()));
					refreshListener.onPullRefresh();
				}
				return true;
			} else if (current_state == PULLDOWN_REFRESH) {
				// A partly pulled header is hidden and the event consumed before ListView sees it.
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
			tv_refresh_state.setText("下拉刷新");
			break;
		case RELEASE_REFRESH:
			tv_refresh_state.setText("松开刷新");
			break;
		case REFRESHING:
			// A new Random per refresh picks one entry from refreshString; the pull and release
			// labels stay fixed.
			Random rand = new Random();
			// nextInt(length) may pick any string, the last included.
			int n = rand.nextInt(refreshString.length);
			tv_refresh_state.setText(refreshString[n]);// 推出一个趣味性的文字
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
		this.refreshListener = listener;
	}

	/**
	 * 回调接口
	 */
	public interface OnRefreshListener {
		public void onPullRefresh();

		/**
		 * Called once per load-more; the caller must answer with onLoadingMoreFinshed or
		 * completeRefresh.
		 */
		public void onLoadingMore();
	}

	/**
	 * 完成脚布局的上拉刷新
	 */
	public void onLoadingMoreFinshed() {
		// Reopens load-more and hides the footer again with the same negative padding used at
		// setup.
		isLoading = false;
		footer.setPadding(0, -footerHeight, 0, 0);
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
		tv_refresh_state.setText("下拉刷新");
	}

	/**
	 * 完成刷新上拉和下拉
	 */
	public void completeRefresh() {
		onLoadingMoreFinshed();
		onRefreshFinshed();
	}

}
