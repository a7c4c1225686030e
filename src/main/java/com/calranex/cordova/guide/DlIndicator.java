/*
 * Draws a row of page dots centred across the view's width, then paints the dot at mCurrentScreen
 * again in a highlight colour. The dot count comes from the two-argument constructor or from
 * setScreen(int, int). Both setScreen methods just store the values and call invalidate, so the
 * change appears on the next onDraw.
 */
package com.calranex.cordova.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public final class DlIndicator extends View {
    final static int DARK = 0xff333333;
    final static int GAP = 2;
    private int mCurrentScreen = 0;
    private int mTotalScreens;
    private Paint mPaint;
    /**
     * Refreshed from getWidth on every draw, so a resize moves the dots with it.
     */
    private int screenWidth = 0;

    int diff;

    DisplayMetrics metrics;

    public DlIndicator(Context context, int screenSum) {
        super(context);
        metrics = context.getResources().getDisplayMetrics();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mContext = context;
        mCurrentScreen = 0;
        this.diff = screenSum;
        mTotalScreens = screenSum;
    }

    /**
     * This constructor leaves mTotalScreens at 0, so nothing is drawn until setScreen(screen,
     * screenSum) sets a count.
     */
    public DlIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        metrics = context.getResources().getDisplayMetrics();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mContext = context;
    }

    Context mContext;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int drawScreen = mCurrentScreen;
        screenWidth = getWidth();
        float radius = 0;
        //设置中间圆点的距离
        int space_span = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        // Centres the row of dot centres. For example, width 1080 px at density 3 gives a 45 px
        // span, and 3 dots give a start of (1080 - 2*45)/2 = 495.
        int space_start = (screenWidth - ((mTotalScreens - 1) * space_span)) / 2;
        int space_x = space_start;
        for (int i = 0; i < mTotalScreens; i++) {
            space_x = space_start;
            // Radius of 4dp (12 px at density 3). The x position is shifted by half the radius, so
            // with the numbers above the dot centres fall at 501, 546 and 591.
            radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
            float x_float = space_x + radius / 2.0f;
            space_x = (int) x_float;

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.parseColor("#A3A3A3"));
            // Using the radius as y places the top of each dot on the top edge of the view.
            canvas.drawCircle(space_x, (int) radius, radius, mPaint);

              /* 当前页的圆点 */
            if (i == drawScreen) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.parseColor("#FB7100"));
                // The highlight is a second circle drawn over the base dot. If the screen index is
                // out of range, no dot gets highlighted.
                canvas.drawCircle(space_x, (int) radius, radius, mPaint);
            }
            // Moves the start point one span to the right for the next dot.
            space_start = space_start + space_span;
        }


    }

    /**
     * Keeps the current dot count and only moves the highlight.
     */
    public void setScreen(int screen) {
        mCurrentScreen = screen;
        invalidate();
    }

    public void setScreen(int screen, int screenSum) {
        mCurrentScreen = screen;
        this.diff = screenSum;
        mTotalScreens = screenSum;
        invalidate();
    }
}
