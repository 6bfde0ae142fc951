package com.privolor.android.model.view.recyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * One progress indicator style: it draws into a target view and animates it. Sizes come from
 * the target view, so the target must be set before drawing or animating.
 */
public abstract class BaseIndicatorController {

    private View mTarget;

    public void setTarget(View target) {
        this.mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    public int getWidth() {
        return mTarget.getWidth();
    }

    public int getHeight() {
        return mTarget.getHeight();
    }

    /**
     * 绘制指示器
     */
    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * Creates the style's animators; a style may start them itself before returning them.
     */
    public abstract List<Animator> createAnimation();
}
