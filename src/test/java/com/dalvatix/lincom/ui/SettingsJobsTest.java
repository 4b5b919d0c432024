/*
 * Robolectric tests cover the settings reached from the Mine tab. Each test signs in, opens
 * SettingActivity, taps one row and checks the screen, toast or dialog that follows. Server-side
 * data is read through serverField and changed in place, so the next request returns the changed
 * values. openSettings keeps the MainActivity in main, so the logout test can check that both
 * screens finish.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs 51-55 and 58: settings from the Mine tab, feedback, the update check, logging out, about, the web page viewer. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Set by openSettings and read only by the logout test.
     */
    private MainActivity main;

    private SettingActivity openSettings() throws Exception {
        main = signIn();
        click(main, R.id.rl_me);
        // Waiting for the profile name makes sure the Mine tab has loaded before its settings row
        // is tapped.
        waitFor(() -> "张明".equals(text(main, R.id.mine_name)));
        click(main, R.id.mine_setting);
        return start(SettingActivity.class, waitForStarted(SettingActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOpenFromTheMineTab() throws Exception {
        SettingActivity settings = openSettings();
        assertEquals("设置", text(settings, R.id.title));
        click(settings, R.id.rl_feedback);
        waitForStarted(FeedbackActivity.class);
        click(settings, R.id.rl_about);
        waitForStarted(AboutActivity.class);
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackRefused() throws Exception {
        click(openSettings(), R.id.rl_feedback);
        FeedbackActivity feedback = start(FeedbackActivity.class, waitForStarted(FeedbackActivity.class));
        // The server's feedback list is held live, so its size after the send counts what was
        // submitted.
        List<JSONObject> held = serverField("feedback");
        click(feedback, R.id.rightText);
        // Empty feedback is refused before any request is made, so the toast is already there
        // without a wait.
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.content, "列表加载太慢");
        click(feedback, R.id.rightText);
        waitForToast("提交成功");
        // A successful send clears the input field.
        assertEquals("", text(feedback, R.id.content));
        assertEquals(1, held.size());
        assertEquals("列表加载太慢", held.get(0).getString("content"));
    }

    @Test
    public void updateCheckSaysUpToDateOrOffersTheNewerVersion() throws Exception {
        SettingActivity settings = openSettings();
        // This gives the main screen's own update check time to run, so the next assert shows that
        // it stayed silent.
        idleFor(500);
        assertFalse("the main screen's own check is silent", ShadowToast.showedToast("已是最新版本"));
        Dialog before = ShadowDialog.getLatestDialog();
        click(settings, R.id.rl_update);
        waitForToast("已是最新版本");
        // An up-to-date result shows only a toast, so the latest dialog is still the one from
        // before.
        assertSame(before, ShadowDialog.getLatestDialog());

        JSONObject version = this.<JSONObject>serverField("seed").getJSONObject("version");
        // Raising the seeded version to 14 makes the next check find a newer release and offer it
        // in a dialog.
        version.put("versionCode", 14);
        version.put("versionName", "1.4.0");
        click(settings, R.id.rl_update);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        String hint = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint)).getText().toString();
        assertTrue(hint, hint.startsWith("发现新版本1.4.0"));
    }

    @Test
    public void logoutReturnsToLoginOnTheNextStart() throws Exception {
        SettingActivity settings = openSettings();
        click(settings, R.id.rl_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        Intent restart = waitForStarted(StartPageActivity.class);
        // Logging out finishes both settings and the main screen and stores the logged-out flag.
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertTrue(PreferenceUtils.getLogoutStatus(app));

        start(StartPageActivity.class, restart);
        // The start page waits before moving on, and with the flag set it opens the login screen.
        idleFor(1000);
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        SettingActivity settings = openSettings();
        click(settings, R.id.rl_about);
        AboutActivity about = start(AboutActivity.class, waitForStarted(AboutActivity.class));
        assertEquals("lincom V1.3.0", text(about, R.id.version));
        click(about, R.id.agreement);
        assertEquals("服务协议", waitForStarted(WebViewActivity.class).getStringExtra("title"));
    }

    @Test
    public void webViewerShowsTheAgreementWhenGivenNoPage() throws Exception {
        // Started directly, without signing in.
        AboutActivity about = start(AboutActivity.class);
        click(about, R.id.agreement);
        WebViewActivity web = start(WebViewActivity.class, waitForStarted(WebViewActivity.class));
        assertEquals("服务协议", text(web, R.id.title));
        // Given no page, the viewer loads the agreement URL from Constant.
        assertEquals(Constant.AGREEMENT_URL, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        click(web, R.id.left);
        assertTrue(web.isFinishing());
    }
}
