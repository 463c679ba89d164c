/*
 * Checks the first run: the launcher is the login screen, and tapping skip starts MainActivity,
 * finishes login and stores the skip flag. MainActivity then shows the vehicle and more tabs.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.user.LoginActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIsLoginAndSkipOpensMainWithTabs() {
        LoginActivity login = App.launch();
        login.findViewById(R.id.tv_login_skip).performClick();
        // The intent the skip click started is checked first, then that same intent starts
        // MainActivity.
        Intent next = App.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(MyApplication.preferences.getBoolean("skip", false));

        MainActivity main = App.start(next, MainActivity.class);
        assertNotNull(main.findViewById(R.id.tab_vehicle));
        assertNotNull(main.findViewById(R.id.tab_more));
    }
}
