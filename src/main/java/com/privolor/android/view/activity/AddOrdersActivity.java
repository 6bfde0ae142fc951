/*
 * Lets the user add one goods item, with a typed description, to one of their existing lists. The
 * goods arrive in the "card" extra or in saved state, and its image shows in a header row above a
 * paged list of the user's lists fetched from "userlists". Tapping a row makes it the single
 * target list and records its list_id. The title's right button then posts the goods to that list
 * and closes the screen on success. The create-order row instead forwards the goods to
 * CreateOrderActivity.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.holder.AddOrderHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class AddOrdersActivity extends BaseActivity {
	private TitleView tv_titleview;
	private ImageView iv_good_pic;
	private EditText et_des;
	private View v_line;
	private RefreshListView lv_orders_list;
	private LinearLayout ll_create_order;
	private BitmapUtils bitmapUtils;
	private Goods goods;
	private TextView tv_no_data;

	/**
	 * The page number sent to the server. It starts at 1, goes up on each load-more and is rolled
	 * back when a load fails.
	 */
	private int page = 1;
	private List<Orders> ordersList;
	/**
	 * The list_id of the selected list, or null when none is selected; submit is only reached when
	 * it is non-null.
	 */
	private String list_id;
	/**
	 * The checkbox image and the Orders of the last tapped row, kept so that row can be unchecked
	 * when a different row is tapped.
	 */
	private ImageView cb;
	private Orders o;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goods = (Goods) getIntent().getSerializableExtra("card");

		// Uses the copy stored by onSaveInstanceState when the intent carries no "card" extra.
		if (goods == null && savedInstanceState != null) {
			goods = (Goods) savedInstanceState.getSerializable("goods");
		}
		WaveApplication.pushActivity(mActivity);
		setContentView(R.layout.activity_add_to_order);

		initView();

		initData();

		initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("goods", goods);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		View addHeader = View.inflate(mActivity, R.layout.item_add_to_order_header, null);

		iv_good_pic = (ImageView) addHeader.findViewById(R.id.iv_good_pic);
		et_des = (EditText) addHeader.findViewById(R.id.et_des);
		v_line = addHeader.findViewById(R.id.v_line);

		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		lv_orders_list = (RefreshListView) findViewById(R.id.lv_orders_list);
		ll_create_order = (LinearLayout) findViewById(R.id.ll_create_order);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);

		lv_orders_list.addHeaderView(addHeader);
	}

	private void initData() {
		tv_titleview.setTitle("加入清单");
		tv_titleview.setRightVisibility();
		tv_titleview.setRightTitle("提交");
		tv_titleview.setRightTitleColor(Color.parseColor("#fb7222"));

		bitmapUtils = WaveApplication.getBitmapUtils();

		// Requires goods to have been found in onCreate.
		bitmapUtils.display(iv_good_pic, goods.goods_image);

		ordersList = new ArrayList<>();

		// The adapter is built on ordersList itself, so rows appended to ordersList appear after
		// notifyDataSetChanged.
		adapter = new MyAddOrderAdapter(ordersList);
		lv_orders_list.setAdapter(adapter);
		getDataFromNet();

	}

	private MyAddOrderAdapter adapter;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, whatever its what value. It shows the divider once any list
			// exists and the empty label otherwise, then refreshes the rows and ends the refresh
			// or load state.
			if (ordersList.size() > 0) {
				v_line.setVisibility(View.VISIBLE);
				tv_no_data.setVisibility(View.GONE);
			}else{
				tv_no_data.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			lv_orders_list.completeRefresh();
		};
	};

	private void getDataFromNet() {

		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userlists", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				params.addQueryStringParameter("page", String.valueOf(page));
				params.addQueryStringParameter("lists_type_id", "1");
			}

			@Override
			public void onSuccess(String json) {
				int errorno = JsonUtils.getErrorno(json);

				if (errorno == 0) {
					JSONObject jsonObject = JSON.parseObject(json);
					JSONArray array = jsonObject.getJSONArray("lists_list");
					Integer nextpage = jsonObject.getInteger("next_page");
					// A next_page of 0 marks the last page, so further load-more is turned off;
					// this page's rows are still appended below.
					if (nextpage == 0) {
						lv_orders_list.isNoMoreData();
					}

					for (Object object : array) {
						String json2 = object.toString();
						Orders o = JSON.parseObject(json2, Orders.class);
						// Each parsed list gets type_id and msg_type set to 5 and is appended
						// after the pages already loaded.
						o.type_id = 5;
						o.msg_type = 5;

						ordersList.add(o);
					}
				}
				// Sent whether or not errorno is 0, so the list always leaves its loading state.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UIUtils.showToastSafe("网络异常");
				// Undoes the increment made in onLoadingMore, so the next load-more asks for the
				// same page again. A failure on page 3 leaves page at 2, and the next load sets it
				// back to 3.
				if (page > 1) {
					page -= 1;
				}
				handler.sendEmptyMessage(1);
			}
		});

	}

	private void initListener() {
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.finish();
			}
		});

		tv_titleview.setRightOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list_id == null) {
					UIUtils.showToastSafe("请选择一个清单");
				} else {
					submit();
				}

			}
		});

		lv_orders_list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// Pull-to-refresh reloads nothing; it only ends the refresh state.
				lv_orders_list.completeRefresh();
			}

			@Override
			public void onLoadingMore() {
				page += 1;
				getDataFromNet();
			}
		});

		lv_orders_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// the first two positions are header views
				if (position < 2 || position >= ordersList.size() + 2)
					return;

				// Keeps a single selection. With A selected, tapping B unchecks A and clears
				// list_id, then the toggle below checks B. Tapping B again skips this block
				// because o is B, and the toggle unchecks B.
				if (cb != null && o != null) {
					if (ordersList.get(position - 2) != o) {
						list_id = null;
						o.ischecked = false;
						cb.setImageResource(R.drawable.unselected);
					}
				}

				// The row's checkbox view is read from the row view's tag stored under
				// R.id.add_second.
				cb = (ImageView) arg1.getTag(R.id.add_second);
				o = ordersList.get(position - 2);
				if (ordersList.get(position - 2).ischecked) {// 已勾选
					list_id = null;
					ordersList.get(position - 2).ischecked = false;
					cb.setImageResource(R.drawable.unselected);
				} else {
					list_id = ordersList.get(position - 2).list_id;
					ordersList.get(position - 2).ischecked = true;
					cb.setImageResource(R.drawable.selected);
				}
			}
		});

		ll_create_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String des = et_des.getText().toString().trim();
				// The description is stored on goods, so CreateOrderActivity receives it inside
				// the "card" extra, along with comefrom_add set to true.
				goods.list_item_object_description = des;
				Intent intent = new Intent(mActivity, CreateOrderActivity.class);
				intent.putExtra("card", goods);
				intent.putExtra("comefrom_add", true);
				startActivity(intent);

			}
		});

	}

	/**
	 * Adds the goods with its description to the selected list.
	 */
	protected void submit() {
		final String des = et_des.getText().toString().trim();
		goods.list_item_object_description = des;

		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "listsadditem", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				// Sends exactly one item, at index 0 of list_items, carrying the goods id, the
				// trimmed description and sort 0.
				params.addBodyParameter("type_id", "3");
				params.addBodyParameter("list_id", list_id);

				params.addBodyParameter("list_items[0][obj_id]", goods.goods_id);
				params.addBodyParameter("list_items[0][desc]", goods.list_item_object_description);
				params.addBodyParameter("list_items[0][sort]", "0");

			}

			@Override
			public void onSuccess(String json) {
				int errorno = JsonUtils.getErrorno(json);
				if (errorno == 0) {// 成功
					// The screen closes only when errorno is 0. Otherwise the server's message is
					// shown and the selection stays, so the user can submit again.
					mActivity.finish();
				} else {// 失败
					UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UIUtils.showToastSafe("网络异常");
			}
		});
	}

	@Override
	protected boolean Condition() {
		return true;
	}

	class MyAddOrderAdapter extends BaseListViewAdapter<Orders> {

		public MyAddOrderAdapter(List<Orders> list) {
			super(list);
		}

		@Override
		public BaseHolder getHolder() {
			// Each row is built by an AddOrderHolder bound to the current activity.
			return new AddOrderHolder(mActivity);
		}

	}
}
