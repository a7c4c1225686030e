package com.calranex.cordova.image;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows an image file fitted to the view and scales it with a two-finger pinch. The file's path is
 * kept as the tag, and long presses go to the Activity when it listens for them.
 */
public class ScaleImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public ScaleImageView(Activity context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        if (context instanceof OnLongClickListener) {
            setOnLongClickListener((OnLongClickListener) context);
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                // The first pinch starts from the fitted picture.
                Matrix matrix = new Matrix(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                scale *= factor;
                return true;
            }
        });
    }

    public void load(String path) {
        setTag(path);
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            // Two fingers pinch this image; they neither page nor long-press.
            getParent().requestDisallowInterceptTouchEvent(true);
            cancelLongPress();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
