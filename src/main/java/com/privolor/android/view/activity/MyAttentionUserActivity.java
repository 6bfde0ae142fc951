/*
 * Shows the users that a given user follows, taken from the "user" intent extra, in a
 * pull-to-refresh list with paging. When that user has the same user_id as the inherited user,
 * cached cards stored under "menu_user"/"false" are shown first; otherwise the list starts empty.
 * In both cases page 1 is then fetched from "followuser". The list field is the one ArrayList the
 * adapter wraps, and the shared page field tracks the last page asked for: pull refresh sets it to
 * 1, load-more adds 1, and a failed request steps it back. After each successful reply the handler
 * shows or hides the empty-text view.
 */
package com.privolor.android.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.controller.holder.FansHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人列表界面
 *
 */
@SuppressLint("HandlerLeak")
public class MyAttentionUserActivity extends BaseActivity {

	private TitleView tv_titleview;
	private RefreshListView lv_fans;
	private LoadingView rl_loading;
	
	private MyFansAdapter adapter;
	private TextView tv_no_data;
	private ArrayList<Card> list;
	private User mUser;
	/**
	 * Page most recently requested; it starts at 1 and load-more reads it to pick the next page.
	 */
	private int page = 1;
	private final int FILL_DATA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = (User) getIntent().getSerializableExtra("user");
		setContentView(R.layout.activity_fans_list);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		lv_fans = (RefreshListView) findViewById(R.id.lv_fans);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_no_data.setText("还没有关注");
	}

	private void initData() {
		tv_titleview.setTitle("关注的人");
		
		// Compares user_id strings, so the cache is read, and later rewritten, only when the shown
		// user has the same id as the inherited user.
		if(mUser.user_id.equals(user.user_id)){
			getDataFromLocation();
		}else{
			list = new ArrayList<>();
		}
		// The adapter keeps this list object, so every later clear and add in onSuccess goes
		// through it; list must not be replaced after this point.
		adapter = new MyFansAdapter(list);
		lv_fans.setAdapter(adapter);
		// With cached cards on screen the loading view is hidden at once; with an empty list it
		// stays up until the network reply arrives.
		if(list.size() > 0 ){
			rl_loading.setVisibility(View.GONE);
		}
		getDataFromNet(page);
	}

	private void getDataFromLocation() {
		list = (ArrayList<Card>) CardDao.getInstance().selectCardList(
				"menu_user", "false");
	}

	/**
	 * The page parameter shadows the field, so the callbacks see the page this request asked for
	 * even if the field changes before the reply.
	 */
	private void getDataFromNet(final int page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "followuser",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", user.uniqid);
						params.addQueryStringParameter("user_id", mUser.user_id);
						params.addQueryStringParameter("page",
								String.valueOf(page));
					}

					@Override
					public void onSuccess(String decode) {
						rl_loading.setVisibility(View.GONE);
						int errorno = JsonUtils.getErrorno(decode);
						if (errorno == 0) {
							JSONObject obj = JSON.parseObject(decode);
							JSONArray list_items_json_array = obj
									.getJSONArray("follow_list");
							Integer next_page = obj.getInteger("next_page");
							// A next_page of 0 tells the list view that no further page should be
							// loaded.
							if (next_page == 0) {
								lv_fans.isNoMoreData();
							}

							// 如果是第一页，先清除已经缓存的数据
							if (String.valueOf(page).equals("1")) {
								list.clear();
								// Only for the own list: the follow count from page 1 is copied
								// onto the user and saved through the application object, and the
								// old cache rows are deleted so that page 1 can be written again
								// below.
								if(mUser.user_id.equals(user.user_id)){
									Integer follow_num = obj
											.getInteger("follow_num");
									user.user_follow_num = follow_num;
									WaveApplication.getInstance().setUser(user);
									CardDao.getInstance().deleteCardList(
											"menu_user", "false");
								}
							}

							for (Object object : list_items_json_array) {
								String product_json = object.toString();
								User focus_user = JSON.parseObject(product_json,User.class);
								
								// Every parsed user is tagged with type_id 8 before it is added to
								// the list.
								focus_user.type_id = 8;
								list.add(focus_user);
								// user中id和obj_id一致，方便插入到数据库中
								if (String.valueOf(page).equals("1")) {
									focus_user.obj_id = focus_user.user_id;
									focus_user.location = "menu_user";
									focus_user.is_my = "false";									
									focus_user.sub_type_id = "";
									// Only page 1 of the own list reaches the database, so the
									// cache holds at most the first page.
									if(mUser.user_id.equals(user.user_id)){
										CardDao.getInstance().addCard(focus_user);
									}
								}
								adapter.notifyDataSetChanged();
							}
							// Posting FILL_DATA lets the handler choose between the empty text and
							// the list once the page has been added.
							handler.sendEmptyMessage(FILL_DATA);
						}
						lv_fans.completeRefresh();
					}

					@Override
					public void onFailure(HttpException exception,
							String errorMsg) {
						UIUtils.showToastSafe("网络异常");
						// The guard keeps a newer pull refresh intact: if page was reset to 1
						// while this request ran, the field no longer equals the failed page and
						// is left alone. A failed page 1 is never stepped back.
						if (page > 1 && MyAttentionUserActivity.this.page == page) {
							MyAttentionUserActivity.this.page = page - 1;
						}
						lv_fans.completeRefresh();
						rl_loading.setVisibility(View.GONE);
					}
				});
	}

	private void initListener() {
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the position just after the last card are not cards; other rows
				// map to list index position - 1. With 5 cards, positions 1 to 5 open list.get(0)
				// to list.get(4) and position 6 is ignored.
				if(position == 0 || position == list.size()  + 1){
					return;
				}
				Intent intent = new Intent(mActivity,
						UserInfoActivity.class);
				User user = (User) list.get(position - 1);
				intent.putExtra("userInfo",user);
				intent.putExtras(intent);
				startActivity(intent);
			}
		});
		
		lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onPullRefresh() {
				
				page = 1;
				getDataFromNet(page);
			}
			
			@Override
			public void onLoadingMore() {
				// If a page fails, onFailure steps page back, so the next load-more asks for
				// the same page again.
				page = page + 1;
				getDataFromNet(page);
			}
		});

	}
	

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILL_DATA:

				// An empty list after a successful reply shows the "还没有关注" text set in initView.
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
	
	class MyFansAdapter extends BaseListViewAdapter<Card> {

		public MyFansAdapter(List<Card> list) {
			super(list);
		}

		@Override
		public BaseHolder getHolder() {
			return new FansHolder(mActivity);
		}
	}

	@Override
	protected boolean Condition() {
		return true;
	}
}
