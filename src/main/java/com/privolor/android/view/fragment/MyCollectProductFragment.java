/*
 * Shows the user's collected goods from the local card cache and then from the "userfav" endpoint,
 * paging on pull-to-refresh and load-more. initData reads cached goods, picks CardAdapter or
 * GoodsAdapter by the activity's come_from, and requests the current page. getDataFromNet appends
 * parsed Goods to list and posts to the handler, which updates the empty text and the adapter.
 * With come_from 20, tapping a row hands that goods item back to the activity and closes it.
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
import com.privolor.android.controller.holder.GoodHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.view.activity.MyProductActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏-商品
 */
public class MyCollectProductFragment extends BaseFragment{

	
	private RefreshListView lv;
	private MyProductActivity activity;
	private LoadingView rl_loading;
	private TextView tv_no_data;
	/**
	 * Replaced in initData by the cached list, so the list created in initView is discarded once
	 * initData runs.
	 */
	private List<Card> list;
	private int page = 1;
	private CardAdapter adapter;
	private GoodsAdapter goodAdapter;

	/**
	 * Every message causes the same refresh; posts from the network callback land on this
	 * handler's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (list.size() == 0) {
				tv_no_data.setVisibility(View.VISIBLE);
			} else {
				tv_no_data.setVisibility(View.GONE);
			}
			// Must mirror the adapter choice in initData, since only one of the two adapters is
			// created.
			if (activity.come_from != 20) {
				adapter.notifyDataSetChanged();
				lv.completeRefresh();
			} else {
				goodAdapter.notifyDataSetChanged();
				lv.completeRefresh();
			}
		}
	};
	@Override
	public View initView() {
		activity = (MyProductActivity)mActivity;
		View view = View.inflate(mActivity, R.layout.fragment_basefragment, null);
		lv = (RefreshListView) view.findViewById(R.id.lv);
		rl_loading = (LoadingView) view.findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		tv_no_data.setText("你还没有收藏商品！\n点击右上角“＋”开始同步商品吧");
		if (activity.come_from == 20) {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Rows 0 and size+1 hold no goods, so row i maps to index i-1; with 2 goods,
					// only rows 1 and 2 respond.
					if (position != 0 && position != (list.size() + 1)) {
						//设置结果，并进行传送
						Intent intent = new Intent();
						intent.putExtra("good", (Serializable)list.get(position - 1));
						// The activity receives result code 11 with the goods item under "good".
						activity.setResult(11, intent);
						activity.finish();
					}
				}

			});
		}
		list=new ArrayList<>();
		lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullRefresh() {
				page = 1;
				getDataFromNet(String.valueOf(page));
			}

			@Override
			public void onLoadingMore() {
				// Advanced before the request; onFailure undoes this for pages above 1.
				page = page + 1;
				getDataFromNet(String.valueOf(page));
			}
		});
		return view;
	}

	@Override
	public void initData() {
		getDataFromLocation();
		if (activity.come_from != 20) {
			adapter = new CardAdapter(mActivity,
					list, "favgoods");
			lv.setAdapter(adapter);
		} else {
			goodAdapter = new GoodsAdapter(list);
			lv.setAdapter(goodAdapter);
		}
		// Cached goods are visible immediately, so the loading view is hidden before the network
		// answers.
		if (list.size() > 0) {
			rl_loading.setVisibility(View.GONE);
		}
		// Always requests the current page on init; no flag gates this call.
		getDataFromNet(String.valueOf(page));
	}
	protected void getDataFromNet(final String page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userfav", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				params.addQueryStringParameter("page", page);
			}

			@Override
			public void onSuccess(String decode) {
				rl_loading.setVisibility(View.GONE);
				int errorno = JsonUtils.getErrorno(decode);
				if (errorno == 0) {
					JSONObject obj = JSON.parseObject(decode);
					JSONArray list_items_json_array =obj.getJSONArray("goods_list");
					Integer next_page = obj.getInteger("next_page");
					// A next_page of 0 stops further load-more requests from the list.
					if (next_page == 0){
						lv.isNoMoreData();
					}

					// The first page replaces both the shown goods and their cached copy.
					if (page.equals("1"))
					{
						//清除本地的数据
						list.clear();
						CardDao.getInstance().deleteCardList("menu_collectgoods", "false");
					}
					for (Object object : list_items_json_array){
						String product_json = object.toString();
						Goods good = JSON.parseObject(product_json, Goods.class);
						good.type_id = 3;
						good.msg_type = 3;
						// Cache fields are set on every goods item, though only first-page items
						// are written to the cache.
						good.obj_id=good.goods_id;
						good.location="menu_collectgoods";
						good.is_my="false";
						good.sub_type_id="";
						list.add(good);
						//第一次才保存到本地
						if (String.valueOf(page).equals("1")){
							CardDao.getInstance().addCard(good);
						}

					}
					handler.sendEmptyMessage(0);
				} else {
					// An error code only ends the refresh animation; the empty text, adapter and
					// page field stay as they were.
					lv.completeRefresh();
				}
			}

			@Override
			public void onFailure(HttpException exc, String str) {
				// Any failed page above 1 steps the field back. For example, a failed page 4
				// leaves page at 3, so the next load-more asks for 4 again.
				if (!page.equals("1")) {
					MyCollectProductFragment.this.page--;
				}
				UIUtils.showToastSafe("网络异常");
				lv.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Reads goods stored under "menu_collectgoods" with flag "false", the same keys that the
	 * network path deletes and writes.
	 */
	private void getDataFromLocation() {
		//本地数据库
        list=CardDao.getInstance().selectCardList("menu_collectgoods", "false");
	}




	/**
	 * Picker-mode adapter that draws each goods row with GoodHolder.
	 */
	class GoodsAdapter extends BaseListViewAdapter<Card> {

		public GoodsAdapter(List<Card> list) {
			super(list);
		}

		@Override
		public BaseHolder getHolder() {
			return new GoodHolder(mActivity);
		}

	}
}
