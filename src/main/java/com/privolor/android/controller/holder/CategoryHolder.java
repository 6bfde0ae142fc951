/*
 * Binds a Category to a registration list row showing its logo, name, optional summary and a
 * checked or unchecked icon, refilling the existing views on each setData call.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Category;
import com.privolor.android.model.view.CircleImageView;

public class CategoryHolder extends BaseHolder<Category> {
	private CircleImageView civ_logo;
	private TextView tv_category_name;
	private TextView tv_category_summary;
	private ImageView iv_select;

	public CategoryHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.item_reg_categorys, null);
		civ_logo = (CircleImageView) view.findViewById(R.id.civ_logo);
		tv_category_name = (TextView) view.findViewById(R.id.tv_category_name);
		tv_category_summary = (TextView) view
				.findViewById(R.id.tv_category_summary);
		iv_select = (ImageView) view.findViewById(R.id.iv_select);
		return view;
	}

	@Override
	public void setData(Category mData, int position) {
		super.setData(mData, position);
		// A default image is set before loading the 60dp logo URL, so a recycled row does not keep
		// an old logo.
		civ_logo.setImageResource(R.drawable.icon_category_bg);
		civ_logo.setImageUrl(mData.cate_logo, UIUtils.dip2px(60),
				UIUtils.dip2px(60));
		tv_category_name.setText(mData.cate_name);
		// An empty or null summary hides the text view entirely rather than leaving a blank line.
		if (!TextUtils.isEmpty(mData.cate_summary)) {
			tv_category_summary.setText(mData.cate_summary);
			tv_category_summary.setVisibility(View.VISIBLE);
		} else {
			tv_category_summary.setVisibility(View.GONE);
		}

		if (mData.is_selected) {
			iv_select.setImageResource(R.drawable.icon_reg_checked);
		} else {
			iv_select.setImageResource(R.drawable.icon_reg_unchecked);
		}
		View v = getRootView();
		// The tag is reset on every bind, so the select icon is reachable from the root view under
		// the add_second key.
		v.setTag(R.id.add_second, iv_select);
	}
}
