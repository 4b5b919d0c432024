/*
 * On each down the layout starts a 350 ms animator growing radius from 0 to the view's diagonal.
 * Every frame stores radius and invalidates, and dispatchDraw paints the circle at the touch point
 * over the children; at the end radius goes back to 0 so nothing is drawn. The event always goes
 * on to super, so children still get the touch.
 */
package com.dalvatix.lincom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps one child and draws a spreading circle from the touch point; touches and clicks go on as
 * usual.
 */
public class MaterialRippleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX;
    private float rippleY;
    private float radius;

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.parseColor("#33000000"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
            // The diagonal is the farthest any point can be from the touch, so the circle ends
            // covering the view; e.g. 300x400 grows to 500.
            ValueAnimator animator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
            animator.setDuration(350);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // radius and the touch point are in this view's coordinates, the same as the
                    // canvas in dispatchDraw.
                    radius = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    radius = 0;
                    invalidate();
                }
            });
            animator.start();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (radius > 0) {
            // Drawn after super.dispatchDraw, so the circle lies on top of the children.
            canvas.drawCircle(rippleX, rippleY, radius, paint);
        }
    }
}
