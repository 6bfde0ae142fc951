/*
 * Shows one expression image in a grid cell; the bound string is a drawable resource name looked
 * up by name in the app package.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseHolder;

public class ExpressionHolder extends BaseHolder<String> {
	private ImageView imageView;
	public ExpressionHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.row_expression, null);
		imageView = (ImageView) view.findViewById(R.id.iv_expression);
		return view;
	}

	@Override
	public void setData(String mData,int position) {
		super.setData(mData, position);
		// getIdentifier returns 0 for a name that matches no drawable.
		int resId = context.getResources().getIdentifier(mData, "drawable",
				context.getPackageName());
		imageView.setImageResource(resId);
	}
	
	

}
