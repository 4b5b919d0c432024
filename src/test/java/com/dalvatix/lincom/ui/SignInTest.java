package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.PreferenceUtils;

import org.junit.Test;

/** Jobs 1 and 2: the start page's routing, and logging in with phone and password. */
public class SignInTest extends AppTestBase {

    @Test
    public void startPageOpensLoginWhenLoggedOut() throws Exception {
        start(StartPageActivity.class);
        idleFor(1000);
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void logInStoresTheSessionAndOpensMain() throws Exception {
        signIn();
        assertFalse(PreferenceUtils.getLogoutStatus(app));
        assertEquals(DOCTOR_PHONE, PreferenceUtils.getPhone(app));
    }
}
