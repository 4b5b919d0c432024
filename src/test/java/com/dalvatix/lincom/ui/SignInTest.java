/*
 * Robolectric tests that drive the sign-in screens by typing and tapping, against the StubServer
 * held in server. Each test checks three things: the latest toast, the values kept by
 * PreferenceUtils, and which activity was started next. Private helpers chain the screens.
 * openRegister and requestCode feed register, and openFindPwd feeds openNewPassword, so a test can
 * begin partway along a flow. Session state lives in two places, preferences and the static
 * Constant.TOKEN and Constant.AccountId, and coldStart blanks the static pair so that only the
 * stored session can bring the user back.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.YunXinUtil;
import com.dalvatix.lincom.view.TitleBar;
import com.netease.nim.demo.config.preference.Preferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 1-8 and 62: start page, log in, register and the profile form, agreement, password reset, rejected token, IM login. */
public class SignInTest extends AppTestBase {

    /**
     * A number the stub server has not registered. Registering it succeeds, while registering
     * DOCTOR_PHONE is refused with "该手机号已注册".
     */
    private static final String NEW_PHONE = "13700000009";

    @Test
    public void startPageOpensLoginWhenLoggedOut() throws Exception {
        start(StartPageActivity.class);
        // The start page moves on to Login only after a delay, so the test idles 1000 ms before
        // waiting for the started intent.
        idleFor(1000);
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void startPageResumesAStoredSession() throws Exception {
        logIn(DOCTOR_PHONE, PASSWORD);
        // coldStart has blanked the in-memory token, so reaching Main and finding Constant.TOKEN
        // equal to the stored token proves the start page reloaded the session from preferences.
        coldStart();
        waitForStarted(MainActivity.class);
        assertEquals(PreferenceUtils.getToken(app), Constant.TOKEN);
        // With the stored accid blanked, the stored session no longer counts, and the next cold
        // start falls back to Login.
        PreferenceUtils.setAccid(app, "");
        coldStart();
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void logInStoresTheSessionAndOpensMain() throws Exception {
        signIn();
        assertFalse(PreferenceUtils.getLogoutStatus(app));
        assertEquals(DOCTOR_PHONE, PreferenceUtils.getPhone(app));
        // A fresh LoginActivity fills both fields from the stored phone and password.
        LoginActivity login = start(LoginActivity.class);
        assertEquals(DOCTOR_PHONE, text(login, R.id.username));
        assertEquals(PASSWORD, text(login, R.id.password));
    }

    @Test
    public void logInMistakes() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Ten digits, one short of a phone number, is refused on the device with phone_error
        // before any request is sent.
        type(login, R.id.username, "1380000000");
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        assertToast(app.getString(R.string.phone_error));
        type(login, R.id.username, DOCTOR_PHONE);
        type(login, R.id.password, "");
        click(login, R.id.login);
        assertToast(app.getString(R.string.empty_error));
        // A non-empty wrong password passes the local checks, so the server's refusal is what
        // produces this toast.
        type(login, R.id.password, "wrong1");
        click(login, R.id.login);
        waitForToast("手机号或密码错误");
        assertNull(shadowOf(app).getNextStartedActivity());
        // With the server stopped, the same tap fails at the network, and the loading dialog must
        // still be dismissed afterwards.
        server.stop();
        click(login, R.id.login);
        waitForToast("请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void requestingACodeStartsTheCountdown() throws Exception {
        RegisterCodeActivity screen = openRegister();
        requestCode(screen, NEW_PHONE);
        assertNotNull(server.smsCode(NEW_PHONE));
        Button getCode = screen.findViewById(R.id.getCode);
        // The button is disabled as soon as the code is requested.
        assertFalse(getCode.isEnabled());
        idleFor(1000);
        // One second in, the button shows the remaining seconds; a further 60 s (61 s in all)
        // covers the whole countdown, after which it is enabled again.
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        idleFor(60000);
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void registerCreatesTheAccount() throws Exception {
        register();
        assertFalse(PreferenceUtils.getLogoutStatus(app));
        // The account id is stored only after the registration reply arrives, so the test waits
        // for it.
        waitFor(() -> PreferenceUtils.getAccid(app) != null);
        String id = PreferenceUtils.getAccid(app);
        coldStart();
        waitForStarted(MainActivity.class);
        // The id survives a cold start, and a later login with the new phone and password returns
        // the same account.
        assertEquals(id, Constant.AccountId);
        logIn(NEW_PHONE, "new123");
        assertEquals(id, Constant.AccountId);
    }

    @Test
    public void registrationMistakes() throws Exception {
        RegisterCodeActivity screen = openRegister();
        // getCode checks only the phone format.
        type(screen, R.id.username, "138");
        click(screen, R.id.getCode);
        assertToast(app.getString(R.string.phone_error));
        type(screen, R.id.username, "");
        // The register button checks its fields in a fixed order: empty phone, empty code, empty
        // password, password length, and only then the phone format. That is why "138" with
        // everything else filled reaches phone_error last.
        click(screen, R.id.register);
        assertToast(app.getString(R.string.empty_phone));
        type(screen, R.id.username, DOCTOR_PHONE);
        click(screen, R.id.register);
        assertToast(app.getString(R.string.empty_code));
        type(screen, R.id.code, "000000");
        click(screen, R.id.register);
        assertToast(app.getString(R.string.empty_password));
        type(screen, R.id.password, "abc");
        click(screen, R.id.register);
        assertToast(app.getString(R.string.password_error));
        type(screen, R.id.password, PASSWORD);
        type(screen, R.id.username, "138");
        click(screen, R.id.register);
        assertToast(app.getString(R.string.phone_error));
        // requestCode replaces "138" with DOCTOR_PHONE but leaves "000000" in the code field, so
        // the server answers "验证码错误".
        requestCode(screen, DOCTOR_PHONE);
        click(screen, R.id.register);
        waitForToast("验证码错误");
        // With the real code the only remaining refusal is that DOCTOR_PHONE is already
        // registered.
        type(screen, R.id.code, server.smsCode(DOCTOR_PHONE));
        click(screen, R.id.register);
        waitForToast("该手机号已注册");
    }

    @Test
    public void agreementOpensTheAgreementPage() throws Exception {
        click(openRegister(), R.id.agreement);
        // Robolectric only records started intents, so each next screen is built here from the
        // intent that waitForStarted returns.
        WebViewActivity page = start(WebViewActivity.class, waitForStarted(WebViewActivity.class));
        assertEquals(app.getString(R.string.agreement), text(page, R.id.title));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(Constant.AGREEMENT_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void profileFormSavesOnlyWithNameHospitalDepartmentAndTitle() throws Exception {
        RegisterDetailActivity form = register();
        // The form's save action is the title bar's help view.
        TextView save = ((TitleBar) form.findViewById(R.id.title_bar)).getHelp();
        save.performClick();
        assertToast("请填写姓名");
        EditText name = form.findViewById(R.id.real_name_userinfo);
        // The name is typed with the field focused, and the wait below shows the typed name
        // reaching SessionManager's doctor info before any save succeeds.
        name.requestFocus();
        name.setText("王医生");
        save.performClick();
        assertToast("请选择您所在的医院");
        waitFor(() -> SessionManager.getInstance().getDoctorInfo() != null
                && "王医生".equals(SessionManager.getInstance().getDoctorInfo().getName()));
        // The hospital is picked through three lists, province, city and hospital, taking the
        // first row of each; with the stub data that ends at "北京协和医院".
        click(form, R.id.hospital);
        pick(ProvinceActivity.class);
        pick(CityActivity.class);
        pick(HospitalActivity.class);
        waitFor(() -> "北京协和医院".equals(text(form, R.id.txt_hospital)));
        save.performClick();
        assertToast("请选择您所在的科室");
        // The department takes two lists, and the title takes one.
        click(form, R.id.departLayout);
        pick(DepartmentActivity.class);
        pick(DepartmentDetailActivity.class);
        waitFor(() -> "心血管内科".equals(text(form, R.id.txt_office)));
        save.performClick();
        assertToast("请选择您的职称");
        click(form, R.id.titleLayout);
        pick(DoctorTitleActivity.class);
        waitFor(() -> "主任医师".equals(text(form, R.id.txt_title)));
        save.performClick();
        // Only once name, hospital, department and title are all set does save open Main.
        waitForStarted(MainActivity.class);
    }

    @Test
    public void profileFormSkipsAfterConfirmingAndChecksTheEmail() throws Exception {
        RegisterDetailActivity form = register();
        EditText email = form.findViewById(R.id.email);
        email.requestFocus();
        email.setText("wang@");
        ((TitleBar) form.findViewById(R.id.title_bar)).getQrcode().performClick();
        // The title bar's qrcode view is the skip action. An invalid email such as "wang@" is
        // reported by toast, yet the skip confirmation dialog is still shown, and confirming it
        // opens Main.
        assertToast("请输入正确的邮箱");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确定跳过？", ((TextView) confirm.findViewById(R.id.hint)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        waitForStarted(MainActivity.class);
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        NewPasswordActivity screen = openNewPassword(openFindPwd());
        type(screen, R.id.new_pwd, "xyz789");
        type(screen, R.id.repeat_pwd, "xyz789");
        click(screen, R.id.confirm);
        // A successful reset logs straight in, stores the new password, and makes it the one that
        // works at login.
        waitForStarted(MainActivity.class);
        assertEquals("xyz789", PreferenceUtils.getPassword(app));
        logIn(DOCTOR_PHONE, "xyz789");
    }

    @Test
    public void resetPasswordMistakes() throws Exception {
        FindPwdCodeActivity find = openFindPwd();
        // The find-password screen checks, in order, phone format for getCode, then empty phone,
        // empty code and phone format for next, and only after that the code on the server.
        type(find, R.id.username, "138");
        click(find, R.id.getCode);
        assertToast(app.getString(R.string.phone_error));
        type(find, R.id.username, "");
        click(find, R.id.next);
        assertToast(app.getString(R.string.empty_phone));
        type(find, R.id.username, DOCTOR_PHONE);
        click(find, R.id.next);
        assertToast(app.getString(R.string.empty_code));
        type(find, R.id.code, "000000");
        type(find, R.id.username, "138");
        click(find, R.id.next);
        assertToast(app.getString(R.string.phone_error));
        type(find, R.id.username, DOCTOR_PHONE);
        click(find, R.id.next);
        waitForToast("验证码错误");
        // A real code opens NewPasswordActivity for the password checks.
        NewPasswordActivity screen = openNewPassword(find);
        // Its checks run as empty new password, empty confirmation, length, and then mismatch;
        // "abc" in both fields is stopped by length before they are compared.
        click(screen, R.id.confirm);
        assertToast(app.getString(R.string.empty_new_pwd));
        type(screen, R.id.new_pwd, "abc");
        click(screen, R.id.confirm);
        assertToast(app.getString(R.string.empty_confirm_pwd));
        type(screen, R.id.repeat_pwd, "abc");
        click(screen, R.id.confirm);
        assertToast(app.getString(R.string.password_error));
        type(screen, R.id.new_pwd, "xyz789");
        type(screen, R.id.repeat_pwd, "xyz788");
        click(screen, R.id.confirm);
        assertToast(app.getString(R.string.reset_pwd_error));
    }

    @Test
    public void aRejectedTokenSendsTheUserBackToTheStartPage() throws Exception {
        logIn(DOCTOR_PHONE, PASSWORD);
        // A new StubServer holds none of the first server's sessions, and pointing http.proxyPort
        // at its port sends the app's requests there, so the stored token is refused.
        server.stop();
        server = new StubServer(0);
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        coldStart();
        waitForStarted(MainActivity.class);
        // After the refusal toast the app waits before restarting the start page, hence the 1500
        // ms idle, and it sets the logout flag so the restarted start page goes to Login.
        waitForToast("验证失效，请重新登录");
        idleFor(1500);
        Intent restart = waitForStarted(StartPageActivity.class);
        assertTrue(PreferenceUtils.getLogoutStatus(app));
        start(StartPageActivity.class, restart);
        idleFor(1000);
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void signingInAlsoLogsIntoTheImService() throws Exception {
        logIn(DOCTOR_PHONE, PASSWORD);
        // The test fetches the IM token itself, with the same auth header, to learn what the app
        // should have kept in Preferences.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.YUNXIN).openConnection();
        c.setRequestProperty(Constant.X_AUTH_TOKEN, Constant.TOKEN);
        String imToken = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("token");
        waitFor(() -> imToken.equals(Preferences.getUserToken()));
        assertEquals(Constant.AccountId, Preferences.getUserAccount());
        // With the token and account id cleared, YunXinUtil.login has nothing to log in with and
        // shows login_failed.
        Preferences.saveUserToken(null);
        Constant.AccountId = "";
        YunXinUtil.login();
        waitForToast(app.getString(R.string.login_failed));
    }

    /**
     * Clears only the in-memory session; stored preferences stay as they are.
     */
    private void coldStart() {
        Constant.TOKEN = "";
        Constant.AccountId = "";
        start(StartPageActivity.class);
        idleFor(1000);
    }

    private void logIn(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        waitForStarted(MainActivity.class);
    }

    private RegisterCodeActivity openRegister() throws Exception {
        // Login, then RegisterIntro, then RegisterCode, each built from the intent the previous
        // tap started.
        click(start(LoginActivity.class), R.id.register);
        click(start(RegisterIntroActivity.class, waitForStarted(RegisterIntroActivity.class)), R.id.start);
        return start(RegisterCodeActivity.class, waitForStarted(RegisterCodeActivity.class));
    }

    private void requestCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.username, phone);
        click(screen, R.id.getCode);
        // The be_careful_msg toast marks a successful code request, after which the code can be
        // read with server.smsCode.
        waitForToast(app.getString(R.string.be_careful_msg));
    }

    /**
     * Registers NEW_PHONE with the password "new123" and returns the profile form that
     * registration opens.
     */
    private RegisterDetailActivity register() throws Exception {
        RegisterCodeActivity screen = openRegister();
        requestCode(screen, NEW_PHONE);
        type(screen, R.id.code, server.smsCode(NEW_PHONE));
        type(screen, R.id.password, "new123");
        click(screen, R.id.register);
        return start(RegisterDetailActivity.class, waitForStarted(RegisterDetailActivity.class));
    }

    private FindPwdCodeActivity openFindPwd() throws Exception {
        click(start(LoginActivity.class), R.id.forgetPwd);
        return start(FindPwdCodeActivity.class, waitForStarted(FindPwdCodeActivity.class));
    }

    /**
     * Fills the find-password screen with DOCTOR_PHONE and its real code, then returns the
     * new-password screen that next opens.
     */
    private NewPasswordActivity openNewPassword(FindPwdCodeActivity find) throws Exception {
        requestCode(find, DOCTOR_PHONE);
        type(find, R.id.code, server.smsCode(DOCTOR_PHONE));
        click(find, R.id.next);
        return start(NewPasswordActivity.class, waitForStarted(NewPasswordActivity.class));
    }

    /** Opens the list screen the app started and taps its first row once loaded. */
    private void pick(Class<? extends Activity> type) throws Exception {
        ListView list = start(type, waitForStarted(type)).findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
    }

    private static void assertToast(String text) {
        // Only the most recent toast is compared, so each check must follow the tap that raises
        // it.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
