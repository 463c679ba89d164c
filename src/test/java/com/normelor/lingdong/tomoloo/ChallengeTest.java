/*
 * Exercises the challenge tab of MainActivity and the screens it opens: the sub-tabs and
 * invitation icon, creating a challenge with chosen friends, accepting an invitation, searching
 * and adding friends, and the standings of finished challenges. setUp resets the shared
 * VendorServer and adds three accounts. Each test writes a login into the preferences and puts
 * challenges and rides straight into the store, with times relative to now. It then opens screens
 * through App or Robolectric and polls with App.waitFor for answers that arrive off the main
 * thread.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.challenge.ChallengeAddFriendsActivity;
import com.normelor.lingdong.tomoloo.challenge.ChallengeMainActivity;
import com.normelor.lingdong.tomoloo.challenge.ChallengeMessageActivity;
import com.normelor.lingdong.tomoloo.fragments.HistoryFragment;
import com.normelor.lingdong.tomoloo.fragments.ProgressFragment;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import stubserver.Store;
import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    private VendorServer server;
    /**
     * Made afresh in setUp; Bob's 1993 birthday is what the age check in the search test is
     * computed from.
     */
    private Store.Account ann, bob, cat;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.shared();
        server.reset();
        ann = account("Ann", "1990/05/01");
        bob = account("Bob", "1993/06/15");
        cat = account("Cat", "");
    }

    @Test
    public void tabSwitchesSubTabsAndShowsWhetherInvitationsWait() {
        // Bob is invited to a challenge Ann made, so his tab shows the invitation icon; the
        // history sub-tab is the one visible at first.
        challenge("daily distance", ann, 3600, bob);
        logIn(bob);
        MainActivity main = challengeTab();
        waitForIcon(main, R.mipmap.challenge_intent);
        assertTrue(fragment(main, HistoryFragment.class).isVisible());

        // Each sub-tab button shows its fragment, hides the other and is marked selected.
        main.findViewById(R.id.challenge_in_progress).performClick();
        App.idle();
        assertTrue(fragment(main, ProgressFragment.class).isVisible());
        assertTrue(fragment(main, HistoryFragment.class).isHidden());
        assertTrue(main.findViewById(R.id.challenge_in_progress).isSelected());
        main.findViewById(R.id.challenge_history_record).performClick();
        App.idle();
        assertTrue(fragment(main, HistoryFragment.class).isVisible());
        assertTrue(fragment(main, ProgressFragment.class).isHidden());

        // turned on its side: the restored sub-tabs are used again, not doubled
        ActivityController<MainActivity> turned = App.control(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        // App.control is used because recreate needs the controller; the count below checks that
        // recreation leaves a single HistoryFragment.
        turned.get().findViewById(R.id.tab_challenge).performClick();
        App.idle();
        turned.recreate();
        App.idle();
        int history = 0;
        for (Object f : turned.get().getSupportFragmentManager().getFragments()) {
            history += f instanceof HistoryFragment ? 1 : 0;
        }
        assertEquals(1, history);
        assertTrue(fragment(turned.get(), HistoryFragment.class).isVisible());
    }

    @Test
    public void loggedOutMessagesAndCreateAskToLogIn() {
        // Nobody is logged in, so both buttons are expected to show challenge_no_log at once,
        // without waiting, and to start no screen.
        MainActivity main = challengeTab();
        main.findViewById(R.id.challenge_intent).performClick();
        assertEquals(main.getString(R.string.challenge_no_log), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.findViewById(R.id.challenge_create).performClick();
        assertEquals(main.getString(R.string.challenge_no_log), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void makeChallengeWithTwoFriends() {
        logIn(ann);
        MainActivity main = challengeTab();
        main.findViewById(R.id.challenge_create).performClick();
        // Built through Robolectric directly so the controller is kept for the pause and resume
        // further down.
        ActivityController<ChallengeMainActivity> create = Robolectric.buildActivity(ChallengeMainActivity.class, App.nextStarted(main)).setup();
        ChallengeMainActivity activity = create.get();
        // no friend chosen: the server refuses
        activity.findViewById(R.id.challenge_main_confirm).performClick();
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Choose at least one friend.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((RadioButton) activity.findViewById(R.id.challenge_type_speed)).setChecked(true);
        // The speed choice carries over to the friend screen's title and to the stored challenge
        // type.
        activity.findViewById(R.id.challenge_choose_friends).performClick();
        ChallengeAddFriendsActivity friends = App.start(App.nextStarted(activity), ChallengeAddFriendsActivity.class);
        assertEquals(friends.getString(R.string.challenge_by_speed), text(friends.getWindow().getDecorView(), R.id.challenge_title));
        ListView list = (ListView) friends.findViewById(R.id.challenge_add_friends);
        // Ann's list holds the other two accounts, with Bob on row 0 and Cat on row 1, as the ages
        // in the search test show.
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is tapped once and row 0 three times, yet the saved list has three entries and the
        // challenge invites two friends, so repeated taps leave a friend listed once.
        add(list, 1);
        add(list, 0);
        add(list, 0);
        add(list, 0);
        friends.findViewById(R.id.challenge_friends_confirm).performClick();
        assertTrue(friends.isFinishing());
        // Confirming writes the chosen ids into uidAddString as a bracketed list before finishing.
        assertEquals("[1,3,2]", MyApplication.preferences.getString("uidAddString", ""));

        // Pausing and resuming the create screen makes it show how many friends were chosen, here
        // 2.
        create.pause().resume();
        assertEquals(activity.getString(R.string.challenge_friends_chosen, 2), text(activity.getWindow().getDecorView(), R.id.challenge_friends_chosen));
        activity.findViewById(R.id.challenge_main_confirm).performClick();
        App.waitFor(activity::isFinishing);
        Store.Challenge made = server.store.challenges.get(0);
        // The speed radio gives the type top speed; only Ann is a member, and the invitations
        // follow the tap order, Cat before Bob.
        assertEquals("top speed", made.type);
        assertEquals(Arrays.asList(ann.id), made.members);
        assertEquals(Arrays.asList(cat.id, bob.id), made.invited);

        main.findViewById(R.id.challenge_in_progress).performClick();
        App.idle();
        // The progress list fills from a server reply, so it is polled; its one row starts with
        // the label Top speed.
        ListView running = (ListView) fragment(main, ProgressFragment.class).getView().findViewById(R.id.challenge_list);
        App.waitFor(() -> running.getAdapter().getCount() == 1);
        assertTrue(running.getAdapter().getItem(0).toString().startsWith("Top speed"));

        // the invited friend sees the invitation
        logIn(bob);
        // A fresh MainActivity for Bob shows the invitation icon for the new challenge.
        waitForIcon(challengeTab(), R.mipmap.challenge_intent);
    }

    @Test
    public void invitedFriendJoinsFromTheInvitations() {
        Store.Challenge c = challenge("daily distance", ann, 3600, bob);
        logIn(bob);
        MainActivity main = challengeTab();
        waitForIcon(main, R.mipmap.challenge_intent);
        main.findViewById(R.id.challenge_intent).performClick();
        ChallengeMessageActivity messages = App.start(App.nextStarted(main), ChallengeMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.challenge_message_list);
        App.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Ann invites you"));

        // Tapping the invitation accepts it: the row disappears, the accepted toast shows and Bob
        // joins the members after Ann.
        shadowOf(list).performItemClick(0);
        App.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(messages.getString(R.string.challenge_accepted), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(ann.id, bob.id), c.members);
        // Pausing and resuming MainActivity makes it check again, and with no invitation left the
        // icon turns to challenge_intent_no.
        comeBack(main);
        waitForIcon(main, R.mipmap.challenge_intent_no);
    }

    @Test
    public void searchFindsFriendsByNameAndRefusesAnEmptySearch() throws InterruptedException {
        logIn(ann);
        // The mode is set before the screen opens; a tap on a running challenge sets the same key
        // to 02, as addFriendToRunningChallenge checks.
        MyApplication.preferences.edit().putString("addFriendType", "01").commit();
        ChallengeAddFriendsActivity friends = App.start(new Intent(RuntimeEnvironment.getApplication(), ChallengeAddFriendsActivity.class), ChallengeAddFriendsActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.challenge_add_friends);
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The age column is the current year minus the birth year, 1993 for Bob; the second row
        // shows the text null.
        assertEquals(String.valueOf(year - 1993), text(list.getAdapter().getView(0, null, list), R.id.friends_birthday));
        assertEquals("null", text(list.getAdapter().getView(1, null, list), R.id.friends_birthday));

        EditText search = (EditText) friends.findViewById(R.id.search_friends_et);
        search.setText("C");
        search.setText("CA");   // typed fast: only the last answer is listed
        App.waitFor(() -> list.getAdapter().getCount() >= 1);
        // The sleep and idle give any late answer for C time to arrive; one row, Cat, must remain,
        // and CA matching Cat shows the search ignores case.
        Thread.sleep(500);
        App.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cat", text(list.getAdapter().getView(0, null, list), R.id.friends_name));
        // The magnifier repeats the search, so the new Caz now matches CA beside Cat.
        account("Caz", "");   // joins after the search: the magnifier searches again
        friends.findViewById(R.id.search_friends_iv).performClick();
        App.waitFor(() -> list.getAdapter().getCount() == 2);
        search.setText("zz");
        // A search with no match shows the no_friends view.
        App.waitFor(() -> friends.findViewById(R.id.no_friends).getVisibility() == View.VISIBLE);

        search.setText("");
        // Clearing the text lists all three other accounts again, while a search action on the
        // empty field shows search_name_empty.
        App.waitFor(() -> list.getAdapter().getCount() == 3);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(friends.getString(R.string.search_name_empty), ShadowToast.getTextOfLatestToast());

        // a login the server no longer knows: its error is shown
        server.reset();
        search.setText("b");
        // Waiting for that exact text matters because earlier toasts stay readable.
        App.waitFor(() -> "No such user.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backArrowSavesTheFriendsChosen() {
        logIn(ann);
        MyApplication.preferences.edit().putString("addFriendType", "01").commit();
        ChallengeAddFriendsActivity friends = App.start(new Intent(RuntimeEnvironment.getApplication(), ChallengeAddFriendsActivity.class), ChallengeAddFriendsActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.challenge_add_friends);
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        add(list, 1);
        friends.findViewById(R.id.top_back).performClick();
        assertTrue(friends.isFinishing());
        // Leaving by the back arrow saves the choice in uidAddString as the confirm button does:
        // two entries after one tap.
        assertEquals("[1,3]", MyApplication.preferences.getString("uidAddString", ""));
    }

    @Test
    public void addFriendToRunningChallenge() {
        Store.Challenge c = challenge("daily distance", ann, 3600);
        // Bob is already a member, so the friend screen lists him and Cat, and adding Bob fails.
        c.members.add(bob.id);
        logIn(ann);
        MainActivity main = challengeTab();
        main.findViewById(R.id.challenge_in_progress).performClick();
        App.idle();
        ListView running = (ListView) fragment(main, ProgressFragment.class).getView().findViewById(R.id.challenge_list);
        App.waitFor(() -> running.getAdapter().getCount() == 1);
        // Tapping the running challenge sets addFriendType to 02 and opens the friend screen.
        shadowOf(running).performItemClick(0);
        assertEquals("02", MyApplication.preferences.getString("addFriendType", ""));
        ChallengeAddFriendsActivity friends = App.start(App.nextStarted(main), ChallengeAddFriendsActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.challenge_add_friends);
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // In this mode a tap invites at once, with no confirm: the success toast shows, the row's
        // add button hides and Cat is on the invited list.
        View catRow = add(list, 1);
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(friends.getString(R.string.challenge_add_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, catRow.findViewById(R.id.add_friends).getVisibility());
        assertEquals(Arrays.asList(cat.id), c.invited);

        ShadowToast.reset();
        // Row 0 is Bob, already a member, and the refusal shows as challenge_add_failed.
        add(list, 0);
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(friends.getString(R.string.challenge_add_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedChallengesShowInHistoryWithStandings() {
        // Two challenges ended a minute ago with both Ann and Bob as members; a third, still
        // running, must not appear, so history holds two rows.
        Store.Challenge distance = challenge("daily distance", ann, -60);
        Store.Challenge speed = challenge("top speed", bob, -60);
        for (Store.Challenge c : Arrays.asList(distance, speed)) {
            c.members.add(c.ownerId.equals(ann.id) ? bob.id : ann.id);
        }
        challenge("daily distance", ann, 3600);
        // Rides one minute into the finished challenges count; Bob's ride a minute before their
        // start does not, or he would lead both tables.
        double during = distance.start + 60;
        ride(ann, during, 10, 3000);
        ride(ann, during, 5, 2000);
        ride(bob, during, 8, 8000);
        ride(bob, distance.start - 60, 30, 50000);

        logIn(ann);
        MainActivity main = challengeTab();
        ListView history = (ListView) fragment(main, HistoryFragment.class).getView().findViewById(R.id.challenge_list);
        App.waitFor(() -> history.getAdapter().getCount() == 2);
        String first = history.getAdapter().getItem(0).toString();
        assertTrue(first, first.startsWith("Daily distance"));
        // Distances are summed and metres shown as km: Ann's 3000 + 2000 = 5000 m gives 5.00 km,
        // Bob's 8000 m gives 8.00 km, and the larger total ranks first.
        assertTrue(first, first.endsWith("\n1. Bob  8.00 km\n2. Ann  5.00 km"));
        String second = history.getAdapter().getItem(1).toString();
        assertTrue(second, second.startsWith("Top speed"));
        // Each rider's highest speed in m/s times 3.6: Ann's 10 gives 36.0 km/h, Bob's 8 gives
        // 28.8, and his 30 from before the start would have given 108.0.
        assertTrue(second, second.endsWith("\n1. Ann  36.0 km/h\n2. Bob  28.8 km/h"));
    }

    /**
     * The email comes from the lowercased name, and the birthday goes into the age field.
     */
    private Store.Account account(String name, String birthday) {
        Store.Account a = new Store.Account();
        a.nickName = name;
        a.email = name.toLowerCase() + "@example.com";
        a.age = birthday;
        return server.store.add(a);
    }

    /** Logged in as LoginActivity leaves it. */
    private static void logIn(Store.Account a) {
        // commit writes synchronously, so the values are in place before the next screen reads
        // them.
        MyApplication.preferences.edit().putString("userID", a.id).putString("token", a.token)
                .putBoolean("isLogin", true).commit();
    }

    /** A challenge the owner made an hour before, ending in endsIn seconds, with friends invited. */
    private Store.Challenge challenge(String type, Store.Account owner, double endsIn, Store.Account... invited) {
        Store.Challenge c = new Store.Challenge();
        // Ids follow the store's challenge count, 1 for the first in a test; with start two hours
        // before end, endsIn -60 gives a challenge that ran from 121 minutes ago to one minute
        // ago.
        c.id = String.valueOf(server.store.challenges.size() + 1);
        c.type = type;
        c.ownerId = owner.id;
        c.end = System.currentTimeMillis() / 1000.0 + endsIn;
        c.start = c.end - 7200;
        c.members.add(owner.id);
        for (Store.Account a : invited) {
            c.invited.add(a.id);
        }
        server.store.challenges.add(c);
        return c;
    }

    private void ride(Store.Account a, double time, double topSpeed, double mileage) {
        Store.Ride r = new Store.Ride();
        r.userId = a.id;
        // Times are in seconds like the challenge bounds; topSpeed is in m/s and mileage in
        // metres, as the history standings show.
        r.time = time;
        r.topSpeed = topSpeed;
        r.mileage = mileage;
        server.store.rides.add(r);
    }

    private static MainActivity challengeTab() {
        // A new MainActivity on each call, switched to the challenge tab.
        MainActivity main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        main.findViewById(R.id.tab_challenge).performClick();
        App.idle();
        return main;
    }

    /** The user comes back to MainActivity from a screen it started. */
    private static void comeBack(MainActivity main) {
        // Pausing and then resuming through instrumentation makes MainActivity run its resume work
        // again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        App.idle();
    }

    private static <T> T fragment(MainActivity main, Class<T> type) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            // An exact class match, so subclasses are not found; no match fails the test.
            if (type == f.getClass()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitForIcon(MainActivity main, int mipmap) {
        ImageView icon = (ImageView) main.findViewById(R.id.challenge_intent);
        // Polls until the icon's drawable was created from the given mipmap, since the invitation
        // check answers off the main thread.
        App.waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == mipmap);
    }

    /** Taps the invite button of a row of the friends list. */
    private static View add(ListView list, int position) {
        // getView with no recycled view builds a new row from the adapter; the click goes to that
        // row's add button, and the row is returned so its state can be checked.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.add_friends).performClick();
        return row;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
