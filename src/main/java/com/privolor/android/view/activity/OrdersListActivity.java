/*
 * Shows a group's order cards in a pull-to-refresh list, fetched page by page from the
 * "grouplists" endpoint. onCreate wires the list's refresh listener and starts the first load. A
 * pull refresh resets the list and page counter through initData, while loading more just calls
 * getData again. Each successful response appends the parsed Orders to data, advances page, and
 * posts message 0 so the handler updates the list.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群订单列表
 * 
 */
public class OrdersListActivity extends BaseActivity {

	private RefreshListView rlv_list;
	/**
	 * Backing list given to CardAdapter; initData replaces it with a new list rather than clearing
	 * it in place.
	 */
	private List<Card> data;
	/**
	 * Next page to request, starting at 1; it only moves forward after a successful response, so a
	 * failed load-more asks for the same page again.
	 */
	private int page;
	private String group_id;
	private CardAdapter myListAdapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// With ten or fewer items, a new adapter is built around the current data list, which
			// also rebinds the view after a refresh has replaced data. Larger lists keep the
			// existing adapter and only notify it.
			if (msg.what == 0) {
				rlv_list.completeRefresh();
				if (data.size() > 10) {
					myListAdapter.notifyDataSetChanged();
				} else {
					myListAdapter = new CardAdapter(mActivity, data, "group");
					rlv_list.setAdapter(myListAdapter);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderslist);
		initView();
		initData();
	}

	@Override
	protected boolean Condition() {
		return true;
	}

	private void initData() {

		data = new ArrayList<Card>();
		page = 1;
		// Read from the launching intent and sent with every page request.
		group_id = getIntent().getStringExtra("group_id");
		getData();
	}

	private void getData() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "grouplists",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams mParams) {
						mParams.setHeader("uniqid", WaveApplication.getName());
						mParams.addQueryStringParameter("group_id", group_id);
						mParams.addQueryStringParameter("page", String.valueOf(page));
					}

					@Override
					public void onSuccess(String json) {
						int errorno = JsonUtils.getErrorno(json);
						if (errorno != 0) {
							UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
							rlv_list.completeRefresh();
						} else {
							JSONObject parseObject = JSON.parseObject(json);
							JSONArray jsonArray = parseObject.getJSONArray("lists_list");
							// A next_page of 0 marks the last page, so the list stops offering
							// load-more, but the items on this page are still appended below.
							Integer next_page = parseObject.getInteger("next_page");
							if (next_page == 0) {
								// 没有更多数据了
								rlv_list.isNoMoreData();
							}
							for (Object object : jsonArray) {
								Orders order = JSON.parseObject(object.toString(), Orders.class);
								data.add(order);
							}
							// Advanced only on this path, so a server error reported through
							// errorno leaves page on the number just requested.
							page++;
							handler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						rlv_list.completeRefresh();
						UIUtils.showToastSafe("网络异常");
					}
				});
	}

	private void initView() {
		rlv_list = (RefreshListView) findViewById(R.id.rlv_list);
		rlv_list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				initData();
			}

			@Override
			public void onLoadingMore() {
				getData();
			}
		});
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	public void finish(View view) {
		finish();
	}

}
