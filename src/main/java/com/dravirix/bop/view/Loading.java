/*
 * Draws an endlessly animated loading indicator: a stroked accent-coloured ring with a small white
 * dot that moves clockwise around it. Size changes set the ring's radius, and each draw advances
 * the dot five degrees and requests another frame, so the animation keeps running while the view
 * is drawn.
 */
package com.dravirix.bop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dravirix.bop.R;

public class Loading extends View {

    private Paint ring = new Paint();
    private Paint circle = new Paint();
    private float width, height, radius;
    int angle = 0;
    private Context context;

    public Loading(Context context) {
        super(context);
        this.context = context;
    }

    public Loading(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Loading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
        radius = width / 2;
        // The 6dp inset keeps the 4dp stroke (2dp beyond the radius) and the 2.5dp dot inside the
        // view bounds.
        radius -= dpToPx(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw circle
        ring.setColor(ContextCompat.getColor(context, R.color.color_accent));
        ring.setAntiAlias(true);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(dpToPx(4));
        canvas.drawCircle(width / 2, height / 2, radius, ring);

        //draw point
        circle.setColor(ContextCompat.getColor(context, R.color.white));
        circle.setAntiAlias(true);
        circle.setStyle(Paint.Style.FILL);
        Point p = getPointOnCircle(angle % 360, radius);
        canvas.drawCircle(p.x, p.y, dpToPx(2.5f), circle);

        // At 5 degrees per frame a full turn takes 72 frames, and the modulo above keeps the drawn
        // angle within 0 to 359.
        angle += 5;

        // Requesting a redraw from inside onDraw is what keeps the dot moving.
        invalidate();
    }

    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates, so 2.5dp at density 1.5 gives 3 pixels rather than 3.75.
        return (int) (dp * density);
    }

    protected Point getPointOnCircle(float angleInDegrees, float radius) {
        // Convert from degrees to radians via multiplication by PI/180
        int x = Math.round((float) (getWidth() / 2 + radius * Math.cos((angleInDegrees - 90) * Math.PI / 180F)));
        int y = Math.round((float) (getHeight() / 2 + radius * Math.sin((angleInDegrees - 90) * Math.PI / 180F)));

        return new Point(x, y);
    }
}
