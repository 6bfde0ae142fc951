/*
 * Binds one Orders item to a list row showing the first item's image, the order name, the item
 * count and a selected or unselected icon. initView builds the row once, and setData refills it
 * for each position.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Orders;

public class AddOrderHolder extends BaseHolder<Orders> {
	private ImageView iv_group_avatar; // 群头像
	private TextView tv_order_name; // 订单名称
	private TextView tv_goods_num; // 商品数量

	private ImageView cb_select; // 是否选中

	public AddOrderHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.item_add_to_order, null);
		iv_group_avatar = (ImageView) view.findViewById(R.id.iv_group_avatar);
		tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
		tv_goods_num = (TextView) view.findViewById(R.id.tv_goods_num);

		cb_select = (ImageView) view.findViewById(R.id.cb_select);

		// The select icon is stored on the root view under the add_second key, so code holding
		// only the row view can reach it.
		view.setTag(R.id.add_second, cb_select);
		return view;
	}

	@Override
	public void setData(Orders mData, int position) {
		super.setData(mData, position);
		// The first list item's image is used as the avatar, so list_items must hold at least one
		// entry or get(0) throws.
		bitmapUtils.display(iv_group_avatar, mData.list_items.get(0).list_item_object_image);
		tv_order_name.setText(mData.list_name);
		// The count gets a 个商品 suffix; for example, 3 is shown as "3个商品".
		tv_goods_num.setText(mData.list_item_num + "个商品");
		if (mData.ischecked) {
			cb_select.setImageResource(R.drawable.selected);
		} else {
			cb_select.setImageResource(R.drawable.unselected);
		}
	}

}
