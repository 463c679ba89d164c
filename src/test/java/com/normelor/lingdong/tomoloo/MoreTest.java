/*
 * Robolectric tests drive MainActivity's More tab against the shared VendorServer. Each test seeds
 * accounts, rides and files in the server's store and login state in MyApplication.preferences
 * before openMore. It then checks the views, dialogs, toasts and started activities that follow.
 * Static helpers build the state: logIn and ride seed data, openMore starts the app on the tab,
 * tap clicks a view and starts the activity it launched after checking its class, and picture
 * writes a small PNG for avatar uploads. Results that arrive later, such as figures from the
 * server and finished uploads, are awaited with App.waitFor rather than read at once.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.SignIn;
import com.normelor.lingdong.tomoloo.fragments.MoreFragment;
import com.normelor.lingdong.tomoloo.ui.HelpActivity;
import com.normelor.lingdong.tomoloo.ui.HelpInfoActivity;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.ui.RankingActivity;
import com.normelor.lingdong.tomoloo.ui.UserManualActivity;
import com.normelor.lingdong.tomoloo.ui.UserManualInfoActivity;
import com.normelor.lingdong.tomoloo.ui.VersionActivity;
import com.normelor.lingdong.tomoloo.ui.VideosActivity;
import com.normelor.lingdong.tomoloo.ui.WeChatActivity;
import com.normelor.lingdong.tomoloo.user.AccountActivity;
import com.normelor.lingdong.tomoloo.user.LoginZhActivity;
import com.normelor.lingdong.tomoloo.user.SignUpZhActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.Store;
import stubserver.VendorServer;

/** The More tab's jobs: profile figures, logout, avatar upload, account, ranking, version, share, help. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * The in-memory server the tests seed through its store, and read back to check uploads and
     * portrait URLs.
     */
    private VendorServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // reset() runs on the shared server before every test, so each test sees only the
        // accounts, rides and files it adds itself.
        server = VendorServer.shared();
        server.reset();
        // Signing out here means a sign-in left by an earlier test can't change what the tab
        // shows.
        SignIn.signOut();
    }

    /** An account on the server, logged in as the login screens leave it. */
    static Store.Account logIn(VendorServer server, String facebook) {
        // The account goes into the store before its id and token are copied into preferences, so
        // the saved userID and token match a stored account.
        Store.Account a = new Store.Account();
        a.nickName = "Lin";
        a.email = "lin@example.com";
        server.store.add(a);
        // commit() writes synchronously, so the login state is in place before the caller opens
        // any screen; "name" holds the e-mail address, which the account test relies on.
        MyApplication.preferences.edit().putBoolean("isLogin", true).putString("userID", a.id)
                .putString("token", a.token).putString("username", a.nickName).putString("name", a.email)
                .putString("facebook", facebook).commit();
        return a;
    }

    /**
     * Adds one ride for the account; the tests expect the tab to take the largest topSpeed and to
     * add up mileage over all of an account's rides.
     */
    static void ride(VendorServer server, Store.Account a, double topSpeed, double mileage) {
        Store.Ride ride = new Store.Ride();
        ride.userId = a.id;
        ride.topSpeed = topSpeed;
        ride.mileage = mileage;
        server.store.rides.add(ride);
    }

    /** Starts MainActivity and taps the More tab. */
    static MainActivity openMore() {
        MainActivity main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        // The tab click posts work, and App.idle runs it so the fragment's views and its first
        // requests exist before the caller looks them up.
        main.findViewById(R.id.tab_more).performClick();
        App.idle();
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view and starts the activity it opens. */
    static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
        // The clicked view is expected to start exactly one activity.
        from.findViewById(id).performClick();
        Intent next = App.nextStarted(from);
        // Comparing class names fails the test if the view opened a different screen, before
        // App.start turns the intent into a running activity.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return App.start(next, type);
    }

    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A blank 40 by 40 bitmap compressed to PNG at quality 100 is a small but valid image
        // file, readable back by its path.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Try-with-resources closes the stream, so every byte is written before the path is handed
        // out.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Logged out, the tab shows login and sign-up, hides logout, and keeps user_logo on its
     * default resource.
     */
    @Test
    public void loggedOutOffersLoginAndSignUp() {
        main = openMore();
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_sign).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.more_login_out).getVisibility());
        ImageView logo = (ImageView) main.findViewById(R.id.user_logo);
        assertEquals(R.mipmap.more_info_user, shadowOf(logo.getDrawable()).getCreatedFromResId());

        tap(main, R.id.more_login, LoginZhActivity.class);
        tap(main, R.id.more_sign, SignUpZhActivity.class);
        // While logged out, the avatar leads to sign-up, like the sign-up button.
        tap(main, R.id.user_logo, SignUpZhActivity.class);
        // top_info starts no screen while logged out, so the challenge_no_log toast is the only
        // result to check.
        main.findViewById(R.id.top_info).performClick();
        assertEquals(main.getString(R.string.challenge_no_log), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two rides give the expected figures: the larger top speed, 12.5, times 3.6 is 45.0 km/h, and
     * 1500 plus 2500 of mileage is 4.0 km. The portrait bytes sit in the store under the account's
     * portraitUrl for the tab to fetch.
     */
    @Test
    public void loggedInShowsNameTopFiguresAndAvatar() throws Exception {
        Store.Account a = logIn(server, "no");
        ride(server, a, 10, 1500);
        ride(server, a, 12.5, 2500);
        a.portraitUrl = "upload/lin.png";
        server.store.files.put(a.portraitUrl, java.nio.file.Files.readAllBytes(picture("lin.png").toPath()));

        main = openMore();
        assertEquals("Lin", text(main, R.id.user_name));
        // The figures come from the server after the tab opens, so the speed is awaited first, and
        // the distance is read only after it has appeared.
        App.waitFor(() -> text(main, R.id.more_top_speed).equals("45.0 (km/h)"));
        assertEquals("4.0 (km)", text(main, R.id.more_top_distant));
        ImageView logo = (ImageView) main.findViewById(R.id.user_logo);
        // the picture from the server: no resource (the layout's default or the loading placeholder)
        App.waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() == -1);
        // Logged in, the login button is hidden and logout is offered instead.
        assertEquals(View.GONE, main.findViewById(R.id.more_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_login_out).getVisibility());
    }

    @Test
    public void logoutShowsLoggedOutAgain() {
        logIn(server, "no");
        main = openMore();
        // Logout asks first. The confirm dialog's layout uses tv_speed_text for its message and
        // blt_set_ok_fix for its OK button.
        main.findViewById(R.id.more_login_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.account_setting_logout_info), ((TextView) dialog.findViewById(R.id.tv_speed_text)).getText());
        dialog.findViewById(R.id.blt_set_ok_fix).performClick();
        App.idle();

        assertFalse(dialog.isShowing());
        // The default of true makes this check fail if the key was removed rather than set; only
        // an explicit false stored by logout passes.
        assertFalse(MyApplication.preferences.getBoolean("isLogin", true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.more_login_out).getVisibility());
        // The shown name is cleared to an empty string, not left at "Lin".
        assertEquals("", text(main, R.id.user_name));
        // With the session gone, the avatar leads to sign-up again rather than to the account
        // screen.
        tap(main, R.id.user_logo, SignUpZhActivity.class);
    }

    /**
     * With facebook set to "yes" and a saved "picture path", just opening the tab is expected to
     * upload that file. The test waits until the account's portraitUrl is set, then checks that
     * the stored bytes aren't empty.
     */
    @Test
    public void facebookAvatarUploadsWhenTabOpens() throws Exception {
        Store.Account a = logIn(server, "yes");
        MyApplication.preferences.edit().putString("picture path", picture("fb.png").getPath()).commit();

        main = openMore();
        App.waitFor(() -> a.portraitUrl != null);
        assertTrue(server.store.files.get(a.portraitUrl).length > 0);
    }

    @Test
    public void pickedPictureIsShownAndUploaded() throws Exception {
        Store.Account a = logIn(server, "no");
        main = openMore();
        // The More fragment is looked up by the tab's view id turned into a string, which is the
        // tag the test expects it to carry.
        Fragment more = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_more));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture("picked.png").getPath());
        // what the picker hands back (nothing in the app opens it)
        more.onActivityResult(1002, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        // The first picked path replaces "picture path" in preferences, and user_logo shows a
        // decoded bitmap, which has no resource id (-1).
        assertEquals(picked.get(0), MyApplication.preferences.getString("picture path", ""));
        assertEquals(-1, shadowOf(((ImageView) main.findViewById(R.id.user_logo)).getDrawable()).getCreatedFromResId());
        // The upload finishes after onActivityResult returns, so the test waits for the server to
        // set portraitUrl.
        App.waitFor(() -> a.portraitUrl != null);
        assertTrue(server.store.files.get(a.portraitUrl).length > 0);
    }

    @Test
    public void accountShowsThePhoneLoginAfterAnEmailLogin() {
        logIn(server, "no");   // an e-mail login left its address saved
        Store.Account tao = new Store.Account();
        tao.nickName = "Tao";
        tao.phone = "15011112222";
        tao.password = "pw1234";
        server.store.add(tao);
        LoginZhActivity login = App.start(new Intent(RuntimeEnvironment.getApplication(), LoginZhActivity.class), LoginZhActivity.class);
        ((TextView) login.findViewById(R.id.login_phone_no)).setText(tao.phone);
        ((TextView) login.findViewById(R.id.login_pwd_zh)).setText(tao.password);
        // App.idle lets the phone login finish. The activity it starts next is opened as
        // MainActivity, and its More tab is then selected by hand.
        login.findViewById(R.id.login).performClick();
        App.idle();
        main = App.start(App.nextStarted(login), MainActivity.class);
        main.findViewById(R.id.tab_more).performClick();
        App.idle();
        // Logged in, top_info opens the account screen instead of showing a toast.
        AccountActivity account = tap(main, R.id.top_info, AccountActivity.class);
        assertEquals(main.getString(R.string.account_title), text(account, R.id.text_title));
        assertEquals("Tao", text(account, R.id.account_name));
        assertEquals("15011112222", text(account, R.id.account_contact));
        account.findViewById(R.id.top_back).performClick();
        // top_back finishes the account screen.
        assertTrue(account.isFinishing());
        // The logged-in avatar leads to the account screen as well.
        tap(main, R.id.user_logo, AccountActivity.class);
    }

    /**
     * Zhao has no rides and is left out, so only two rows appear. Lin's rides add up to 1200 + 300
     * = 1500, shown as 1.5 km behind Wang's 2000 shown as 2.0 km, so the rows are ordered by total
     * distance, largest first.
     */
    @Test
    public void rankingListsRidersByTotalDistance() {
        Store.Account lin = logIn(server, "no");
        Store.Account wang = new Store.Account();
        wang.nickName = "Wang";
        server.store.add(wang);
        // store.add returns the account it was given, so the nickname is set on the stored object.
        server.store.add(new Store.Account()).nickName = "Zhao";
        ride(server, lin, 8, 1200);
        ride(server, wang, 9, 2000);
        ride(server, lin, 8, 300);
        main = openMore();

        RankingActivity ranking = tap(main, R.id.ll_more_info_ranking, RankingActivity.class);
        ListView list = (ListView) ranking.findViewById(R.id.ranking_list);
        // The list fills only once the ranking arrives from the server, so a non-empty adapter is
        // awaited before the exact count is checked.
        App.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1. Wang    2.0 km", list.getAdapter().getItem(0));
        assertEquals("2. Lin    1.5 km", list.getAdapter().getItem(1));
    }

    @Test
    public void versionShowsVersionName() {
        main = openMore();
        VersionActivity version = tap(main, R.id.ll_more_info_version, VersionActivity.class);
        // The version screen writes the version_build label, a tab character and the version name.
        assertEquals(main.getString(R.string.version_build) + "\t1.0", text(version, R.id.version_code));
    }

    @Test
    public void shareOpensChooserWithAppNameAndText() {
        main = openMore();
        main.findViewById(R.id.ll_more_info_share).performClick();
        // The click starts a chooser wrapping an ACTION_SEND intent, so the send intent and its
        // title and text are read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.my_app_name), send.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(main.getString(R.string.share_text), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    /**
     * Each help entry opens HelpInfoActivity titled with the entry's own text, with the English
     * page of the matching asset loaded in its WebView.
     */
    @Test
    public void helpPagesShowTheirAssets() throws Exception {
        main = openMore();
        HelpActivity help = tap(main, R.id.ll_more_info_help, HelpActivity.class);
        int[] entries = {R.id.help_introduction, R.id.help_common_problems, R.id.help_customer_service};
        String[] pages = {"introduction", "problems", "service"};
        for (int i = 0; i < entries.length; i++) {
            HelpInfoActivity info = tap(help, entries[i], HelpInfoActivity.class);
            assertEquals(text(help, entries[i]), text(info, R.id.text_title));
            String url = shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + pages[i] + "_en.html", url);
            // AssetManager.open throws if a file is missing, so opening both language versions
            // proves that each page exists in English and Chinese.
            info.getAssets().open(pages[i] + "_en.html").close();
            info.getAssets().open(pages[i] + "_zh.html").close();
        }
    }

    @Test
    public void userManualsShowTheirPdf() {
        main = openMore();
        HelpActivity help = tap(main, R.id.ll_more_info_help, HelpActivity.class);
        UserManualActivity manuals = tap(help, R.id.help_user_manual, UserManualActivity.class);
        int[] entries = {R.id.about_manual01, R.id.about_manual02, R.id.about_manual03, R.id.about_manual04};
        for (int entry : entries) {
            // the stand-in's load() throws unless the asset is a PDF with a page
            UserManualInfoActivity info = tap(manuals, entry, UserManualInfoActivity.class);
            // Each manual screen takes its title from the entry that opened it.
            assertEquals(text(manuals, entry), text(info, R.id.text_title));
        }
    }

    @Test
    public void videosOpenTheirLinksAndWeChatCloses() {
        main = openMore();
        HelpActivity help = tap(main, R.id.ll_more_info_help, HelpActivity.class);
        VideosActivity videos = tap(help, R.id.help_videos, VideosActivity.class);
        // Only the second video entry is tapped; it must start an ACTION_VIEW intent carrying its
        // video address as data.
        videos.findViewById(R.id.video_url02).performClick();
        Intent view = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://cloud.video.taobao.com/play/u/2353476166/p/1/e/6/t/1/52264022.mp4"), view.getData());

        WeChatActivity weChat = tap(help, R.id.help_we_chat, WeChatActivity.class);
        assertEquals(main.getString(R.string.help_we_chat), text(weChat, R.id.text_title));
        // top_back finishes the WeChat screen just as it does the account screen.
        weChat.findViewById(R.id.top_back).performClick();
        assertTrue(weChat.isFinishing());
    }
}
