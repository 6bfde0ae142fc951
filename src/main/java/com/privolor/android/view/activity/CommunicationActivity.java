package com.privolor.android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CommunicationAdapter;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.HashSet;

public class CommunicationActivity extends BaseActivity {

	private TitleView tv_titleview;
	private RefreshListView lv_fans;
	private LoadingView rl_loading;  //加载进度条界面
	private CommunicationAdapter adapter;
	private ArrayList<User> recommend_list;
	private ArrayList<User> friend_list;
	private ArrayList<User> list;
	private HashSet<String> tempList;
	private String group_id;
	private boolean flag_back=true; //是否能点击回退按钮
	private int page = 1;
	private TextView tv_no_data;
	private final int GET_RECOMMEND = 1;
	private final int GET_FRIENDS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication);
		getIntent();
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// Pull and load-more only change page and end the refresh indicator; no request is
				// sent from here.
				page = 1;
				lv_fans.completeRefresh();
			}

			@Override
			public void onLoadingMore() {
				page = page+1;
				lv_fans.completeRefresh();
			}
		});

		/**
		 * 好友列表
		 */
		lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("setOnItemClickListener "+position+"  "+adapter.getCount());
				// Items are taken from the view's own adapter, not adapter, so the position
				// matches what the list shows.
				User user = (User) parent.getAdapter().getItem(position);
				Group group=new Group();
				// Private chats use the other user's id as both group_id and group_im_id, so the
				// DAO lookup below finds an existing private chat by user id.
				group.group_id=user.user_id;   //私聊group_id=user_id
				group.group_im_id=user.user_id;
				group.user_id=user.user_id; //将user_id存入数据库
				group.user_nickname=user.user_nickname;
				group.user_avatar_img=user.user_avatar_img;
				group.group_name=user.user_nickname;
				group.group_logo=user.user_avatar_img;
				group.show_msg=user.user_nickname+"想和你聊聊";  //针对私聊
				group.chat_type="1";  //私聊


				// Insert only when no row with this group_id exists, so reopening a chat never
				// adds a duplicate row.
				if(GroupDao.getInstance().selectGroupById(group.group_id)==null){
					GroupDao.getInstance().addGroup(group);
				}

				Intent intent =new Intent(mActivity,ChatActivity.class);
				intent.putExtra("group", group);
				mActivity.startActivity(intent);
			}
			
		});
	}

	private void initData() {
		
		recommend_list = new ArrayList<User>();
		friend_list = new ArrayList<User>();
		list = new ArrayList<User>();
		tempList = new HashSet<String>();
		
		adapter = new CommunicationAdapter(mActivity, list);
		lv_fans.setAdapter(adapter);
		
		getFriendsFromNet();
	}

	/**
	 * Runs on the thread that built the activity; GET_RECOMMEND reloads friends, GET_FRIENDS
	 * merges results into list and refreshes the view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case GET_RECOMMEND:   //获取好友列表
				getFriendsFromNet();
				break;
			case GET_FRIENDS:
				
				lv_fans.completeRefresh();
				rl_loading.setVisibility(View.GONE);
				// The merged list is only appended to, never cleared, so each GET_FRIENDS message
				// adds the current recommend_list and friend_list again; recommend entries always
				// come before friends.
				list.addAll(recommend_list);
				list.addAll(friend_list);
				if (list.size() == 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				
				adapter.notifyDataSetChanged();
				
				break;

			default:
				break;
			}
		};
	};

	private void getFriendsFromNet() {

		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "getfriend", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", user.uniqid);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				UIUtils.showToastSafe("网络异常");
				lv_fans.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(String result) {
				int error_no = JsonUtils.getErrorno(result);
				if(error_no==0){
					JSONObject ret_json = JSON.parseObject(result);
					JSONArray user_arr = ret_json.getJSONArray("user_list");
					// A missing or empty "user_list" adds nothing, and the handler then shows the
					// no-data text if list is still empty.
					if(user_arr!=null&&user_arr.size()>0){
						for (int i = 0; i < user_arr.size(); i++) {
							JSONObject user_json = user_arr.getJSONObject(i);
							if(user_json!=null){
								User user = new User();
								user.user_id=user_json.getString("user_id");
								user.user_nickname=user_json.getString("user_nickname");
								user.user_avatar_img=user_json.getString("user_avatar_img");
								// Parsed users accumulate in friend_list across calls; nothing
								// here clears it between fetches.
								friend_list.add(user);
							}
						}
					}
				}else{
					UIUtils.showOnceToast(JsonUtils.getShowMsg(result));
					rl_loading.setVisibility(View.GONE);
					lv_fans.completeRefresh();
				}
				
				// Sent on both the success and error branches, so the adapter refresh and
				// empty-state check run even when error_no is non-zero.
				handler.sendEmptyMessage(GET_FRIENDS);
			}
			
		});

	}
	

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_titleview.setTitle("通讯录");
		tv_titleview.setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While flag_back is false, both the title's back arrow and the system back key
				// are ignored.
				if (flag_back) {
					mActivity.finish();
				}
				
			}
		});
		tv_titleview.setRightTitleColor(Color.parseColor("#ffffff"));
		lv_fans = (RefreshListView) findViewById(R.id.lv_fans);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_no_data.setText("还没有粉丝");
	}

	/**
	 * Reports flag_back to BaseActivity.
	 */
	@Override
	protected boolean Condition() {
		return flag_back;
	}

	@Override
	public void onBackPressed() {
		if (flag_back) {
			super.onBackPressed();
		}
	}

}
