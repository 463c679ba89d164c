/*
 * Runs the More tab against the shared stub VendorServer for three branches: figures with the unit
 * set to MPH, logout after a Facebook login, and opening the tab with no active network. Each test
 * uses MoreTest's helpers to log in, record a ride, open the tab and read shown text. It then
 * checks that text, the ranking list or the preferences the logout writes. The server is reset
 * before each test, and the Facebook sign-in and its id property are cleared after each one.
 */
package com.normelor.lingdong.tomoloo;

import static com.normelor.lingdong.tomoloo.MoreTest.logIn;
import static com.normelor.lingdong.tomoloo.MoreTest.openMore;
import static com.normelor.lingdong.tomoloo.MoreTest.ride;
import static com.normelor.lingdong.tomoloo.MoreTest.tap;
import static com.normelor.lingdong.tomoloo.MoreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.SignIn;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.ui.RankingActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.VendorServer;

/** The More tab's branches: unit KPH or miles, e-mail or Facebook logout, no network. */
@RunWith(RobolectricTestRunner.class)
public class MoreBranchesTest {
    private VendorServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.shared();
        server.reset();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a Facebook sign-in or the facebook.id property from one
        // test does not reach the next.
        SignIn.signOut();
        System.clearProperty("facebook.id");
    }

    @Test
    public void milesShowMphAndMiles() {
        Store.Account a = logIn(server, "no");
        // The unit is stored before the ride is recorded and before the tab opens.
        MyApplication.preferences.edit().putString("unit", "MPH").commit();
        ride(server, a, 12.5, 4000);
        main = openMore();
        // waitFor polls until the speed is shown in mph; the distance is checked only after that.
        App.waitFor(() -> text(main, R.id.more_top_speed).equals("27.9 (mph)"));
        assertEquals("2.5 (miles)", text(main, R.id.more_top_distant));

        // The ranking screen opened from the tab uses the same unit, listing a single entry with
        // its distance in miles.
        ListView list = (ListView) tap(main, R.id.ll_more_info_ranking, RankingActivity.class).findViewById(R.id.ranking_list);
        App.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("1. Lin    2.5 miles", list.getAdapter().getItem(0));
    }

    @Test
    public void facebookLogoutAlsoSignsOutOfFacebook() {
        System.setProperty("facebook.id", "fb-7");
        SignIn.signIn(Profile.fromSettings());
        logIn(server, "yes");
        main = openMore();
        main.findViewById(R.id.more_login_out).performClick();
        // blt_set_ok_fix confirms the logout dialog, and App.idle lets the logout finish before
        // the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        App.idle();

        // Logout cleared the Facebook token as well as the app's facebook and isLogin preferences.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("no", MyApplication.preferences.getString("facebook", ""));
        assertFalse(MyApplication.preferences.getBoolean("isLogin", true));

        // Flagged as a Facebook login, but Facebook holds no token any more: the logout still holds.
        logIn(server, "yes");
        main = openMore();
        main.findViewById(R.id.more_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        App.idle();
        assertEquals("no", MyApplication.preferences.getString("facebook", ""));
        assertFalse(MyApplication.preferences.getBoolean("isLogin", true));
    }

    @Test
    public void noNetworkToastsAndKeepsZeroFigures() {
        // The active network is set to null before the tab opens. The tab then toasts the
        // check-network message, keeps its speed at zero and still shows the user name. Tapping
        // share starts no activity.
        logIn(server, "no");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main = openMore();
        assertEquals(main.getString(R.string.homefragment_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals("0.0 (km/h)", text(main, R.id.more_top_speed));
        assertEquals("Lin", text(main, R.id.user_name));
        main.findViewById(R.id.ll_more_info_share).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
