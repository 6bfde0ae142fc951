/*
 * Shows a user's profile: a header with profile details and follow and chat controls sits above a
 * pull-to-refresh list whose three tabs show that user's groups, bought goods and lists. onCreate
 * takes the User from the intent or saved state, builds the header, fills it and requests the full
 * profile. That request's callback builds a one-to-one Group, posts FILL_USERINFO to the
 * main-thread handler and fetches page one of all three lists. Each list callback appends to its
 * shared list and posts a COMPLETE_* code so the handler refreshes that tab's adapter. Refresh
 * resets every page and list, while load-more advances only the page of the tab in status.
 */
package com.privolor.android.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMCmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.holder.UserGroupListHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

/**
 * mActivity and user are not declared here and come from BaseActivity; every network callback
 * reaches the views either directly or by posting a code to handler.
 */
public class UserInfoActivity2 extends BaseActivity {

	/**
	 * Pull-to-refresh list whose adapter is swapped among groupAdapter, goodsAdapter and
	 * ordersAdapter when the tab changes; headerView is its header.
	 */
	private RefreshListView lv_user;
	// 用户个人信息
	private CircleImageView civ_avatar;
	private TextView tv_nickname;
	private ImageView iv_gone;
	private ImageView iv_wave_vip;
	private LinearLayout ll_geek_tag;
	private TextView tv_tag1;
	private TextView tv_tag2;
	private TextView tv_sex;
	private TextView tv_position;
	private TextView tv_signature;
	private LinearLayout ll_fans;
	private TextView tv_fans_num;
	private LinearLayout ll_focus;
	private TextView tv_attention_num;
	private LinearLayout ll_btn;
	private TextView tv_btn_follow;

	// ----------------------------------------------
	// 用户数据统计
	private TextView tv_no_data;
	private LinearLayout ll_buy_goods;
	private TextView tv_goods_num;
	private LinearLayout ll_group;
	private TextView tv_group_num;
	private LinearLayout ll_list;
	private TextView tv_list_num;
	private TextView tv_qun;
	private TextView tv_qingdan;
	private TextView tv_shangping;
	private View v1;
	private View v2;
	private View v3;

	// ----------------------------------------------
	// 返回上一页按钮
	private ImageView iv_back;
	private TextView tv_to_chat;
	private ImageView iv_setting;
	private ImageView iv_more;
	private TextView tv_title_user_name;
	private LinearLayout ll_select_item;

	/**
	 * These *_main views form a second tab row inside ll_select_item, outside the list header, and
	 * setUserItemStatus and the handler always update both rows together.
	 */
	private TextView tv_main_goods_num;
	private TextView tv_main_group_num;
	private TextView tv_main_list_num;

	private TextView tv_main_qingdan;
	private TextView tv_main_qun;
	private TextView tv_main_shangping;

	private View v1_main;
	private View v2_main;
	private View v3_main;

	private LinearLayout ll_main_buy_goods;
	private LinearLayout ll_main_group;
	private LinearLayout ll_main_list;

	// ----------------------------------------------
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted only after getUserInfo has set fans_user and group; it redraws the header
			// from the full profile, sets both rows of tab counts and wires the chat button.
			case FILL_USERINFO:
				fillData(fans_user);
				// For this id the one-to-one group built in getUserInfo is replaced by the group
				// GroupDao returns, and the chat button then uses that group.
				if ("10005".equals(fans_user.user_id)) {
					// 官方账号的特殊处理
					group = GroupDao.getInstance().getWaveGroup();
				}
				// Counts are shown in parentheses, so a user_group_num of 3 reads "(3)" in the
				// header tab and again in the sticky copy.
				tv_group_num.setText("(" + fans_user.user_group_num + ")");
				tv_goods_num.setText("(" + fans_user.user_buy_num + ")");
				tv_list_num.setText("(" + fans_user.user_list_num + ")");

				tv_main_group_num.setText("(" + fans_user.user_group_num + ")");
				tv_main_goods_num.setText("(" + fans_user.user_buy_num + ")");
				tv_main_list_num.setText("(" + fans_user.user_list_num + ")");

				tv_to_chat.setOnClickListener(new View.OnClickListener() {

					// A friend (is_friend 1) whose group is already stored in GroupDao opens
					// ChatActivity with it. For a friend without a stored group this tap first
					// inserts the group and then opens it. Anyone else is sent an invitation
					// command message.
					@Override
					public void onClick(View v) {
						// 判断是否是好友
						if (fans_user.is_friend == 1) {
							// 判断是否有聊天记录
							if (GroupDao.getInstance().selectGroupById(
									group.group_id) != null) {
								// 有聊天记录
								Intent intent = new Intent(mActivity,
										ChatActivity.class);
								intent.putExtra("group", group);
								mActivity.startActivity(intent);
							} else {
								// 插入聊天记录
								GroupDao.getInstance().addGroup(group);
								Intent intent = new Intent(mActivity,
										ChatActivity.class);
								intent.putExtra("group", group);
								mActivity.startActivity(intent);
							}
						} else {
							// 发送邀请
							UIUtils.showOnceToast("邀请已发出，等待好友同意");
							// The invitation is a CMD message addressed to fans_user.user_id,
							// carrying the inherited user as JSON under userInfo and a greeting
							// built from its nickname under show_msg; the toast above appears
							// before the send, whatever its outcome.
							EMMessage cmdMsg = EMMessage
									.createSendMessage(EMMessage.Type.CMD);
							cmdMsg.setAttribute("type", "8");
							cmdMsg.setChatType(EMMessage.ChatType.Chat);
							String action = "action1";// 透传属性
							EMCmdMessageBody cmdBody = new EMCmdMessageBody(
									action);
							String toUsername = fans_user.user_id;// 发送给某个人
							cmdMsg.setReceipt(toUsername);
							cmdMsg.setAttribute("userInfo",
									JSON.toJSONString(user));
							cmdMsg.setAttribute("show_msg", "Hi，我是"
									+ user.user_nickname + "，想和你聊聊");
							cmdMsg.addBody(cmdBody);
							// A send failure is only printed; no toast or retry follows.
							try {
								EMChatManager.getInstance().sendMessage(cmdMsg);
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// The chat button's drawables are cleared whenever a group exists. On one's own
				// profile the button is hidden and detached from lv_user with setBtn(null).
				// Otherwise it gets its text and replays the chat_into_icon animation on every
				// profile load.
				if (group != null) {
					tv_to_chat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							0);
					if (fans_user.user_id.equals(user.user_id)) {
						tv_to_chat.setVisibility(View.GONE);
						lv_user.setBtn(null);
					} else {
						tv_to_chat.setText("和TA\n聊聊");
						tv_to_chat.setVisibility(View.VISIBLE);
						Animation ta = AnimationUtils.loadAnimation(mActivity,
								R.anim.chat_into_icon);
						tv_to_chat.startAnimation(ta);
					}
				}
				break;
			// The first completed group page hides the loading overlay; the empty-state text shows
			// only while groupList is empty, and groupAdapter is notified so newly appended rows
			// appear.
			case COMPLETE_GROUP:
				rl_loading.setVisibility(View.GONE);
				if (groupList.size() == 0) {
					tv_no_data.setText("还没有聊过");
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				groupAdapter.notifyDataSetChanged();
				break;
			case COMPLETE_ORDERS:
				// The first completed page creates ordersAdapter over orderList and attaches it
				// at once if the lists tab is showing; otherwise ll_list or ll_main_list attaches
				// it when the lists tab is chosen. Later pages only notify the existing adapter.
				if (ordersAdapter == null) {
					ordersAdapter = new CardAdapter(mActivity, orderList, "user");
					if (status == VIEW_ORDERS) {
						if (orderList.size() != 0) tv_no_data.setVisibility(View.GONE);
						lv_user.setAdapter(ordersAdapter);
					}
				} else {
					ordersAdapter.notifyDataSetChanged();
				}

				break;
			case COMPLETE_GOODS:
				// Same pattern as orders: created on the first goods page, attached at once if
				// the goods tab is showing or else by the goods tab listeners, notified on later
				// pages.
				if (goodsAdapter == null) {
					goodsAdapter = new CardAdapter(mActivity, goodList, "user");
					if (status == VIEW_GOODS) {
						if (goodList.size() != 0) tv_no_data.setVisibility(View.GONE);
						lv_user.setAdapter(goodsAdapter);
					}
				} else {
					goodsAdapter.notifyDataSetChanged();
				}

				break;
			case EDIT_USERINFO:
				// Reached after EditUserInfoActivity returns result code 8. fansInfo is replaced
				// by the user WaveApplication.getUser_2 returns, and its avatar, nickname, sex and
				// signature are copied into fans_user and redrawn.
				fansInfo = WaveApplication.getInstance().getUser_2();
				if (fansInfo != null && fans_user != null) {
					fans_user.user_avatar_img = fansInfo.user_avatar_img;
					fans_user.user_nickname = fansInfo.user_nickname;
					fans_user.user_sex = fansInfo.user_sex;
					fans_user.user_signature = fansInfo.user_signature;
					civ_avatar.setImageUrl(fans_user.user_avatar_img);
					tv_nickname.setText(fans_user.user_nickname);
					// user_sex "0" shows 女 and "1" shows 男; any other value, null included, blanks
					// the field, the same mapping fillData uses.
					if ("0".equals(fans_user.user_sex)) {
						tv_sex.setText("女");
					} else if ("1".equals(fans_user.user_sex)) {
						tv_sex.setText("男");
					} else {
						tv_sex.setText("");
					}
					if (!TextUtils.isEmpty(fans_user.user_signature)) {
						tv_signature.setText(fans_user.user_signature);
					} else {
						tv_signature.setText("还没有个人签名!");
					}
				}
				break;
			}
		};
	};

	/**
	 * Message codes for handler; EDIT_USERINFO doubles as the request code for
	 * EditUserInfoActivity, so onActivityResult forwards it unchanged.
	 */
	private final int FILL_USERINFO = 1;
	private final int FILL_ATTENTION = 2;
	private final int COMPLETE_GROUP = 3;
	private final int COMPLETE_ORDERS = 4;
	private final int COMPLETE_GOODS = 5;
	private final int COMPLETE_ATTENTION = 6;
	private final int EDIT_USERINFO = 7;
	private final int EDIT_USERINFO_RESULT = 8;

	/**
	 * Layout for tv_no_data, computed in initData so the empty-state text fills the screen below
	 * the header.
	 */
	private LinearLayout.LayoutParams bg_params;

	/**
	 * Inflated in initView from one of two layouts chosen by the user id, then added as a list
	 * header in initData; most header widgets are looked up inside it.
	 */
	private View headerView;

	/**
	 * Backing data for the three tabs, created in initData; list callbacks append pages to them
	 * and pull-to-refresh clears them.
	 */
	private List<Group> groupList;
	private List<Card> goodList;
	private List<Card> orderList;

	/**
	 * Full profile parsed from the userinfo response. It is null until that request succeeds, and
	 * the scroll, tab, follow and menu handlers that read it expect that request to have
	 * completed.
	 */
	private User fans_user;
	/**
	 * User passed in by the intent or restored from saved state; its user_id drives initView, the
	 * follow-listener guard and each profile request, and it is written back in
	 * onSaveInstanceState.
	 */
	private User fansInfo;
	/**
	 * Chat target built from fans_user in getUserInfo, or taken from GroupDao for "10005", and
	 * read by the chat button.
	 */
	private Group group;

	private UserGroupAdapter groupAdapter;
	private CardAdapter ordersAdapter;
	private CardAdapter goodsAdapter;

	/**
	 * The 1-based page last requested for each tab; selectView increments before requesting, so
	 * the first load-more asks for page 2.
	 */
	private int groupPage = 1;
	private int goodPage = 1;
	private int orderPage = 1;

	private final int VIEW_GROUP = 11;
	private final int VIEW_GOODS = 12;
	private final int VIEW_ORDERS = 13;

	/**
	 * The tab currently shown, one of VIEW_GROUP, VIEW_GOODS or VIEW_ORDERS; load-more pages only
	 * this tab.
	 */
	private int status = VIEW_GROUP;

	private boolean focusing = false;

	/**
	 * Value focusUser sends as is_follow. fillData sets 1 when the user is not followed
	 * (user_is_follow 0) and 0 when followed, and each follow-button tap flips it.
	 */
	private int is_focus = 0;

	/**
	 * Bottom menu from iv_more, rebuilt on every tap; its item listeners dismiss whichever dialog
	 * this field holds at that moment.
	 */
	private AlertDialog dialog;

	/**
	 * Loading overlay made visible in initView and hidden when the first group page completes or
	 * when the profile or group request fails.
	 */
	private LoadingView rl_loading;

	/**
	 * Tag feedback dialog built by the follow handler; its commit button dismisses it.
	 */
	private AlertDialog feedback_dialog;

	private TextView tv_return;

	private TextView v_top;

	/**
	 * Strings from the profile response's feedback_tag array; only a non-empty list makes the
	 * follow button open the tag dialog.
	 */
	private ArrayList<String> tagList;

	/**
	 * Tags checked in the currently open feedback dialog, replaced by a new list each time that
	 * dialog is built.
	 */
	private ArrayList<String> tagTempList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent extra wins, and saved state is read only when the extra is missing; either
		// way fansInfo must end up non-null, since initView reads fansInfo.user_id.
		fansInfo = (User) getIntent().getSerializableExtra("userInfo");
		if (fansInfo == null) {
			if (savedInstanceState != null) {
				fansInfo = (User) savedInstanceState.getSerializable("user");
			}
		}
		// initView must run first because initData measures headerView and sizes tv_no_data, and
		// initListener comes last because its handlers use the lists initData creates.
		setContentView(R.layout.activity_user_info2);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the passed-in user so onCreate can restore it when the intent carries no userInfo
		// extra.
		outState.putSerializable("user", fansInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Load-more entry point: it bumps the given tab's page counter and requests that page with the
	 * viewed user's uniqid, so in VIEW_GOODS with goodPage 2 it asks userbuy for page 3. Any other
	 * status value does nothing.
	 */
	public void selectView(int status) {
		if (fans_user == null) {
			lv_user.completeRefresh();
			return;
		}
		switch (status) {
		case VIEW_GROUP:
			groupPage++;
			getGroups(fans_user.uniqid, String.valueOf(groupPage));
			break;
		case VIEW_GOODS:
			goodPage++;
			getBuyGoods(fans_user.uniqid, String.valueOf(goodPage));
			break;
		case VIEW_ORDERS:
			orderPage++;
			getOrders(fans_user.uniqid, String.valueOf(orderPage));
			break;
		}
	}

	/**
	 * The chosen tab's label and count turn #fb7222 and the other two #666666, in both tab rows.
	 * Only its underline (v1, v2 or v3 and the _main counterpart) stays visible, and INVISIBLE
	 * keeps the other underlines' space in the layout.
	 */
	private void setUserItemStatus(int status) {
		switch (status) {
		case VIEW_GROUP:
			tv_qun.setTextColor(Color.parseColor("#fb7222"));
			tv_group_num.setTextColor(Color.parseColor("#fb7222"));
			tv_qingdan.setTextColor(Color.parseColor("#666666"));
			tv_list_num.setTextColor(Color.parseColor("#666666"));
			tv_shangping.setTextColor(Color.parseColor("#666666"));
			tv_goods_num.setTextColor(Color.parseColor("#666666"));
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.INVISIBLE);
			v3.setVisibility(View.INVISIBLE);

			tv_main_qun.setTextColor(Color.parseColor("#fb7222"));
			tv_main_group_num.setTextColor(Color.parseColor("#fb7222"));
			tv_main_qingdan.setTextColor(Color.parseColor("#666666"));
			tv_main_list_num.setTextColor(Color.parseColor("#666666"));
			tv_main_shangping.setTextColor(Color.parseColor("#666666"));
			tv_main_goods_num.setTextColor(Color.parseColor("#666666"));
			v1_main.setVisibility(View.VISIBLE);
			v2_main.setVisibility(View.INVISIBLE);
			v3_main.setVisibility(View.INVISIBLE);
			break;
		case VIEW_GOODS:
			tv_qun.setTextColor(Color.parseColor("#666666"));
			tv_group_num.setTextColor(Color.parseColor("#666666"));
			tv_qingdan.setTextColor(Color.parseColor("#666666"));
			tv_list_num.setTextColor(Color.parseColor("#666666"));
			tv_shangping.setTextColor(Color.parseColor("#fb7222"));
			tv_goods_num.setTextColor(Color.parseColor("#fb7222"));
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.VISIBLE);
			v3.setVisibility(View.INVISIBLE);

			tv_main_qun.setTextColor(Color.parseColor("#666666"));
			tv_main_group_num.setTextColor(Color.parseColor("#666666"));
			tv_main_qingdan.setTextColor(Color.parseColor("#666666"));
			tv_main_list_num.setTextColor(Color.parseColor("#666666"));
			tv_main_shangping.setTextColor(Color.parseColor("#fb7222"));
			tv_main_goods_num.setTextColor(Color.parseColor("#fb7222"));
			v1_main.setVisibility(View.INVISIBLE);
			v2_main.setVisibility(View.VISIBLE);
			v3_main.setVisibility(View.INVISIBLE);
			break;
		case VIEW_ORDERS:
			tv_qun.setTextColor(Color.parseColor("#666666"));
			tv_group_num.setTextColor(Color.parseColor("#666666"));
			tv_qingdan.setTextColor(Color.parseColor("#fb7222"));
			tv_list_num.setTextColor(Color.parseColor("#fb7222"));
			tv_shangping.setTextColor(Color.parseColor("#666666"));
			tv_goods_num.setTextColor(Color.parseColor("#666666"));
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.INVISIBLE);
			v3.setVisibility(View.VISIBLE);

			tv_main_qun.setTextColor(Color.parseColor("#666666"));
			tv_main_group_num.setTextColor(Color.parseColor("#666666"));
			tv_main_qingdan.setTextColor(Color.parseColor("#fb7222"));
			tv_main_list_num.setTextColor(Color.parseColor("#fb7222"));
			tv_main_shangping.setTextColor(Color.parseColor("#666666"));
			tv_main_goods_num.setTextColor(Color.parseColor("#666666"));
			v1_main.setVisibility(View.INVISIBLE);
			v2_main.setVisibility(View.INVISIBLE);
			v3_main.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void initListener() {
		// Pull-to-refresh starts from scratch: all pages go back to 1, the lists and feedback tags
		// are emptied and the group tab is selected. getUserInfo then reloads the profile, and its
		// success fetches page 1 of every list again.
		lv_user.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onPullRefresh() {
				groupPage = 1;
				goodPage = 1;
				orderPage = 1;
				// Lists are cleared before the reload so new pages are not appended after stale
				// items; adapters pick up the change when the COMPLETE_* messages arrive.
				groupList.clear();
				goodList.clear();
				orderList.clear();
				tagList.clear();
				status = VIEW_GROUP;
				setUserItemStatus(status);
				lv_user.setAdapter(groupAdapter);
				getUserInfo(fansInfo);
			}

			// Delegates to selectView, which pages only the visible tab.
			public void onLoadingMore() {
				selectView(status);
			}
		});
		lv_user.setFuncationStuff(new RefreshListView.FuncationStuff() {

			@Override
			public void setOnScrollFuncation(int firstVisibleItem) {
				// At positions 0 and 1 the sticky tab row and the title name are hidden. Further
				// down, for example at firstVisibleItem 3, the row appears and the title shows
				// fans_user's nickname.
				if(firstVisibleItem == 1||firstVisibleItem == 0){
					ll_select_item.setVisibility(View.GONE);
					tv_title_user_name.setText("");
				}else{
					ll_select_item.setVisibility(View.VISIBLE);
					tv_title_user_name.setText(fans_user.user_nickname);
				}
			}

		});
		lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (status == VIEW_GROUP) {
					// Only the group tab reacts, and the first two positions are not groups:
					// position 2 opens groupList.get(0), position 4 opens groupList.get(2), and
					// positions outside that range are ignored.
					if (arg2 >= 2 && arg2 < groupList.size() + 2) {
						// 跳转群聊
						Intent intent = new Intent(mActivity,
								ChatActivity.class);
						intent.putExtra("is_invite", true);
						Group group = groupList.get(arg2 - 2);
						intent.putExtra("group", group);
						mActivity.startActivity(intent);
					}
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		// Builds the bottom action sheet with share, similar-people and home actions; it reuses
		// dialog_edit_info, shows ll_set3 and replaces the item labels.
		iv_more.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.dialog_edit_info,
						null);
				TextView tv_set0 = (TextView) view.findViewById(R.id.tv_set0);
				TextView tv_set1 = (TextView) view.findViewById(R.id.tv_set1);
				TextView tv_set2 = (TextView) view.findViewById(R.id.tv_set2);
				LinearLayout ll_set3 = (LinearLayout) view
						.findViewById(R.id.ll_set3);
				ll_set3.setVisibility(View.VISIBLE);
				tv_set0.setText("分享");
				tv_set1.setText("相似的人");
				tv_set2.setText("返回首页");
				// 关闭按钮
				TextView tv_cancel = (TextView) view
						.findViewById(R.id.tv_cancel);

				tv_set0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								AllGroupsActivity.class);
						Chat chat = new Chat();
						// Sharing packs fans_user into a Chat with msg_type 8 and chat_ext_type 5
						// and hands it to AllGroupsActivity as send_chat; msg_type is set on the
						// shared fans_user object itself.
						fans_user.msg_type = 8;
						chat.chat_exts = fans_user;
						chat.chat_ext_type = 5;
						chat.chat_content = "分享了一个用户";
						intent.putExtra("send_chat", chat);
						startActivity(intent);
						dialog.dismiss();
					}
				});

				tv_set1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 相似的人
						dialog.dismiss();
						Intent intent = new Intent(mActivity,
								SimilarActivity.class);
						// SimilarActivity receives type_id "8" and this user's id as obj_id, the
						// same pair focusUser sends for follow requests.
						intent.putExtra("type_id", "8");
						intent.putExtra("obj_id", fans_user.user_id);
						startActivity(intent);
					}
				});

				tv_set2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						startActivity(new Intent(mActivity, HomeActivity.class));
					}
				});

				tv_cancel.setOnClickListener(new View.OnClickListener() {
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
				WindowManager.LayoutParams p = dialog.getWindow()
						.getAttributes();
				// After show() the window width is set to the display width, so on a
				// 1080-pixel-wide display the bottom sheet is 1080 pixels wide.
				p.width = display.getWidth();
				dialog.getWindow().setAttributes(p);
			}
		});

		// The "10005" header lacks these widgets, so the follow, return, settings, fans and
		// follows listeners are registered only for other users.
		if(!"10005".equals(fansInfo.user_id)){
			tv_btn_follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// When is_focus is 1 (the button reads "+ 关注") and the profile supplied
					// feedback tags, a dialog of tag checkboxes is shown. The follow request below
					// still runs at once and does not wait for the dialog.
					if(is_focus == 1){
						if(tagList.size() != 0){
								// 弹出提示框
								tagTempList = new ArrayList<String>();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										mActivity);
								View view = View.inflate(mActivity,
										R.layout.feedback_pop_window2, null);
								TextView tv_commit = (TextView) view.findViewById(R.id.tv_commit);
								TagListView tlv_tag = (TagListView) view
										.findViewById(R.id.tlv_tag);
								// One checkbox per tag; checking one adds its trimmed text to
								// tagTempList and unchecking removes the first equal entry.
								for (int i = 0; i < tagList.size(); i++) {
									CheckBox cb = (CheckBox) View.inflate(mActivity,
											R.layout.view_checkbox, null);
									cb.setText(tagList.get(i));
									tlv_tag.addView(cb);
									cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
										@Override
										public void onCheckedChanged(CompoundButton buttonView,
												boolean isChecked) {
											if(isChecked){
												tagTempList.add(buttonView.getText().toString().trim());
											}else{
												tagTempList.remove(buttonView.getText().toString().trim());
											}
										}
									});
								}
								tv_commit.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Checked tags are joined, each followed by a space, so
										// ["a", "b"] becomes "a b ", and sent with fans_user's id;
										// an empty selection sends an empty string.
										StringBuffer fb_tag_str = new StringBuffer();
										for(String str:tagTempList){
											fb_tag_str.append(str+" ");
										}
										JsonUtils.commitFeedback(1, fb_tag_str.toString(), 8, fans_user.user_id);
										feedback_dialog.dismiss();
									}
								});
								builder.setView(view);
								feedback_dialog = builder.create();
								feedback_dialog.show();
						}
					}
					// The request is sent before the local toggle below; the button and count
					// change immediately and are not reverted if the request fails.
					focusUser();
					// Following adds one to user_fans_num and unfollowing subtracts one, and
					// is_focus then flips so the next tap sends the opposite value. For example,
					// 10 fans become 11 and is_focus goes from 1 to 0.
					if(is_focus == 1){
						tv_btn_follow.setText(" 已关注");
						tv_btn_follow.setTextColor(Color.parseColor("#fb7222"));
						fans_user.user_fans_num ++;
						tv_btn_follow.setBackgroundResource(R.drawable.select_btn_yes_xgc);
						is_focus = 0;
					}else{
						fans_user.user_fans_num--;
						tv_btn_follow.setText("+ 关注");
						tv_btn_follow.setTextColor(Color.parseColor("#ffffff"));
						tv_btn_follow.setBackgroundResource(R.drawable.select_btn_no_xgc);
						is_focus = 1;
					}
					tv_fans_num.setText(String.valueOf(fans_user.user_fans_num));
					
				}
				
			});
			
			// Opens ChangeOtherActivity with the full profile as user.
			tv_return.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity,ChangeOtherActivity.class);
					intent.putExtra("user", fans_user);
					startActivity(intent);
				}
			});
			
			// The edit result comes back through onActivityResult with EDIT_USERINFO as the
			// request code.
			iv_setting.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(mActivity,
							EditUserInfoActivity.class), EDIT_USERINFO);
				}
			});
	
			// The fan list and the followed-user list both receive the full profile as user.
			ll_fans.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, FansListActivity.class);
					intent.putExtra("user", fans_user);
					startActivity(intent);
				}
			});
	
			ll_focus.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							MyAttentionUserActivity.class);
					intent.putExtra("user", fans_user);
					startActivity(intent);
				}
			});
			
		}

		// Header tab row: each tab shows the empty-state text when its list is empty, records
		// itself in status, restyles both tab rows and swaps lv_user's adapter.
		ll_buy_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (goodList.size() == 0) {
					tv_no_data.setText("还没有购买商品");
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				status = VIEW_GOODS;
				setUserItemStatus(status);
				lv_user.setAdapter(goodsAdapter);
			}
		});

		ll_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (groupList.size() == 0) {
					tv_no_data.setText("还没有聊过");
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				status = VIEW_GROUP;
				setUserItemStatus(status);
				lv_user.setAdapter(groupAdapter);
			}
		});

		ll_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderList.size() == 0) {
					tv_no_data.setText("还没有清单");
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				status = VIEW_ORDERS;
				setUserItemStatus(status);
				lv_user.setAdapter(ordersAdapter);
			}
		});
		
		// Same switch for the sticky tab row, which also hides the sticky row itself.
		ll_main_buy_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ll_select_item.setVisibility(View.GONE);
				if (goodList.size() == 0) {
					tv_no_data.setText("还没有购买商品");
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				status = VIEW_GOODS;
				setUserItemStatus(status);
				lv_user.setAdapter(goodsAdapter);
			}
		});

		ll_main_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ll_select_item.setVisibility(View.GONE);
				if (groupList.size() == 0) {
					tv_no_data.setText("还没有聊过");
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				status = VIEW_GROUP;
				setUserItemStatus(status);
				lv_user.setAdapter(groupAdapter);
			}
		});

		ll_main_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_select_item.setVisibility(View.GONE);
				if (orderList.size() == 0) {
					tv_no_data.setText("还没有清单");
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				status = VIEW_ORDERS;
				setUserItemStatus(status);
				lv_user.setAdapter(ordersAdapter);
			}
		});
	}

	/**
	 * Sends the follow or unfollow POST for fans_user with type_id "8" and is_follow read from
	 * is_focus; success is ignored and failure only shows a toast.
	 */
	protected void focusUser() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "follow",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams mParams) {
						// 设置头信息
						mParams.setHeader("uniqid", WaveApplication
								.getInstance().getUser_2().uniqid);
						mParams.addBodyParameter("is_follow", String.valueOf(is_focus));
						mParams.addBodyParameter("type_id", "8");
						mParams.addBodyParameter("obj_id",fans_user.user_id);
					}

					@Override
					public void onSuccess(String res) {
					}

					@Override
					public void onFailure(HttpException exc, String str) {
						UIUtils.showToastSafe("网络异常");
					}
				});

	}

	/**
	 * Writes a User into the header and does nothing for "10005", whose header lacks these views.
	 * It runs with the passed-in user first and the full profile later, so a null avatar or
	 * nickname keeps the earlier value.
	 */
	private void fillData(User currentUser) {
		if (!"10005".equals(currentUser.user_id)) {
			if (currentUser.user_avatar_img != null)
				civ_avatar.setImageUrl(currentUser.user_avatar_img);
			if (currentUser.user_nickname != null)
				tv_nickname.setText(currentUser.user_nickname);

			if (!TextUtils.isEmpty(currentUser.user_gps_address))
				tv_position.setText(currentUser.user_gps_address);
			if (!TextUtils.isEmpty(currentUser.user_signature)) {
				tv_signature.setText(currentUser.user_signature);
			} else {
				tv_signature.setText("还没有个人签名!");
			}
			if ("0".equals(currentUser.user_sex)) {
				tv_sex.setText("女");
			} else if ("1".equals(currentUser.user_sex)) {
				tv_sex.setText("男");
			} else {
				tv_sex.setText("");
			}

			// A star status of "1" swaps iv_gone for the VIP badge; other values leave both icons
			// as they are.
			if ("1".equals(currentUser.user_star_status)) {
				iv_gone.setVisibility(View.INVISIBLE);
				iv_wave_vip.setVisibility(View.VISIBLE);
			}

			// Up to two geek tags are shown, and only when the first is non-empty. With a single
			// tag, tv_tag2 is hidden; with an empty first tag, the tag row is left unchanged.
			if ((currentUser.user_geek_tag != null)
					&& (currentUser.user_geek_tag.size() > 0)) {
				if (!TextUtils.isEmpty(currentUser.user_geek_tag.get(0))) {
					ll_geek_tag.setVisibility(View.VISIBLE);
					tv_tag1.setText(currentUser.user_geek_tag.get(0));
					if (currentUser.user_geek_tag.size() > 1) {
						tv_tag2.setText(currentUser.user_geek_tag.get(1));
					} else {
						tv_tag2.setVisibility(View.GONE);
					}
				}
			}

			tv_attention_num.setText(String.valueOf(currentUser.user_follow_num));
			tv_fans_num.setText(String.valueOf(currentUser.user_fans_num));

			// Maps the server's follow flag to is_focus, the value the next follow tap sends: not
			// followed (0) gives 1 and followed (1) gives 0. Other values leave is_focus and the
			// button untouched.
			if (currentUser.user_is_follow == 0) { // 0:未关注 1:关注
				is_focus = 1;
				tv_btn_follow.setText("+ 关注");
				tv_btn_follow.setTextColor(Color.parseColor("#ffffff"));
				tv_btn_follow.setBackgroundResource(R.drawable.select_btn_no_xgc);
			} else if (currentUser.user_is_follow == 1) {
				is_focus = 0;
				tv_btn_follow.setText("已关注");
				tv_btn_follow.setTextColor(Color.parseColor("#fb7222"));
				tv_btn_follow.setBackgroundResource(R.drawable.select_btn_yes_xgc);
			}
		}
	}

	/**
	 * Fills the header from the passed-in user, creates the shared lists, sizes the empty-state
	 * view, attaches the header and the group adapter, then requests the profile.
	 */
	private void initData() {
		fillData(fansInfo);
		groupList = new ArrayList<Group>();
		goodList = new ArrayList<Card>();
		orderList = new ArrayList<Card>();
		tagList = new ArrayList<String>();

		int scroll_height = WaveApplication.device_height;

		headerView.measure(0, 0);
		int height = headerView.getMeasuredHeight();
		// tv_no_data gets the screen height minus the header's unconstrained measured height, for
		// example 1920 - 700 = 1220 pixels.
		bg_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scroll_height
				- height);
		tv_no_data.setLayoutParams(bg_params);
		// addHeaderView comes before setAdapter, an order older ListView versions require.
		lv_user.addHeaderView(headerView);
		groupAdapter = new UserGroupAdapter(groupList);
		lv_user.setAdapter(groupAdapter);
		getUserInfo(fansInfo);
	}

	/**
	 * Loads the viewed user's full profile, sending the header uniqid from
	 * WaveApplication.getUser_2 and the query user_id from the given user; failure shows a toast
	 * and hides the loading overlay.
	 */
	private void getUserInfo(final User fansInfo) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userinfo",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", WaveApplication.getInstance()
								.getUser_2().uniqid);
						params.addQueryStringParameter("user_id",
								fansInfo.user_id);
					}

					@Override
					public void onSuccess(String decode) {
						// The same response is parsed twice: once into User, and once as a raw
						// object for the feedback_tag array.
						fans_user = JSON.parseObject(decode, User.class);
						JSONObject parseObject = JSON.parseObject(decode);
						// The Group mirrors the user: its id, IM id and user id are all
						// fans_user.user_id, and its name and logo are the nickname and avatar.
						// chat_type "1" sets it apart from the "0" that getGroups assigns.
						group = new Group();
						group.group_id = fans_user.user_id;
						group.group_im_id = fans_user.user_id;
						group.user_id = fans_user.user_id;
						group.user_nickname = fans_user.user_nickname;
						group.user_avatar_img = fans_user.user_avatar_img;
						group.group_name = fans_user.user_nickname;
						group.group_logo = fans_user.user_avatar_img;
						group.show_msg = fans_user.user_nickname + "想和你聊聊";
						group.chat_type = "1";
						// Posted only once fans_user and group are both filled, since the
						// FILL_USERINFO case reads both.
						handler.sendEmptyMessage(FILL_USERINFO);
						// A missing or malformed feedback_tag array is swallowed, which leaves
						// tagList empty, so the follow button shows no dialog.
						try {
							JSONArray tagJsonArray = parseObject.getJSONArray("feedback_tag");
							for(Object tagObj:tagJsonArray){
								tagList.add(tagObj.toString());
							}
						} catch (Exception e) {

						}
						// The three list requests send the viewed user's uniqid as the header and
						// the current page counters, which are 1 after a refresh.
						getGroups(fans_user.uniqid, String.valueOf(groupPage));
						getBuyGoods(fans_user.uniqid, String.valueOf(goodPage));
						getOrders(fans_user.uniqid, String.valueOf(orderPage));
					}

					@Override
					public void onFailure(HttpException exc, String str) {
						UIUtils.showToastSafe("网络异常");
						rl_loading.setVisibility(View.GONE);
						lv_user.completeRefresh();
					}
				});
	}

	/**
	 * Fetches one page of the viewed user's lists. On errorno 0, each lists_list item is parsed as
	 * Orders with type_id 5, appended to orderList, and then COMPLETE_ORDERS is posted. A nonzero
	 * errorno adds nothing, and the refresh spinner ends on every outcome.
	 */
	protected void getOrders(final String uniqid, final String page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userlists",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", uniqid);
						params.addQueryStringParameter("page", page);
						params.addQueryStringParameter("lists_type_id", "1");
					}

					@Override
					public void onSuccess(String res) {
						int errorno = JsonUtils.getErrorno(res);
						if (errorno == 0) {
							JSONObject json_parse = JSON.parseObject(res);
							JSONArray list_items_json_array = json_parse
									.getJSONArray("lists_list");
							for (Object object : list_items_json_array) {
								String orders_json = object.toString();
								Orders orders = JSON.parseObject(orders_json,
										Orders.class);
								orders.type_id = 5;
								orderList.add(orders);
							}
							// 获取清单
							handler.sendEmptyMessage(COMPLETE_ORDERS);
						}
						lv_user.completeRefresh();
					}

					@Override
					public void onFailure(HttpException exc, String str) {
						UIUtils.showToastSafe("网络异常");
						if (orderPage > 1) {
							orderPage--;
						}
						lv_user.completeRefresh();
					}
				});
	}

	/**
	 * Fetches one page of bought goods with is_secret "0". Each goods_list item becomes a Goods
	 * with type_id and msg_type 3 and with obj_id copied from its goods_id, then COMPLETE_GOODS is
	 * posted.
	 */
	protected void getBuyGoods(final String uniqid, final String page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userbuy",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", uniqid);
						params.addQueryStringParameter("is_secret", "0");
						params.addQueryStringParameter("page", page);
					}

					@Override
					public void onSuccess(String res) {
						int errorno = JsonUtils.getErrorno(res);
						if (errorno == 0) {
							JSONObject json_parse = JSON.parseObject(res);
							JSONArray jsonArray = json_parse
									.getJSONArray("goods_list");
							for (Object object : jsonArray) {
								String group_json = object.toString();
								Goods good = JSON.parseObject(group_json,
										Goods.class);
								good.type_id = 3;
								good.msg_type = 3;
								good.obj_id = good.goods_id;
								// Only on one's own profile, where fans_user.user_id equals
								// getUser_2's user_id, does a good get the menu_buygoods location;
								// is_my is "true" for every item.
								if (fans_user.user_id.equals(WaveApplication
										.getInstance().getUser_2().user_id)) {
									good.location = "menu_buygoods";
								}
								good.is_my = "true";
								good.sub_type_id = "";
								goodList.add(good);
							}
							handler.sendEmptyMessage(COMPLETE_GOODS);
						}
						lv_user.completeRefresh();
					}

					@Override
					public void onFailure(HttpException exc, String str) {
						UIUtils.showToastSafe("网络异常");
						if (goodPage > 1) {
							goodPage--;
						}
						lv_user.completeRefresh();
					}
				});
	}

	/**
	 * Fetches one page of the viewed user's groups. It builds each Group field by field from
	 * group_list rather than by bean parsing, marks it chat_type "0" and appends it to groupList.
	 */
	protected void getGroups(final String uniqid, final String page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "usergroup",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", uniqid);
						params.addQueryStringParameter("type_id", "1");
						params.addQueryStringParameter("is_active", "0");
						params.addQueryStringParameter("page", page);
					}

					@Override
					public void onSuccess(String res) {
						int errorno = JsonUtils.getErrorno(res);
						if (errorno == 0) {
							JSONObject parseObject = JSON.parseObject(res);
							// next_page 0 ends the refresh at once; completeRefresh is called
							// again after parsing in every case.
							int next_page = parseObject.getInteger("next_page");
							if (next_page == 0) {
								lv_user.completeRefresh();
							}
							JSONArray jsonArray = parseObject
									.getJSONArray("group_list");

							for (int i = 0; i < jsonArray.size(); i++) {
								Group group = new Group();
								JSONObject jsonObj = jsonArray.getJSONObject(i);

								JSONArray group_chats_json = jsonObj
										.getJSONArray("group_chats");
								// Only the first group_chats entry is kept as a preview. An entry
								// that is not a JSON object becomes a Chat with empty content and
								// time, and a missing or empty array leaves group_chats unset.
								if (group_chats_json != null
										&& group_chats_json.size() > 0) {
									group.group_chats = new ArrayList<Chat>();
									if (group_chats_json.get(0) instanceof JSONObject) {
										JSONObject chats_obj = group_chats_json
												.getJSONObject(0);
										Chat chat = new Chat();
										chat.chat_content = chats_obj
												.getString("chat_content");
										chat.chat_send_time = chats_obj
												.getString("chat_send_time");
										group.group_chats.add(chat);
									} else {
										Chat chat = new Chat();
										chat.chat_content = "";
										chat.chat_send_time = "";
										group.group_chats.add(chat);
									}

								}

								group.group_user_num = jsonObj
										.getInteger("group_user_num");
								group.group_id = jsonObj.getString("group_id");
								group.group_name = jsonObj
										.getString("group_name");
								group.group_im_id = jsonObj
										.getString("group_im_id");
								group.group_type_id = jsonObj
										.getString("group_type_id");
								group.group_logo = jsonObj
										.getString("group_logo");

								// group_logos is copied only when present and non-empty; otherwise
								// the field stays as the Group constructor left it.
								JSONArray group_logos = jsonObj
										.getJSONArray("group_logos");
								if (group_logos != null && group_logos.size() > 0) {
									ArrayList<String> logos_lists = new ArrayList<String>();
									for (int j = 0; j < group_logos.size(); j++) {
										logos_lists
												.add(group_logos.getString(j));
									}
									group.group_logos = logos_lists;
								}
								group.group_object_id = jsonObj
										.getString("group_object_id");
								group.user_id = jsonObj.getString("user_id");
								group.group_status = jsonObj
										.getString("group_status");
								group.group_create_time = jsonObj
										.getString("group_create_time");
								group.group_chat_num = jsonObj
										.getString("group_chat_num");

								group.chat_type = "0";
								groupList.add(group);
							}
							handler.sendEmptyMessage(COMPLETE_GROUP);
						}
						lv_user.completeRefresh();
					}

					@Override
					public void onFailure(HttpException exc, String str) {
						UIUtils.showToastSafe("网络异常");
						// A failed group request also hides the loading overlay, since on success
						// only the group path hides it.
						rl_loading.setVisibility(View.GONE);
						if (groupPage > 1) {
							groupPage--;
						}
						lv_user.completeRefresh();
					}
				});
	}

	/**
	 * Binds the activity-level views, then inflates the header. For "10005" the waveinfo header is
	 * used and the settings icon is hidden; otherwise the profile widgets are bound too, follow
	 * buttons appear for other users and settings only on one's own profile.
	 */
	private void initView() {

		lv_user = (RefreshListView) findViewById(R.id.lv_user);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_setting = (ImageView) findViewById(R.id.iv_set);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		tv_title_user_name = (TextView) findViewById(R.id.tv_title_user_name);
		ll_select_item = (LinearLayout) findViewById(R.id.ll_select_item);
		ll_main_buy_goods = (LinearLayout) findViewById(R.id.ll_main_buy_goods);
		ll_main_group = (LinearLayout) findViewById(R.id.ll_main_group);
		ll_main_list = (LinearLayout) findViewById(R.id.ll_main_list);

		tv_main_goods_num = (TextView) findViewById(R.id.tv_main_goods_num);
		tv_main_group_num = (TextView) findViewById(R.id.tv_main_group_num);
		tv_main_list_num = (TextView) findViewById(R.id.tv_main_list_num);

		tv_main_qingdan = (TextView) findViewById(R.id.tv_main_qingdan);
		tv_main_qun = (TextView) findViewById(R.id.tv_main_qun);
		tv_main_shangping = (TextView) findViewById(R.id.tv_main_shangping);

		v1_main = findViewById(R.id.v1_main);
		v2_main = findViewById(R.id.v2_main);
		v3_main = findViewById(R.id.v3_main);

		tv_to_chat = (TextView) findViewById(R.id.tv_to_chat);
		v_top = (TextView) findViewById(R.id.v_top);
		// lv_user is handed the chat button here; the handler passes null instead on one's own
		// profile.
		lv_user.setBtn(tv_to_chat);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);

		// -------------------------------------------------------
		if ("10005".equals(fansInfo.user_id)) {
			headerView = View.inflate(mActivity, R.layout.waveinfo_header,
					null);
			iv_setting.setVisibility(View.GONE);
		} else {
			headerView = View.inflate(mActivity, R.layout.userinfo_header,
					null);
			// 用户个人信息
			civ_avatar = (CircleImageView) headerView
					.findViewById(R.id.civ_avatar);
			tv_nickname = (TextView) headerView.findViewById(R.id.tv_nickname);
			iv_gone = (ImageView) headerView.findViewById(R.id.iv_gone);
			iv_wave_vip = (ImageView) headerView.findViewById(R.id.iv_wave_vip);
			ll_geek_tag = (LinearLayout) headerView
					.findViewById(R.id.ll_geek_tag);
			tv_tag1 = (TextView) headerView.findViewById(R.id.tv_tag1);
			tv_tag2 = (TextView) headerView.findViewById(R.id.tv_tag2);
			tv_sex = (TextView) headerView.findViewById(R.id.tv_sex);
			tv_position = (TextView) headerView.findViewById(R.id.tv_position);
			tv_signature = (TextView) headerView
					.findViewById(R.id.tv_signature);
			ll_fans = (LinearLayout) headerView.findViewById(R.id.ll_fans);
			ll_focus = (LinearLayout) headerView.findViewById(R.id.ll_focus);
			tv_fans_num = (TextView) headerView.findViewById(R.id.tv_fans_num);
			tv_attention_num = (TextView) headerView
					.findViewById(R.id.tv_attention_num);
			ll_btn = (LinearLayout) headerView.findViewById(R.id.ll_btn);
			tv_btn_follow = (TextView) headerView.findViewById(R.id.tv_btn_follow);
			tv_return = (TextView) headerView.findViewById(R.id.tv_return);
			if (WaveApplication.getInstance().getUser_2().user_id
					.equals(fansInfo.user_id)) {
				ll_btn.setVisibility(View.GONE);
				iv_setting.setVisibility(View.VISIBLE);
			} else {
				ll_btn.setVisibility(View.VISIBLE);
				iv_setting.setVisibility(View.GONE);
			}
		}
		// ----------------------------------------------
		// 用户数据统计
		tv_no_data = (TextView) headerView.findViewById(R.id.tv_no_data);
		// These tab and empty-state views are looked up in whichever header was inflated, so both
		// header layouts must contain them.
		tv_qun = (TextView) headerView.findViewById(R.id.tv_qun);
		tv_qingdan = (TextView) headerView.findViewById(R.id.tv_qingdan);
		tv_shangping = (TextView) headerView.findViewById(R.id.tv_shangping);
		tv_group_num = (TextView) headerView.findViewById(R.id.tv_group_num);
		tv_goods_num = (TextView) headerView.findViewById(R.id.tv_goods_num);
		tv_list_num = (TextView) headerView.findViewById(R.id.tv_list_num);

		v1 = headerView.findViewById(R.id.v1);
		v2 = headerView.findViewById(R.id.v2);
		v3 = headerView.findViewById(R.id.v3);

		ll_buy_goods = (LinearLayout) headerView
				.findViewById(R.id.ll_buy_goods);
		ll_group = (LinearLayout) headerView.findViewById(R.id.ll_group);
		ll_list = (LinearLayout) headerView.findViewById(R.id.ll_list);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// v_top is hidden on every resume, before the base class's onResume runs.
		v_top.setVisibility(View.GONE);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_USERINFO:
			// Only result code 8 from the edit screen triggers the header update; any other result
			// is ignored.
			if (resultCode == 8) {
				handler.sendEmptyMessage(EDIT_USERINFO);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean Condition() {
		// Always answers true to BaseActivity's Condition hook.
		return true;
	}

	/**
	 * Group tab adapter built over groupList, with each row drawn by a UserGroupListHolder.
	 */
	class UserGroupAdapter extends BaseListViewAdapter<Group> {

		public UserGroupAdapter(List<Group> list) {
			super(list);
		}

		@Override
		public BaseHolder getHolder() {
			return new UserGroupListHolder(mActivity);
		}
	}

}
