/*
 * Each job test gets a new backend server, and the app's HTTP is routed to it through
 * http.proxyHost and http.proxyPort. The static state the app keeps across tests in one JVM is
 * then reset. Tests drive screens with start, wait with waitFor, which alternates idling the main
 * looper with short real sleeps, and take launched activities out of Robolectric's record with
 * waitForStarted so they can start them themselves. signIn chains these steps into the login flow.
 */
package com.dalvatix.lincom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvatix.lincom.chat.service.ChatManagerAdapterImpl;
import com.dalvatix.lincom.ui.LoginActivity;
import com.dalvatix.lincom.ui.MainActivity;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * Base of the job tests: a fresh stand-in backend for each test, reached through the JVM's proxy settings so that the
 * app's URLs stay, and the means to let the main looper and the server's replies run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Seeded doctor (stubs/server seed.json). */
    protected static final String DOCTOR_PHONE = "13800000001";
    /**
     * The seeded doctor's password, used together with DOCTOR_PHONE by signIn.
     */
    protected static final String PASSWORD = "abc123";

    /**
     * Created in startServer and stopped in stopServer, so no test sees another test's changes.
     */
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The proxy port is taken from server.port() after start, not from the argument given
        // here.
        server = new StubServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // Singletons that a new process would not carry over from the previous test.
        setStatic(VolleyHttp.class, "instance", null);
        // init runs after the instance is cleared, so the request queue is built for this test's
        // Application.
        VolleyHttp.init(app);
        // A new default bus, so subscribers that an earlier test registered receive nothing.
        setStatic(EventBus.class, "defaultInstance", null);
        // Zero, so that this test's first notification is not held back by one shown in an earlier
        // test.
        setStatic(ChatManagerAdapterImpl.class, "lastNotifyTime", 0L);
        // Cleared so that no value from an earlier sign-in carries over into this test.
        Constant.TOKEN = "";
        Constant.AccountId = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A field of the stand-in server's store, read where it has no accessor. */
    @SuppressWarnings("unchecked")
    protected <T> T serverField(String name) throws Exception {
        // getDeclaredField sees only fields declared on StubServer itself, and a wrong name throws
        // NoSuchFieldException. The cast is unchecked, so a wrong T fails only where the caller
        // uses the value.
        Field field = StubServer.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(server);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Only for static fields: Field.set with a null target throws NullPointerException on an
        // instance field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, letting background replies arrive, until the condition holds (30 s at most, for a loaded machine). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall time, so the real sleeps count towards the 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // idle runs only the tasks due at the current looper time and does not move the clock.
            // Delayed tasks need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The real sleep gives network and IM threads time to post their replies.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets the clock of the main looper run, for the app's delayed tasks. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T start(Class<T> type) {
        // Robolectric does not start the activities the app launches, so tests call this with a
        // class or with a recorded intent.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass overwrites the intent's component in place, so either a recorded intent or a
        // bare new Intent that carries only extras works.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    /** Waits until the app starts an activity of the given class, and returns its intent. */
    protected Intent waitForStarted(Class<? extends Activity> type) throws Exception {
        // A one-element array, because the lambda may capture only effectively final locals.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Every recorded start is drained each round. The last match wins, and starts of other
            // classes are dropped and cannot be found later.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a toast with the given text. */
    protected void waitForToast(String text) throws Exception {
        // ShadowToast.showedToast checks the texts of all toasts shown so far, not only the latest
        // one.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /**
     * The view must be an EditText, and a wrong id fails with a NullPointerException.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // The assertion reports a missing view clearly before performClick would throw.
        assertNotNull(activity.findViewById(id));
        activity.findViewById(id).performClick();
    }

    /** Signs the seeded doctor in through the login screen, as a user does, and returns the main screen. */
    protected MainActivity signIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, DOCTOR_PHONE);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        // The login screen only records the start of the main screen, so it is started here from
        // that recorded intent.
        return start(MainActivity.class, waitForStarted(MainActivity.class));
    }
}
