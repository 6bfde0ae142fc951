/*
 * A registration step where the user picks favourite categories, submits them, then logs into the
 * chat service. onCreate restores the user if needed, then runs initView, initData and
 * initListener in that order. initData fills cateList from the "CategoryList" preferences cache
 * or, when that is empty, from the "categorylist" endpoint, and both paths post to handler, which
 * attaches the adapter. Row taps toggle is_selected and mirror picks into tempCateList. The "完成"
 * title button sends those ids to reginfo step 2; on errno 0 it stores the picks, adopts the
 * returned User, logs into EMChatManager and opens HomeActivity, with is_reg blocking a second
 * submit until a result arrives.
 */
package com.privolor.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.holder.CategoryHolder;
import com.privolor.android.controller.utils.CyptoUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Category;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**   
 * @Description: 注册选择分类activity
 */

public class Regist_4_Activity extends BaseLoginRegistActivity {
	private TitleView tv_titleview;
	private ListView lv_categorys;
	private LoadingView rl_loading;
	private SharedPreferences sp;
	private ArrayList<Category> cateList;
	private ArrayList<Category> tempCateList;
	/**
	 * True while a registration submit is in flight. The click handler sets it, and each failure
	 * path and the chat-login success clear it.
	 */
	private boolean is_reg=false;
	/**
	 * Number of cached categories; the per-category keys are suffixed with indexes 0 to
	 * categorys_size - 1.
	 */
	private int categorys_size;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the user from the base class is missing or has no id, the copy written by
		// onSaveInstanceState is restored and pushed back into the application so later calls see
		// it.
		if (user == null || TextUtils.isEmpty(user.user_id)) {
			user = (User) savedInstanceState.getSerializable("user");
			WaveApplication.getInstance().setUser(user);
		}
		setContentView(R.layout.activity_regist_4);
		// sp must be assigned before initData, which reads the cache through it.
		sp = getSharedPreferences("CategoryList",
				Context.MODE_PRIVATE);
		initView();
		initData();
		initListener();
	}

	/**
	 * Created with the activity, so handleMessage runs on that thread's looper even when the
	 * message is posted from the network callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A fresh adapter over the whole cateList is built on each message.
			CategorysAdapter adapter = new CategorysAdapter(cateList);
			lv_categorys.setAdapter(adapter);
		}
	};
	
	/**
	 * @description:从sp中获取list列表
	 */
	private boolean getDataForSp() {
		// A stored size of 0 means no cache, so this returns false and initData falls back to the
		// network. With size 2 it reads cate_id0, cate_name0 and so on, then cate_id1 and so on,
		// defaulting missing ints to 0 and strings to "".
		categorys_size = sp.getInt("categorys_size", 0);
		if (categorys_size != 0) {
			for (int i = 0; i < categorys_size; i++) {
				Category cate = new Category();
				cate.cate_id =
				sp.getInt("cate_id" + i , 0);
				cate.cate_name =  sp.getString("cate_name" + i , "");
				cate.cate_logo =  sp.getString("cate_logo" + i , "");
				cate.cate_summary =  sp.getString("cate_summary" + i , "");
				cateList.add(cate);
			}
			handler.sendEmptyMessage(0);
			return true;
		}
		return false;
	}
	
	/**
	 * @description:从网络获取list列表
	 */
	private void getDataForNet() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "categorylist", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void onSuccess(String res) {
				// The list is filled and the handler notified only for errno 0 with a non-empty
				// "categorys" array. Otherwise the screen stays empty and no toast is shown.
				if(JsonUtils.getErrorno(res) == 0){
					JSONArray categorys_array = JSON.parseObject(res).getJSONArray("categorys");
					if (categorys_array != null && categorys_array.size() > 0) {
						for (int i=0;i<categorys_array.size();i++) {
							JSONObject json_Obj = categorys_array.getJSONObject(i);
							Category cate = new Category();
							cate.cate_id = json_Obj.getInteger("cate_id");
							cate.cate_name = json_Obj.getString("cate_name");
							cate.cate_logo = json_Obj.getString("cate_logo");
							cate.cate_summary = json_Obj.getString("cate_summary");
							cateList.add(cate);
						}
						handler.sendEmptyMessage(0);
						
					}
				}
			}
			@Override
			public void onFailure(HttpException e, String res) {
				UIUtils.showToastSafe("网络异常");
			}
			@Override
			public void setRequestParams(RequestParams params) {
				// The category request carries type=1 as a query parameter.
				params.addQueryStringParameter("type", "1");
			}
		});
		
	}

	private void initData() {
		cateList = new ArrayList<Category>();
		tempCateList = new ArrayList<Category>();
		// The network is hit only when the cache yielded nothing.
		if (!getDataForSp()) {
			getDataForNet();
		}
	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_titleview.setTitle("选择喜欢的分类吧");
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back clears the activity stack and restarts at the login/register screen.
				WaveApplication.finishActivities();
				startActivity(new Intent(mActivity,LoginRegistActivity.class));
			}
		});
		tv_titleview.setRightVisibility();
		tv_titleview.setRightTitle("完成");
		tv_titleview.setRightTitleColor(Color.parseColor("#fb7222"));
		lv_categorys = (ListView)findViewById(R.id.lv_categorys);
		rl_loading = (LoadingView)findViewById(R.id.rl_loading);
		// Label for the overlay shown while the selection is being submitted.
		rl_loading.setText("登录中...");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so onCreate can restore the user after the process is recreated.
		outState.putSerializable("user", WaveApplication.getInstance()
				.getUser_2());
		super.onSaveInstanceState(outState);
	}

	private void initListener() {
		lv_categorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row's check image is read from the tag stored on the row view under
				// R.id.add_second.
				ImageView iv_select = (ImageView) view
						.getTag(R.id.add_second);
				// Toggles the tapped category. Selecting appends it to tempCateList and removing
				// takes it out, so tempCateList keeps tap order, which becomes the index order of
				// category_ids in the request.
				if (cateList.get(position).is_selected) {
					tempCateList.remove(cateList.get(position));
					cateList.get(position).is_selected = false;
					iv_select
							.setImageResource(R.drawable.icon_reg_unchecked);
				} else {
					tempCateList.add(cateList.get(position));
					cateList.get(position).is_selected = true;
					iv_select.setImageResource(R.drawable.icon_reg_checked);
				}

			}
		});
		tv_titleview.setRightOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The overlay is shown on every tap, even when a submit is already running.
				rl_loading.setVisibility(View.VISIBLE);
				// Check-and-set of is_reg under the listener's own lock, so a repeated tap while a
				// request is pending does not send a second one.
				synchronized (this) {
					if(!is_reg){
						is_reg=true;
						commitRegsitInfo();
					}
				}
			}
		});
	}
	
	private void commitRegsitInfo() {
		RequestParams params = WaveApplication.getParams_2();
		// The server identifies the registering user by the uniqid header.
		params.setHeader("uniqid",user.uniqid);
		for (int i = 0; i < tempCateList.size(); i++) {
			// Picks with ids 5 and 9 become category_ids[0]=5 and category_ids[1]=9. An empty
			// selection sends no category ids at all.
			params.addBodyParameter("category_ids[" + i + "]",
					String.valueOf(tempCateList.get(i).cate_id));
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, WaveApplication.getUri()
				+ "reginfo?tn=json&step=2", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						is_reg=false;
						rl_loading.setVisibility(View.GONE);
						UIUtils.showToastSafe("网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String res = response.result;
						// The body is decoded with CyptoUtils before errno and message are read
						// from it.
						String decode = CyptoUtils.decode(res);
						int errno = JsonUtils.getErrorno(decode);
						if (errno == 0) {
							// 同步下sp里的分类信息
							String categories_json = JSON
									.toJSONString(tempCateList);
							// Picks go to the separate "_startup" preferences as a JSON string
							// under "category", not into the "CategoryList" cache read at startup.
							SharedPreferences sp = getSharedPreferences(
									"_startup", Context.MODE_PRIVATE);
							sp.edit().putString("category", categories_json)
									.commit();
							// The decoded response is parsed as the new User. Its uniqid is set as
							// the application name before setUser and setCatchPath run.
							User user = JSON.parseObject(decode, User.class);
							WaveApplication.setName(user.uniqid);
							WaveApplication.getInstance().setUser(user);
							WaveApplication.getInstance().setCatchPath();
							// The chat login uses credentials from the response, and the screen
							// only moves on once this login succeeds.
							EMChatManager.getInstance().login(user.im_login_name,
									user.im_login_passwd, new EMCallBack() {

										@Override
										public void onSuccess() {
											// hideLoading is used here instead of a direct
											// setVisibility so that the change is posted to the
											// main thread.
											hideLoading();
											is_reg=false;
											// The stack is cleared before HomeActivity starts, so
											// back does not return to registration.
											WaveApplication.finishActivities();
											Intent intent = new Intent(
													mActivity,HomeActivity.class);
											startActivity(intent);
										}

										@Override
										public void onProgress(int progress,
												String status) {

										}

										@Override
										public void onError(int code,
												String message) {
											is_reg=false;
											hideLoading();
											UIUtils.showToastSafe("网络异常,请重新登录!");
										}
									});
						} else {
							// A non-zero errno unlocks submission and shows the server's own
							// message.
							is_reg=false;
							rl_loading.setVisibility(View.GONE);
							UIUtils.showToastSafe(JsonUtils
									.getShowMsg(decode));

						}
					}
				});
	}

	/**   
	 * @Description:隐藏loading图
	 */
	private void hideLoading(){
		UIUtils.runInMainThread(new Runnable() {
			
			@Override
			public void run() {
				rl_loading.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Binds each Category row through a CategoryHolder.
	 */
	class CategorysAdapter extends BaseListViewAdapter<Category> {

		public CategorysAdapter(List<Category> datas) {
			super(datas);
		}

		@Override
		public BaseHolder getHolder() {
			return new CategoryHolder(mActivity);
		}
	}
	

}
