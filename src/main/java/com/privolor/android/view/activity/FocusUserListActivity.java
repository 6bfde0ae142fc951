/*
 * Shows a paged user list from the userlist endpoint, with list_type, type_id and obj_id taken
 * from the launching intent and passed through as query parameters. onCreate reads those extras,
 * then builds views, requests page 1 and wires listeners. Each success either replaces (page 1) or
 * appends to the shared list and posts to handler to redraw; errors reported by the server are
 * shown as a toast. The page field is moved by the refresh listener and stepped back on a failed
 * load-more.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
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

public class FocusUserListActivity extends BaseActivity {

	private UserListAdapter adapter;
	/**
	 * Adapter's backing list of User entries; changed only in the network callback, which then
	 * posts to handler.
	 */
	private List<Card> list;

	private String list_type;
	private String type_id;
	private String obj_id;
	private int page = 1;

	private RefreshListView lv;
	private LoadingView rl_loading;
	private TitleView tv_titleview;

	/**
	 * Any message redraws the list; only what 0 is sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// These three extras go into every request unchanged.
		list_type = intent.getStringExtra("list_type");
		type_id = intent.getStringExtra("type_id");
		obj_id = intent.getStringExtra("obj_id");

		// Reuses the fans list layout, so the list view is found under the lv_fans id.
		setContentView(R.layout.activity_fans_list);

		initView();
		initData();
		initListener();
	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_titleview.setTitle("感兴趣的人");
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_titleview.setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		lv = (RefreshListView) findViewById(R.id.lv_fans);
	}

	private void initData() {
		list = new ArrayList<Card>();
		adapter = new UserListAdapter(list);
		lv.setAdapter(adapter);
		
		// The page is 1 here, so the first response clears the list before filling it.
		getDataFromNet(page);
	}

	/**
	 * The page is passed by value, so the callbacks compare the page this request asked for with
	 * the current page field.
	 */
	private void getDataFromNet(final int page) {

		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userlist",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						// The header value is read from the application's stored user at request
						// time.
						params.setHeader("uniqid", WaveApplication.getInstance()
								.getUser_2().uniqid);
						params.addQueryStringParameter("list_type", list_type);
						params.addQueryStringParameter("type_id", type_id);
						params.addQueryStringParameter("obj_id", obj_id);
						params.addQueryStringParameter("page", String.valueOf(page));
					}

					@Override
					public void onSuccess(String result) {
						rl_loading.setVisibility(View.GONE);
						int errorno = JsonUtils.getErrorno(result);
						if (errorno == 0) {
							JSONObject parseObject = JSON.parseObject(result);
							JSONArray userList = parseObject.getJSONArray("user_list");
							Integer next_page = parseObject.getInteger("next_page");
							// A next_page of 0 marks the last page and stops load-more.
							if (next_page == 0) {
								lv.isNoMoreData();
							}
							if (page == 1) {
								list.clear();
							}

							for (Object object : userList) {
								User user = JSON.parseObject(
										object.toString(), User.class);
								list.add(user);
							}
							handler.sendEmptyMessage(0);
						} else {
							// On a server error the list is left unchanged and the server's
							// message is shown.
							UIUtils.showToastSafe(JsonUtils.getShowMsg(result));
						}

						// Runs on both the success and the server-error branch, so the refresh
						// indicator stops either way.
						lv.completeRefresh();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lv.completeRefresh();
						rl_loading.setVisibility(View.GONE);
						// Step back only for a failed load-more still matching the current page:
						// failing page 4 with page at 4 sets it to 3, so the next load-more asks
						// for 4 again.
						if (page > 1 && page == FocusUserListActivity.this.page) {
							FocusUserListActivity.this.page = page - 1;
						}
					}
				});
	}

	private void initListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions 0 and list.size()+1 are not data rows; data position n maps to list
				// index n-1.
				if (position != 0 && position != list.size() + 1) {
					Intent intent = new Intent(mActivity,
							UserInfoActivity.class);
					User user = (User) list.get(position - 1);
					intent.putExtra("userInfo", user); // 传进去的是对象
					// The follow flag is also sent as a separate extra beside the user object.
					intent.putExtra("user_is_follow", user.user_is_follow);

					intent.putExtras(intent);
					startActivity(intent);
				}
			}
		});

		lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// Pull-to-refresh resets paging to 1. Load-more increments page before the
				// request, and a network failure of that request steps page back.
				page = 1;
				getDataFromNet(page);
			}

			@Override
			public void onLoadingMore() {
				page++;
				getDataFromNet(page);
			}
		});
	}

	@Override
	protected boolean Condition() {
		return true;
	}

	/**
	 * Same FansHolder rows as the fans screen, over the shared list.
	 */
	class UserListAdapter extends BaseListViewAdapter<Card> {

		public UserListAdapter(List<Card> list) {
			super(list);
		}

		@Override
		public BaseHolder getHolder() {
			return new FansHolder(mActivity);
		}
	}
}
