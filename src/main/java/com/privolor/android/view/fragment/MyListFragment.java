/*
 * Shows the user's own lists, loading cached entries first and then pages of the "userlists"
 * endpoint with list type 1. initView wires refresh callbacks and, for come_from 40, a row tap
 * that returns the chosen entry. initData swaps in the cached list, builds the matching adapter
 * and fetches the current page. getDataFromNet rewrites the cache on page 1 and appends parsed
 * Orders, then posts message 0 on success or 1 on an error code. The static list_changed flag
 * makes the next onResume reload from page 1.
 */
package com.privolor.android.view.fragment;

import android.content.Intent;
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
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.controller.holder.ShareOrdersHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.view.activity.MyListActivity;

import java.util.List;

/**
 * <B>主类名称: </B>MyListFragment<BR>
 * <B>概要说明: </B>我的fragment<BR>
 *
 */
public class MyListFragment extends BaseFragment {

	/**
	 * Checked and cleared in onResume; while it is set, the next resume empties the list and
	 * fetches page 1.
	 */
	public static boolean list_changed=false;
	private RefreshListView lv;
	/**
	 * Replaced by the cached list in initData, so the adapters must be built after
	 * getDataFromLocation.
	 */
	public List<Card> list;
	private LoadingView rl_loading;
	private int page = 1;
	private TextView tv_no_data;
	private MyListActivity activity;
	private ShareOrdersAdapter ordersAdapter;
	private CardAdapter adapter;

	/**
	 * Message 0 follows a successful page and refreshes the empty text and adapter; message 1
	 * follows an error code and only ends the refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 要及时更新UI
			switch (msg.what) {
				// 请求成功
				case 0:
					if (list.size() == 0) {
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						tv_no_data.setVisibility(View.GONE);
					}
					// Must match the adapter created for this come_from value in initData.
					if (activity.come_from==40) {
						ordersAdapter.notifyDataSetChanged();
						lv.completeRefresh();
					} else {
						adapter.notifyDataSetChanged();
						lv.completeRefresh();
					}
					break;
				case 1:
					lv.completeRefresh();
					break;
			}
		}
	};
	@Override
	public void onResume() {
		if (list_changed)
		{
			// Resetting to page 1 makes onSuccess also clear and rewrite the cached copy.
			page = 1;
			list.clear();
			getDataFromNet(String.valueOf(page));
			list_changed =false;
		}
		super.onResume();
	}
	@Override
	public View initView() {
		activity = (MyListActivity)mActivity;
		View view = View.inflate(mActivity, R.layout.fragment_basefragment, null);
		lv = (RefreshListView) view.findViewById(R.id.lv);
		rl_loading = (LoadingView) view.findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		tv_no_data.setText("还没有清单呢，点击右上角创建一个吧~");

		if (activity.come_from==40) {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Rows 0 and size+1 hold no entry, so row i maps to index i-1; with 2 entries,
					// only rows 1 and 2 respond.
					if (position != 0 && position != (list.size() + 1)) {
						//设置结果，并进行传送
						Intent intent = new Intent();
						// The activity receives result code 22 with the entry under "order", and
						// finishes right after.
						intent.putExtra("order", list.get(position - 1));
						activity.setResult(22, intent);
						activity.finish();
					}
				}

			});
		}

		lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullRefresh() {
				page = 1;
				getDataFromNet(String.valueOf(page));
			}

			@Override
			public void onLoadingMore() {
				// Incremented before the request; both the error branch and onFailure decrement it
				// again for pages above 1.
				page = page + 1;
				getDataFromNet(String.valueOf(page));
			}
		});
		return view;
	}

	@Override
	public void initData() {
		// Runs before the adapter is built, because it replaces list.
		getDataFromLocation();
		if (activity.come_from==40) {
			ordersAdapter = new ShareOrdersAdapter(list);
			lv.setAdapter(ordersAdapter);
		} else {
			adapter = new CardAdapter(mActivity,
					list, "mylist");
			lv.setAdapter(adapter);
		}
		// Cached entries are shown at once, so the loading view is hidden early.
		if (list.size() > 0) {
			rl_loading.setVisibility(View.GONE);
		}
		getDataFromNet(String.valueOf(page));
	}

	private void getDataFromLocation() {
		//本地数据库
		list=CardDao.getInstance().selectCardList("menu_mylist", "true");
	}

	//网络获取数据并处理
	public void getDataFromNet(final String page) {
		// Same endpoint as the collected lists, but with lists_type_id 1 and cache keys
		// "menu_mylist" and "true".
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userlists", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				params.addQueryStringParameter("page", page);
				params.addQueryStringParameter("lists_type_id", "1");
			}

			@Override
			public void onSuccess(String decode) {
				rl_loading.setVisibility(View.GONE);
				int errorno = JsonUtils.getErrorno(decode);
				if (errorno == 0) {
					JSONObject obj = JSON.parseObject(decode);
					JSONArray list_items_json_array =obj.getJSONArray("lists_list");
                    Integer next_page = obj.getInteger("next_page");
                    // A next_page of 0 tells the list to stop offering load-more.
                    if (next_page == 0){
						lv.isNoMoreData();
                    }

					// Page 1 replaces both the shown and the cached lists, so a pull refresh
					// yields no duplicates.
					if (page.equals("1"))
					{
						list.clear();
						CardDao.getInstance().deleteCardList("menu_mylist", "true");
					}
                    for (Object object : list_items_json_array){
                        String orders_json = object.toString();
                        Orders orders = JSON.parseObject(orders_json, Orders.class);
                        orders.type_id = 5;
                        orders.msg_type = 5;
                        list.add(orders);
                        //第一次才保存到本地
                        if (String.valueOf(page).equals("1")){
                            // Cache keys are set only on stored first-page entries and match what
                            // getDataFromLocation reads.
                            orders.obj_id=orders.list_id;
                            orders.location="menu_mylist";
                            orders.is_my="true";
                            orders.sub_type_id="";
                            CardDao.getInstance().addCard(orders);
                        }

                    }
                    handler.sendEmptyMessage(0);
				} else {
					// An error code on a later page rolls the page back; for example, a failed
					// page 2 returns the field to 1.
					if (!page.equals("1")) {
						MyListFragment.this.page--;
					}
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(HttpException exc, String str) {
				UIUtils.showToastSafe("网络异常");
				// A network failure rolls back the same way; the loading view is hidden here
				// because onSuccess never ran.
				if (!page.equals("1")) {
					MyListFragment.this.page--;
				}
				lv.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Picker-mode adapter that draws each entry of list with ShareOrdersHolder.
	 */
	class ShareOrdersAdapter extends BaseListViewAdapter<Card> {

		public ShareOrdersAdapter(List<Card> list) {
			super(list);
		}

		@Override
		public BaseHolder getHolder() {
			return new ShareOrdersHolder(mActivity);
		}

	}
}
