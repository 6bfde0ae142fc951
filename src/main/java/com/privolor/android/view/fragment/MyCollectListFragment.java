/*
 * Shows the user's collected lists in a pull-to-refresh list, first from the local card cache and
 * then from the "userlists" endpoint with list type 3, page by page. initView wires the list and
 * its refresh callbacks. initData loads cached cards, picks an adapter and starts the first fetch.
 * getDataFromNet appends parsed Orders to collectList and posts to the handler, which updates the
 * empty text and the adapter. When the activity's come_from is 40, tapping a row returns that
 * entry to the activity.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏的清单
 */
public class MyCollectListFragment extends BaseFragment{

	private MyListActivity activity;
	private ShareOrdersAdapter ordersAdapter;
	private RefreshListView lv;
	private LoadingView rl_loading;
	private TextView tv_no_data;
	/**
	 * Backing list shared with the adapter; initData replaces it with the list read from the
	 * cache, so the adapter must be created after that call.
	 */
	private List<Card> collectList;
	/**
	 * Last page requested; 1 is the first page, which also resets the cached copy.
	 */
	private int page = 1;
	private CardAdapter adapter;
	/**
	 * Static flag checked in onResume; while it is set, initData skips its first fetch, and the
	 * next onResume reloads from page 1 and clears it.
	 */
	public static boolean foucs_have_change = false;

	/**
	 * Bound to the looper of the thread that built the fragment, so network callbacks post here to
	 * touch views; every message value triggers the same update.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (collectList.size() == 0) {
				tv_no_data.setVisibility(View.VISIBLE);
			} else {
				tv_no_data.setVisibility(View.GONE);
			}
			// Only the adapter created for this come_from value in initData exists, so this branch
			// must match the one there.
			if (activity.come_from==40) {
				ordersAdapter.notifyDataSetChanged();
				lv.completeRefresh();
			} else {
				adapter.notifyDataSetChanged();
				lv.completeRefresh();
			}
		}
	};


	@Override
	public void onResume() {
		// The null check skips the reload if initView has not yet created the list.
		if (foucs_have_change&&collectList!=null)
		{
			collectList.clear();
			page=1;
			getDataFromNet(String.valueOf(page));
			foucs_have_change =false;
		}
		super.onResume();
	}
	
	
	
	
	@Override
	public View initView() {
		activity = (MyListActivity)mActivity;
		View view = View.inflate(mActivity, R.layout.fragment_basefragment, null);
		collectList= new ArrayList<Card>();
		lv = (RefreshListView) view.findViewById(R.id.lv);
		rl_loading = (LoadingView) view.findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		tv_no_data.setText("你还没有收藏清单");

		// Picker mode: a tapped row is handed back to the activity.
		if (activity.come_from==40) {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows 0 and size+1 hold no entry, so row i maps to index i-1; with 3 entries,
					// rows 1 to 3 map to indices 0 to 2, and rows 0 and 4 are ignored.
					if (position != 0 && position != (collectList.size() + 1)) {
						//设置结果，并进行传送
						Intent intent = new Intent();
						intent.putExtra("order", (Serializable)collectList.get(position - 1));
						// The activity receives result code 22 with the entry under "order", then
						// closes.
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
				// Advanced before the request so onFailure can roll it back.
				page = page + 1;
				getDataFromNet(String.valueOf(page));
			}
		});
		return view;
	}

	@Override
	public void initData() {
		// Must run before the adapter is built, since it replaces collectList.
		getDataFromLocation();
		if (activity.come_from==40) {
			ordersAdapter = new ShareOrdersAdapter(collectList);
			lv.setAdapter(ordersAdapter);
		} else {
			adapter = new CardAdapter(mActivity,
					collectList, "favlist");
			lv.setAdapter(adapter);
		}
		// Cached entries are shown at once, so the loading view is hidden without waiting for the
		// network.
		if (collectList.size() > 0) {
			rl_loading.setVisibility(View.GONE);
		}


		if (!foucs_have_change){
			getDataFromNet(String.valueOf(page));
		}

	}


	private void getDataFromLocation() {
		//本地数据库
		collectList=CardDao.getInstance().selectCardList("menu_collectlist", "false");
	}



	/**
	 * The parameter shadows the field: inside the callbacks, plain page is the requested string,
	 * and the field is reached through MyCollectListFragment.this.
	 */
	public void getDataFromNet(final String page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userlists", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				params.addQueryStringParameter("page", page);
				params.addQueryStringParameter("lists_type_id", "3");
			}

			@Override
			public void onSuccess(String decode) {
				rl_loading.setVisibility(View.GONE);
				int errorno = JsonUtils.getErrorno(decode);
				if (errorno == 0) {
					JSONObject obj = JSON.parseObject(decode);
					JSONArray list_items_json_array =obj.getJSONArray("lists_list");
					Integer next_page = obj.getInteger("next_page");
					// A next_page of 0 tells the list that no further load-more is possible.
					if (next_page == 0){
						lv.isNoMoreData();
					}


					// A first-page response replaces both the shown list and its cached copy, so a
					// pull refresh does not duplicate rows.
					if (page.equals("1")&&collectList!=null) {
						//清除本地的数据
						collectList.clear();
						CardDao.getInstance().deleteCardList("menu_collectlist", "false");
					}
					for (Object object : list_items_json_array){
						String orders_json = object.toString();
						Orders orders = JSON.parseObject(orders_json, Orders.class);
						orders.type_id = 5;
						orders.msg_type = 5;
						if (collectList!=null){
							collectList.add(orders);
						}

						//保存到本地数据库
						//第一次才保存到本地
						if (String.valueOf(page).equals("1")) {
							// Cache keys are filled in only for first-page entries, because only
							// those are stored; they must match the location and flag that
							// getDataFromLocation reads.
							orders.obj_id = orders.list_id;
							orders.location = "menu_collectlist";
							orders.is_my = "false";
							orders.sub_type_id = "";
							CardDao.getInstance().addCard(orders);
						}

					}
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(HttpException exc, String str) {
				UIUtils.showToastSafe("网络异常");
				// Roll back only if the field still holds the failed page. For example, a failed
				// page 3 with the field at 3 sets it to 2, so the next load-more asks for 3 again,
				// while a field already reset to 1 by a pull refresh is left alone.
				if (!page.equals("1") && String.valueOf(MyCollectListFragment.this.page).equals(page)) {
					MyCollectListFragment.this.page--;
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
	 * Picker-mode adapter; each row of the same collectList is drawn by ShareOrdersHolder.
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
