/*
 * Shows one shopping list, called an order here, and lets the viewer favourite it, edit or delete
 * it if they own it, report it, share it to a group or open one of its goods. onCreate reads the
 * Orders object from the intent and draws the header from it at once, then getDataFromNet reloads
 * it from the "listsinfo" endpoint. The network callbacks write into the shared fields orders,
 * group, userList and tagList, then post message codes to handler, which redraws the header, the
 * avatar row and the goods list. The status field links the favourite button, favOrders and
 * focusUserAvatar: it always holds the is_fav value the next tap will send.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.controller.holder.ListItemHolder;
import com.privolor.android.controller.listener.toChatOnclicklistener;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.ListItem;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.tag.TagListView;
import com.privolor.android.view.fragment.MyCollectListFragment;
import com.privolor.android.view.fragment.MyListFragment;

import java.util.ArrayList;
import java.util.List;

public class OrdersInfoActivity extends BaseActivity {
	private CircleImageView iv_logo;
	private TextView tv_user_name;
	private TextView tv_to_chat;
	private TextView tv_orders_name;
	private TextView tv_focus;
	private TextView tv_focus_num;
	private RefreshListView lv_listview;
	/**
	 * Scratch list for the parsed goods; its items are copied into orders.list_items, which the
	 * adapter actually shows.
	 */
	private List<ListItem> tempList;
	private ListItemAdapter adapter;
	/**
	 * Avatar URLs of users who favourited the list, newest first; only the first five are drawn in
	 * ll_user_list, so view index i matches userList index i for i below 5.
	 */
	private List<String> userList;
	private Orders orders;
	private Group group;
	/**
	 * 1 while the viewer has not favourited the list, so the next tap adds it; 0 once they have,
	 * so the next tap removes it. Not set when the viewer owns the list.
	 */
	private int status;
	private String from;
	private LinearLayout ll_users;
	private LinearLayout ll_user_list;
	private ImageView iv_more;
	private ImageView iv_share;
	private AlertDialog dialog;
	private AlertDialog feedback_dialog;
	private LoadingView rl_loading;
	/**
	 * Feedback tag labels from the server; the feedback dialog is offered only when this is not
	 * empty.
	 */
	private ArrayList<String> tagList;
	/**
	 * Labels ticked in the open feedback dialog; recreated each time that dialog opens.
	 */
	private ArrayList<String> tagTempList;
	/**
	 * Message codes for handler; REQUEST_EDIT is the request code for the edit screen, not a
	 * message.
	 */
	private final int DATA_IS_FAV = 1;
	private final int DATA_USER_AVATAR = 2;
	private final int DATA_FOCUS = 3;
	private final int DATA_LIST_GOODS = 4;
	private final int REQUEST_EDIT = 5;
	private final int DATA_OUT = 6;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_IS_FAV:
				// Repeats initData's header drawing, now with the server's values, since the
				// list's owner and favourite state may only be known after the load.
				if (!TextUtils.isEmpty(orders.user_avatar_img)) {
					iv_logo.setImageUrl(orders.user_avatar_img);
				}
				if (!TextUtils.isEmpty(orders.user_nickname)) {
					tv_user_name.setText(orders.user_nickname);
				}
				tv_orders_name.setText(orders.list_name);
				if (orders.user_id != null) {
					tv_focus.setVisibility(View.VISIBLE);
					// The owner sees an edit button instead of a favourite toggle, and status is
					// left as it was.
					if (orders.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)) {
						tv_focus.setText("编辑");
						tv_focus.setBackgroundResource(R.drawable.shap_btn_no_default_xgc);
					} else {
						if (orders.user_is_fav == 0) {
							status = 1;
							tv_focus.setText("收藏");
							tv_focus.setTextColor(Color.parseColor("#ffffff"));
							tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
						} else if (orders.user_is_fav == 1) {
							status = 0;
							tv_focus.setText("已收藏");
							tv_focus.setTextColor(Color.parseColor("#fb7222"));
							tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
						}
					}
				}
				break;
			case DATA_USER_AVATAR: {
				// Avatars are only ever added here, so the row is drawn once after the load; later
				// changes go through focusUserAvatar.
				if (userList.size() > 0) {
					ll_users.setVisibility(View.VISIBLE);
					tv_focus_num.setText(orders.list_fav_num + "人感兴趣");
					int num = 0;
					// At most five avatars fit the row; for example 8 URLs give 5 views and 3 give
					// 3.
					if (userList.size() > 5) {
						num = 5;
					} else {
						num = userList.size();
					}
					for (int i = 0; i < num; i++) {
						CircleImageView civ = createAvatar(userList.get(i));
						ll_user_list.addView(civ);
					}
				}
				break;
			}
			case DATA_FOCUS:
				// Static flag read by MyCollectListFragment; set only after the server accepts a
				// favourite change.
				MyCollectListFragment.foucs_have_change = true;
				break;
			case DATA_LIST_GOODS:
				tv_to_chat.setOnClickListener(new toChatOnclicklistener(mActivity, group, String.valueOf(orders.type_id), orders.list_id));
				// A missing group or a chat count of "0" shows the plain "开聊" label with no icon.
				if (group != null && !"0".equals(group.group_chat_num)) {
					float num = Float.parseFloat(group.group_chat_num);
					// Large counts are shortened to three characters plus a unit. For example 1234
					// gives 1.234, cut to "1.2k", and 23456 gives 2.3456, cut to "2.3w". The
					// quotient always lies between 1 and 10 here, so the text has at least three
					// characters. Counts of 100000 and up fall to the last branch and show "9.9w".
					if (num >= 1 && num < 1000) {
						tv_to_chat.setText(group.group_chat_num);
					} else if (num >= 1000 && num < 10000) {
						String sub = String.valueOf(num / 1000.0).substring(0, 3);
						tv_to_chat.setText(sub + "k");
					} else if (num >= 10000 && num < 100000) {
						String sub = String.valueOf(num / 10000.0).substring(0, 3);
						tv_to_chat.setText(sub + "w");
					} else if (num >= 10000) {
						tv_to_chat.setText("9.9w");
					}
				} else {
					tv_to_chat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					tv_to_chat.setText("开聊");
				}
				// Whatever text was set above, the chat button ends up hidden.
				tv_to_chat.setVisibility(View.GONE);
				rl_loading.setVisibility(View.GONE);
				// The adapter wraps orders.list_items itself, which getDataFromNet has just
				// refilled, so a notify is enough to show the new goods.
				adapter.notifyDataSetChanged();
				break;
			// Sent when the server rejects the load. The dialog cannot be cancelled, so its
			// confirm button, which closes the activity, is the only way out.
			case DATA_OUT:
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.dialog_on_exist, null);
				TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
				tv_sure.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mActivity.finish();
					}
				});
				builder.setView(view);
				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
				break;
			}
		}

	};

	/**
	 * Builds one 40dp round avatar with 8dp left and right margins for the favourite row.
	 */
	private CircleImageView createAvatar(String avatar_image) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(40), UIUtils.dip2px(40));
		params.setMargins(UIUtils.dip2px(8), 0, UIUtils.dip2px(8), 0);
		CircleImageView civ = (CircleImageView) View.inflate(mActivity, R.layout.view_circle_image, null);
		civ.setLayoutParams(params);
		civ.setImageUrl(avatar_image);
		return civ;
	}

	/**
	 * The order of calls matters: initData needs the views from initView, and the listeners use
	 * the adapter and tag list that initData creates. The "card" extra must hold an Orders object,
	 * because its type_id is set before anything else runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		orders = (Orders) intent.getSerializableExtra("card");
		from = intent.getStringExtra("from");
		orders.type_id = 5;
		setContentView(R.layout.activity_ordersinfo);
		initView();
		initData();
		initListener();
	}

	/**
	 * Updates the header at once for a favourite tap, without waiting for the server, and flips
	 * status. Adding puts the viewer's avatar first and drops the fifth view so that at most five
	 * remain.
	 */
	private void focusUserAvatar() {
		if (status == 1) {
			orders.list_fav_num += 1;
			tv_focus_num.setText(orders.list_fav_num + "人感兴趣");
			tv_focus.setText("已收藏");
			tv_focus.setTextColor(Color.parseColor("#fb7222"));
			tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
			orders.user_is_fav = 1;
			ll_users.setVisibility(View.VISIBLE);
			userList.add(0, user.user_avatar_img);
			// Keeps the row at five views before the new avatar goes in at the front.
			if (ll_user_list.getChildCount() == 5) {
				ll_user_list.removeViewAt(4);
			}
			CircleImageView myCiv = createAvatar(WaveApplication.getInstance().getUser_2().user_avatar_img);
			ll_user_list.addView(myCiv, 0);
			status = 0;
		} else {
			orders.list_fav_num -= 1;
			tv_focus_num.setText(orders.list_fav_num + "人感兴趣");
			tv_focus.setText("收藏");
			tv_focus.setTextColor(Color.parseColor("#ffffff"));
			tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
			orders.user_is_fav = 0;
			// The viewer's view is removed only if their avatar is among the first five entries,
			// so the view index equals the list index. Example: with 7 URLs and the viewer at
			// index 2, view 2 is removed and entry 5, the first one not yet shown, is appended, so
			// the row again shows five. Then the URL leaves the list.
			if (userList.indexOf(user.user_avatar_img) != -1 && userList.indexOf(user.user_avatar_img) < 5) {
				ll_user_list.removeViewAt(userList.indexOf(user.user_avatar_img));
				if (userList.size() > 5) {
					CircleImageView myCiv = createAvatar(userList.get(5));
					ll_user_list.addView(myCiv);
				}
				userList.remove(user.user_avatar_img);
			}
			// With no avatars left the whole "interested" block is hidden.
			if (ll_user_list.getChildCount() == 0) {
				ll_users.setVisibility(View.GONE);
			}
			status = 1;
		}
	}

	private void initListener() {
		//头像监听
		iv_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes only id, avatar and nickname; the profile screen gets nothing else about
				// the user.
				User user = new User();
				user.user_id = orders.user_id;
				user.user_avatar_img = orders.user_avatar_img;
				user.user_nickname = orders.user_nickname;
				Intent intent = new Intent(mActivity, UserInfoActivity.class);
				intent.putExtra("userInfo", user);
				mActivity.startActivity(intent);
			}
		});
		//listview的刷新监听
		lv_listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			// Both refresh callbacks close the spinner at once; pulling does not reload anything.
			public void onPullRefresh() {
				lv_listview.completeRefresh();
			}

			public void onLoadingMore() {
				lv_listview.completeRefresh();
			}
		});
		//listview的条目点击监听
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				//跳过前两个头部，判定点击的条目在商品范围内
				if (position > 1 && position < orders.list_items.size() + 2) {
					Intent intent = new Intent(mActivity, GoodsInfoActivity.class);
					// Only id, name, channel and sale price are copied into the Goods passed on.
					Goods goods = new Goods();
					ListItem listItem = orders.list_items.get(position - 2);
					goods.goods_id = listItem.goods_id;
					goods.goods_name = listItem.goods_name;
					goods.channel_name = listItem.channel_name;
					goods.goods_sale_price = listItem.goods_sale_price;
					intent.putExtra("card", goods);
					intent.putExtra("from", "list");
					startActivity(intent);
				}
			}
		});
		//关注状态监听
		tv_focus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//由于用户可能为自己，所以需要判定用户
				if (orders.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)) {
					Intent intent = new Intent(mActivity, CreateOrderActivity.class);
					intent.putExtra("comefrom_edit", true);
					intent.putExtra("orders", orders);
					startActivityForResult(intent, REQUEST_EDIT);
				} else {
					// The feedback dialog opens only when adding a favourite and only if the
					// server sent tags. The favourite request below is sent at the same time and
					// does not wait for the dialog.
					if (orders.user_is_fav == 0 && tagList.size() != 0) {
						tagTempList = new ArrayList<String>();
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						View view = View.inflate(mActivity, R.layout.feedback_pop_window2, null);
						TextView tv_commit = (TextView) view.findViewById(R.id.tv_commit);
						TagListView tlv_tag = (TagListView) view.findViewById(R.id.tlv_tag);
						for (int i = 0; i < tagList.size(); i++) {
							CheckBox cb = (CheckBox) View.inflate(mActivity, R.layout.view_checkbox, null);
							cb.setText(tagList.get(i));
							tlv_tag.addView(cb);
							//checkbox的点击监听
							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									// Labels are trimmed, so remove finds the same string that add
									// stored.
									if (isChecked) {
										tagTempList.add(buttonView.getText().toString().trim());
									} else {
										tagTempList.remove(buttonView.getText().toString().trim());
									}
								}
							});
						}
						//提交反馈的监听
						tv_commit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Ticked labels are joined with a space after each one, for
								// example "a b ", which leaves a trailing space. If nothing is
								// ticked the string is empty.
								StringBuffer fb_tag_str = new StringBuffer();
								for (String str : tagTempList) {
									fb_tag_str.append(str + " ");
								}
								JsonUtils.commitFeedback(1, fb_tag_str.toString(), 5, orders.list_id);
								feedback_dialog.dismiss();
							}
						});
						builder.setView(view);
						feedback_dialog = builder.create();
						feedback_dialog.show();
					}
					// favOrders runs first, while status still holds the value the tap is asking
					// for; focusUserAvatar then flips it.
					favOrders();
					focusUserAvatar();
				}
			}
		});
		//点击用户头像
		ll_users.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, FocusUserListActivity.class);
				intent.putExtra("list_type", "3");
				intent.putExtra("type_id", "5");
				intent.putExtra("obj_id", orders.list_id);
				startActivity(intent);
			}
		});
		//更多中的选项点击
		iv_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.dialog_edit_info, null);
				TextView tv_set0 = (TextView) view.findViewById(R.id.tv_set0);
				TextView tv_set1 = (TextView) view.findViewById(R.id.tv_set1);
				TextView tv_set2 = (TextView) view.findViewById(R.id.tv_set2);
				LinearLayout ll_set3 = (LinearLayout) view.findViewById(R.id.ll_set3);
				ll_set3.setVisibility(View.VISIBLE);
				// The first option depends on ownership: owners get delete, which asks for
				// confirmation, and others get report.
				if (orders.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)) {
					tv_set0.setText("删除清单");
				} else {
					tv_set0.setText("举报清单");
				}
				tv_set1.setText("相似清单");
				tv_set2.setText("返回首页");
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				//第一条按钮的点击监听
				tv_set0.setOnClickListener(new View.OnClickListener() {
					// Set before the confirm dialog is shown, so the inner buttons, which can only
					// be tapped once it is visible, find it assigned.
					private AlertDialog _dialog;

					public void onClick(View v) {
						// Closes the "more" dialog held in the activity's dialog field, which is
						// assigned below before it is shown.
						dialog.dismiss();
						if (orders.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)) {
							AlertDialog.Builder _builder = new AlertDialog.Builder(mActivity);
							View view = View.inflate(mActivity, R.layout.dialog_group_more, null);
							TextView tv_yes = (TextView) view.findViewById(R.id.tv_report);
							tv_yes.setText("确定删除");
							TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
							tv_yes.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									_dialog.dismiss();
									// The loading view stays up until deleteOrders gets a reply,
									// success or failure.
									rl_loading.setVisibility(View.VISIBLE);
									deleteOrders();
								}
							});
							tv_cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									_dialog.dismiss();
								}
							});
							_builder.setView(view);
							_dialog = _builder.create();
							_dialog.getWindow().setGravity(Gravity.BOTTOM);
							_dialog.show();
							WindowManager wManager = mActivity.getWindowManager();
							Display display = wManager.getDefaultDisplay();
							WindowManager.LayoutParams attributes = _dialog.getWindow().getAttributes();
							attributes.width = display.getWidth();
							_dialog.getWindow().setAttributes(attributes);
						} else {
							Intent intent = new Intent(mActivity, ReportActivity.class);
							// Packs the list into a Chat for the report screen. The list id goes
							// in user_id and the list name in chat_content, with fixed values for
							// the type fields.
							Chat chat = new Chat();
							chat.chat_ext_type = -1;
							chat.chat_msg_type = "5";
							chat.chate_to_im_id = "-1";
							chat.chat_content = orders.list_name;
							chat.user_id = orders.list_id;
							chat.user_info = new User();
							chat.user_info.user_nickname = orders.user_nickname;
							intent.putExtra("chat", chat);
							mActivity.startActivity(intent);
						}
					}
				});
				//第二条item的点击监听
				tv_set1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(mActivity, SimilarActivity.class);
						intent.putExtra("type_id", "5");
						intent.putExtra("obj_id", orders.list_id);
						startActivity(intent);
					}
				});
				//第三条item的点击监听
				tv_set2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						startActivity(new Intent(mActivity, HomeActivity.class));
					}
				});
				//取消
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				builder.setView(view);
				dialog = builder.create();
				// The sheet sits at the bottom, and its width is set to the screen width after
				// show().
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = mActivity.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		//分享至消息的监听
		iv_share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AllGroupsActivity.class);
				Chat chat = new Chat();
				// Sets msg_type on the shared orders object itself before attaching it as the
				// chat's extra with ext type 13.
				orders.msg_type = 5;
				chat.chat_exts = orders;
				chat.chat_ext_type = 13;
				chat.chat_content = "分享了一个清单";
				intent.putExtra("send_chat", chat);
				startActivity(intent);
			}
		});

	}

	/**
	 * Draws the header from the intent's data so the screen is not blank while the request runs,
	 * then starts the load.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(orders.user_avatar_img)) {
			iv_logo.setImageUrl(orders.user_avatar_img);
		}
		if (!TextUtils.isEmpty(orders.user_nickname)) {
			tv_user_name.setText(orders.user_nickname);
		}
		tv_orders_name.setText(orders.list_name);
		userList = new ArrayList<String>();
		tempList = new ArrayList<ListItem>();
		tagList = new ArrayList<String>();
		// The adapter keeps this list, so it must exist. getDataFromNet later refills this same
		// list rather than replacing it, which keeps the adapter in step.
		if (orders.list_items == null) {
			orders.list_items = new ArrayList<ListItem>();
		}
		adapter = new ListItemAdapter(orders.list_items);
		lv_listview.setAdapter(adapter);
		if (orders.user_id != null) {
			tv_focus.setVisibility(View.VISIBLE);
			// Same button logic as the DATA_IS_FAV message, but compared with the activity's user
			// field rather than the application's current user.
			if (orders.user_id.equals(user.user_id)) {
				tv_focus.setText("编辑");
				tv_focus.setBackgroundResource(R.drawable.shap_btn_no_default_xgc);
			} else {
				if (orders.user_is_fav == 0) {
					status = 1;
					tv_focus.setText("收藏");
					tv_focus.setTextColor(Color.parseColor("#ffffff"));
					tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
				} else if (orders.user_is_fav == 1) {
					status = 0;
					tv_focus.setText("已收藏");
					tv_focus.setTextColor(Color.parseColor("#fb7222"));
					tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
				}
			}
		}
		getDataFromNet();
	}

	//收藏的接口
	private void favOrders() {
		final int sentStatus = status;
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "fav", new WaveHttpUtils.NetWorkCallBack() {
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", user.uniqid);
				mParams.addBodyParameter("is_fav", status + "");
				mParams.addBodyParameter("type_id", "5");
				mParams.addBodyParameter("obj_id", orders.list_id);
			}

			public void onSuccess(String res) {
				int errorno = JsonUtils.getErrorno(res);
				if (errorno == 0) {
					handler.sendEmptyMessage(DATA_FOCUS);
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
					undoFocus();
				}

			}

			public void onFailure(HttpException exc, String msg) {
				UIUtils.showToastSafe("网络异常");
				undoFocus();
			}

			// Restores the header only if no later tap has changed the favourite state since.
			private void undoFocus() {
				if (status != sentStatus) {
					focusUserAvatar();
				}
			}
		});
	}

	//列表条目内容的获取
	private void getDataFromNet() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "listsinfo", new WaveHttpUtils.NetWorkCallBack() {
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", user.uniqid);
				mParams.addQueryStringParameter("from_page", from);
				mParams.addQueryStringParameter("lists_id", orders.list_id);
			}

			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {
					JSONObject jsonObject = JSON.parseObject(res);
					orders.user_nickname = jsonObject.getString("user_nickname");
					orders.user_id = jsonObject.getString("user_id");
					orders.user_avatar_img = jsonObject.getString("user_avatar_img");
					orders.user_is_fav = jsonObject.getInteger("user_is_fav");
					orders.list_fav_num = jsonObject.getInteger("list_fav_num");
					orders.list_from = jsonObject.getInteger("list_from");
					orders.list_id = jsonObject.getString("list_id");

					orders.list_name = jsonObject.getString("list_name");
					orders.list_description = jsonObject.getString("list_description");
					orders.list_item_type_id = jsonObject.getString("list_item_type_id");
					handler.sendEmptyMessage(DATA_IS_FAV);

					Object groupObj = jsonObject.get("group_info");
					// A group_info given as a JSON array, or left out, means there is no group.
					// Only an object is parsed into a Group.
					if (groupObj != null) {
						String group_json = groupObj.toString();
						if (group_json.startsWith("[")) {
							group = null;
						} else {
							group = JsonUtils.parseGroup(group_json);
						}
					} else {
						group = null;
					}
					JSONArray fav_list = jsonObject.getJSONArray("list_fav_list");
					if (fav_list != null) {
						// A fav list whose text starts with "[[" is skipped, so no avatars are
						// added from it.
						if (!fav_list.toString().startsWith("[[")) {
							for (Object obj : fav_list) {
								String user_avatar = obj.toString();
								userList.add(user_avatar);
							}
						}
						if (userList.size() != 0) {
							handler.sendEmptyMessage(DATA_USER_AVATAR);
						}
					}
					JSONArray list_items = jsonObject.getJSONArray("list_items");
					// Replaces the contents of orders.list_items in place, not the list, because
					// the adapter holds that same list.
					tempList = JSON.parseArray(list_items.toJSONString(), ListItem.class);
					orders.list_items.clear();
					orders.list_items.addAll(tempList);
					handler.sendEmptyMessage(DATA_LIST_GOODS);

					// The tags arrive after DATA_LIST_GOODS has been posted; they are only read
					// when the favourite button is tapped.
					JSONArray tagJsonArray = jsonObject.getJSONArray("feedback_tag");
					for (Object tagObj : tagJsonArray) {
						tagList.add(tagObj.toString());
					}
				} else {
					rl_loading.setVisibility(View.GONE);
					handler.sendEmptyMessage(DATA_OUT);
				}
			}

			// On network failure the loading view is hidden and the header keeps showing the
			// intent's data.
			public void onFailure(HttpException exc, String msg) {
				UIUtils.showToastSafe("网络异常");
				lv_listview.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	private void initView() {
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		tv_to_chat = (TextView) findViewById(R.id.tv_to_chat);
		lv_listview = (RefreshListView) findViewById(R.id.lv_listview);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		// Visible from the start; hidden by DATA_LIST_GOODS or by the error paths.
		rl_loading.setVisibility(View.VISIBLE);

		// The whole header, with owner, title, favourite button and avatar row, is one list
		// header, so it scrolls with the goods.
		View orders_head = View.inflate(mActivity, R.layout.orders_head, null);
		tv_user_name = (TextView) orders_head.findViewById(R.id.tv_user_name);
		iv_logo = (CircleImageView) orders_head.findViewById(R.id.iv_logo);
		tv_orders_name = (TextView) orders_head.findViewById(R.id.tv_orders_name);
		tv_focus = (TextView) orders_head.findViewById(R.id.tv_focus);
		ll_users = (LinearLayout) orders_head.findViewById(R.id.ll_users);
		ll_user_list = (LinearLayout) orders_head.findViewById(R.id.ll_user_list);
		tv_focus_num = (TextView) orders_head.findViewById(R.id.tv_focus_num);
		lv_listview.addHeaderView(orders_head);
	}

	//删除清单
	private void deleteOrders() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "ugcdel", new WaveHttpUtils.NetWorkCallBack() {
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", user.uniqid);
				mParams.addBodyParameter("type_id", "5");
				mParams.addBodyParameter("obj_id", orders.list_id);
			}

			public void onSuccess(String decode) {
				if (JsonUtils.getErrorno(decode) == 0) {
					MyListFragment.list_changed = true;
					CardDao.getInstance().deleteCard(orders.list_id);
					mActivity.finish();
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(decode));
				}
				rl_loading.setVisibility(View.GONE);
			}

			public void onFailure(HttpException exc, String msg) {
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	//编辑后返回的接口
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Having data is enough to apply an edit; resultCode is not checked. Because the edit
		// returns a new list, a new adapter is built rather than notifying the old one.
		switch (requestCode) {
		case REQUEST_EDIT:
			if (data != null) {
				ArrayList<ListItem> list_items_temp = (ArrayList<ListItem>) data.getSerializableExtra("list_items");
				orders.list_items = list_items_temp;
				orders.list_name = data.getStringExtra("ordername");
				tv_orders_name.setText(orders.list_name);
				adapter = new ListItemAdapter(orders.list_items);
				lv_listview.setAdapter(adapter);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//返回按钮监听
	public void finish(View v) {
		mActivity.finish();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	//每个item的holder
	class ListItemAdapter extends BaseListViewAdapter<ListItem> {
		public ListItemAdapter(List<ListItem> list) {
			super(list);
		}

		public BaseHolder getHolder() {
			return new ListItemHolder(mActivity);
		}

	}

	@Override
	protected boolean Condition() {
		return true;
	}

}
