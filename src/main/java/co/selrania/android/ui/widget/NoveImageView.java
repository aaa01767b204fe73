package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view. With an aspect ratio set (height / width, above 0) it keeps that shape:
 * the dominant measurement is taken as measured and the other one follows from the ratio.
 */
public class NoveImageView extends AppCompatImageView {

    private float aspectRatio = 0f;
    private int dominantMeasurement = 0;

    public NoveImageView(Context context) {
        super(context);
    }

    public NoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * @param aspectRatio height divided by width; 0 or less measures the view as a plain image
     *                    view.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public int getDominantMeasurement() {
        return dominantMeasurement;
    }

    /**
     * @param dominantMeasurement 0: the measured width sets the height; 1: the measured height
     *                            sets the width.
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        this.dominantMeasurement = dominantMeasurement;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0f) {
            return;
        }
        if (dominantMeasurement == 1) {
            int height = getMeasuredHeight();
            setMeasuredDimension(Math.round(height / aspectRatio), height);
        } else {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * aspectRatio));
        }
    }
}
