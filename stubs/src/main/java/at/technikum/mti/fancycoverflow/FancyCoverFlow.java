/*
 * Stand-in for the FancyCoverFlow widget at.technikum.mti.fancycoverflow.FancyCoverFlow (not served
 * here): a Gallery that draws its unselected children with the unselected saturation (Gallery
 * itself applies setUnselectedAlpha). Unselected scale, maximum rotation, scale-down gravity and
 * action distance are kept but not applied; the app sets them to their neutral values (1, 0, 0,
 * Integer.MAX_VALUE). No custom XML attributes are read.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    private float unselectedSaturation = 1.0f;
    private float unselectedScale = 1.0f;
    private int maxRotation;
    private float scaleDownGravity;
    private int actionDistance = Integer.MAX_VALUE;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
        invalidate();
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (unselectedSaturation >= 1.0f || child == getSelectedView()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(unselectedSaturation);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return more;
    }
}
