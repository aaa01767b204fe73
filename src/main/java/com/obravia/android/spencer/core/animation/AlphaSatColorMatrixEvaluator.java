/*
 * Animates a fade-in from dark, transparent and grayish to the unmodified image by rebuilding one
 * shared ColorMatrix for each animation frame. evaluate ignores its start and end values, derives
 * every entry from the fraction alone, and returns the same ColorMatrix instance on each call.
 * AnimateColorMatrixColorFilter pairs a matrix with a ColorMatrixColorFilter and builds a new
 * filter on each setColorMatrix call.
 */
package com.obravia.android.spencer.core.animation;

import android.animation.TypeEvaluator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class AlphaSatColorMatrixEvaluator implements TypeEvaluator {

    /**
     * Row-major 4x5 entries; slots never written here (3, 8, 13, 15-17 and 19) stay 0.
     */
    float[] elements = new float[20];

    private ColorMatrix colorMatrix;

    public AlphaSatColorMatrixEvaluator() {
        colorMatrix = new ColorMatrix();
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Brightness and saturate
        float y = fraction * 3;
        // Brightness offset: fraction 0 gives y=0 and z=100, subtracted from R, G and B; fraction
        // 0.5 gives y=1.5 and z=40; from about 0.83 upward z is 0.
        float z = Math.round(100 * (1.0f - Math.min(y, 2.5f) / 2.5f));
        // Alpha scale is 0 at the start, 0.75 at fraction 0.5, and 1 from fraction 2/3 on.
        elements[18] = Math.min(y, 2.0f) / 2.0f;
        elements[4] = elements[9] = elements[14] = -z;

        // Saturate
        final float grayscaleComp = Math.max(0.2f, fraction);
        final float invGrayscaleComp = 1 - grayscaleComp;
        final float rr = invGrayscaleComp * 0.213f;
        final float rg = invGrayscaleComp * 0.715f;
        final float rb = invGrayscaleComp * 0.072f;

        elements[0] = rr + fraction;
        elements[1] = rg;
        elements[2] = rb;
        elements[5] = rr;
        elements[6] = rg + fraction;
        elements[7] = rb;
        elements[10] = rr;
        elements[11] = rg;
        elements[12] = rb + fraction;

        colorMatrix.set(elements);

        return colorMatrix;
    }

    public static class AnimateColorMatrixColorFilter {

        private ColorMatrixColorFilter mFilter;
        private ColorMatrix mMatrix;

        public AnimateColorMatrixColorFilter(ColorMatrix matrix) {
            setColorMatrix(matrix);
        }

        public ColorMatrixColorFilter getColorFilter() {
            return mFilter;
        }

        public void setColorMatrix(ColorMatrix matrix) {
            mMatrix = matrix;
            mFilter = new ColorMatrixColorFilter(matrix);
        }

        public ColorMatrix getColorMatrix() {
            return mMatrix;
        }
    }

}
