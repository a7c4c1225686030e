/*
 * Splits its height into 26 equal bands, one per letter, and uses them both to draw and to map
 * touch positions back to letters. selected remembers the last band reported, so during a drag
 * each letter is reported only when it changes. It goes back to -1 on release, so the next touch
 * reports again even on the same letter.
 */
package com.calranex.cordova.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar at the right of the list: A to Z from top to bottom. Touching or dragging over a
 * letter reports it, and lifting the finger reports that the touch ended.
 */
public class AssortView extends View {
    public interface OnTouchAssortListener {
        void onTouchAssortListener(String key);

        void onTouchAssortUP();
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint();
    private OnTouchAssortListener listener;
    private int selected = -1;

    public AssortView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#1275dd"));
        // Converts 12 sp to pixels, so the size follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Puts the baseline at the band's middle plus half the text size: in a 520 px view
            // each band is 20 px, so the first letter sits at 10 + textSize / 2.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finds the band from the touch's y: at y = 250 in a 520 px view, 250 / 520 * 26 = 12.5
        // truncates to 12, the letter M.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamping keeps drags above or below the view on A or Z.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != selected && listener != null) {
                    listener.onTouchAssortListener(LETTERS[index]);
                }
                selected = index;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                if (listener != null) {
                    listener.onTouchAssortUP();
                }
                return true;
        }
        // Any other action falls through to the default View handling.
        return super.onTouchEvent(event);
    }
}
