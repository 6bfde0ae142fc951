/*
 * Shows a paged list of one user's fans fetched from the fansuser endpoint, and keeps a local card
 * cache when that user matches the inherited user field. onCreate reads the viewed user from the
 * intent, then builds views, loads data and wires listeners in that order, since initData and
 * initListener need the views. getDataFromNet fills the shared list field on success and posts to
 * handler, which redraws the adapter. The page field is advanced by load-more, reset by
 * pull-to-refresh and stepped back on a failed request. The cache is read once at start and
 * written only from page 1 responses.
 */
package com.privolor.android.view.activity;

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

public class FansListActivity extends BaseActivity {

	private TitleView tv_titleview;
	private RefreshListView lv_fans;
	private TextView tv_no_data;
	private LoadingView rl_loading;
	private User mUser;

	/**
	 * Backs the adapter directly, so every change must be followed by notifyDataSetChanged; it
	 * holds User objects as Card entries and is replaced only in initData.
	 */
	private List<Card> list;
	private MyFansAdapter adapter;
	/**
	 * Page the list has reached; starts at 1 and is shared by the refresh listener and the failure
	 * callback.
	 */
	private int page = 1;

	/**
	 * Message 0 means a page was merged into list and the view must redraw. Message 1 means the
	 * server returned a nonzero errorno or the request failed, so only the refresh spinner is stopped.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(list.size() == 0){
					tv_no_data.setVisibility(View.VISIBLE);
				}else{
					tv_no_data.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				lv_fans.completeRefresh();
				break;
			case 1:
				lv_fans.completeRefresh();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Whose fans are listed; its user_id is compared with the inherited user field to decide
		// whether the cache is read and written.
		mUser = (User) getIntent().getSerializableExtra("user");
		setContentView(R.layout.activity_fans_list);
		
		initView();
		initData();
		initListener();
	}
	

	private void initListener() {
		lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and list.size()+1 are not data rows; data row n sits at list index
				// n-1, so tapping position 1 opens list.get(0).
				if(position!=0 && position!=list.size()+1){
					Intent intent = new Intent(mActivity, UserInfoActivity.class);
					User user = (User)list.get(position-1);
					intent.putExtra("userInfo", user);
					intent.putExtras(intent);
					startActivity(intent);	
				}
			}
		});
		
		lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// Refresh restarts at page 1, whose response replaces the list instead of
				// appending to it.
				page = 1;
				getDataFromNet(String.valueOf(page));
			}

			@Override
			public void onLoadingMore() {
				// The page is advanced before the request so the callback can compare against it;
				// onFailure steps it back.
				page++;
				getDataFromNet(String.valueOf(page));
			}
		});
	}

	private void initData() {
		// For the user's own fans the cached cards are shown at once while the network request
		// runs; for anyone else the list starts empty.
		if (mUser.user_id.equals(user.user_id)) {
			getDataFromLocation();
		} else {
			list = new ArrayList<Card>();
		}
		
		adapter = new MyFansAdapter(list);
		lv_fans.setAdapter(adapter);
		
		// The loading view is hidden right away when the cache had entries; otherwise it stays
		// until the first response arrives.
		if(list.size()>0){
			rl_loading.setVisibility(View.GONE);
		}
		
		getDataFromNet(String.valueOf(page));
	}

	private void getDataFromLocation() {
		list = CardDao.getInstance().selectCardList("menu_user", "true");
	}


	/**
	 * The page argument is captured as a string, so the callbacks see the page this request asked
	 * for even if the page field changes meanwhile.
	 */
	public void getDataFromNet(final String page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "fansuser", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addQueryStringParameter("type_id", "8");
				params.addQueryStringParameter("obj_id", mUser.user_id);
				params.addQueryStringParameter("page", page);
			}

			@Override
			public void onSuccess(String json) {
				rl_loading.setVisibility(View.GONE);
				int errorno = JsonUtils.getErrorno(json);
				if(errorno==0)
				{
					JSONObject obj = JSON.parseObject(json);
					JSONArray list_items_json_array = obj.getJSONArray("fans_list");
					Integer next_page = obj.getInteger("next_page");
					// A next_page of 0 marks the last page, so load-more is stopped for the list.
					if(next_page==0)
					{
						lv_fans.isNoMoreData();
					}
					// Page 1 replaces the list; for the user's own list it also stores the new
					// fans_num on the user, saves that through WaveApplication and drops the
					// cached cards so they can be rewritten below.
					if(page.equals("1"))
					{
						list.clear();
						if(mUser.user_id.equals(user.user_id))
						{
							Integer fans_num = obj.getInteger("fans_num");
							user.user_fans_num = fans_num;
							WaveApplication.getInstance().setUser(user);
							CardDao.getInstance().deleteCardList("menu_user", "true");
						}						
					}
					for (Object object : list_items_json_array) {
						String user_json = object.toString();
						User fans_user = JSON.parseObject(user_json, User.class);
						fans_user.type_id = 8;
						list.add(fans_user);
						
						// Only page 1 entries are tagged with menu_user and is_my true, the keys
						// getDataFromLocation reads, and they are saved to the cache only for the
						// own list; the list holds this same object, so the tags appear there too.
						if(page.equals("1")){
							fans_user.obj_id = fans_user.user_id;
							fans_user.location = "menu_user";
							fans_user.is_my = "true";
							fans_user.sub_type_id = "";
							if(mUser.user_id.equals(user.user_id))
							{
								CardDao.getInstance().addCard(fans_user);
							}
							
						}
					}
					handler.sendEmptyMessage(0);
				}else {
					handler.sendEmptyMessage(1);
				}		
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToastSafe("网络异常");
				// The page is rolled back only when the failed request was a load-more that is
				// still the latest one: with page at 3, a failed page 3 sets it to 2 so the next
				// load-more asks for 3 again, while a late failure for 3 after a refresh reset
				// page to 1 leaves it alone.
				if (!page.equals("1") && page.equals(String.valueOf(FansListActivity.this.page))) {
					FansListActivity.this.page--;
				}
				rl_loading.setVisibility(View.GONE);
				handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Adapter over the shared list that draws each row with a FansHolder.
	 */
	class MyFansAdapter extends BaseListViewAdapter<Card> {

		public MyFansAdapter(List<Card> list) {
			super(list);
		}

		@Override
		public BaseHolder getHolder() {
			return new FansHolder(mActivity);
		}
	}
	
	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_titleview.setTitle("粉丝");
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		lv_fans = (RefreshListView) findViewById(R.id.lv_fans);

		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		// The loading view starts visible and is hidden by initData when the cache has entries, or
		// by the first response.
		rl_loading.setVisibility(View.VISIBLE);

		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_no_data.setText("还没有粉丝");

	}


	@Override
	protected boolean Condition() {
		return true;
	}

}
