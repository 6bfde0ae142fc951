/*
 * Fetches the signed-in user's friends from the "getfriend" endpoint and lists them. The network
 * callback fills user_list, then posts GET_FRIENDS to a Handler that hides the loading view and
 * attaches MyAdapter, which reads user_list directly. Tapping a friend first finds or creates a
 * local Group for that friend. It then retargets the Chat received through "send_chat" to the
 * friend and opens ChatActivity with both.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;

public class UserFriendsActivity extends BaseActivity {
	/**
	 * Message code that tells the handler that parsing is done and the list can be shown.
	 */
	private final int GET_FRIENDS  =1 ;
	
	private ListView lv_friend;
	private LoadingView rl_loading;
	private ArrayList<User> user_list;
	//组件
	private TitleView titleView;
	//来自哪个类型的聊天界面的用户作为显示初始对话
	private Chat chat;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the activity, so
	 * the view changes in handleMessage run there and not on the network callback's thread.
	 */
	private Handler handler = new Handler( ){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FRIENDS:
				rl_loading.setVisibility(View.GONE);
				// A new adapter is attached only after parsing, so getCount sees the whole list.
				// When errorno is non-zero or no users came back, the list shows zero rows.
				lv_friend.setAdapter(new MyAdapter());
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userfriend);
		chat = (Chat) getIntent().getSerializableExtra("send_chat");
		init();
		getFriendsFromNet();
	}
	
	private void init() {
		lv_friend = (ListView) findViewById(R.id.lv_friend);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		titleView = (TitleView) findViewById(R.id.tv_titleview);
		titleView.setTitle("我的好友");
		user_list = new ArrayList<User>();
		
		lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Group records are keyed by the friend's user_id. If none exists, one is built
				// from the friend's id, nickname and avatar and saved through GroupDao before the
				// chat opens, so the next tap finds it.
				Group group = GroupDao.getInstance().selectGroupById(user_list.get(position).user_id);
				User friend = user_list.get(position);
				if(group==null)
				{
					group = new Group();
					group.group_id = friend.user_id;
					group.group_im_id = friend.user_id;
					group.user_id = friend.user_id;
					group.user_nickname = friend.user_nickname;
					group.user_avatar_img = friend.user_avatar_img;
					group.group_name = friend.user_nickname;
					group.group_logo = friend.user_avatar_img;
					group.show_msg = "我想和你聊聊";
					group.chat_type = "1";
					GroupDao.getInstance().addGroup(group);
				}
				Intent intent = new Intent(mActivity,ChatActivity.class);
				// This changes the Chat object received from the caller so that the chat screen
				// targets the tapped friend. The extra is written under "sendChat", not the
				// "send_chat" key read in onCreate.
				chat.chate_to_im_id = user_list.get(position).user_id;
				intent.putExtra("sendChat", chat);
				
				intent.putExtra("group", group);
				startActivity(intent);
				// The picker closes once the chat starts, so back from ChatActivity does not
				// return to this list.
				finish();
			}
		});
	}

	private void getFriendsFromNet() {
		
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "getfriend", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				
				// The request is tied to the current session only through the uniqid header.
				params.setHeader("uniqid", user.uniqid);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToastSafe("网络异常");
				rl_loading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String json) {
				
				// Only errorno 0 parses user_list; otherwise the server's message is shown once
				// and loading is hidden. Entries that are not objects are skipped. For example, a
				// reply with three entries, one of them null, yields two rows.
				if(JsonUtils.getErrorno(json)==0){
					
					JSONArray user_arr = JSON.parseObject(json).getJSONArray("user_list");
					if(user_arr!=null&&user_arr.size()>0){
						
						for (int i = 0; i < user_arr.size(); i++) {
							
							JSONObject user_json = user_arr.getJSONObject(i);
							if(user_json!=null){
								
								User user = new User();
								user.user_id = user_json.getString("user_id");
								user.user_nickname = user_json.getString("user_nickname");
								user.user_avatar_img = user_json.getString("user_avatar_img");
								
								user_list.add(user);
							}
						}
					}
				}else{
					
					UIUtils.showOnceToast(JsonUtils.getShowMsg(json));
					rl_loading.setVisibility(View.GONE);
				}
				// This is sent on both branches, so the adapter is attached whether or not any
				// users were parsed.
				handler.sendEmptyMessage(GET_FRIENDS);
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return user_list.size();
		}

		@Override
		public Object getItem(int position) {
			
			return user_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// Item ids are list positions, not user ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			User friend = user_list.get(position);
			UserHolder userHolder = null;
			// Rows are recycled. The changes to the reused category layout (select icon and
			// summary hidden, 60dp row, 40dp logo) happen only when a row is first inflated; later
			// calls take the holder from the view's tag.
			if(convertView==null){
				
				userHolder = new UserHolder();
				convertView = View.inflate(mActivity, R.layout.item_reg_categorys, null);
				userHolder.civ_logo = (CircleImageView) convertView.findViewById(R.id.civ_logo);
				userHolder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
				userHolder.tv_category_summary = (TextView) convertView.findViewById(R.id.tv_category_summary);
				userHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				userHolder.iv_select.setVisibility(View.GONE);
				userHolder.tv_category_summary.setVisibility(View.GONE);
				
				RelativeLayout rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
				ViewGroup.LayoutParams params0 = rl_parent.getLayoutParams();
				params0.height = UIUtils.dip2px(60);
				rl_parent.setLayoutParams(params0);
				
				ViewGroup.LayoutParams params = userHolder.civ_logo.getLayoutParams();
				params.width = UIUtils.dip2px(40);
				params.height = UIUtils.dip2px(40);
				userHolder.civ_logo.setLayoutParams(params);
				convertView.setTag(userHolder);
			}else{
				userHolder = (UserHolder) convertView.getTag();
			}
			if(friend!=null){
				
				// The logo is reset to the default icon before setImageUrl gets the new avatar, so
				// a recycled row does not start from an earlier friend's image.
				userHolder.civ_logo.setImageResource(R.drawable.wave_buddy_icon);
				userHolder.civ_logo.setImageUrl(friend.user_avatar_img,UIUtils.dip2px(60),UIUtils.dip2px(60));
				userHolder.tv_category_name.setText(friend.user_nickname);
			}
			return convertView;
		}
		
	}
	/**
	 * Holds a row's child views so that recycled rows skip findViewById.
	 */
	class UserHolder{
		
		public CircleImageView civ_logo;
		public ImageView iv_select;
		public TextView tv_category_name;
		public TextView tv_category_summary;
	}

	@Override
	protected boolean Condition() {
		return true;
	}
	
}
