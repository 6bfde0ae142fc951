/*
 * Builds a title bar by inflating view_title into this RelativeLayout and keeping its left image,
 * title, right text and divider line, which the setters then change in place.
 */
package com.privolor.android.model.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.android.app.R;

public class TitleView extends RelativeLayout {
	private TextView tv_title , tv_right;
	private View rootView;
	private View v_line;
	private ImageView ib_left;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		// With attachToRoot true, inflate returns the root passed in, so rootView is this
		// TitleView and the children can be found on it directly.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_title, this,true);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_left  = (ImageView) findViewById(R.id.ib_left);
		v_line = findViewById(R.id.v_line);
	}
	
	/**
	 * String overload beside View's int version; Color.parseColor takes forms such as "#RRGGBB" or
	 * "#AARRGGBB" and throws IllegalArgumentException on an unknown colour.
	 */
	public void setBackgroundColor(String color) {
		rootView.setBackgroundColor(Color.parseColor(color));
	}
	
	public void setLineGone() {
		v_line.setVisibility(View.GONE);
	}
	
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	
	public void setTitleColor(String color){
		tv_title.setTextColor(Color.parseColor(color));
	}
	
	public void setLeftImage(int id){
		ib_left.setImageResource(id);
	}
	
	/**
	 * Expects View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setLeftVisibility(int visibility){
		ib_left.setVisibility(visibility);
	}
	
	public void setRightGone(){
		tv_right.setVisibility(View.GONE);
	}
	
	public void setRightVisibility(){
		tv_right.setVisibility(View.VISIBLE);
	}
	
	public void setRightTitle(String rightTitle){
		tv_right.setText(rightTitle);
	}
	
	/**
	 * Takes a packed ARGB int, unlike setTitleColor, which parses a string.
	 */
	public void setRightTitleColor(int color){
		tv_right.setTextColor(color);
	}
	
	public void setLeftOnClick(OnClickListener l){
		ib_left.setOnClickListener(l);
	}
	
	public void setRightOnclick(OnClickListener l){
		tv_right.setOnClickListener(l);
	}
}
