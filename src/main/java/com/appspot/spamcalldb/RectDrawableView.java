/*
 * View that draws a single filled rectangle whose width and color callers set, and it measures
 * itself to that rectangle's bounds.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

public class RectDrawableView extends View {

    private ShapeDrawable shapeDrawable;
    
    public RectDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape();
    }

    public RectDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initShape();
    }

    /**
     * Picks a size from a MeasureSpec and a wanted size: UNSPECIFIED gives the wanted size,
     * AT_MOST the smaller of the two, and EXACTLY or any other mode the spec size. For example,
     * wanted 200 under AT_MOST 120 gives 120.
     */
    private static int resolveDimension(int ms, int dimension) {
        int measureSpecMode = MeasureSpec.getMode(ms);
        int measureSpecSize = MeasureSpec.getSize(ms);
        switch (measureSpecMode) {
            case MeasureSpec.UNSPECIFIED:
                return dimension;
            case MeasureSpec.AT_MOST:
                return Math.min(dimension, measureSpecSize);
            case MeasureSpec.EXACTLY:
            default:
                return measureSpecSize;
        }
    }
    
    private void initShape() {
        shapeDrawable = new ShapeDrawable(new RectShape());       
    }
    
    public final void setBarWidth(int w) {
        if (shapeDrawable != null) {
            // Height is fixed at 16 pixels. onMeasure reads these bounds, so until this is called
            // the bounds are empty and the view measures 0 by 0 unless the spec is EXACTLY.
            shapeDrawable.setBounds(0, 0, w, 16);
        }
    }
    
    public final void setBarColor(int color) {
        if (shapeDrawable != null) {
            shapeDrawable.getPaint().setColor(color);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        shapeDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The drawable's bounds give the wanted size for both axes.
        if (shapeDrawable != null) {
            setMeasuredDimension(
                resolveDimension(widthMeasureSpec, shapeDrawable.getBounds().width()),
                resolveDimension(heightMeasureSpec, shapeDrawable.getBounds().height()));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
