/*
 * Shows another user's card list, fetched from the "userindex" endpoint a page at a time and
 * turned into Card objects by BeanUtils. Each response appends to one shared list, then posts a
 * message whose handler builds the CardAdapter on first load and only refreshes it later.
 * Load-more in the RefreshListView triggers the next page, while pull refresh just closes the
 * header. In visitor mode the header gets a preset avatar and name, and any short tap outside the
 * back button opens registration instead of reaching the list.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.view.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人名片夹
 */
public class ChangeOtherActivity extends BaseActivity {

	/**
	 * Marks the load-finished message so the handler can tell it apart from
	 * HomeFragment.REMOVE_CARD.
	 */
	private final int DATA_SUCESS = 1;
	private RefreshListView rlv_other_home;
	private LinearLayout ll_back;
	private TextView tv_username;
	private CircleImageView civ_head;
	private CardAdapter adapter;
	private User userInfo;
	private List<Card> new_Card_List;
	/**
	 * Starts at 0, so the first request asks for the list from its beginning.
	 */
	private int cardOffset;
	private LoadingView loadingView;
	private boolean is_visitor;
	/**
	 * Position of the last ACTION_DOWN, kept so ACTION_UP can tell a tap from a drag.
	 */
	private float xdown;
	private float ydown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_other);
		// initView must run first, because initData writes to the header views in visitor mode.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		rlv_other_home = (RefreshListView) findViewById(R.id.rlv_other_home);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_username = (TextView) findViewById(R.id.tv_username);
		civ_head = (CircleImageView) findViewById(R.id.civ_head);
		loadingView = (LoadingView) findViewById(R.id.loadingview);
	}

	private void initData() {
		// 获取传递的参数
		Intent intent = getIntent();
		is_visitor = intent.getBooleanExtra("is_visitor", false);
		userInfo = (User) intent.getSerializableExtra("user");
		// Needs the "user" extra whenever is_visitor is true, since its type_id is read here;
		// type_id values other than 1 to 3 leave the header as laid out.
		if (is_visitor) {
			switch (userInfo.type_id) {
				case 1:
					civ_head.setImageResource(R.drawable.visitor01);
					tv_username.setText("小K");
					break;
				case 2:
					civ_head.setImageResource(R.drawable.visitor02);
					tv_username.setText("拉拉拉");
					break;
				case 3:
					civ_head.setImageResource(R.drawable.visitor03);
					tv_username.setText("聪爷");
					break;
			}
		}
		// Created once and handed to the adapter, so later pages appended here show up after
		// notifyDataSetChanged.
		new_Card_List = new ArrayList<Card>();
		getDataFromNet();
	}

	private void getDataFromNet() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userindex", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", userInfo.uniqid);
				mParams.addQueryStringParameter("type", "3");
				// Offset is the number of cards the server has sent so far, so each load-more request
				// asks for the next page after them. On a pull refresh the list is not cleared and no
				// request is made, so the offset only grows.
				mParams.addQueryStringParameter("offset", String.valueOf(cardOffset));
				mParams.addQueryStringParameter("ta_id", userInfo.user_id);
			}

			@Override
			public void onSuccess(String response) {
				// 解析封装数据
				JSONObject jsonObject = JSON.parseObject(response);
				// 得到top_banner数组
				JSONArray top_banner_array = jsonObject.getJSONArray("top_banner");
				if (top_banner_array != null && top_banner_array.size() != 0) {
					for (Object object : top_banner_array) {
						object.toString();
					}
				}

				// 得到卡片集合数组
				JSONArray card_list_array = jsonObject.getJSONArray("card_list");
				// If the key is missing, getJSONArray returns null and no cards are added.
				if (card_list_array != null && card_list_array.size() != 0) {
					// Counts every returned item, including ones BeanUtils rejects: 10 items with
					// 2 unrecognised add 10 to the offset but only 8 cards.
					cardOffset += card_list_array.size();
					for (Object object : card_list_array) {
						JSONObject jsonObj = JSON.parseObject(object.toString());
						String type_id = jsonObj.getString("type_id");
						String sub_type_id = jsonObj.getString("sub_type_id");
						Object itemObject = jsonObj.get("item");

						// A null result means the type pair is not mapped to a card, and the item
						// is dropped.
						Card card = BeanUtils.switchType2Card(type_id, sub_type_id, itemObject.toString());
						if (card != null) {
							new_Card_List.add(card);
						}
					}
				}

				// 消息交互，必须用Handler来实现
				Message msg = Message.obtain();
				msg.what = DATA_SUCESS;
				// Sent even when card_list is empty or missing, so the header is filled and the
				// loading view hidden either way.
				handler.sendMessage(msg);
				// 收起刷新的布局
				rlv_other_home.completeRefresh();
			}

			@Override
			public void onFailure(HttpException ex, String error) {
				// 收起刷新的布局
				rlv_other_home.completeRefresh();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float Xup;
		float Yup;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xdown = ev.getX();
				ydown = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				Xup = ev.getX();
				Yup = ev.getY();
				// 访客点击（非滑动、非返回键）时跳转注册
				if (is_visitor && ((Math.abs(Xup - xdown) < 10) && (Math.abs(Yup - ydown) < 10)) && !ll_back.isPressed()) {
					Intent intent = new Intent(this, Regist_1_Activity.class);
					startActivity(intent);
					return false;
				}

				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void initListener() {
		rlv_other_home.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// 收起刷新的布局
				rlv_other_home.completeRefresh();
			}

			@Override
			public void onLoadingMore() {
				// 去加载更多的服务器的数据
				getDataFromNet();
			}
		});

		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}

		});
	}

	@Override
	protected boolean Condition() {
		return true;
	}

	/**
	 * 消息交互的Handler
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The message with what REMOVE_CARD carries a Card to remove, sent by whoever holds this handler
			// via getHandler. It assumes the adapter already exists, so it must only come after
			// the first data load.
			if (msg.what == DATA_SUCESS) {
				// Runs after every page, so the header is rewritten on each load-more too.
				civ_head.setImageUrl(userInfo.user_avatar_img);
				if (!is_visitor) {
					tv_username.setText(userInfo.user_nickname);
				}

				// 给activity设置adapter
				if (adapter == null) {
					adapter = new CardAdapter(mActivity, new_Card_List, "other");
					rlv_other_home.setAdapter(adapter);
				} else {
					// 通知改变的
					adapter.notifyDataSetChanged();
				}
				loadingView.setVisibility(View.GONE);
			} else if (msg.what == HomeFragment.REMOVE_CARD) {
				Card card = (Card) msg.obj;
				// Equality of Card decides which entry is removed; if none matches, the list is
				// unchanged.
				new_Card_List.remove(card);
				adapter.notifyDataSetChanged();
			}
		};
	};

	public Handler getHandler() {
		return handler;
	}
}
