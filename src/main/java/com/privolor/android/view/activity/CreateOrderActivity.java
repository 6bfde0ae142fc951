/*
 * Lets the user build a named list of goods and submit it as a new list or as an edit of an
 * existing one. onCreate reads the intent flags and seeds the item list before the views are
 * built, since initView and initData both branch on those flags. Edit mode works on
 * ordersItemList; the other modes work on lists. The adapter holds that same list object, so
 * adding, removing and submitting all see one shared collection. Goods picked in MyProductActivity
 * come back through onActivityResult. The isLoading flag lets only one submit request run at a
 * time.
 */
package com.privolor.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.ListItem;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.view.TitleView;
import com.privolor.android.view.fragment.MyListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one of lists and ordersItemList is active: ordersItemList when comefrom_edit is set, lists
 * otherwise.
 */
public class CreateOrderActivity extends BaseActivity {
	/**
	 * Set before a request is sent and cleared in every success, error and failure callback, so a
	 * second tap on submit only shows a toast.
	 */
	private boolean isLoading = false;
	private TitleView tv_titleview;
	private EditText et_ordername;
	private ListView lv_goods;
	private OrderGoodsAdapter adapter;
	private List<ListItem> lists;
	private BitmapUtils bitmapUtils;
	private LinearLayout ll_add_product;
	private boolean comefrom_add = false;
	private boolean comefrom_edit = false;
	private ArrayList<ListItem> ordersItemList;
	private Orders orders;
	private TextView tv_no_data;
	private ImageView iv_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lists = new ArrayList<>();
		ordersItemList = new ArrayList<>();
		Intent intent = getIntent();
		// Both flags default to false; with neither set the activity starts with an empty list.
		comefrom_add = intent.getBooleanExtra("comefrom_add", false);
		comefrom_edit = intent.getBooleanExtra("comefrom_edit", false);

		if (comefrom_add) {
			// Turns the passed Goods into a ListItem so the list starts with that one product.
			Goods goods = (Goods) intent.getSerializableExtra("card");
			ListItem li = new ListItem();
			li.channel_name = goods.channel_name;
			li.list_item_object_id = goods.goods_id;
			li.goods_id = goods.goods_id;
			li.goods_id = goods.goods_id;
			li.goods_name = goods.goods_name;
			li.goods_sale_price = goods.goods_sale_price;
			li.list_item_object_image = goods.goods_image;
			lists.add(li);
		} else if (comefrom_edit) {
			orders = (Orders) intent.getSerializableExtra("orders");
			// The edit list is the same object as orders.list_items, not a copy, so rows added or
			// removed here also change the passed Orders.
			ordersItemList = (ArrayList<ListItem>) orders.list_items;
		}

		// Runs after the extras are read, because initView decides on the empty-list hint from the
		// flags and initData picks the adapter's list from them.
		setContentView(R.layout.activity_create_order);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		bitmapUtils = WaveApplication.getBitmapUtils();

		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		lv_goods = (ListView) findViewById(R.id.lv_goods);

		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		// The "no data" hint starts visible only in plain create mode; in add mode the list
		// already holds one item.
		if (!comefrom_add && !comefrom_edit)
			if (lists.size() == 0)
				tv_no_data.setVisibility(View.VISIBLE);

		View header = View.inflate(mActivity,
				R.layout.item_create_orders_header, null);

		et_ordername = (EditText) header.findViewById(R.id.et_ordername);
		iv_cancel = (ImageView) header.findViewById(R.id.iv_cancel);
		// The header holding the name field is added here, before initData calls setAdapter; older
		// ListView versions require a header to be added before the adapter is set.
		lv_goods.addHeaderView(header);

		ll_add_product = (LinearLayout) findViewById(R.id.ll_add_product);

	}

	private void initListener() {

		if (comefrom_edit) {
			tv_titleview.setTitle("编辑清单");
		} else {
			tv_titleview.setTitle("创建清单");
		}
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_titleview.setRightVisibility();
		tv_titleview.setRightTitle("提交");
		// Checks run in a fixed order before anything is sent: a non-blank trimmed name, then at
		// least one item in the active list, then no request already in flight.
		tv_titleview.setRightOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ordername = et_ordername.getText().toString().trim();

				if (TextUtils.isEmpty(ordername)) {
					UIUtils.showToastSafe("请设置清单名称");
					return;
				}
				if (comefrom_edit) {
					if (ordersItemList.size() == 0) {
						UIUtils.showToastSafe("您还没有添加商品哦");
						return;
					}
				} else {
					if (lists.size() == 0) {
						UIUtils.showToastSafe("您还没有添加商品哦");
						return;
					}
				}
				if (isLoading) {
					UIUtils.showToastSafe("正在提交");
				} else {
					isLoading = true;
					if (comefrom_edit) {
						// Both the edit and create requests send type_id "3".
						submitEdit("3", ordername);
					} else {
						submit("3", ordername);
					}
				}
			}
		});

		ll_add_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, MyProductActivity.class);
				intent.putExtra("come_from", 20);
				// The picked product comes back in onActivityResult with result code 11; that
				// method does not check this request code.
				startActivityForResult(intent, 10);
			}
		});

		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the list name, not the items.
				et_ordername.setText("");
			}
		});
	}

	/**
	 * Posts the edited list to "listsedit". Items are sent as indexed form fields; for example,
	 * two items give list_items[0][obj_id], list_items[0][desc], list_items[1][obj_id] and
	 * list_items[1][desc].
	 */
	private void submitEdit(final String type_id, final String ordername) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "listsedit",
				new WaveHttpUtils.NetWorkCallBack() {
					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", WaveApplication
								.getInstance().getUser_2().uniqid);
						params.addBodyParameter("type_id", type_id);
						params.addBodyParameter("list_id", orders.list_id);
						params.addBodyParameter("list_name", ordername);
						for (int i = 0; i < ordersItemList.size(); i++) {
							params.addBodyParameter("list_items[" + i
									+ "][obj_id]",
									ordersItemList.get(i).goods_id);
							if (ordersItemList.get(i).list_item_object_description == null) {
								// A null description is replaced with "" on the item itself, so
								// every index gets both fields.
								ordersItemList.get(i).list_item_object_description = "";
							}
							params.addBodyParameter(
									"list_items[" + i + "][desc]",
									ordersItemList.get(i).list_item_object_description);
						}
					}

					@Override
					public void onSuccess(String decode) {
						// On errorno 0 the Orders object is updated in place and the new items and
						// name are returned to the caller with result code 1. The static
						// list_changed flag marks the list fragment's data as changed.
						if (JsonUtils.getErrorno(decode) == 0) {
							orders.list_items = ordersItemList;
							orders.list_name = ordername;
							Intent intent = new Intent();
							intent.putExtra("list_items", ordersItemList);
							intent.putExtra("ordername", ordername);
							setResult(1, intent);
							MyListFragment.list_changed = true;
							isLoading = false;
							mActivity.finish();
						} else {
							UIUtils.showToastSafe(JsonUtils.getShowMsg(decode));
							isLoading = false;
						}
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						UIUtils.showToastSafe("网络异常");
						isLoading = false;
					}
				});
	}

	/**
	 * Posts a new list to "listsadd" with the same header and indexed item fields as submitEdit,
	 * but with no list_id.
	 */
	private void submit(final String type_id, final String ordername) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "listsadd",
				new WaveHttpUtils.NetWorkCallBack() {
					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", WaveApplication
								.getInstance().getUser_2().uniqid);
						params.addBodyParameter("type_id", type_id);
						params.addBodyParameter("list_name", ordername);
						for (int i = 0; i < lists.size(); i++) {
							params.addBodyParameter(
									"list_items[" + i + "][obj_id]",
									lists.get(i).goods_id);
							if (lists.get(i).list_item_object_description == null) {
								lists.get(i).list_item_object_description = "";
							}
							params.addBodyParameter(
									"list_items[" + i + "][desc]",
									lists.get(i).list_item_object_description);
						}
					}

					@Override
					public void onSuccess(String decode) {
						if (JsonUtils.getErrorno(decode) == 0) {
							// In add mode, the activity most recently recorded in the
							// application's activity list is finished and removed from that list,
							// and then this activity finishes too.
							if (comefrom_add) {
								ArrayList<Activity> activities = WaveApplication
										.getActivities();
								activities.get(activities.size() - 1).finish();
								WaveApplication.pullActivity(activities
										.get(activities.size() - 1));
								isLoading = false;
								mActivity.finish();
							} else {
								MyListFragment.list_changed = true;
								isLoading = false;
								mActivity.finish();
							}
						} else {
							UIUtils.showToastSafe(JsonUtils.getShowMsg(decode));
							isLoading = false;
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						UIUtils.showToastSafe("网络异常");
						isLoading = false;
					}
				});
	}

	@Override
	protected boolean Condition() {
		return true;
	}

	/**
	 * Must run after initView, because it fills et_ordername and sets the adapter on the list view
	 * that already has the header.
	 */
	private void initData() {
		if (comefrom_edit) {
			et_ordername.setText(orders.list_name);
			adapter = new OrderGoodsAdapter(ordersItemList);
		} else {
			adapter = new OrderGoodsAdapter(lists);
		}
		lv_goods.setAdapter(adapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 11 means a product was picked. The result is ignored if it is null or if it
		// is already in the active list.
		if (resultCode == 11) {
			Goods good = (Goods) data.getSerializableExtra("good");
			Goods temp = good;

			// The list to search is picked by emptiness, not by mode. If both lists are empty the
			// scan is skipped and the good is added.
			if (ordersItemList.size() != 0) {
				for (int i = 0; i < ordersItemList.size(); i++) {
					// temp becomes null on a match or if no good came back. For example, with ids
					// A and B listed and B picked, temp is cleared at i = 1, the loop ends, and
					// the check below returns.
					if (temp == null) {
						return;
					}
					if (ordersItemList.get(i).goods_id.equals(good.goods_id)) {
						temp = null;
					}
				}
			} else if (lists.size() != 0) {
				for (int i = 0; i < lists.size(); i++) {
					if (temp == null) {
						return;
					}
					if (lists.get(i).goods_id.equals(good.goods_id)) {
						temp = null;
					}
				}
			}
			if (temp == null) {
				return;
			}
			ListItem li = new ListItem();
			li.channel_name = good.channel_name;
			li.list_item_object_id = good.goods_id;
			li.goods_id = good.goods_id;
			li.goods_id = good.goods_id;
			li.goods_name = good.goods_name;
			li.goods_sale_price = good.goods_sale_price;
			li.list_item_object_image = good.goods_image;

			if (comefrom_edit) {
				ordersItemList.add(li);
			} else {
				lists.add(li);
			}

			tv_no_data.setVisibility(View.GONE);

			adapter.notifyDataSetChanged();
			if (comefrom_edit) {
				// The header takes position 0, so item positions are shifted by one. With 3 items,
				// setSelection(3) scrolls to the newly added last item.
				lv_goods.setSelection(ordersItemList.size());
			} else {
				lv_goods.setSelection(lists.size());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wraps the list it was given without copying it, so notifyDataSetChanged shows changes made
	 * to that list elsewhere.
	 */
	class OrderGoodsAdapter extends BaseAdapter {
		private List<ListItem> list;

		public OrderGoodsAdapter(List<ListItem> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each TextWatcher
			// is attached to a fresh EditText and is never shared between rows.
			View view = View.inflate(mActivity, R.layout.card_orders_create,
					null);
			ImageView iv_good_pic = (ImageView) view
					.findViewById(R.id.iv_good_pic);
			FrameLayout tv_delete = (FrameLayout) view
					.findViewById(R.id.fl_delete);
			final EditText et_des = (EditText) view.findViewById(R.id.et_des);

			// The row's ListItem is stored as the tag, so the click handler removes that exact
			// item.
			tv_delete.setTag(list.get(position));
			bitmapUtils.display(iv_good_pic, list.get(position).list_item_object_image);

			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListItem goods = (ListItem) v.getTag();
					goods.list_item_object_description = "";
					// Removes the item from the shared list, so it drops out of the next submit.
					// When the list becomes empty the "no data" hint is shown again.
					list.remove(goods);
					adapter.notifyDataSetChanged();
					if (list.size() == 0) {
						tv_no_data.setVisibility(View.VISIBLE);
					}
				}
			});

			et_des.setTag(list.get(position));
			// The watcher writes the trimmed text back into the tagged item on every change; the
			// submit methods read the descriptions from there.
			et_des.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String content = s.toString().trim();
					ListItem goods = (ListItem) et_des.getTag();
					goods.list_item_object_description = content;
				}
			});

			// The watcher is already attached, so this setText runs afterTextChanged and stores
			// the trimmed text; a null description becomes "".
			if (list.get(position).list_item_object_description == null) {
				et_des.setText("");
			} else {
				et_des.setText(list.get(position).list_item_object_description);
			}

			return view;
		}
	}
}
