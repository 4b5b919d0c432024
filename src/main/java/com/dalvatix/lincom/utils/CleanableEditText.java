/*
 * Adds a clear button to EditText as its right compound drawable. Focus and text changes both call
 * showClear, which shows the button only while the field is focused and not empty; onTouchEvent
 * clears the text on a release over the right padding while the button shows.
 */
package com.dalvatix.lincom.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有焦点且有内容时右边显示清除按钮，点它清空内容
 */
public class CleanableEditText extends EditText {

    private Drawable clearDrawable;

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Sized to the text size so the button matches the line height.
        clearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时也会调到这里，那时还没有清除按钮
        if (clearDrawable != null) {
            showClear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables is the right one; the clear runs only on release, only
        // while the button shows and only when x falls within the right padding that holds it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event is still passed on so normal cursor and focus handling goes on.
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the left, top and bottom drawables as they are and swaps only the right one.
     */
    private void showClear() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1],
                isFocused() && length() > 0 ? clearDrawable : null, drawables[3]);
    }
}
