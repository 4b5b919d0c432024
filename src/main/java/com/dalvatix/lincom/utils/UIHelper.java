/*
 * Builds the app's popups and dialogs from layout resources and hands each dialog back already
 * showing. Each dialog method inflates a layout and sizes its window against the default display's
 * width. The choice sheets take the full width and sit at the bottom, while the prompts take 80%
 * and sit in the center. Each method then applies one animation style, calls show(), and only then
 * looks up the buttons and attaches listeners. Cancel buttons close their own dialog, but confirm
 * and choice listeners do not, so the caller dismisses through the returned Dialog. A single
 * shared instance is reached through create().
 */
package com.dalvatix.lincom.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvatix.lincom.R;

public class UIHelper {

    /**
     * Private, so create() is the only way to reach an instance.
     */
    private UIHelper() {

    }

    public static UIHelper create() {
        return ClassHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first create() call, so the
     * instance is built lazily and every caller gets the same one without locking.
     */
    private static class ClassHolder {
        private static final UIHelper instance = new UIHelper();
    }

    public PopupWindow createPopWindow(View view) {
        // Wraps the view at its own measured size; the constructor's focus argument is false, and
        // focus is turned on separately below.
        PopupWindow pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                false);
        // A non-null background is set because on older platform versions a PopupWindow without
        // one ignores the back key and outside touches.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        // Focusable lets the popup take key events such as back while it is shown, instead of the
        // window beneath it.
        pop.setFocusable(true);

        return pop;
    }

    public Dialog getSexDialogView(final Context cxt, final OnClickListener maleListener,
                                   final OnClickListener femaleListener) {
        // cxt has to be able to host a window, such as an activity, because show() is called
        // inside this method.
        final Dialog choose_dialog = new Dialog(cxt, R.style.photoDialog);

        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_sex, null);

        choose_dialog.setContentView(layout);

        Window window = choose_dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay();
        // Full display width combined with bottom gravity makes a sheet along the lower edge, e.g.
        // 1080 px wide on a 1080-px-wide display.
        lp.width = d.getWidth();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimation);
        // Shown before the buttons are wired; the lookups go through the inflated layout, so they
        // do not depend on this order.
        choose_dialog.show();

        Button photo = (Button) layout.findViewById(R.id.photo);
        Button camera = (Button) layout.findViewById(R.id.camera);

        // The layout's photo and camera buttons are reused for this choice, with their texts
        // replaced: photo becomes male and camera becomes female.
        photo.setText(R.string.male);
        camera.setText(R.string.female);

        // Neither listener closes the dialog; the caller keeps the returned Dialog to dismiss it.
        photo.setOnClickListener(maleListener);

        camera.setOnClickListener(femaleListener);

        return choose_dialog;
    }

    public Dialog getPhotoDialogView(final Context cxt, final OnClickListener photoListener,
                                     final OnClickListener cameraListener) {
        final Dialog choose_dialog = new Dialog(cxt, R.style.photoDialog);

        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same layout as the gender sheet, but here the button texts stay as the layout defines
        // them.
        View layout = inflater.inflate(R.layout.dialog_sex, null);

        choose_dialog.setContentView(layout);

        Window window = choose_dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay();
        lp.width = d.getWidth();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimation);
        choose_dialog.show();

        Button photo = (Button) layout.findViewById(R.id.photo);
        Button camera = (Button) layout.findViewById(R.id.camera);

        photo.setOnClickListener(photoListener);

        camera.setOnClickListener(cameraListener);

        return choose_dialog;
    }

    public Dialog getInputDialogView(final Context cxt, OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(cxt, R.style.Dialog);

        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_input, null);

        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay();
        // 80% of the display width with the fraction truncated by the cast, e.g. 1080 px gives 864
        // px and 1081 px gives (int) 864.8 = 864.
        lp.width = (int) (d.getWidth() * 0.8f);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogAnimation);
        dialog.show();

        Button submit = (Button) layout.findViewById(R.id.submit);
        Button cancel = (Button) layout.findViewById(R.id.cancel);

        // The submit listener receives only the clicked view, so it reads any entered text through
        // the returned dialog and dismisses the dialog itself.
        submit.setOnClickListener(confirmListener);

        // cancel() rather than dismiss(), so any cancel listener set on the dialog also runs
        // before it closes.
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    public Dialog getCommonDialogView(final Context cxt, String content,  OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(cxt, R.style.Dialog);

        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_common_hint, null);

        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay();
        lp.width = (int) (d.getWidth() * 0.8f);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogAnimation);
        dialog.show();

        TextView hint = (TextView)layout.findViewById(R.id.hint);
        Button confirm = (Button) layout.findViewById(R.id.confirm);
        Button cancel = (Button) layout.findViewById(R.id.cancel);

        // The caller's text fills the hint view; TextView shows null as empty text.
        hint.setText(content);

        confirm.setOnClickListener(confirmListener);

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    public Dialog getShareDialogView(final Context cxt, String content) {
        final Dialog choose_dialog = new Dialog(cxt, R.style.photoDialog);

        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_share, null);

        choose_dialog.setContentView(layout);

        Window window = choose_dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay();
        lp.width = d.getWidth();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimation);
        choose_dialog.show();

        Button cancel = (Button) layout.findViewById(R.id.cancel);

        // Only the cancel button gets a listener here; anything else in the share layout is left
        // to the caller through the returned dialog.
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                choose_dialog.cancel();
            }
        });

        return choose_dialog;
    }

}
