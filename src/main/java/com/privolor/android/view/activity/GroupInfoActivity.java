/*
 * Shows a group or a one-to-one chat passed in as the "group" intent extra, and lets the user
 * leave it, lock it, share it, report it and manage its members. onCreate reads the extra, then
 * initView shows or hides controls by chat_type, initData fills mUserList, and initListener wires
 * the remaining buttons. For chat_type "0", mUserList comes from the groupinfo request; for other
 * types it is a single user built from the extra. Either way the list reaches the screen through
 * the handler's USER_LIST_LOAD_SUCESS message, which picks a column count and calls
 * setGroupUserAvatar. While is_quit is set during a group quit, back navigation and Condition are
 * blocked until QUIT_SUCCESS or QUIT_FAIL clears it.
 */
package com.privolor.android.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMCmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RoundImageView;
import com.privolor.android.model.view.SlipButton;
import com.privolor.android.model.view.SlipButton.OnToggleStateChangeListener;
import com.privolor.android.model.view.SlipButton.ToggleState;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息
 * 
 */
@SuppressLint("HandlerLeak")
public class GroupInfoActivity extends BaseActivity {

	/**
	 * Only assigned when the group has a logo; the placeholder path never touches it.
	 */
	private BitmapUtils bitmapUtils;
	private RoundImageView riv_icon;
	private TextView tv_groupname;
	private TextView tv_user_num;
	private Button btn_quit;
	private ImageView btn_share;
	/**
	 * Starts as the intent extra and is replaced wholesale by the server's group_info once
	 * getUserList succeeds.
	 */
	private Group mGroup;
	/**
	 * Members drawn in the grid; kicking removes entries, and a PULL_USER refresh clears it before
	 * refetching because getUserList only appends.
	 */
	private List<User> mUserList;
	private GridLayout gl_users;
	private RelativeLayout rl_wave;

	private LinearLayout ll_user_list;
	private RelativeLayout rl_photos;
	private RelativeLayout rl_edit_group_name;
	private RelativeLayout rl_orders;
	private LoadingView progressbar;
	private SlipButton sb_btn;
	private Intent intent;
	private RelativeLayout rl_go_info;
	private ImageView ib_more;
	/**
	 * Pixel width from WaveApplication.device_width; it drives both the column count and the size
	 * of each grid cell.
	 */
	private int screenWidth;
	/**
	 * One inflated cell per user, in mUserList order; each cell's tag is its kick ImageView, so
	 * the kick-mode toggle can reach every badge.
	 */
	private List<View> mViewList;
	/**
	 * Holds the latest "more" dialog so the report and cancel handlers can dismiss it.
	 */
	private AlertDialog dialog;
	/**
	 * Raw user_total_num string from groupinfo; the member label only uses it on the non-people
	 * path.
	 */
	private String user_num;
	/**
	 * Handler code; it shares the value 1 with GROUP_NAME, but that one is only used as an
	 * activity request code.
	 */
	private final static int USER_LIST_LOAD_SUCESS = 1;
	public static final int GROUP_NAME = 1;
	/**
	 * 请求拉人页面
	 */
	public static final int PULL_USER = 2;
	/**
	 * The same handler is also handed to WaveHttpUtils.quitGroup.
	 */
	public static final int QUIT_SUCCESS = 200;
	public static final int QUIT_FAIL = -1;
	/**
	 * True while kick badges are shown; flipped only by the kick tile.
	 */
	private boolean isRemove = false;
	/**
	 * Set while a group quit is running; back, onBackPressed and Condition all check it.
	 */
	private boolean is_quit = false;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_LIST_LOAD_SUCESS:
				progressbar.setVisibility(View.GONE);
				// Default of 5 covers widths below 480. Example: screenWidth 1080 falls in the
				// 1080–1600 band, so 6 columns.
				int columnCount = 5;
				if (screenWidth >= 480 && screenWidth < 720) {
					columnCount = 4;
				} else if (screenWidth >= 720 && screenWidth < 1080) {
					columnCount = 5;
				} else if (screenWidth >= 1080 && screenWidth < 1600) {
					columnCount = 6;
				} else if (screenWidth >= 1600) {
					columnCount = 7;
				}
				setGroupUserAvatar(columnCount, 18);

				break;

			case QUIT_SUCCESS:
				// Cleared before leaving so the pending-quit guards no longer block navigation.
				is_quit = false;
				startActivity(new Intent(mActivity, HomeActivity.class));
				break;
			case 0:
			case QUIT_FAIL:
				is_quit = false;
				progressbar.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * True for chat_type "12" or "1"; it switches the quit button to delete-and-exit and the
	 * member label to a fixed count.
	 */
	private boolean is_people = false;

	/**
	 * 移除群成员
	 * 
	 * @param removeUser
	 *            要移除的成员
	 */
	private void removeUser(final User removeUser) {
		// Posts group_id and user_id to groupblockuser with the uniqid header. Callers update the
		// local list without waiting for the result; a failed request puts the user back.
		WaveHttpUtils.sendHttpConnect(HttpMethod.POST, "groupblockuser", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", WaveApplication.getName());
				mParams.addBodyParameter("group_id", mGroup.group_id);
				mParams.addBodyParameter("user_id", removeUser.user_id);
			}

			@Override
			public void onSuccess(String res) {

			}

			@Override
			public void onFailure(HttpException exc, String str) {
				mUserList.add(removeUser);
				gl_users.removeAllViews();
				setGroupUserAvatar(gl_users.getColumnCount(), 18);
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupinfo);
		// Every later step reads mGroup, so the extra must be present.
		mGroup = (Group) getIntent().getSerializableExtra("group");
		if ("12".equals(mGroup.chat_type) || "1".equals(mGroup.chat_type)) {
			is_people = true;
		}
		screenWidth = WaveApplication.device_width;
		// initView must run first: it binds the views initData writes to, and it sets the button
		// visibilities that initListener leaves alone.
		initView();
		initData();
		initListener();

	}

	private void initData() {
		mUserList = new ArrayList<User>();
		// Only type "0" asks the server; every other type shows just the chat partner from the
		// extra.
		if ("0".equals(mGroup.chat_type)) {
			getUserList();
			if (TextUtils.isEmpty(mGroup.group_logo)) {
				riv_icon.setImageResource(R.drawable.img_shop_placeholder);
			} else {
				bitmapUtils = WaveApplication.getBitmapUtils();
				bitmapUtils.display(riv_icon, mGroup.group_logo);
			}

			tv_groupname.setText(mGroup.group_name);
		} else {// 如果为个人聊天
			if ("12".equals(mGroup.chat_type)) {
				rl_go_info.setVisibility(View.VISIBLE);
			}
			User user = new User();
			user.user_id = mGroup.user_id;
			user.user_avatar_img = mGroup.user_avatar_img;
			user.user_nickname = mGroup.user_nickname;
			mUserList.add(user);
			// Uses the same message as the network path so the grid code is shared; the message is
			// queued, so layout runs after onCreate returns.
			Message msg = handler.obtainMessage();
			msg.what = USER_LIST_LOAD_SUCESS;
			handler.sendMessage(msg);
		}

	}

	private void getUserList() {
		WaveHttpUtils.sendHttpConnect(HttpMethod.GET, "groupinfo", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", WaveApplication.getName());
				mParams.addQueryStringParameter("group_id", mGroup.group_id);
			}

			@Override
			public void onSuccess(String res) {
				JSONObject parseObject = JSON.parseObject(res);
				user_num = parseObject.getString("user_total_num");
				// group_owner is copied from group_info's user_id because setGroupUserAvatar
				// compares it to the current user to decide whether to offer the kick tile.
				mGroup = parseObject.getObject("group_info", Group.class);
				mGroup.group_owner = mGroup.user_id;
				com.alibaba.fastjson.JSONArray user_array = parseObject.getJSONArray("user_list");
				// A null or empty user_list adds nothing; setGroupUserAvatar then draws nothing
				// and leaves the label unchanged.
				if (user_array != null && user_array.size() > 0) {
					for (Object user_obj : user_array) {
						User user = JSON.parseObject(user_obj.toString(), User.class);
						mUserList.add(user);
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = USER_LIST_LOAD_SUCESS;
				handler.sendMessage(msg);

			}

			@Override
			public void onFailure(HttpException exc, String str) {
				// Only the spinner is hidden; the grid and member label stay empty.
				progressbar.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		riv_icon = (RoundImageView) findViewById(R.id.riv_icon);
		tv_user_num = (TextView) findViewById(R.id.tv_user_num);
		gl_users = (GridLayout) findViewById(R.id.gl_users);
		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		btn_quit = (Button) findViewById(R.id.btn_quit);
		rl_go_info = (RelativeLayout) findViewById(R.id.rl_go_info);
		btn_share = (ImageView) findViewById(R.id.btn_share);
		rl_wave = (RelativeLayout) findViewById(R.id.rl_wave);
		progressbar = (LoadingView) findViewById(R.id.progressbar);
		ll_user_list = (LinearLayout) findViewById(R.id.ll_user_list);
		rl_photos = (RelativeLayout) findViewById(R.id.rl_photos);
		rl_edit_group_name = (RelativeLayout) findViewById(R.id.rl_edit_group_name);
		rl_orders = (RelativeLayout) findViewById(R.id.rl_orders);
		ib_more = (ImageView) findViewById(R.id.ib_more);

		// 如果是个人状态
		if ("1".equals(mGroup.chat_type)) {
			btn_share.setVisibility(View.INVISIBLE);
		} else {
			btn_share.setVisibility(View.VISIBLE);
		}
		// Type "12" hides every group control and shows rl_wave instead, whose click opens
		// UserInfoActivity for the fixed user id "10005".
		if ("12".equals(mGroup.chat_type)) {
			btn_share.setVisibility(View.GONE);
			tv_user_num.setVisibility(View.GONE);
			gl_users.setVisibility(View.GONE);
			btn_quit.setVisibility(View.GONE);
			rl_orders.setVisibility(View.GONE);
			rl_edit_group_name.setVisibility(View.GONE);
			ib_more.setVisibility(View.GONE);
			rl_wave.setVisibility(View.VISIBLE);
			rl_wave.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, UserInfoActivity.class);
					User wave = new User();
					wave.user_id = "10005";
					intent.putExtra("userInfo", wave);
					startActivity(intent);
				}
			});
		} else {
			// The spinner stays up until the USER_LIST_LOAD_SUCESS message hides it.
			progressbar.setVisibility(View.VISIBLE);
			rl_wave.setVisibility(View.GONE);
		}

		if (is_people) {
			btn_quit.setText("删除并退出");
			btn_quit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Person path: drops the local record, sends a type "9" CMD message addressed
					// to group_id that carries the current user's id, then posts QUIT_SUCCESS. On
					// EaseMobException the stack trace is printed and the screen stays open.
					GroupDao.getInstance().delGroup(mGroup.group_id);
					EMMessage cmdMsg = EMMessage.createSendMessage(Type.CMD);
					cmdMsg.setAttribute("type", "9");
					cmdMsg.setChatType(ChatType.Chat);
					String action = "action1";// 透传的CMD内容
					EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
					String toUsername = mGroup.group_id;// 发送给某个人
					cmdMsg.setReceipt(toUsername);
					cmdMsg.setAttribute("user_id", WaveApplication.getInstance().getUser_2().user_id);
					cmdMsg.addBody(cmdBody);
					try {
						EMChatManager.getInstance().sendMessage(cmdMsg);
						handler.sendEmptyMessage(QUIT_SUCCESS);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			btn_quit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Group path: sets is_quit and deletes the local record. quitGroup reports
					// the result to the handler as QUIT_SUCCESS, QUIT_FAIL or 0 (network error).
					is_quit = true;
					progressbar.setVisibility(View.VISIBLE);
					GroupDao.getInstance().delGroup(mGroup.group_id);
					WaveHttpUtils.quitGroup(mGroup, handler);
				}
			});
		}
		
		sb_btn = (SlipButton) findViewById(R.id.sb_btn);
		sb_btn.setVisibility(View.VISIBLE);
		sb_btn.setToggleState(ToggleState.Close);
		sb_btn.setToggleBackgroundResource(R.drawable.off);
		// The switch starts off and is turned on only when getGroupLocked, keyed by group_im_id,
		// returns 1.
		if (GroupDao.getInstance().getGroupLocked(mGroup.group_im_id) == 1) {
			sb_btn.setToggleState(ToggleState.Open);
			sb_btn.setToggleBackgroundResource(R.drawable.on);
		}

		sb_btn.setScrollImageButton(R.drawable.button);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		ib_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new dialog is built on every click and stored in the field, so the inner
				// handlers dismiss the current one.
				Builder builder = new Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.dialog_group_more, null);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_report = (TextView) view.findViewById(R.id.tv_report);
				tv_report.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(mActivity, ReportActivity.class);
						Chat chat = new Chat();
						// The Chat handed to ReportActivity describes the group: msg type "9", ext
						// type -1, user_id carrying group_id, and the nickname carrying the group
						// name.
						chat.chat_ext_type = -1;
						chat.chat_msg_type = "9";
						chat.chate_to_im_id = mGroup.group_im_id;
						chat.chat_content = mGroup.group_name;
						chat.user_id = mGroup.group_id;
						chat.user_info = new User();
						chat.user_info.user_nickname = mGroup.group_name;
						intent.putExtra("chat", chat);
						mActivity.startActivity(intent);
						dialog.dismiss();
					}
				});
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
				// The width is set after show() so it overrides the size the dialog got at
				// creation, stretching it to the full display width at the bottom.
				WindowManager wManager = mActivity.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				android.view.WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		rl_orders.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, OrdersListActivity.class);
				intent.putExtra("group_id", mGroup.group_id);
				startActivity(intent);
			}
		});
		rl_photos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, GroupShineActivity.class);
				intent.putExtra("group_id", mGroup.group_id);
				startActivity(intent);
			}
		});

		sb_btn.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {

			@Override
			public void onToggleStateChange(ToggleState state) {
				// Lock state is written with lockGroup keyed by group_id: an empty string when
				// closed, "true" when open.
				if (state == ToggleState.Close) {
					sb_btn.setToggleBackgroundResource(R.drawable.off);
					GroupDao.getInstance().lockGroup(mGroup.group_id, "");

				} else {
					sb_btn.setToggleBackgroundResource(R.drawable.on);
					GroupDao.getInstance().lockGroup(mGroup.group_id, "true");
				}
			}
		});

		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AllGroupsActivity.class);
				Chat chat = new Chat();
				// Mutates the shared mGroup: sets msg_type 9, gives it an empty group_chats list,
				// then wraps it as the ext of a type 8 Chat sent to AllGroupsActivity.
				mGroup.msg_type = 9;
				mGroup.group_chats = new ArrayList<Chat>();
				chat.chat_exts = mGroup;
				chat.chat_ext_type = 8;
				chat.chat_content = "分享了一个群组";
				intent.putExtra("send_chat", chat);
				startActivity(intent);
			}
		});
	}

	/**
	 * Takes a View so it fits the click-handler signature; the new name comes back through
	 * onActivityResult under GROUP_NAME.
	 */
	public void editGroupName(View view) {
		Intent intent = new Intent(this, EditGroupNameActivity.class);
		intent.putExtra("group_id", mGroup.group_id);
		intent.putExtra("group_name", mGroup.group_name);
		startActivityForResult(intent, GROUP_NAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GROUP_NAME:
			// A null result returns early, skipping super.onActivityResult. Otherwise the new name
			// is shown and mGroup is posted as message 208 to ChatActivity's handler.
			if (data != null) {
				String group_name = data.getStringExtra("group_name");
				mGroup.group_name = group_name;
				tv_groupname.setText(group_name);
				Message msg = Message.obtain();
				msg.what = 208;
				msg.obj = mGroup;
				ChatActivity.getChatActivity().handler.sendMessage(msg);
			} else {
				return;
			}
			break;
		case PULL_USER:
			if (data != null) {
				// Refetches only when the result reports "back" true. The grid and list are
				// cleared first so the appended server list is not doubled.
				boolean have_refresh = data.getBooleanExtra("back", false);
				if (have_refresh) {
					progressbar.setVisibility(View.VISIBLE);
					gl_users.removeAllViews();
					mUserList.clear();
					getUserList();
				}
			} else {
				return;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean Condition() {
		// Reports false while a quit is pending.
		return !is_quit;
	}

	public void back(View view) {
		// Ignored while a quit is pending.
		if (!is_quit)
			finish();
	}

	@Override
	public void onBackPressed() {
		if (!is_quit)
			super.onBackPressed();

	}

	/**
	 * 设置群用户头像
	 * 
	 * @param columnCount
	 *            一行多少列
	 * @param margin
	 */
	public void setGroupUserAvatar(final int columnCount, int margin) {
		// An empty list draws nothing, including the add and kick tiles.
		if (mUserList.size() > 0) {
			mViewList = new ArrayList<View>();
			gl_users.setColumnCount(columnCount);
			// There are columnCount+1 gaps across the row. Example: if dip2px(18) is 54 at 1080 px
			// with 6 columns, item_width is (1080 - 7*54)/6 = 117.
			int item_width = (screenWidth - (columnCount + 1) * UIUtils.dip2px(margin)) / columnCount;
			ll_user_list.setPadding(UIUtils.dip2px(margin), 0, UIUtils.dip2px(margin), 0);
			for (int i = 0; i < mUserList.size(); i++) {
				User user = mUserList.get(i);
				View view = View.inflate(mActivity, R.layout.gridview_item_user, null);
				LinearLayout ll_userinfo = (LinearLayout) view.findViewById(R.id.ll_userinfo);
				final ImageView kick = (ImageView) view.findViewById(R.id.kick);
				view.setTag(kick);
				// The user rides on the kick badge under tag_first, so the shared listener knows
				// whom to remove.
				kick.setTag(R.id.tag_first, user);
				kick.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						User user = (User) v.getTag(R.id.tag_first);
						removeUser(user);
						// After the request the user is removed locally, and the whole grid is
						// rebuilt with the same column count, which also recreates mViewList.
						mUserList.remove(user);
						gl_users.removeAllViews();
						setGroupUserAvatar(columnCount, 18);
					}
				});

				String url = user.user_avatar_img;
				CircleImageView civ = (CircleImageView) View.inflate(mActivity, R.layout.view_circle_image, null);
				LinearLayout.LayoutParams params = new LayoutParams(item_width, item_width);
				LinearLayout.LayoutParams params1 = new LayoutParams(item_width, LayoutParams.WRAP_CONTENT);
				// Cells that start a row get no left margin because ll_user_list's padding
				// supplies it. With 5 columns, indices 0, 5 and 10 get none.
				if (i % columnCount != 0) {
					params.setMargins(UIUtils.dip2px(margin), 0, 0, 0);
					params1.setMargins(UIUtils.dip2px(margin), UIUtils.dip2px(10), 0, UIUtils.dip2px(12));
				} else {
					params1.setMargins(0, UIUtils.dip2px(10), 0, UIUtils.dip2px(12));
				}
				civ.setLayoutParams(params);

				TextView tv = new TextView(mActivity);

				tv.setText(user.user_nickname);
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tv.setTextColor(Color.parseColor("#666666"));
				tv.setEllipsize(TruncateAt.END);
				tv.setLayoutParams(params1);
				// Loads the avatar at cell size with RGB_565.
				civ.setImageUrl(url, item_width, item_width, Bitmap.Config.RGB_565);
				ll_userinfo.addView(civ);
				ll_userinfo.addView(tv);
				civ.setTag(R.id.tag_second, user);
				civ.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, UserInfoActivity.class);
						intent.putExtra("userInfo", (User) v.getTag(R.id.tag_second));
						startActivity(intent);
					}
				});
				mViewList.add(view);
				gl_users.addView(view);
			}
			// Group views add the member label, the add tile and, for the owner, the kick tile
			// after the members.
			if (!is_people) {
				tv_user_num.setText("共" + user_num + "个成员");
				View add_view = View.inflate(mActivity, R.layout.item_add_user, null);
				ImageView ib_add = (ImageView) add_view.findViewById(R.id.ib_add);
				LinearLayout.LayoutParams add_params = new LinearLayout.LayoutParams(item_width, item_width);
				// The add tile sits at index mUserList.size(). With 10 users and 5 columns it
				// starts a row, so it gets no left margin.
				if (mUserList.size() % columnCount != 0) {
					add_params.setMargins(UIUtils.dip2px(margin), 0, 0, 0);
				}
				ib_add.setLayoutParams(add_params);
				ib_add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, PullUserActivity.class);
						intent.putExtra("group_id", mGroup.group_id);
						intent.putExtra("have_auto_pull", false);
						// The result comes back to onActivityResult as PULL_USER.
						mActivity.startActivityForResult(intent, PULL_USER);
					}
				});

				gl_users.addView(add_view);
				// group_owner is only set by getUserList, so this compares against the server's
				// group_info owner.
				if (WaveApplication.getInstance().getUser_2().user_id.equals(mGroup.group_owner)) {
					View view = View.inflate(mActivity, R.layout.item_kick_user, null);
					ImageView ib_kick = (ImageView) view.findViewById(R.id.ib_kick);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item_width, item_width);
					// The kick tile follows the add tile, at index size+1, and applies the same
					// row-start rule.
					if ((mUserList.size() + 1) % columnCount != 0) {
						params.setMargins(UIUtils.dip2px(margin), 0, 0, 0);
					}
					ib_kick.setLayoutParams(params);
					ib_kick.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ImageView _iv = (ImageView) v;
							View vi;
							if (!isRemove) {// 准备移除
								_iv.setImageResource(R.drawable.remove_cancel);
								// Index 0 is skipped, so the first listed user never gets a
								// visible kick badge; cancelling hides all of them.
								for (int i = 0; i < mViewList.size(); i++) {
									if (i != 0) {
										vi = mViewList.get(i);
										ImageView kick = (ImageView) vi.getTag();
										kick.setVisibility(View.VISIBLE);
									}
								}
								isRemove = true;
							} else {// 取消移除
								_iv.setImageResource(R.drawable.remove);
								for (int i = 0; i < mViewList.size(); i++) {
									vi = mViewList.get(i);
									ImageView kick = (ImageView) vi.getTag();
									kick.setVisibility(View.GONE);
								}

								isRemove = false;
							}
						}
					});

					gl_users.addView(view);
				}
			} else {
				// People views always show one member.
				tv_user_num.setText("共1个成员");

			}
		}
	}
}
