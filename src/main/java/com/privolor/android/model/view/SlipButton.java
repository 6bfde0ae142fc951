/*
 * Draws a two-state slide switch from a background bitmap and a knob bitmap, letting the knob
 * follow the finger and snapping it to open or closed on release. setToggleBackgroundResource must
 * run before the view is measured and setScrollImageButton before it is drawn, since onMeasure
 * sizes the view to the background and onDraw reads both bitmaps. While dragging, onDraw stores
 * the knob's left edge in the field left, which onTouchEvent reads on ACTION_UP to pick the new
 * state.
 */
package com.privolor.android.model.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlipButton extends View {

	//后台的bitmap
	private Bitmap mToggleBg;
	//滚动起button
	private Bitmap mScrollButtom;
	//判断是否滚动
	private boolean isScroll;
	//设置滚动条的位置
	private int currentX;
	//表示Open 或者 Close
	private ToggleState mState;
	private OnToggleStateChangeListener listener;
	//定义内部枚举
	public enum ToggleState{
		Open,Close
	}
	
	//暴露给外界的接口
	public interface OnToggleStateChangeListener{
		void onToggleStateChange(ToggleState state);
	}
	
	//设置改变状态发生的监听器
	public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener){
		this.listener = listener;
	}
	
	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlipButton(Context context) {
		super(context);
	}
	//设置当前的状态
	public void setToggleState(ToggleState state){
		// Only stores the state, with no redraw or listener call; a null state draws the knob on
		// the open side.
		mState  = state;
	}
	/**
	 * 给当前的view设置开关设置背景图片
	 */
	public void setToggleBackgroundResource(int res){
		mToggleBg = BitmapFactory.decodeResource(getResources(), res);
	}
	
	/**
	 * 给当前的view设置开关设置按钮的背景
	 */
	public void setScrollImageButton(int res){
		mScrollButtom = BitmapFactory.decodeResource(getResources(), res);
	}
	/**
	 * 控制view的测量模式
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the size chosen by super with the background's pixel size, whatever the parent
		// allows.
		setMeasuredDimension(mToggleBg.getWidth(),mToggleBg.getHeight());
	}
	
	/**
	 * 实现SlipButton的绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mToggleBg, 0, 0, null);
		int marginTop = (mToggleBg.getHeight()-mScrollButtom.getHeight())/2;
		if(isScroll){ //根据当前滚动的大小
			// Centres the knob under the finger and clamps it inside the background: with
			// background 100 and knob 40, x=10 gives 0 and x=95 gives 60.
			left = currentX-mScrollButtom.getWidth()/2;
			if(left<0){
				left = 0;
			}else if(left > mToggleBg.getWidth()-mScrollButtom.getWidth()){
				left = mToggleBg.getWidth()-mScrollButtom.getWidth();
			}
			canvas.drawBitmap(mScrollButtom, left, (mToggleBg.getHeight()-mScrollButtom.getHeight())/2, null);
		}else if(mState == ToggleState.Close){ //说明关闭状态
			canvas.drawBitmap(mScrollButtom, marginTop, (mToggleBg.getHeight()-mScrollButtom.getHeight())/2, null);
		}else {//说明是打开状态直接画到后边
			canvas.drawBitmap(mScrollButtom, mToggleBg.getWidth()-mScrollButtom.getWidth()-marginTop, (mToggleBg.getHeight()-mScrollButtom.getHeight())/2, null);
		}
	}
	
	/**
	 * Last knob left edge computed by onDraw during a drag.
	 */
	private int left;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isScroll = true;
			currentX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = (int) event.getX();
			break;
		case MotionEvent.ACTION_CANCEL:
			isScroll = false;
			break;
		case MotionEvent.ACTION_UP:
			isScroll = false;
			// Open when the knob's left edge passes the centred position: with background 100 and
			// knob 40 the threshold is 30, so a finger at x=60 (left 40) opens it.
			if(left > (mToggleBg.getWidth()/2-mScrollButtom.getWidth()/2)){
				//变成开的状态
				if(mState!=ToggleState.Open){
					mState = ToggleState.Open;
					if(listener!=null)
					 listener.onToggleStateChange(mState);
				}
			}else {
				//变成关闭的状态
				if(mState!=ToggleState.Close){
					mState = ToggleState.Close;
					if(listener!=null)
					 listener.onToggleStateChange(mState);
				}
			}
			break;
		}
		invalidate();
		// Consumes every event so MOVE and UP keep arriving, and redraws after each one.
		return true;
	}
	
}
