/*
 * Binds one Goods item to a card with its first two product images, the name, the sale price after
 * a fixed prefix character, the channel name, and a lock overlay shown only for secret purchases.
 * initView inflates the card once and caches its views, and setData refills them on every bind.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Goods;

public class GoodHolder extends BaseHolder<Goods> {

    private ImageView iv_image1;
    private ImageView iv_image2;
    private TextView tv_goods_name;
    private TextView tv_price;
    private TextView tv_from;
    private RelativeLayout rl_lock;

    public GoodHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.card_goods2, null);
        iv_image1 = (ImageView) view.findViewById(R.id.iv_image1);
        iv_image2 = (ImageView) view.findViewById(R.id.iv_image2);
        tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_from = (TextView) view.findViewById(R.id.tv_from);
        rl_lock = (RelativeLayout) view.findViewById(R.id.rl_lock);
        return view;
    }

    @Override
    public void setData(Goods mData, int position) {
        super.setData(mData, position);
        // Only the first two images are used. A null list, a list that is too short or a null
        // entry leaves that ImageView empty.
        iv_image1.setImageDrawable(null);
        iv_image2.setImageDrawable(null);
        if (mData.goods_imgs != null) {
            if (mData.goods_imgs.size() > 0 && mData.goods_imgs.get(0) != null) {
                bitmapUtils.display(iv_image1, mData.goods_imgs.get(0));
            }
            if (mData.goods_imgs.size() > 1 && mData.goods_imgs.get(1) != null) {
                bitmapUtils.display(iv_image2, mData.goods_imgs.get(1));
            }
        }
        tv_goods_name.setText(mData.goods_name);
        // The prefix character is joined to the price by string concatenation.
        tv_price.setText("\uffe5"+mData.goods_sale_price);
        tv_from.setText(mData.channel_name);
        // Only buy_is_secret equal to 1 shows the lock; 0 or any other value sets GONE, which also
        // hides a lock left from an earlier bind.
        if(1==mData.buy_is_secret){
            rl_lock.setVisibility(View.VISIBLE);
        }else{
            rl_lock.setVisibility(View.GONE);
        }
    }


}
