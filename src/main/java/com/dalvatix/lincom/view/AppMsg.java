/*
 * Messages wait in a static priority queue while current holds the one on screen, with null
 * meaning nothing is showing. show enqueues and calls showNext only when idle; each shown message,
 * after its style's duration plus its out animation, removes its view and calls showNext again, so
 * the chain drains the queue one message at a time. Timing runs on a main-looper Handler and
 * showNext adds views, so show belongs on the main thread.
 */
package com.dalvatix.lincom.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.PriorityQueue;

/**
 * A message bar laid over the activity's content for a while. Messages show one at a time, the
 * highest priority first.
 */
public class AppMsg implements Comparable<AppMsg> {

    /**
     * duration is the time in ms before the out animation starts; background fills the bar.
     */
    public static class Style {
        private final int duration;
        private final int background;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }

    public static final Style STYLE_ALERT = new Style(5000, Color.parseColor("#ffff4444"));
    public static final Style STYLE_INFO = new Style(3000, Color.parseColor("#ff33b5e5"));

    private static final PriorityQueue<AppMsg> queue = new PriorityQueue<AppMsg>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static AppMsg current;

    private final Activity activity;
    private final TextView view;
    private final Style style;
    /**
     * Higher values leave the queue first; default 0, and equal priorities come out in no set
     * order.
     */
    private int priority;
    /**
     * Animation resource ids, where 0 means no animation.
     */
    private int inAnimation;
    private int outAnimation;
    private int gravity = Gravity.TOP;

    private AppMsg(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.style = style;
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(style.background);
        // 10dp of padding, e.g. 20 px at density 2.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
    }

    public static AppMsg makeText(Activity context, CharSequence text, Style style) {
        return new AppMsg(context, text, style);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAnimation(int inAnimation, int outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public void setLayoutGravity(int gravity) {
        this.gravity = gravity;
    }

    public void show() {
        // A message added while another shows waits for it to finish, however high its priority.
        queue.add(this);
        if (current == null) {
            showNext();
        }
    }

    private static void showNext() {
        current = queue.poll();
        if (current == null) {
            return;
        }
        final AppMsg msg = current;
        ViewGroup content = (ViewGroup) msg.activity.findViewById(android.R.id.content);
        // The content view is a FrameLayout, so gravity places the full-width bar, at the top
        // unless setLayoutGravity changed it.
        content.addView(msg.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, msg.gravity));
        if (msg.inAnimation != 0) {
            msg.view.startAnimation(AnimationUtils.loadAnimation(msg.activity, msg.inAnimation));
        }
        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) msg.view.getParent()).removeView(msg.view);
                showNext();
            }
        };
        // Two stages: wait the style's duration, start the out animation, then wait its length
        // before removing; e.g. STYLE_INFO with a 300 ms out animation goes after 3300 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long outDuration = 0;
                if (msg.outAnimation != 0) {
                    Animation out = AnimationUtils.loadAnimation(msg.activity, msg.outAnimation);
                    msg.view.startAnimation(out);
                    outDuration = out.getDuration();
                }
                handler.postDelayed(remove, outDuration);
            }
        }, msg.style.duration);
    }

    @Override
    public int compareTo(AppMsg another) {
        // Arguments are swapped because PriorityQueue polls the smallest; priority 5 against 1
        // gives compare(1, 5) < 0, so 5 comes out first.
        return Integer.compare(another.priority, priority);
    }
}
