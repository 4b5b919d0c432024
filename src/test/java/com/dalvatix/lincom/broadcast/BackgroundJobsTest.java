/*
 * Drives the app's background work from outside. Broadcasts sent through the Application reach the
 * app's receivers, and idleFor advances the looper. Effects are read from Robolectric's record of
 * started activities, the EventBus, the shadow notification manager and PushService's private
 * channel map. The chat test has a second IM client send messages to the signed-in doctor and
 * checks that notifications stop once the main screen is gone.
 */
package com.dalvatix.lincom.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.service.event.RefreshEvent;
import com.dalvatix.lincom.ui.LoginActivity;
import com.dalvatix.lincom.ui.MainActivity;
import com.dalvatix.lincom.ui.StartPageActivity;
import com.dalvatix.lincom.utils.Constant;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.greenrobot.event.EventBus;

/** Jobs 59-61: the restart broadcast, the network coming back, and the chat and push plumbing behind the main screen. */
public class BackgroundJobsTest extends AppTestBase {

    /**
     * EventBus finds handlers by the public onEvent method name, so the class needs no annotation.
     * count is the number of RefreshEvent deliveries.
     */
    public static class RefreshSeen {
        public int count;

        public void onEvent(RefreshEvent event) {
            count++;
        }
    }

    @Test
    public void appRestartBroadcastReopensTheStartPage() throws Exception {
        app.sendBroadcast(new Intent(Constant.APP_RESTART));
        // After 900 ms of looper time nothing has started yet.
        idleFor(900);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Another 100 ms brings the total to 1000 ms, and the start page then appears, which pins
        // the delay to between 900 and 1000 ms.
        idleFor(100);
        Intent start = waitForStarted(StartPageActivity.class);
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void networkComingBackPostsTheRefresh() throws Exception {
        RefreshSeen seen = new RefreshSeen();
        // Registered on the bus that AppTestBase reset, so only this test's events are counted.
        EventBus.getDefault().register(seen);
        ShadowConnectivityManager networks = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idleFor(0) runs the tasks already due without moving the clock, which is enough to
        // deliver the broadcast.
        idleFor(0);
        // With both networks down the broadcast produces no refresh.
        assertEquals(0, seen.count);

        // Only wifi comes up, and that is enough for exactly one refresh.
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertEquals(1, seen.count);
    }

    private static NetworkInfo network(int type, boolean connected) {
        // The arguments are the detailed state, the type, subtype 0, available true, and the
        // coarse state, which is kept matching the detailed one.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void chatAndPushFollowTheMainScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, DOCTOR_PHONE);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        // The controller is kept so the test can destroy the main screen later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                waitForStarted(MainActivity.class).setClass(app, MainActivity.class)).setup();
        Field field = PushService.class.getDeclaredField("channels");
        field.setAccessible(true);
        // The private static map of subscribed channels, read by reflection because it has no
        // accessor.
        Map<?, ?> channels = (Map<?, ?>) field.get(null);
        // "1" is the signed-in doctor's id, and its channel appears once the main screen has set
        // up push.
        waitFor(() -> channels.containsKey("1"));

        // A second user's client, id "2", running in the same process as the app.
        AVIMClient colleague = AVIMClient.getInstance("2");
        colleague.open(null);
        AVIMConversation[] conv = new AVIMConversation[1];
        // An unnamed conversation with doctor "1" and no attributes.
        colleague.createConversation(Arrays.asList("1"), "", new HashMap<String, Object>(), new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                conv[0] = conversation;
            }
        });
        waitFor(() -> conv[0] != null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        send(conv[0], "明天的会诊改到下午");
        // The notification is looked up by id 1.
        waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("李华", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天的会诊改到下午", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        main.destroy();
        // Destroying the main screen removes the doctor's push channel at once.
        assertFalse(channels.containsKey("1"));
        notifications.cancelAll();
        // 1500 ms passes the one-notification-a-second limit, so a missing notification below
        // cannot be caused by that limit.
        idleFor(1500);
        send(conv[0], "收到请回复");
        idleFor(100);
        // No notification at all, not even under another id.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * The send's result is ignored, and the effects are checked instead.
     */
    private static void send(AVIMConversation conv, String text) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        conv.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
    }
}
