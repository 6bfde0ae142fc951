/*
 * Shows one video shine post: it loads the post's details and a paged comment list from the
 * server, and lets the user comment, reply to a commenter, like, share, chat with the publisher,
 * open the linked goods and delete their own post. onCreate reads a Shine from the intent. The
 * shineinfo request then replaces it with the server copy and chains into shinegetcomment, whose
 * first success builds the RecyclerView adapter; later pages are appended as scrolling reaches the
 * bottom, guarded by isLoadingData and hasMoreData. Like changes show in the UI at once and are
 * undone by revertLike if the request fails. at_user_id and mention_user_nickname carry the reply
 * target from a comment tap into sendComment.
 */
package com.privolor.android.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.VideoCommentAdapter;
import com.privolor.android.controller.adapter.VideoCommentAdapter.OnCommentItemClickListener;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.listener.WebViewJSListener;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.controller.utils.WaveHttpUtils.NetWorkCallBack;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.CommentBean;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.view.ItemDivider;
import com.privolor.android.model.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情 Activity
 */
public class ShineVideoInfoActivity extends BaseActivity {

	private ImageView iv_back;
	private ImageView iv_more;
	private FrameLayout fl_shine_comment; // 评论
	private FrameLayout fl_shine_share; // 分享
	private FrameLayout fl_shine_chat; // 聊天
	private FrameLayout fl_shine_like; // 喜欢
	private TextView tv_shine_like; // 喜欢按钮
	private TextView tv_shine_goods; // 商品详情链接按钮
	private RecyclerView list_shine_comment;
	private LinearLayout ll_status_1;
	private LinearLayout ll_status_2;
	private Button btn_back;
	private EditText et_content; // 输入评论框
	/**
	 * Shared by the share sheet and the more sheet, both created in initListener; each sheet
	 * assigns it before showing, so the dismiss calls inside the more sheet close that sheet.
	 */
	private AlertDialog dialog;
	
	/**
	 * Starts as the intent extra and is replaced by the parsed shineinfo response; listeners read
	 * this field when tapped, so they act on whichever object is current at that moment.
	 */
	private Shine shine;
	private List<CommentBean> mCommentList = new ArrayList<CommentBean>();
	private VideoCommentAdapter commentAdapter;
	/**
	 * Set in getDataFromNet by comparing the post's user_id with the current user's; the more
	 * sheet uses it to show or hide the delete option and its divider.
	 */
	private boolean isMyself = false;
	private boolean control_flag = true;
	/**
	 * Becomes false once a comment page comes back with zero items, which stops the scroll
	 * listener from requesting further pages.
	 */
	private boolean hasMoreData = true;
	/**
	 * True while a scroll-triggered page request is outstanding, so repeated idle scroll states at
	 * the bottom don't send duplicate requests; cleared by fillCommentContent after a reload and
	 * by the comment request's failure callback.
	 */
	private boolean isLoadingData = false;
	/**
	 * Read from the "share_url" field of the shineinfo response, so it is null until that response
	 * arrives.
	 */
	private String wx_share_url; // 微信分享地址
	private LoadingView lv_loadingView; // 加载动画
	// 是否艾特了某个用户
	private String at_user_id = null;
	/**
	 * Set together with at_user_id by a comment tap and cleared together by the comment and back
	 * buttons; sendComment sends the id and puts this nickname into the comment it appends
	 * locally.
	 */
	private String mention_user_nickname;
	/**
	 * Page numbers start at 1; the scroll listener increments this before each follow-up fetch,
	 * and a failed fetch steps it back, e.g. a failed page 3 leaves it at 2.
	 */
	private int commentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shine_video_info);
		// Must be set before initData, because getDataFromNet reads shine.shine_id when it builds
		// the request.
		shine = (Shine) getIntent().getSerializableExtra("shine");
		
		// Views are looked up first, so the listener setup that follows always has non-null
		// widgets to attach to.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(commentAdapter != null && commentAdapter.mVideoView.isPlaying()){
			commentAdapter.mVideoView.pause();
			commentAdapter.iv_control.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// commentAdapter stays null until the first comment page arrives, so this check keeps an
		// early pause from touching a missing adapter.
		if(commentAdapter != null && commentAdapter.mVideoView.isPlaying()){
			commentAdapter.iv_control.setVisibility(View.VISIBLE);
			commentAdapter.mVideoView.pause();
		}
	}
	
	
	private void initView(){
		lv_loadingView = (LoadingView) findViewById(R.id.lv_loadingView);
		lv_loadingView.setVisibility(View.VISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		fl_shine_comment = (FrameLayout) findViewById(R.id.fl_shine_comment);
		fl_shine_share = (FrameLayout) findViewById(R.id.fl_shine_share);
		fl_shine_chat = (FrameLayout) findViewById(R.id.fl_shine_chat);
		fl_shine_like = (FrameLayout) findViewById(R.id.fl_shine_like);
		tv_shine_like = (TextView) findViewById(R.id.tv_shine_like);
		tv_shine_goods = (TextView) findViewById(R.id.tv_shine_goods);
		ll_status_1 = (LinearLayout) findViewById(R.id.ll_status_1);
		ll_status_2 = (LinearLayout) findViewById(R.id.ll_status_2);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_content = (EditText) findViewById(R.id.et_content);
		list_shine_comment = (RecyclerView) findViewById(R.id.list_shine_comment);
	}

	private void initData(){
		getDataFromNet();
	}

	private void initListener(){
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		et_content.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyEvent.getAction() == KeyEvent.ACTION_UP) { // 为了只弹起一次，回车键分：按下，松开
					if (keyCode == KeyEvent.KEYCODE_ENTER) { // 点击回车键
						// 评论内容
						String commentString = et_content.getText().toString().trim();
						if (TextUtils.isEmpty(commentString)) {
							Toast.makeText(mActivity, "评论不能为空！", Toast.LENGTH_SHORT).show();
						} else {
							// The input is cleared and the keyboard closed right away; the comment
							// shows in the list only when the server reports success.
							sendComment(commentString);
							et_content.setText("");
							closeSoftKeyBoard();
						}
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// default handling.
				return false;
			}
		});
		
		tv_shine_goods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same test that fillCommentContent uses to label this button "查看商品详情" or "无购买链接",
				// so taps do nothing when no goods id is present.
				if(shine.goods_info != null && !TextUtils.isEmpty(shine.goods_info.goods_id)){
					// 进入商品详情，传递参数商品
					startActivity(new Intent(mActivity, GoodsInfoActivity.class).
							putExtra("card", shine.goods_info));
				}
			}
		});
		
		fl_shine_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity,
						R.layout.shine_result_share, null);
				final TextView tv_share_wx_scenesession = (TextView) view
						.findViewById(R.id.tv_share_wx_scenesession);
				final TextView tv_share_wx_timeline = (TextView) view
						.findViewById(R.id.tv_share_wx_timeline);
				final TextView tv_share_app_friends = (TextView) view
						.findViewById(R.id.tv_share_app_friends);
				final TextView tv_share_app_group = (TextView) view
						.findViewById(R.id.tv_share_app_group);
				tv_share_wx_scenesession
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								shareToWX(0);
							}
						});

				tv_share_wx_timeline.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareToWX(1);
					}
				});

				tv_share_app_friends.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 分享到好友
						Intent intent = new Intent(mActivity,
								UserFriendsActivity.class);
						Chat chat = new Chat();
						// Sets msg_type on the activity's own shine object, which is then wrapped
						// in the Chat extra; the same values are used by the group option below.
						shine.msg_type = 4;
						chat.chat_exts = shine;
						chat.chat_ext_type = 12;
						chat.chat_content = "分享了一个晒单";
						intent.putExtra("send_chat", chat);
						startActivity(intent);
					}
				});

				tv_share_app_group.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 分享到群组
						Intent intent = new Intent(mActivity,
								AllGroupsActivity.class);
						Chat chat = new Chat();
						shine.msg_type = 4;
						chat.chat_exts = shine;
						chat.chat_ext_type = 12;
						chat.chat_content = "分享了一个晒单";
						intent.putExtra("send_chat", chat);
						startActivity(intent);
					}
				});
				builder.setView(view);

				dialog = builder.create();
				// The sheet sits at the bottom, and after show() its window width is set to the
				// full display width.
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = mActivity.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				android.view.WindowManager.LayoutParams attributes = dialog
						.getWindow().getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		
		fl_shine_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到聊天界面
				if(shine.user_id.equals(user.user_id)){
					UIUtils.showOnceToast("问你自己吧");
				}else{
					// Looks for an existing conversation keyed by the publisher's user_id; if
					// there is none, one is built from the post's publisher fields and saved, so
					// the next tap finds it.
					Group group = GroupDao.getInstance().selectGroupById(shine.user_id);
					if(group == null){
						group = new Group();
						group.group_id = shine.user_id;
						group.group_im_id = shine.user_id;
						group.user_id = shine.user_id;
						group.user_nickname = shine.user_nickname;
						group.user_avatar_img = shine.user_avatar_img;
						group.group_name = shine.user_nickname;
						group.group_logo = shine.user_avatar_img;
						group.show_msg = "我想和你聊聊";
						group.chat_type = "1";
						GroupDao.getInstance().addGroup(group);
					}
					Intent intent = new Intent(mActivity, ChatActivity.class);
					intent.putExtra("group", group);
					intent.putExtra("message_type", "is_shine"); // 发消息类型为晒单
					intent.putExtra("shine", shine);
					startActivity(intent);
				}
			}
		});
		
		// 喜欢
		fl_shine_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点赞或取消点赞
				if ("1".equals(shine.user_is_like)) {
					shine.user_is_like = "0";
					Drawable drawable = getResources().getDrawable(R.drawable.icon_video_unlike);
					setBtnColor(drawable, tv_shine_like, "#999999");
				} else {
					shine.user_is_like = "1";
					Drawable drawable = getResources().getDrawable(R.drawable.icon_video_liked);
					setBtnColor(drawable, tv_shine_like, "#fe3304");
				}
				likeVideo(shine.user_is_like);
			}
		});
		
		// 更多
		iv_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.dialog_shop_brand_more, null);
				TextView tv_back_home = (TextView) view.findViewById(R.id.tv_back_home);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
				View view_line = view.findViewById(R.id.view_line);
				TextView tv_like = (TextView) view.findViewById(R.id.tv_like);
				
				// The shared more-sheet layout has a like option that this screen always hides.
				tv_like.setVisibility(View.GONE);
				
				// Delete appears only when isMyself was set, which happens only after shineinfo
				// has returned this user as the publisher.
				if (isMyself) { // 是自己发的，可以删除
					tv_delete.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
				} else {
					tv_delete.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
				}
				// 删除
				tv_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showConfirmDialog();
					}
				});
				// 回到首页
				tv_back_home.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						startActivity(new Intent(mActivity, HomeActivity.class));
					}
				});
				// 取消
				tv_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				builder.setView(view);
				dialog = builder.create();
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = mActivity.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				android.view.WindowManager.LayoutParams attributes = dialog
						.getWindow().getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		
		fl_shine_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the first status layout for the second; btn_back below reverses the swap,
				// and both reset any reply target so a plain comment follows.
				ll_status_1.setVisibility(View.GONE);
				ll_status_2.setVisibility(View.VISIBLE);
				// 点击评论，则清空是否 @的内容
				at_user_id = null;
				mention_user_nickname = null;
				et_content.setHint("说两句");
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyBoard();
				ll_status_2.setVisibility(View.GONE);
				ll_status_1.setVisibility(View.VISIBLE);
				// 点击转换，则清空是否 @的内容
				at_user_id = null;
				mention_user_nickname = null;
				et_content.setHint("说两句");
			}
		});
	}

	private void showConfirmDialog() {
		// 提示删除确认
		new AlertDialog.Builder(mActivity)
		.setTitle("确认删除")
		.setMessage("确认要删除晒单吗")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			// Only the positive button triggers deletion; the negative button's handler is empty,
			// so the dialog just closes.
			public void onClick(DialogInterface dialog, int which) {
				// 删除晒单
				deleteVideo();
			}
		}).setNegativeButton("返回",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private void sendComment(final String commentString) {
		WaveHttpUtils.sendHttpConnect(HttpMethod.POST, "shineaddcomment", new NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				mParams.addBodyParameter("shine_id", shine.shine_id);
				mParams.addBodyParameter("text", commentString);
				// at_user_id is null unless a comment tap chose someone to reply to.
				mParams.addBodyParameter("at_user_id", at_user_id);
			}
			@Override
			public void onSuccess(String json) {
				if (JsonUtils.getErrorno(json) == 0) {
					// 追加评论
					String comment_id = JSON.parseObject(json).getString("comment_id");
					CommentBean commentBean = new CommentBean(comment_id, commentString, user.user_id,
							user.user_nickname, user.user_avatar_img, mention_user_nickname);
					// Inserted at the adapter's current item count, which places it at the end of
					// the list.
					commentAdapter.addItem(commentBean, commentAdapter.getItemCount());
				} else {
					UIUtils.showOnceToast(JSON.parseObject(json).getString("show_msg"));
				}
			}
			
			@Override
			public void onFailure(HttpException exc, String msg) {
				UIUtils.showToastSafe("网络异常");
			}
		});
	}
	
	private void deleteVideo() {
		WaveHttpUtils.sendHttpConnect(HttpMethod.POST, "ugcdel", new NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				// Sends the same type_id value that likeVideo uses for a shine.
				params.addBodyParameter("type_id", "4"); // 对应晒单的公用值
				params.addBodyParameter("obj_id", shine.shine_id);
			}
			
			@Override
			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {
					// On success the screen closes; on any failure the loading view is hidden and
					// a toast is shown.
					finish();
				} else {
					lv_loadingView.setVisibility(View.GONE);
					UIUtils.showOnceToast("网络异常");
				}
			}
			
			@Override
			public void onFailure(HttpException exc, String msg) {
				lv_loadingView.setVisibility(View.GONE);
				UIUtils.showOnceToast("网络异常");
			}
		});
	}

	private void getDataFromNet() {
		WaveHttpUtils.sendHttpConnect(HttpMethod.POST, "shineinfo", new NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addBodyParameter("shine_id", shine.shine_id);
			}
			
			@Override
			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {
					// Replaces the intent copy with the full server record, so every later read of
					// shine (comments, like state, goods, share) uses server data.
					shine = JSON.parseObject(res, Shine.class);
					wx_share_url = JSON.parseObject(res).getString("share_url");
					// The null check keeps a record without user_id from throwing; such a post is
					// treated as someone else's.
					if(shine.user_id != null && shine.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)){
						isMyself = true;
					} else {
						isMyself = false;
					}
					// 请求评论接口
					getCommentList(shine.shine_id);
				} else {
					lv_loadingView.setVisibility(View.GONE);
					UIUtils.showOnceToast("网络异常");
				}
			}
			
			@Override
			public void onFailure(HttpException exc, String msg) {
				lv_loadingView.setVisibility(View.GONE);
				UIUtils.showOnceToast("网络异常");
			}
		});
	}
	
	/**
	 *  请求评论接口
	 * @param shine_id_param
	 */
	private void getCommentList(final String shine_id_param) {
		WaveHttpUtils.sendHttpConnect(HttpMethod.GET, "shinegetcomment", new NetWorkCallBack(){
			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				mParams.addQueryStringParameter("shine_id", shine_id_param);
				// commentPage is read when the request is built, after the scroll listener has
				// already incremented it.
				mParams.addQueryStringParameter("page",String.valueOf(commentPage));
			}
			@Override
			public void onSuccess(String json) {
				if (JsonUtils.getErrorno(json) == 0) {
					JSONObject jsonObject = JSON.parseObject(json);
					if("1".equals(commentPage)){
						mCommentList.clear();
					}
					List<CommentBean> loadedComment = JSON.parseArray(jsonObject.getString("list"), CommentBean.class);
					// An empty page marks the end of the comments; it still goes through the
					// refresh below, which clears isLoadingData.
					if(loadedComment.size() == 0){
						hasMoreData = false;
					}
					// New comments are appended to mCommentList, the list the adapter was built
					// with, and fillCommentContent then refreshes or creates the adapter.
					mCommentList.addAll(loadedComment);
					fillCommentContent(mCommentList);
					fillData();
					// The loading view is hidden only after the list is filled, so it covers the
					// whole details-then-comments sequence.
					lv_loadingView.setVisibility(View.GONE);
				} else {
					lv_loadingView.setVisibility(View.GONE);
					UIUtils.showOnceToast("网络异常");
				}
			}
			
			@Override
			public void onFailure(HttpException exc, String msg) {
				// This failure path hides the loading view, restores the page number and allows
				// paging again.
				if (commentPage > 1) {
					commentPage--;
				}
				isLoadingData = false;
				lv_loadingView.setVisibility(View.GONE);
				UIUtils.showToastSafe("网络异常");
			}
		});
	}
	
	private void fillCommentContent(final List<CommentBean> commentList) {
		// The first call sets up the RecyclerView, adapter and listeners; later calls take the
		// else branch and only notify the adapter.
		if (commentAdapter == null) {
			list_shine_comment.setLayoutManager(new LinearLayoutManager(mActivity));
			list_shine_comment.addItemDecoration(new ItemDivider(mActivity, R.drawable.shape_line));
			commentAdapter = new VideoCommentAdapter(mActivity, commentList, shine);
			list_shine_comment.setAdapter(commentAdapter);
			list_shine_comment.setItemAnimator(new DefaultItemAnimator());
			
			// 回复某人的评论
			commentAdapter.setOnCommentItemClickListener(new OnCommentItemClickListener() {
				@Override
				public void onCommentItemClick(View view, int pisition) {
					// Adapter position 0 is skipped, and position p maps to mCommentList index
					// p-1; for example, tapping position 3 replies to mCommentList.get(2).
					if(pisition != 0){
						final CommentBean commentBean = mCommentList.get(pisition -1);
						// 判断是否点击的自己的评论，是则忽略
						if(!commentBean.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)){
							at_user_id = commentBean.user_id;
							mention_user_nickname = commentBean.user_nickname;
							et_content.setHint("回复" + commentBean.user_nickname);
							ll_status_1.setVisibility(View.GONE);
							ll_status_2.setVisibility(View.VISIBLE);
							et_content.requestFocus();
							showSoftKeyBoard(et_content);
						}
					}
				}
			});
			// 对RecyclerView滑动监听
			list_shine_comment.addOnScrollListener(new RecyclerView.OnScrollListener() {
				boolean isSlidingToLast = false;
				
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					LinearLayoutManager manager = (LinearLayoutManager) recyclerView
							.getLayoutManager();
					// Paging is checked only when scrolling stops, not on every scroll frame.
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						// 获取最后一个完全显示的item position
						int lastVisibleItem = manager
								.findLastCompletelyVisibleItemPosition();
						//当前页面的Item 的总项数
						int totalItemCount = manager.getItemCount();
						// 判断是否滚动到底部
						if (lastVisibleItem == totalItemCount-1 && !isLoadingData && hasMoreData) {
							commentPage++;
							getCommentList(shine.shine_id);
							// Set right after sending the request; the response is asynchronous,
							// so a second idle event before it returns sees the flag.
							isLoadingData = true;
						}
					}
				}
				
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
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
			// Reaching here means a follow-up page was handled, so paging is allowed again.
			isLoadingData = false;
		}

		// The goods button is relabeled and recolored each time comments load, matching the
		// goods_info test in its click handler.
		if(shine.goods_info != null && !TextUtils.isEmpty(shine.goods_info.goods_id)){
			tv_shine_goods.setText("查看商品详情");
			tv_shine_goods.setBackgroundColor(Color.parseColor("#fb7222"));
		} else{
			tv_shine_goods.setText("无购买链接");
			tv_shine_goods.setBackgroundColor(Color.parseColor("#bbbbbb"));
		}
		
		// Syncs the like button with the server value in user_is_like.
		if ("1".equals(shine.user_is_like)) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_video_liked);
			setBtnColor(drawable, tv_shine_like, "#fe3304");
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_video_unlike);
			setBtnColor(drawable, tv_shine_like, "#999999");
		}
	}
	
	@SuppressLint("SimpleDateFormat") private void fillData() {
		
	}

	private void likeVideo(final String is_like) {
		WaveHttpUtils.sendHttpConnect(HttpMethod.POST, "like", new NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addBodyParameter("is_like", is_like);
				params.addBodyParameter("type_id", "4"); // 对应晒单的公用值
				params.addBodyParameter("obj_id", shine.shine_id);
			}

			@Override
			public void onSuccess(String res) {
				// Only a non-zero errorno reverts the change; a success keeps the optimistic state
				// set by the click handler.
				if (JsonUtils.getErrorno(res) != 0) {
					revertLike(is_like);
				}
			}

			@Override
			public void onFailure(HttpException exc, String msg) {
				revertLike(is_like);
				UIUtils.showToastSafe("网络异常");
			}
		});
	}

	/**
	 * Flips the state opposite to what was sent: a failed is_like "1" goes back to "0" with the
	 * grey unlike icon, and a failed "0" goes back to "1" with the red liked icon.
	 */
	private void revertLike(String is_like) {
		if ("1".equals(is_like)) {
			shine.user_is_like = "0";
			setBtnColor(getResources().getDrawable(R.drawable.icon_video_unlike), tv_shine_like, "#999999");
		} else {
			shine.user_is_like = "1";
			setBtnColor(getResources().getDrawable(R.drawable.icon_video_liked), tv_shine_like, "#fe3304");
		}
	}


	private void setBtnColor(Drawable drawable, TextView v, String color) {
		// setCompoundDrawables draws nothing without bounds, so the drawable is given its minimum
		// size first; it is placed above the text.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		v.setCompoundDrawables(null, drawable, null, null);
		v.setTextColor(Color.parseColor(color));
	}

	private void shareToWX(int scene) {
		// Title and intro both use the post description; wx_share_url is null if shineinfo has not
		// yet succeeded.
		WebViewJSListener jsListener = new WebViewJSListener(mActivity);
		jsListener.url = wx_share_url;
		jsListener.title = shine.shine_description;
		jsListener.intro = shine.shine_description;
		jsListener.imageUrl = shine.shine_image_url;
		// scene is 0 or 1, depending on which share option was tapped.
		WaveHttpUtils.setWXContext(jsListener, scene);
	}

	@Override
	protected boolean Condition() {
		return true;
	}
	
	/** 
	 * 关闭软键盘 
	 */ 
	private void closeSoftKeyBoard() { 
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		// HIDE_NOT_ALWAYS hides the keyboard through the EditText's window token.
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}	
	
	/** 
	 * 显示软键盘 
	 */ 
	private void showSoftKeyBoard(View view) { 
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		// SHOW_FORCED is used to open the keyboard after a comment tap has focused the input for a
		// reply.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED); 
	}	
}
