/*
 * Binds an Orders card into the card_orders2 layout: the owner's avatar and nickname, the list
 * name, and at most two of its list items. initView inflates the layout once and keeps each child
 * view in a field. setData then fills those views on every bind, so initView must run before it.
 * Items past the second are never shown.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.ListItem;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.view.CircleImageView;

public class ShareOrdersHolder extends BaseHolder<Card> {

	private TextView tv_card_name;
	private TextView tv_user_name;
	private ImageView iv_image1;
	private TextView tv_goods1_name;
	private TextView tv_goods1_price;
	private TextView tv_goods1_from;
	private TextView tv_goods1_des;
	private CircleImageView civ_avatar;
	private LinearLayout ll_goods2;
	private ImageView iv_image2;
	private TextView tv_goods2_name;
	private TextView tv_goods2_price;
	private TextView tv_goods2_from;
	private TextView tv_goods2_des;
	private TextView tv_orders_num;

	public ShareOrdersHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.card_orders2, null);
		civ_avatar = (CircleImageView) view.findViewById(R.id.civ_avatar);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_card_name = (TextView) view.findViewById(R.id.tv_card_name);
		iv_image1 = (ImageView) view.findViewById(R.id.iv_image1);
		tv_goods1_name = (TextView) view.findViewById(R.id.tv_goods1_name);
		tv_goods1_price = (TextView) view.findViewById(R.id.tv_goods1_price);
		tv_goods1_from = (TextView) view.findViewById(R.id.tv_goods1_from);
		tv_goods1_des = (TextView) view.findViewById(R.id.tv_goods1_des);
		ll_goods2 = (LinearLayout) view.findViewById(R.id.ll_goods2);
		iv_image2 = (ImageView) view.findViewById(R.id.iv_image2);
		tv_goods2_name = (TextView) view.findViewById(R.id.tv_goods2_name);
		tv_goods2_price = (TextView) view.findViewById(R.id.tv_goods2_price);
		tv_goods2_from = (TextView) view.findViewById(R.id.tv_goods2_from);
		tv_goods2_des = (TextView) view.findViewById(R.id.tv_goods2_des);
		tv_orders_num = (TextView) view.findViewById(R.id.tv_orders_num);
		return view;
	}

	@Override
	public void setData(Card mData, int position) {
		// The card must be an Orders instance; any other Card subtype makes this cast throw
		// ClassCastException.
		Orders o = (Orders) mData;
		civ_avatar.setImageUrl(o.user_avatar_img);
		tv_user_name.setText(o.user_nickname);
		tv_card_name.setText(o.list_name);
		// list_items must hold at least one entry because the first slot is always filled; an
		// empty list makes get(0) throw.
		ListItem item = o.list_items.get(0);
		bitmapUtils.display(iv_image1, item.list_item_object_image);
		tv_goods1_name.setText(item.goods_name);
		tv_goods1_price.setText(item.goods_sale_price);
		tv_goods1_from.setText(item.channel_name);
		tv_goods1_des.setText(item.list_item_object_description);
		// With exactly one item, the second block is hidden with GONE and its space collapses. Any
		// larger size shows the block and fills it from index 1, so a list of five items shows
		// only items 0 and 1.
		if (o.list_items.size() == 1) {
			ll_goods2.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because a reused holder may still carry the state
			// left by the previous card.
			ll_goods2.setVisibility(View.VISIBLE);
			item = o.list_items.get(1);
			bitmapUtils.display(iv_image2, item.list_item_object_image);
			tv_goods2_name.setText(item.goods_name);
			tv_goods2_price.setText(item.goods_sale_price);
			tv_goods2_from.setText(item.channel_name);
			tv_goods2_des.setText(item.list_item_object_description);
		}
		super.setData(mData, position);
	}

}
