/*
 * Shows the comments the current user has received, page by page, in a RecyclerView. Opening the
 * screen stores "0" under "unReadComment" and requests page 1 of "shineusercomment". Each
 * successful page is appended to mCommentList, which the adapter wraps. The first successful reply
 * sets up the layout manager, divider, adapter and a scroll listener; later replies only notify
 * the adapter. Scrolling to the last item requests the next page, guarded by isLoadingData and
 * hasMoreData, and a failed load-more steps commentPage back.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.ReciverCommentAdapter;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.CommentBean;
import com.privolor.android.model.view.ItemDivider;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class MyCommentListActivity extends BaseActivity {

	private TitleView title_view_comment;
	private RecyclerView list_comment;
	private LoadingView lv_loading;

	/**
	 * Page most recently requested; it is raised before each load-more and lowered again when that
	 * load fails.
	 */
	private int commentPage = 1;
	/**
	 * Created once and handed to the adapter, so new pages are added to it with addAll rather than
	 * replacing it.
	 */
	private List<CommentBean> mCommentList = new ArrayList<>();
	private ReciverCommentAdapter commentAdapter;

	/**
	 * Turns false after a page comes back empty, and from then on no further load-more request is
	 * made.
	 */
	private boolean hasMoreData = true;
	/**
	 * True while a load-more request is running; it keeps a second scroll to the bottom from
	 * asking for another page.
	 */
	private boolean isLoadingData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment_list);
		initView();
		initData();
		addListener();
	}

	private void initView() {
		title_view_comment = (TitleView) findViewById(R.id.title_view_comment);
		title_view_comment.setTitle("收到的评论");
		list_comment = (RecyclerView) findViewById(R.id.list_comment);
		lv_loading = (LoadingView) findViewById(R.id.lv_loading);
	}

	private void initData() {
		SpUtils.setParam(mActivity, "unReadComment", "0");
		getCommentList();
	}
	
	private void getCommentList() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "shineusercomment",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams mParams) {
						// The uniqid header comes from the application's getUser_2() result rather
						// than from the base class field.
						mParams.setHeader("uniqid",
								WaveApplication.getInstance().getUser_2().uniqid);
						mParams.addQueryStringParameter("page", String.valueOf(commentPage));
					}

					@Override
					public void onSuccess(String json) {
						if (JsonUtils.getErrorno(json) == 0) {
							List<CommentBean> loadedComment = JSON
									.parseArray(JSON.parseObject(json)
											.getString("list"),
											CommentBean.class);
							// An empty page, such as page 4 returning no items, marks the end; the
							// list is still redrawn with what it already holds.
							if (loadedComment.size() == 0) {
								hasMoreData = false;
							}
							mCommentList.addAll(loadedComment);
							fillCommentContent(mCommentList);
							lv_loading.setVisibility(View.GONE);
						} else {
							// A non-zero errorno is handled like a network failure: a pending
							// load-more is rolled back so the same page is asked for again.
							lv_loading.setVisibility(View.GONE);
							if (isLoadingData) {
								commentPage = commentPage - 1;
								isLoadingData = false;
							}
							UIUtils.showOnceToast("网络异常");
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String errorMsg) {
						// On failure the loading view is hidden and a failed load-more page can be
						// requested again on the next scroll to the bottom.
						lv_loading.setVisibility(View.GONE);
						if (isLoadingData) {
							commentPage = commentPage - 1;
							isLoadingData = false;
						}
						UIUtils.showToastSafe("网络异常");
					}
				});
	}

	/**
	 * 填充评论列表内容
	 */
	private void fillCommentContent(List<CommentBean> commentList) {

		// The view setup runs only for the first successful reply, so the decoration and scroll
		// listener are never added twice.
		if (commentAdapter == null) {
			list_comment.setLayoutManager(new LinearLayoutManager(mActivity));
			list_comment.addItemDecoration(new ItemDivider(mActivity,
					R.drawable.shape_line));
			commentAdapter = new ReciverCommentAdapter(mActivity, commentList);
			list_comment.setAdapter(commentAdapter);
			list_comment.setItemAnimator(new DefaultItemAnimator());

			commentAdapter.setOnCommentItemClickListener(new ReciverCommentAdapter.OnCommentItemClickListener() {

				@Override
				public void onCommentItemClick(View view, int pisition) {

				}
			});
			// 滑动到底部加载
			list_comment.addOnScrollListener(new RecyclerView.OnScrollListener() {
				boolean isSlidingToLast = false;

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
						int newState) {
					LinearLayoutManager manager = (LinearLayoutManager) recyclerView
							.getLayoutManager();
					// 当不滚动时
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						// 获取最后一个完全显示的itemPosition
						int lastVisibleItem = manager
								.findLastCompletelyVisibleItemPosition();
						int totalItemCount = manager.getItemCount();

						// With 20 items loaded, the load fires when position 19 is fully visible
						// after scrolling stops, no load is running and more data may exist.
						if (lastVisibleItem == (totalItemCount - 1)
								&& !isLoadingData && hasMoreData) {
							commentPage = commentPage + 1;
							getCommentList();
							// The flag is cleared again in fillCommentContent after the next page
							// is shown, or by the rollback in either failure path.
							isLoadingData = true;
						}
					}
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// dx用来判断横向滑动方向，dy用来判断纵向滑动方向
					if (dx > 0) {
						// 大于0表示，正在向右滚动
						isSlidingToLast = true;
					} else {
						// 小于等于0 表示停止或向左滚动
						isSlidingToLast = false;
					}
				}
			});
		} else {
			commentAdapter.notifyDataSetChanged();
			isLoadingData = false;
		}
	}

	private void addListener() {
		title_view_comment.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected boolean Condition() {
		return true;
	}

}
