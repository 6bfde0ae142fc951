/*
 * Lists cards similar to one item, chosen by the "type_id" and "obj_id" extras, in a paged
 * pull-to-refresh list. getDataFromNet sends a GET to "similarlist" with the current page. On
 * success, page 1 replaces the list and later pages append; the handler then toggles the
 * empty-data hint and creates or refreshes the CardAdapter on the main thread. The page field is
 * shared between the refresh listener and the callbacks, so each request sends the value page
 * holds when setRequestParams runs.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;

import java.util.ArrayList;

/**
 * 类似商品界面
 */
public class SimilarActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_no_data;
	private RefreshListView listView;
	/**
	 * Created once in initData and handed to the adapter, so clearing and appending here is what
	 * notifyDataSetChanged later displays.
	 */
	private ArrayList<Card> data;
	private CardAdapter adapter;
	private LoadingView rl_loading;
	/**
	 * Starts at 1 and is reset to 1 on pull-refresh; a value of 1 in onSuccess is what triggers
	 * replacing the list instead of appending.
	 */
	private int page = 1;
	private String type_id;
	private String obj_id;

	@Override
	protected boolean Condition() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_similar);
		
		
		Intent intent = getIntent();
		type_id = intent.getStringExtra("type_id");
		obj_id = intent.getStringExtra("obj_id");
		
		listView = (RefreshListView) findViewById(R.id.lv_listview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		// Stays visible until the first response, success or failure, hides it.
		rl_loading.setVisibility(View.VISIBLE);

		tv_no_data = (TextView) findViewById(R.id.tv_no_data);

		initData();
		initListener();
	}

	private void initListener() {
		
		// 点击返回键销毁掉此界面
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullRefresh() {
				// Resetting before the request means the response clears the old cards, so they
				// remain on screen until new data arrives.
				page = 1;
				getDataFromNet();
			}

			@Override
			public void onLoadingMore() {
				// page is raised before the request and lowered again in onFailure if it fails.
				page++;
				getDataFromNet();
			}
		});
	}

	private void initData() {

		data = new ArrayList<Card>();
		
		getDataFromNet();

	}

	/**
	 * 获取类似商品列表
	 */
	private void getDataFromNet() {

		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "similarlist", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				mParams.addQueryStringParameter("type_id", type_id);
				mParams.addQueryStringParameter("obj_id", obj_id);
				mParams.addQueryStringParameter("page", String.valueOf(page));
			}

			@Override
			public void onSuccess(String json) {
				
				rl_loading.setVisibility(View.GONE); // 加载完成隐藏rl_loading

				// Any non-zero errorno shows the server's message and leaves the list unchanged,
				// but the handler and completeRefresh below still run.
				if (JsonUtils.getErrorno(json) == 0) {
					JSONArray jsonArray = JSON.parseObject(json).getJSONArray("card_list");
					// The list is cleared only after a successful page-1 response, so a failed
					// refresh keeps the previous cards.
					if (page == 1) {
						data.clear();
					}

					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// 封装数据
						String type_id = jsonObject.getString("type_id");

						String card_json = jsonObject.get("item").toString();
						Card card = BeanUtils.switchType2Card(type_id, null, card_json);
						data.add(card);
					}
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
				}
				// The handler updates the views, while completeRefresh ends the pull or load-more
				// indicator whichever of the two started the request.
				handler.sendEmptyMessage(0);
				listView.completeRefresh();
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				UIUtils.showToastSafe("网络异常");
				// A failed load-more gives its page back so the next attempt asks for it again.
				if (page > 1) {
					page--;
				}
				// The failure path does not post to the handler, so the no-data hint and the
				// adapter keep their previous state.
				rl_loading.setVisibility(View.GONE);
				listView.completeRefresh();
			}
		});

	}
	/**
	 * Built on the main looper during construction, so onSuccess only needs to send an empty
	 * message to have these view updates run on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// 没有数据时显示提示
			if (data.size() == 0) {
				tv_no_data.setVisibility(View.VISIBLE);
			} else {
				tv_no_data.setVisibility(View.GONE);
			}

			// The adapter is created on the first response rather than in onCreate, and later
			// responses only notify it because it already holds the same list.
			if (adapter == null) {
				adapter = new CardAdapter(mActivity, data, "similar");
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		};
	};	
}
