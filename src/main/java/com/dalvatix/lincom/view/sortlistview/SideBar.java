/*
 * Draws its letters spaced evenly down the view's height and maps a touch's vertical position to
 * one of them. The index under the finger is kept in chosen, which both colours that letter in
 * onDraw and stops the callback from repeating while the finger stays on it. A list screen sets
 * the listener and may narrow the letters with setLetters, which also clears the highlight.
 */
package com.dalvatix.lincom.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z strip beside a contact list. Touching or dragging over it reports the letter under the
 * finger.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Twenty-six letters plus "#" gives 27 slots by default. The "#" matches the catch-all key
     * that the comparator puts last.
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means no letter is touched. Otherwise it is an index into letters.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp is converted to pixels, so the text size follows the screen density and the user's
        // font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Replaces the letters shown, e.g. only those the list holds.
     */
    public void setLetters(String[] letters) {
        // The caller's array is kept by reference, not copied.
        this.letters = letters;
        // Reset so that an index from the old array neither highlights a letter of the new one nor
        // suppresses its first callback.
        chosen = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Each letter gets an equal slot, for example height 540 over 27 letters gives 20 px.
        float singleHeight = getHeight() / (float) letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            // The baseline sits half a text size below the slot's middle, which centres the glyphs
            // roughly. With 20 px slots and 24 px text the first baseline is at 22.
            canvas.drawText(letters[i], getWidth() / 2f, singleHeight * i + (singleHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The proportional position picks the slot. For example y=100 on a 540 px view with 27
        // letters gives int(5.0)=5, which is "F". Touches above or below the view give an index
        // out of range, which is ignored below.
        int c = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight and the dimmed background but sends
                // no callback.
                setBackgroundColor(Color.TRANSPARENT);
                chosen = -1;
                break;
            default:
                setBackgroundColor(Color.parseColor("#22000000"));
                // Only a change of slot notifies, so a drag within one letter fires once, and an
                // out-of-range index still dims the background but reports nothing.
                if (c != chosen && c >= 0 && c < letters.length) {
                    chosen = c;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
                    }
                }
                break;
        }
        invalidate();
        // Every event is consumed, including ACTION_DOWN, so that the move and up events of the
        // gesture keep arriving here.
        return true;
    }
}
