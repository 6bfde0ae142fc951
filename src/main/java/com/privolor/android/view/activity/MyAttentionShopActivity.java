/*
 * Shows the shops the user follows in a pull-to-refresh list. Cards cached under location
 * menu_shop are displayed first, and then page 1 is requested from the followshop endpoint. A
 * page-1 response clears the in-memory list and the cached shop rows, then refills both, while
 * later pages are only appended in memory. The adapter is bound to that same list object, and a
 * Handler message posted after each successful load redraws it and shows or hides the empty-state
 * text.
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
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Shop;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;

public class MyAttentionShopActivity extends BaseActivity {

	private TitleView tv_titleview;
	private RefreshListView lv_fans;
	/**
	 * The one list instance handed to CardAdapter. The code only clears and appends to it, never
	 * reassigns it, which is what keeps the adapter in sync.
	 */
	private ArrayList<Card> list;
	private CardAdapter adapter;
	/**
	 * Page last asked for. It starts at 1 for the first request that initData sends.
	 */
	private int page = 1;
	private LoadingView rl_loading;
	private TextView tv_no_data;
	private final int FILL_DATA = 1;

	/**
	 * Created with the main thread's looper during construction, so list and view updates from
	 * FILL_DATA happen on that thread.
	 */
	private Handler handler = new Handler() {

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
		tv_no_data.setText("你还没有关注店铺");
	}

	private void initData() {
		tv_titleview.setTitle("店铺");

		getDataFromLocation();

		adapter = new CardAdapter(mActivity, list, "favshop");
		lv_fans.setAdapter(adapter);
		// A non-empty cache hides the loading view right away. An empty cache keeps it up until
		// the network answers.
		if (list.size() > 0) {
			rl_loading.setVisibility(View.GONE);
		}
		getDataFromNet(page);
	}

	private void getDataFromLocation() {
		list = CardDao.getInstance().selectCardList("menu_shop", "false");
	}

	private void getDataFromNet(final int page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "followshop",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void onSuccess(String decode) {
						rl_loading.setVisibility(View.GONE);
						int errorno = JsonUtils.getErrorno(decode);
						if (errorno == 0) {
							// The response is parsed before anything is cleared, so a page-1 reply
							// with error number 0 replaces old content only after it has been
							// read.
							JSONObject obj = JSON.parseObject(decode);
							JSONArray list_items_json_array = obj
									.getJSONArray("follow_list");
							Integer next_page = obj.getInteger("next_page");
							// next_page equal to 0 marks the end, so the list stops offering
							// load-more.
							if (next_page == 0) {
								lv_fans.isNoMoreData();
							}
							if (String.valueOf(page).equals("1")) {
								list.clear();
								CardDao.getInstance().deleteCardList("menu_shop", "false");
							}
							for (Object object : list_items_json_array) {
								// BeanUtils builds each item with type code 1 and casts it to
								// Shop. The object is added to the list before its cache fields
								// are set, but it is the same instance, so the stored card also
								// carries obj_id from shop_id and location menu_shop.
								Shop shop = (Shop) BeanUtils.switchType2Card(
										String.valueOf(1), "",
										object.toString());
								list.add(shop);
								if (String.valueOf(page).equals("1")) {
									shop.obj_id = shop.shop_id;
									shop.location = "menu_shop";
									shop.is_my = "false";
									shop.sub_type_id = "";
									CardDao.getInstance().addCard(shop);
								}
							}
							handler.sendEmptyMessage(FILL_DATA);
						}
						// Always stops the refresh indicator after a response, even when the error
						// number is nonzero and the list is untouched.
						lv_fans.completeRefresh();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						UIUtils.showToastSafe("网络异常");
						// Rolls back only when the field still equals the failed page. For
						// example, a failed request for page 2 sets the field back to 1, so the
						// next load-more asks for page 2 again.
						if (page > 1 && MyAttentionShopActivity.this.page == page) {
							MyAttentionShopActivity.this.page = page - 1;
						}
						lv_fans.completeRefresh();
						rl_loading.setVisibility(View.GONE);
					}

					@Override
					public void setRequestParams(RequestParams params) {
						// The uniqid header is read from the application's current user, and the
						// page number is sent as a query parameter.
						params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
						params.addQueryStringParameter("page",
								String.valueOf(page));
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
		lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullRefresh() {
				page = 1;
				getDataFromNet(page);
			}

			@Override
			public void onLoadingMore() {
				// The page number goes up before each load-more, goes back one step when that
				// request fails, and is reset to 1 by pull-to-refresh.
				page = page + 1;
				getDataFromNet(page);
			}
		});
	}

	@Override
	protected boolean Condition() {
		return true;
	}

}
