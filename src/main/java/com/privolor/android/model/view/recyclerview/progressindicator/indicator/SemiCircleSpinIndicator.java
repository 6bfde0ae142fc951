/*
 * Draws a 120-degree arc on the right side of the view's bounds, from -60 to +60 degrees where 0
 * points to 3 o'clock. It also spins the target view through 0, 180 and 360 degrees every 600 ms,
 * repeating forever.
 */
package com.privolor.android.model.view.recyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF c1 = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawArc(c1, -60, 120, false, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> result = new ArrayList<>();

        ObjectAnimator scaleAn2 = ObjectAnimator.ofFloat(getTarget(), "rotation", 0, 180, 360);
        scaleAn2.setDuration(600);
        scaleAn2.setRepeatCount(ValueAnimator.INFINITE);

        // The animator is started here, before it is returned, so it is already running when the
        // caller receives the list.
        scaleAn2.start();

        result.add(scaleAn2);
        return result;
    }
}
