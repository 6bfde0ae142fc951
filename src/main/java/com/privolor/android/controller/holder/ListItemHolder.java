/*
 * Binds one ListItem to an order-list goods row with its image, goods name, description, sale
 * price after a fixed prefix character, and channel name. initView inflates the row once and
 * caches its views. setData fills them on every bind and shows the view v1 only on the first row.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.ListItem;

public class ListItemHolder extends BaseHolder<ListItem> {

    private ImageView iv_image;
    private TextView tv_goods_name;
    private TextView tv_des;
    private TextView tv_goods_sale;
    private TextView tv_from;
    private View v1;

    public ListItemHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.item_orders_list_goods, null);
        iv_image = (ImageView) view.findViewById(R.id.iv_image);
        tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        tv_des = (TextView) view.findViewById(R.id.tv_goods_des);
        tv_goods_sale = (TextView) view.findViewById(R.id.tv_goods_sale);
        tv_from = (TextView) view.findViewById(R.id.tv_from);
        v1 = view.findViewById(R.id.v1);
        return view;
    }

    @Override
    public void setData(ListItem mData, int position) {
        super.setData(mData, position);
        // position is the row index passed in by the caller. Only index 0 sets v1 to VISIBLE and
        // every other index sets GONE, so a recycled row does not keep it.
        if(position==0){
            v1.setVisibility(View.VISIBLE);
        }else{
            v1.setVisibility(View.GONE);
        }
        // The image and description come from the list_item_object fields, while the name, price
        // and channel come from the goods and channel fields of the same ListItem.
        bitmapUtils.display(iv_image, mData.list_item_object_image);
        tv_goods_name.setText(mData.goods_name);
        tv_goods_sale.setText("\u00a5"+mData.goods_sale_price);
        tv_from.setText(mData.channel_name);
        tv_des.setText(mData.list_item_object_description);
    }


}
