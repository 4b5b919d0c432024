/*
 * One matrix maps the bitmap to view coordinates and is shared by drawing, gestures and clip.
 * onSizeChanged sets the square frame and setBitmap supplies the image; whichever comes last calls
 * fitToFrame for the starting matrix. Pinches scale about the focus and drags move by the pointer
 * centroid, each applied to the matrix and then corrected by keepFrameCovered. clip renders
 * through the same matrix with the canvas shifted to the frame's corner.
 */
package com.dalvatix.lincom.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * An image that can be dragged and pinched under a fixed square frame; clip() returns what the
 * frame holds. The image always covers the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final Rect frame = new Rect();
    private final ScaleGestureDetector scaleDetector;
    private final int horizontalPadding;
    private Bitmap bitmap;
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // 20dp on each side, e.g. 60 px at density 3.
        horizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(Color.parseColor("#aa000000"));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot under the fingers still.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before layout the width is 0 and the frame empty, so fitting waits for onSizeChanged.
        if (getWidth() > 0) {
            fitToFrame();
        }
    }

    /**
     * The part of the image inside the frame, at screen size. Safe to call off the main thread.
     */
    public Bitmap clip() {
        // The frame's pixel size sets the output, so it depends on the screen: 1080 wide at
        // density 3 gives 960x960.
        Bitmap clipped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        // Shifting by the frame's corner puts the frame's top-left at the new bitmap's origin.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(bitmap, matrix, null);
        return clipped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = w - 2 * horizontalPadding;
        // e.g. w=1080, h=1920 and 60 px padding give side 960 and frame (60, 480, 1020, 1440).
        frame.set(horizontalPadding, (h - side) / 2, horizontalPadding + side, (h + side) / 2);
        if (bitmap != null) {
            fitToFrame();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        // Four shade strips around the frame leave the frame itself unshaded; the border is drawn
        // last on top.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The detector sees every event first, so a pinch is applied before any pan in the same
        // event.
        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        // Averaging all pointers makes a two-finger drag move the image as well as scale it.
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        // When fingers are added or lifted the centroid jumps, so that event only resets the
        // baseline and doesn't move the image.
        if (count != lastPointerCount || event.getAction() == MotionEvent.ACTION_DOWN) {
            lastPointerCount = count;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepFrameCovered();
        }
        lastX = x;
        lastY = y;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cleared on up so the next gesture's down starts a fresh baseline.
            lastPointerCount = 0;
        }
        return true;
    }

    private void fitToFrame() {
        // The larger ratio makes the image cover the frame and crops the longer side; e.g.
        // 2000x1000 with a 960 frame picks 0.96, giving 1920x960 centered on the frame.
        float scale = Math.max(frame.width() / (float) bitmap.getWidth(), frame.height() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        invalidate();
    }

    /** Scales up and moves the image back where it would leave part of the frame empty. */
    private void keepFrameCovered() {
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        // Never below 1, so this only enlarges; e.g. an image mapped 800 wide against a 960 frame
        // gives 1.2.
        float scale = Math.max(1, Math.max(frame.width() / image.width(), frame.height() / image.height()));
        if (scale > 1) {
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            // The scale moved the edges, so the bounds are mapped again before checking gaps.
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
        }
        // After scaling the image is at least as big as the frame, so at most one side per axis
        // can gap; e.g. left at 100 against frame.left 60 gives dx -40.
        float dx = image.left > frame.left ? frame.left - image.left
                : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top
                : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        invalidate();
    }
}
