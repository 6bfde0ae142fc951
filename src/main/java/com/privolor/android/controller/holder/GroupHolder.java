/*
 * Binds one Group to a list row with its logo and name, and shows a local placeholder instead of
 * loading an image when the logo URL is null or empty.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Group;

public class GroupHolder extends BaseHolder<Group> {

    private ImageView iv_icon;
    private TextView tv_group_name;

    public GroupHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.item_group, null);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        return view;
    }

    @Override
    public void setData(Group group, int position) {
        super.setData(group, position);
        // TextUtils.isEmpty treats null and an empty string alike, and setting the placeholder in
        // this branch replaces any logo left from an earlier bind of a recycled row.
        if(TextUtils.isEmpty(group.group_logo)){
            iv_icon.setImageResource(R.drawable.img_shop_placeholder);
        }else{
            bitmapUtils.display(iv_icon, group.group_logo);
        }
        tv_group_name.setText(group.group_name);
    }

}
