/*
 * Binds a User into the item_reg_categorys row as a selectable entry: avatar, nickname, a line
 * built from the user's tags, and a checked or unchecked mark taken from user.is_select. initView
 * resizes the shared layout to a 60dp row with a 40dp avatar. setData stores the check image on
 * the root view's tag so other code can reach it.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;

public class WenWenPullUserHolder extends BaseHolder<User> {

	private CircleImageView civ_logo;
	private TextView tv_category_name;
	private TextView tv_category_summary;
	private ImageView iv_select;

	public WenWenPullUserHolder(Context context) {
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

		RelativeLayout rl_parent = (RelativeLayout) view
				.findViewById(R.id.rl_parent);
		// The row height is forced to dip2px(60) once for each inflated view, not in setData, so
		// it persists across rebinds.
		ViewGroup.LayoutParams params0 = rl_parent.getLayoutParams();
		params0.height = UIUtils.dip2px(60);
		rl_parent.setLayoutParams(params0);
		// 重置 头像
		ViewGroup.LayoutParams params = civ_logo.getLayoutParams();
		params.width = UIUtils.dip2px(40);
		params.height = UIUtils.dip2px(40);
		civ_logo.setLayoutParams(params);
		return view;
	}

	@Override
	public void setData(final User user, int position) {
		super.setData(user, position);

		civ_logo.setImageResource(R.drawable.wave_buddy_icon);// 为了解决重用item的时候图片错乱
		civ_logo.setImageUrl(user.user_avatar_img, UIUtils.dip2px(60),
				UIUtils.dip2px(60));
		tv_category_name.setText(user.user_nickname);
		if (null != user.user_tags && user.user_tags.size() > 0) {
			// 设置标签
			StringBuffer sb = new StringBuffer();
			// Each tag gets a leading space, so tags ["a", "b"] produce "Ta的频道: a b". A null or
			// empty tag list clears the text so a reused row shows no stale tags.
			for (int i = 0; i < user.user_tags.size(); i++) {
				sb.append(" ").append(user.user_tags.get(i));
			}
			tv_category_summary.setText("Ta的频道:" + sb.toString());
		} else {
			tv_category_summary.setText("");
		}
		// Both branches set an icon because the row may be reused from a user with the opposite
		// selection.
		if (user.is_select) {
			iv_select.setImageResource(R.drawable.icon_reg_checked);
		} else {
			iv_select.setImageResource(R.drawable.icon_reg_unchecked);
		}
		// 存储 用户选中的checkBox
		getRootView().setTag(R.id.add_second,iv_select);
	}

}
