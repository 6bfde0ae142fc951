/*
 * Lets the user pick people either to invite into an existing group or to start a new group chat,
 * from recommended users followed by friends. Loading is chained: initData calls
 * getRecommendFromNet, whose onSuccess posts GET_RECOMMEND; the handler then calls
 * getFriendsFromNet, whose onSuccess posts GET_FRIENDS, where both lists are merged into list for
 * the adapter. Tapping rows toggles user ids in tempList. The title's Done button sends them with
 * commitPullUser when a group_id was passed in, or with commitCreateGroup otherwise, and flag_back
 * blocks leaving the page while that submission runs.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.InvitePeopleAdapter;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 1:指明群聊名称 2:要输入的标签
 * 
 */
public class PullUserActivity extends BaseActivity {
	/**
	 * True while the page may be left; the Done handler sets it false before submitting, and it
	 * gates the title back button, onBackPressed and Condition.
	 */
	private boolean flag_back = true; // 点击完成的是否结束
	private TitleView tv_titleview;
	private RefreshListView lv_fans;
	
	private ArrayList<User> list;
	private LoadingView rl_loading;
	private TextView tv_no_data;

	/**
	 * From the "tag_list" extra and may be null; sent comma-joined as the search filter and as
	 * indexed group_tags when a group is created.
	 */
	private ArrayList<String> tagList;
	/**
	 * Changed by the pull and load-more gestures, but those handlers issue no request.
	 */
	private int page = 1;// 好友的page
	private String group_name;
	private String query_word;
	/**
	 * Null when starting a new group; a non-null value makes Done call commitPullUser instead of
	 * commitCreateGroup.
	 */
	private String group_id;

	private final int GET_RECOMMEND = 1;// 获取推荐用户
	private final int GET_FRIENDS = 2;// 获取朋友圈

	/**
	 * user_ids of the selected rows. Because it is a set, an id is never sent twice, and toggling
	 * the same user twice leaves it out.
	 */
	private HashSet<String> tempList;

	/**
	 * Filled by getRecommendFromNet; its size tells the adapter and the click mapping where the
	 * friends begin.
	 */
	private ArrayList<User> recommend_list;
	private ArrayList<User> friend_list;

	private InvitePeopleAdapter adapter;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Friends are requested only after the recommendation response has been handled, and
			// this includes a response that carried a server error.
			case GET_RECOMMEND:
				getFriendsFromNet();
				break;

			case GET_FRIENDS:
				lv_fans.completeRefresh();
				rl_loading.setVisibility(View.GONE);
				// Recommended users are added first, so list indices 0 to recommend_list.size()-1
				// are recommendations and the rest are friends; onItemClick and userSelected rely
				// on this order.
				list.addAll(recommend_list);
				list.addAll(friend_list);
				adapter.setRecommendPeopleNum(recommend_list.size());
				if (list.size() == 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fans_list);

		Intent intent = getIntent();
		group_id = intent.getStringExtra("group_id");
		tagList = (ArrayList<String>) intent.getSerializableExtra("tag_list");
		group_name = intent.getStringExtra("group_name");
		query_word = intent.getStringExtra("query_word");

		initView();
		initData();
		initListener();
	}

	private void initListener() {
		tv_titleview.setRightOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done with nothing selected only shows a toast and leaves flag_back unchanged.
				if (tempList.size() == 0) {
					UIUtils.showOnceToast("请选择你要加入群组的人");
					return;
				}
				flag_back = false;
				rl_loading.setVisibility(View.VISIBLE);
				if (group_id != null) {
					commitPullUser();
				} else {
					commitCreateGroup();
				}
			}
		});
		lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// Only the page counter and refresh indicator change; the list content is not
				// reloaded.
				page = 1;
				lv_fans.completeRefresh();
			}

			@Override
			public void onLoadingMore() {
				page = page + 1;
				lv_fans.completeRefresh();
			}
		});
		lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps list-view positions to list indices around the header and separator rows.
				// With 3 recommended users, positions 2, 3 and 4 select indices 0 to 2, and
				// positions 5 and 6 are separators and are ignored. Position 7 maps to index 3,
				// the first friend, and positions 0 and 1 are never handled.
				if (recommend_list.size() > 0) {
					if (position > 1) {
						// 去掉推荐用户，好友列表分割线和最开始的分割线
						if (position == recommend_list.size() + 2 || position == recommend_list.size() + 3) {
							return;
						}
						if (position <= recommend_list.size() + 1) {
							// 推荐用户点击事件
							userSelected(view, position - 2);
						} else {
							userSelected(view, position - 4);
						}
					}
				} else {
					// Without recommendations the first three positions are header rows, so
					// position 3 maps to index 0.
					if (position > 2) {
						// 去掉最开始的推荐用户标签以及新朋友分割线
						userSelected(view, position - 3);
					}
				}
			}
		});
	}

	private void userSelected(View view, int position) {
		// The adapter must have stored the row's check icon under the add_second tag; the icon is
		// changed here directly, with no notifyDataSetChanged.
		ImageView iv_select = (ImageView) view.getTag(R.id.add_second);
		// Toggles both the User's is_select flag and its id in tempList, keeping the two in step.
		if (list.get(position).is_select) {
			tempList.remove(list.get(position).user_id);
			list.get(position).is_select = false;
			iv_select.setImageResource(R.drawable.icon_reg_unchecked);
		} else {
			tempList.add(list.get(position).user_id);
			list.get(position).is_select = true;
			iv_select.setImageResource(R.drawable.icon_reg_checked);
		}
	}

	/**
	 * 拉人进群的请求
	 */
	private void commitPullUser() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "pulluser", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", user.uniqid);
				mParams.addBodyParameter("group_id", group_id);
				Iterator<String> iterator = tempList.iterator();
				while (iterator.hasNext()) {
					String user_id = iterator.next();
					// The same repeated key user_ids[] is added once per selected id, in the set's
					// iteration order.
					mParams.addBodyParameter("user_ids[]", user_id);
				}
			}

			@Override
			public void onSuccess(String json) {
				rl_loading.setVisibility(View.VISIBLE);
				Intent data;
				if (JsonUtils.getErrorno(json) == 0) {
					data = new Intent();
					data.putExtra("back", true);
					UIUtils.showOnceToast("邀请已发送");
				} else {
					data = new Intent();
					data.putExtra("back", false);
					UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
				}
				// Result code 9 is returned on success, on server error and on network failure
				// alike; the caller can tell them apart only by the "back" extra, which is true
				// only when errorno is 0. The page finishes in every case.
				setResult(9, data);
				mActivity.finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Intent data = new Intent();
				data.putExtra("back", false);
				setResult(9, data);
				rl_loading.setVisibility(View.VISIBLE);
				UIUtils.showToastSafe("网络异常");
				mActivity.finish();
			}
		});
	}

	/**
	 * 创建群组
	 */
	protected void commitCreateGroup() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "groupjoin", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", user.uniqid);
				mParams.addBodyParameter("type_id", "0");
				mParams.addBodyParameter("obj_id", "0");
				mParams.addBodyParameter("group_name", group_name);

				if (tagList != null && tagList.size() > 0) {
					for (int i = 0; i < tagList.size(); i++) {
						mParams.addBodyParameter("group_tags[" + i + "]", tagList.get(i));
					}
				}
				Iterator<String> iterator = tempList.iterator();
				// Indices follow the HashSet's iteration order, not the order in which users were
				// selected.
				for (int i = 0; iterator.hasNext(); i++) {
					String user_id = iterator.next();
					mParams.addBodyParameter("user_list[" + i + "]", user_id);
				}
			}

			@Override
			public void onSuccess(String json) {
				// Restores back navigation, because the page can stay open after this request.
				flag_back = true;
				rl_loading.setVisibility(View.GONE);
				if (JsonUtils.getErrorno(json) == 0) {
					JSONObject parseObject = JSON.parseObject(json);
					JSONObject group_json = parseObject.getJSONObject("group_card");
					if (group_json != null) {
						final Group group = JSON.parseObject(group_json.toJSONString(), Group.class);
						// 最后一条消息时间初始化为创建时的当前时间
						group.last_msg_time = String.valueOf(System.currentTimeMillis());
						// The group is stored through GroupDao inside runInMainThread, and
						// chat_type is set there just before addGroup.
						UIUtils.runInMainThread(new Runnable() {

							@Override
							public void run() {
								group.chat_type = "0"; // 初始化数据库类型
								GroupDao.getInstance().addGroup(group);
							}
						});
						UIUtils.showOnceToast("邀请已发出");
						// group_id 为空时结束页面
						if (TextUtils.isEmpty(group_id)) {
							// commitCreateGroup is only called when group_id is null, so this
							// check always passes once group_card is present. Without group_card
							// the page stays open, with flag_back already restored.
							mActivity.setResult(0);
							mActivity.finish();
						}
					}
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				flag_back = true;
				rl_loading.setVisibility(View.GONE);
				UIUtils.showToastSafe("网络异常");
			}
		});
	}

	/**
	 * 从网络获取数据
	 */
	private void initData() {
		recommend_list = new ArrayList<User>();
		friend_list = new ArrayList<User>();

		list = new ArrayList<User>();
		tempList = new HashSet<String>();

		adapter = new InvitePeopleAdapter(mActivity, list);
		lv_fans.setAdapter(adapter);

		// 1.从网络获取推荐用户
		getRecommendFromNet();
	}

	/**
	 * 从网络获取推荐用户
	 */
	private void getRecommendFromNet() {
		// Unlike the other requests here, this one passes its own base address through
		// WaveApplication.local.
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, WaveApplication.local("http://host.example/1_0_0/"), "search",
				new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addQueryStringParameter("query", query_word);
				params.addQueryStringParameter("type", "8");
				if (tagList != null && tagList.size() > 0) {
					// Tags are joined with commas and no trailing separator, so ["a", "b"] becomes
					// "a,b".
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < tagList.size(); i++) {
						if (i == tagList.size() - 1) {
							sb.append(tagList.get(i));
						} else {
							sb.append(tagList.get(i)).append(",");
						}
					}
					params.addQueryStringParameter("tags", sb.toString());
				}
			}

			@Override
			public void onSuccess(String res) {
				// Users are built field by field rather than mapped, and user_tags is copied only
				// when the array is present and non-empty.
				if (JsonUtils.getErrorno(res) == 0) {
					// 解析用户列表
					JSONObject user_json;
					User user;
					JSONObject parseObject = JSON.parseObject(res);
					JSONArray user_arr = parseObject.getJSONArray("user_data");
					if (user_arr != null && user_arr.size() > 0) {
						for (int i = 0; i < user_arr.size(); i++) {
							user_json = user_arr.getJSONObject(i);
							if (user_json != null) {
								user = new User();
								user.user_id = user_json.getString("user_id");
								user.user_nickname = user_json.getString("user_nickname");
								user.user_avatar_img = user_json.getString("user_avatar_img");
								JSONArray tags_arr = user_json.getJSONArray("user_tags");
								if (tags_arr != null && tags_arr.size() > 0) {
									ArrayList<String> tags_list = new ArrayList<String>();
									for (int j = 0; j < tags_arr.size(); j++) {
										tags_list.add(tags_arr.getString(j));
									}
									user.user_tags = tags_list;
								}
								recommend_list.add(user);
							}
						}
					}
				} else {
					UIUtils.showOnceToast(JsonUtils.getShowMsg(res));
					rl_loading.setVisibility(View.GONE);
					lv_fans.completeRefresh();
				}
				// Posted after both success and server error, so friends still load; only
				// onFailure stops the chain.
				handler.sendEmptyMessage(GET_RECOMMEND);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToastSafe("网络异常");
				lv_fans.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 获取好友
	 */
	private void getFriendsFromNet() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "getfriend", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
			}

			// No GET_FRIENDS is posted here, so recommendations already fetched are never merged
			// into the list after a network failure.
			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToastSafe("网络异常");
				lv_fans.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {
					JSONObject user_json;
					User user;
					JSONObject parseObject = JSON.parseObject(res);
					JSONArray user_arr = parseObject.getJSONArray("user_list");
					if (user_arr != null && user_arr.size() > 0) {
						for (int i = 0; i < user_arr.size(); i++) {
							user_json = user_arr.getJSONObject(i);
							if (user_json != null) {
								user = new User();
								user.user_id = user_json.getString("user_id");
								user.user_nickname = user_json.getString("user_nickname");
								user.user_avatar_img = user_json.getString("user_avatar_img");
								friend_list.add(user);
							}
						}
					}
				} else {
					UIUtils.showOnceToast(JsonUtils.getShowMsg(res));
					rl_loading.setVisibility(View.GONE);
					lv_fans.completeRefresh();
				}
				// The merge runs whether or not this response succeeded; on error friend_list
				// stays empty and only recommendations appear.
				handler.sendEmptyMessage(GET_FRIENDS);
			}
		});
	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_titleview.setTitle("发起群聊");
		tv_titleview.setLeftOnClick(new View.OnClickListener() { // 点击返回事件
					@Override
					public void onClick(View arg0) {
						if (flag_back) {
							mActivity.finish();
						}
					}
				});
		tv_titleview.setRightTitle("完成");
		tv_titleview.setRightTitleColor(Color.parseColor("#ffffff"));
		tv_titleview.setRightVisibility();
		lv_fans = (RefreshListView) findViewById(R.id.lv_fans);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		// Shown by the handler when neither recommendations nor friends were returned.
		tv_no_data.setText("还没有粉丝");
	}

	@Override
	protected boolean Condition() {
		// Reports flag_back, so it is false from the moment Done is accepted until
		// commitCreateGroup's callbacks reset it.
		return flag_back;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a submission is pending.
		if (flag_back) {
			super.onBackPressed();
		}
	}
}
