/*
 * Shows the brands the user follows in a pull-to-refresh list. Cached cards stored under location
 * menu_brand are displayed first, and then page 1 is fetched from the followbrand endpoint. A
 * page-1 response replaces both the in-memory list and the cache, while later pages are appended
 * in memory only. The adapter holds the same list object that the request callback clears and
 * fills, and a Handler message tells it to redraw and toggles the empty-state text.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Brand;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;

public class MyAttentionBrandActivity extends BaseActivity {

	private TitleView tv_titleview;
	private RefreshListView lv_fans;
	/**
	 * Shared with CardAdapter. It is created once from the cache and afterwards only cleared or
	 * appended to, never reassigned, so the adapter keeps seeing its contents.
	 */
	private ArrayList<Card> list;
	private CardAdapter adapter;
	/**
	 * Last page requested. Pull-to-refresh sets it to 1, load-more raises it, and a failed
	 * load-more lowers it again.
	 */
	private int page = 1;
	private LoadingView rl_loading;
	private TextView tv_no_data;
	private final int FILL_DATA = 1;
	
	/**
	 * Built when the activity is constructed on the main thread, so FILL_DATA is handled there. An
	 * empty list after a load shows the no-data text.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILL_DATA:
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
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		tv_no_data.setText("你还没有关注品牌");
	}

	private void initData() {
		tv_titleview.setTitle("品牌");
		
		getDataFromLocation();
		
		adapter = new CardAdapter(mActivity, list, "favbrand");
		lv_fans.setAdapter(adapter);
		// If the cache already held cards, the loading view is hidden at once. Otherwise it stays
		// until the first response or failure.
		if (list.size() > 0) {
			rl_loading.setVisibility(View.GONE);
		}
		getDataFromNet(page);
	}

	private void getDataFromLocation() {
		list = CardDao.getInstance().selectCardList("menu_brand", "false");
	}

	private void getDataFromNet(final int page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "followbrand", new WaveHttpUtils.NetWorkCallBack() {
			

			
			public void onSuccess(String decode) {
				rl_loading.setVisibility(View.GONE);
				int errorno = JsonUtils.getErrorno(decode);
				if (errorno == 0) {
					// Equivalent to page == 1. A first page wipes the list and the cached brand
					// rows before refilling them.
					if (String.valueOf(page).equals("1")) {
						list.clear();
						CardDao.getInstance().deleteCardList("menu_brand", "false");
					}
					JSONObject obj = JSON.parseObject(decode);

					Integer next_page = obj.getInteger("next_page");
					// A next_page of 0 tells the list view there is nothing more to load.
					if (next_page == 0) {
						lv_fans.isNoMoreData();
					}
					JSONArray list_items_json_array = obj
							.getJSONArray("follow_list");
					for (Object object : list_items_json_array) {
						// Each item is built by BeanUtils with type code 2 and cast to Brand, and
						// every entry is marked as followed. Only page-1 items get cache fields,
						// with obj_id taken from brand_id, and are written to CardDao.
						Brand brand=(Brand) BeanUtils.switchType2Card(String.valueOf(2), "", object.toString());
						brand.brand_is_follow=1;
						if (String.valueOf(page).equals("1")) {
							brand.obj_id = brand.brand_id;
							brand.location = "menu_brand";
							brand.is_my = "false";
							brand.sub_type_id = "";
							CardDao.getInstance().addCard(brand);
						}
						list.add(brand);
					}
					handler.sendEmptyMessage(FILL_DATA);
				}
				// Runs on success whatever the error number, so the refresh or load-more indicator
				// always stops.
				lv_fans.completeRefresh();
			}

			
			
			public void onFailure(HttpException e, String msg) {
				UIUtils.showToastSafe("网络异常");
				// The page is rolled back only if the field still matches the failed request. For
				// example, if load-more for page 3 fails after a refresh has already reset the
				// field to 1, it stays 1.
				if (page > 1 && MyAttentionBrandActivity.this.page == page) {
					MyAttentionBrandActivity.this.page = page - 1;
				}
				lv_fans.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}

			@Override
			public void setRequestParams(RequestParams params) {
				// The uniqid header comes from the user inherited from BaseActivity, and the page
				// number goes in the query string.
				params.setHeader("uniqid", user.uniqid);
				params.addQueryStringParameter("page", String.valueOf(page));
			}
		});
	}

	private void initListener() {
		tv_titleview.setLeftOnClick(new View.OnClickListener() {

					
					public void onClick(View v) {
						mActivity.finish();
					}
				});
		lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			
			public void onPullRefresh() {
				page = 1;
				getDataFromNet(page);
			}

			
			public void onLoadingMore() {
				// The page is moved forward before the request is sent and is moved back on a
				// network failure, so the next load asks for the same page again.
				page = page + 1;
				getDataFromNet(page);
			}
		});
	}

	protected boolean Condition() {
		return true;
	}

}
