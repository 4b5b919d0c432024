/*
 * Walks through the app from its launcher activity to at most four screens. Each screen is built
 * and made visible by Robolectric, given three seconds of looper and real time, and its visible
 * texts are printed. The next screen is whichever activity the current one started, because
 * Robolectric only records such starts and does not perform them. The proxy properties send the
 * app's HTTP to the chosen server while its URLs stay as they are.
 */
package com.dalvatix.lincom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a user starts it: the manifest's Application and launcher activity, against the
 * backend at -Dlincom.server (host:port, default 127.0.0.1:8080). Prints the text of each screen it reaches; with
 * -Dlincom.phone and -Dlincom.password it signs in on the login screen. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The value is split at ':'. Without a colon server[1] does not exist and the run stops
        // with an index error.
        String[] server = System.getProperty("lincom.server", "127.0.0.1:8080").split(":");
        System.setProperty("http.proxyHost", server[0]);
        System.setProperty("http.proxyPort", server[1]);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The limit of four bounds the walk, and the loop ends early when a screen starts no
        // activity and intent becomes null.
        for (int screen = 0; screen < 4 && intent != null; screen++) {
            // The class comes from the intent's component, so the intent must be explicit.
            // asSubclass fails at once if that class is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().visible().get();
            run(3000);
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            String phone = System.getProperty("lincom.phone");
            // Sign-in is tried only on a screen that has the login button, and only when a phone
            // number was given.
            if (activity.findViewById(R.id.login) != null && phone != null) {
                ((EditText) activity.findViewById(R.id.username)).setText(phone);
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("lincom.password"));
                activity.findViewById(R.id.login).performClick();
                run(3000);
            }
            // The recorded start becomes the next loop's screen. After a login this is the screen
            // the app opened on success.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Lets the app's delayed tasks and the server's replies run. */
    private static void run(long millis) throws InterruptedException {
        // Steps of 100 ms, so 3000 ms means 30 rounds. Each round moves the looper clock and also
        // sleeps in real time, so that replies which network threads post to the main looper get
        // handled.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void print(View view) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as buttons and edit fields count too, so labels and typed input are
        // printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
