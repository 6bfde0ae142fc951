/*
 * Shows the users who bought a goods item, lets the viewer tick several of them, and sends them a
 * question about that item. The goods comes from the intent, and pages of buyers load from the
 * userlist endpoint into user_list. Tapping a row moves that user in or out of temp_list. The
 * right title button posts temp_list to the ask endpoint, and the user names in the reply go into
 * invite_list. A Handler message then sends each name an EaseMob command message and closes the
 * screen.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.privolor.android.controller.holder.WenWenPullUserHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**问问---选择要提问的用户*/
public class WenWenPullUserActivity extends BaseActivity {
	/**
	 * Every buyer loaded so far, in list order. The adapter wraps this same list object, so new
	 * rows show only after a FILL_DATA message refreshes it.
	 */
	private ArrayList<User> user_list;
	/**
	 * The users currently ticked. Each entry also has is_select set to true, and the tap handler
	 * keeps the two in step.
	 */
	private ArrayList<User> temp_list;
	private Goods goods;
	private TitleView tv_titleview;
	private RefreshListView lv_fans;
	private LoadingView rl_loading;
	private TextView tv_no_data;
	/**
	 * Page last requested from userlist. Pull-refresh resets it to 1, load-more increments it
	 * before the request, and a failed request steps it back.
	 */
	private int page = 1;
	private final int FILL_DATA = 1;
	private final int INVITE_USER = 2;
	/**
	 * Receiver names taken from the ask response. It is filled only when that response lists at
	 * least one user, and sendMessageToPeople reads it.
	 */
	private ArrayList<String> invite_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_list);
		goods = (Goods)getIntent().getSerializableExtra("goods");
		// Sets message type 3 on the goods before it is serialized into the customInfo attribute
		// of each outgoing command message.
		goods.msg_type = 3;
		initView();
		initData();
		initListener();
	}

	private void initView() {
		tv_titleview = (TitleView)findViewById(R.id.tv_titleview);
		tv_titleview.setTitle("选择已买的人");
		tv_titleview.setRightTitle("问问");
		tv_titleview.setRightVisibility();
		
		rl_loading = (LoadingView)findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_no_data = (TextView)findViewById(R.id.tv_no_data);
		tv_no_data.setText("还没有买过的人");
		lv_fans = (RefreshListView)findViewById(R.id.lv_fans);
	}

	private void initData() {
		user_list = new ArrayList<User>();
		temp_list = new ArrayList<User>();
		getBuyGoodsUserList();

	}

	private void initListener() {
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		tv_titleview.setRightOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty selection only shows a toast, so the ask request never goes out without
				// to_user_ids.
				if(temp_list.size() > 0) {
					rl_loading.setVisibility(View.VISIBLE);
					commitPullUser();
				} else {
					UIUtils.showOnceToast("请选择要提问的用户");
				}
			}
		});
		
		lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullRefresh() {
				page = 1;
				getBuyGoodsUserList();
			}

			@Override
			public void onLoadingMore() {
				page++;
				getBuyGoodsUserList();
			}
		});
		lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a user row, so the data index is position minus one. For
				// example, a tap at position 3 toggles user_list element 2.
				if(position > 0) {
					// Each row view must carry its check image under the add_second tag key,
					// because the toggle below updates that image.
					ImageView iv_select = (ImageView)view.getTag(R.id.add_second);
					if (user_list.get(position - 1).is_select) {
						temp_list.remove(user_list.get(position - 1));
						user_list.get(position - 1).is_select = false;
						iv_select.setImageResource(R.drawable.icon_reg_unchecked);
					} else {
						temp_list.add(user_list.get(position - 1));
						user_list.get(position - 1).is_select = true;
						iv_select.setImageResource(R.drawable.icon_reg_checked);
					}
				}
			}
		});
	}

	/**
	 * Network callbacks only post FILL_DATA or INVITE_USER here; the list and view updates run in
	 * this handler.
	 */
	private Handler handler = new Handler(){
		private WenWenAdapter adapter;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case FILL_DATA:
				if(user_list.size() == 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				// The adapter is created once, on the first FILL_DATA, around user_list itself.
				// Later pages and refreshes only notify it.
				if(adapter == null) {
					adapter = new WenWenAdapter(user_list);
					lv_fans.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case INVITE_USER:
				sendMessageToPeople();
				mActivity.finish();
				break;
			}
		}
	};
	
	private void sendMessageToPeople() {
		// Builds one command message per receiver with action1 as the command and type 8. It
		// attaches the sender as userInfo JSON, the goods as customInfo JSON and a greeting in
		// show_msg. A failed send only prints its stack trace, and the loop goes on to the next
		// receiver.
		for(int i = 0; i < invite_list.size(); i++) {
			EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
			cmdMsg.setChatType(EMMessage.ChatType.Chat);
			String action = "action1";
			EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
			String toUsername = invite_list.get(i);
			cmdMsg.setReceipt(toUsername);
			// 自定义的扩展属性
			cmdMsg.setAttribute("type", "8");
			cmdMsg.setAttribute("userInfo", JSON.toJSONString(user));
			cmdMsg.setAttribute("customInfo", JSON.toJSONString(goods));
			cmdMsg.setAttribute("show_msg", "Hi，我是"+user.user_nickname+"，想问问你这个商品怎么样？");
			cmdMsg.addBody(cmdBody);
			//发送消息
			try {
				EMChatManager.getInstance().sendMessage(cmdMsg);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	protected void commitPullUser() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, WaveApplication.local("http://api.shop.example/1_0_0/"), "ask",new WaveHttpUtils.NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				params.addHeader("uniqid", user.uniqid);
				params.addBodyParameter("goods_id", goods.goods_id);
				// Each ticked user adds another to_user_ids[] value, so three selections send the
				// key three times.
				for(int i = 0; i < temp_list.size(); i++) {
					params.addBodyParameter("to_user_ids[]", temp_list.get(i).user_id);
				}
			}
			
			@Override
			public void onSuccess(String res) {
				// The server's message toast shows for every success response, even with a
				// non-zero errorno or no users. In those cases nothing is sent and the screen
				// stays open.
				if(JsonUtils.getErrorno(res) == 0) {
					JSONArray userArr = JSON.parseObject(res).getJSONArray("user_list");
					if(userArr != null && userArr.size() > 0) {
						invite_list = new ArrayList<String>();
						for(int i = 0; i < userArr.size(); i++) {
							invite_list.add(userArr.getString(i));
						}
						handler.sendEmptyMessage(INVITE_USER);
					}
				}
				rl_loading.setVisibility(View.GONE);
				UIUtils.showOnceToast(JsonUtils.getShowMsg(res));
			}
			
			@Override
			public void onFailure(HttpException exc, String message) {
				rl_loading.setVisibility(View.GONE);
				UIUtils.showOnceToast("网络异常");
			}
		});
	}
	
	private void getBuyGoodsUserList() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userlist",new WaveHttpUtils.NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				// This header comes from the application's getUser_2, not from user as in
				// commitPullUser.
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				// list_type 1 and type_id 3, with the goods ID as obj_id, select this item's
				// buyers; BuyGoodsUserFragment sends the same query.
				params.addQueryStringParameter("list_type", "1");
				params.addQueryStringParameter("type_id", "3");
				params.addQueryStringParameter("obj_id", goods.goods_id);
				params.addQueryStringParameter("page", String.valueOf(page));
			}

			
			@Override
			public void onSuccess(String decode) {
				rl_loading.setVisibility(View.GONE);
				
				if(JsonUtils.getErrorno(decode) == 0) {
					JSONObject parseObject = JSON.parseObject(decode);
					Integer next_page = parseObject.getInteger("next_page");
					if(next_page == 0) {
						lv_fans.isNoMoreData();
					}
					// A first-page response replaces the list and empties the selection, since the
					// old User objects and their is_select flags are dropped.
					if(page == 1) {
						user_list.clear();
						temp_list.clear();
					}
					JSONArray userList = parseObject.getJSONArray("user_list");
					for (Object obj : userList) {
						User user = JSON.parseObject(obj.toString(), User.class);
						user_list.add(user);
					}
					handler.sendEmptyMessage(FILL_DATA);
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(decode));
				}
				lv_fans.completeRefresh();
			}
			
			@Override
			public void onFailure(HttpException exc, String message) {
				// Undoes the increment so the next load-more asks for the same page again. For
				// example, if page 4 fails, page goes back to 3 and the next load-more requests 4.
				if (page > 1) {
					page--;
				}
				lv_fans.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
		});
	}
	@Override
	protected boolean Condition() {
		return true;
	}

	/**
	 * Binds user_list rows through WenWenPullUserHolder, with the activity as the holder's
	 * context.
	 */
	class WenWenAdapter extends BaseListViewAdapter<User>{

		public WenWenAdapter(List<User> data) {
			super(data);
		}

		@Override
		public BaseHolder getHolder() {
			return new WenWenPullUserHolder(mActivity);
		}
		
	}
}
