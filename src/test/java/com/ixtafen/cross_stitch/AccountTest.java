/*
 * Checks sign-in, sign-out and the syncing of coins, groups and invites between the device and the
 * Firebase database. The helpers play the login screen's account picker, read a database path once
 * and poll until a path holds a value. The tests then assert both local state (CoinWallet,
 * preferences, the drawer) and cloud state. Firebase hands integer values back as Long, so
 * expected cloud numbers are written as long literals.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixtafen.cross_stitch.activity.GroupActivity;
import com.ixtafen.cross_stitch.activity.InviteActivity;
import com.ixtafen.cross_stitch.activity.LoginActivity;
import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.activity.SplashActivity;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.service.InviteLinkService;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class AccountTest extends AppTestCase {

    /**
     * Set by openMain. drawerName reads this activity's views, so any test that checks the drawer
     * calls openMain first.
     */
    private MainActivity main;

    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        return main;
    }

    /** Signs in through the login screen, with the account the Google picker answers. */
    private static void signInWithGoogle(String uid, String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_google).performClick();
        // The Google button starts the picker for a result. Answering it with RESULT_OK and id,
        // displayName and email extras plays the picker's reply.
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", uid).putExtra("displayName", name).putExtra("email", uid + "@mail.example"));
        // For these tests the sign-in is done once the login screen finishes itself.
        waitFor(login::isFinishing);
    }

    /** The value now stored at a path of the cloud database. */
    private static Object cloud(String path) throws Exception {
        // Single-element arrays let the anonymous listener pass back the value and a done flag,
        // since locals captured by it must be final.
        final Object[] value = new Object[1];
        final boolean[] read = new boolean[1];
        // The path is read only once. onCancelled does nothing, so a failed read leaves the flag
        // false.
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> read[0]);
        return value[0];
    }

    private static void waitForCloud(final String path, final Object expected) throws Exception {
        // expected is the receiver, so a path with no value yet (null) just compares false and the
        // poll goes on.
        waitFor(() -> expected.equals(cloud(path)));
    }

    private String drawerName() {
        return ((TextView) main.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Signing in with 100 coins on the device ends at 1900 both locally and in the user's cloud
     * record, and the loginWithGoogle preference is set.
     */
    @Test
    public void signingInShowsTheUserAndWritesTheRecordWithTheWelcomeCoins() throws Exception {
        CoinWallet.setCoins(100);
        openMain();

        signInWithGoogle("ann-1", "Ann");

        waitForCloud("users/ann-1/coins", 1900L);
        waitFor(() -> "Ann".equals(drawerName()));
        assertEquals(1900, CoinWallet.getCoins());
        assertEquals("Ann", cloud("users/ann-1/name"));
        assertTrue(PrefsHelper.getBoolean(app(), "loginWithGoogle", false));
    }

    @Test
    public void signingOutReturnsTheDrawerToTheLoginPrompt() throws Exception {
        openMain();
        signInWithGoogle("ann-1", "Ann");
        waitFor(() -> "Ann".equals(drawerName()));

        main.findViewById(R.id.logout).performClick();

        waitFor(() -> app().getString(R.string.login).equals(drawerName()));
        assertEquals(null, com.ixtafen.cross_stitch.cloud.UserSession.getCurrentUser());
    }

    /**
     * The record holds 5000 coins against the device's 100, and the merge keeps 5000 and the
     * record's 3 clears. Group 11 from the record's list becomes enabled locally, and the device's
     * group 10 is added to the record's groups.
     */
    @Test
    public void aLaterSignInMergesTheDevicesAndTheAccountsCoinsAndGroups() throws Exception {
        seedThroughSplash();
        CoinWallet.setCoins(100);
        Map<String, Object> record = new HashMap<>();
        record.put("coins", 5000);
        record.put("groups", "0,11");
        record.put("imports", 2);
        record.put("clears", 3);
        record.put("name", "Ann");
        FirebaseDatabase.getInstance().getReference().child("users/ann-1").setValue(record);
        openMain();

        signInWithGoogle("ann-1", "Ann");

        waitFor(() -> new GroupService().findOrMergeGroup(11).getEnable() == 1);
        assertEquals(5000, CoinWallet.getCoins());
        assertEquals(3, CoinWallet.getClears());
        waitFor(() -> String.valueOf(cloud("users/ann-1/groups")).contains("10"));
        assertEquals(5000L, cloud("users/ann-1/coins"));
    }

    /** Waits for the sign-in's merge to write the user's record back, the only write of its groups. */
    private static void waitForSignInWrite(String uid) throws Exception {
        waitFor(() -> cloud("users/" + uid + "/groups") != null);
    }

    /**
     * The merge takes the cloud's 3500 over the device's 1000. Buying pack 11 for 300 must then
     * write 3200, showing that spending starts from the merged balance.
     */
    @Test
    public void afterAMergeThatTookTheCloudsCoinsSpendingReachesTheCloud() throws Exception {
        seedThroughSplash();
        CoinWallet.setCoins(1000);
        FirebaseDatabase.getInstance().getReference().child("users/ann-1/coins").setValue(3500);
        openMain();
        signInWithGoogle("ann-1", "Ann");
        waitForSignInWrite("ann-1");
        assertEquals(3500, CoinWallet.getCoins());

        buyGroup11();

        waitForCloud("users/ann-1/coins", 3200L);
    }

    /** Unlocks pack 11 for its price of 300 coins. */
    private static void buyGroup11() throws Exception {
        // GroupActivity takes the group's database id as a long extra. The buy button opens a
        // dialog whose price button confirms the purchase.
        Intent intent = new Intent(app(), GroupActivity.class).putExtra("id", (long) new GroupService().findOrMergeGroup(11).getGroupId());
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, intent).setup().windowFocusChanged(true).get();
        idle(2000);
        group.findViewById(R.id.buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.price_button).performClick();
    }

    /**
     * There is no openMain and no coins in the record: spending 300 of 1000 must write 700.
     */
    @Test
    public void spendingWhileSignedInUploadsTheBalanceToARecordWithNoCoinsYet() throws Exception {
        seedThroughSplash();
        CoinWallet.setCoins(1000);
        signInWithGoogle("ann-1", "Ann");

        buyGroup11();

        waitForCloud("users/ann-1/coins", 700L);
    }

    /**
     * Removing the groups between the two sign-ins makes waitForSignInWrite wait for the second
     * sign-in's own write. An invite set afterwards must still be seen: one friend adds 500,
     * taking 100 to 600.
     */
    @Test
    public void invitesAreWatchedAgainAfterSigningOutAndIn() throws Exception {
        FirebaseDatabase.getInstance().getReference().child("users/bob-7/coins").setValue(100);
        FirebaseDatabase.getInstance().getReference().child("users/ann-1/name").setValue("Ann");
        CoinWallet.setCoins(100);
        openMain();
        signInWithGoogle("bob-7", "Bob");
        waitForSignInWrite("bob-7");
        main.findViewById(R.id.logout).performClick();
        waitFor(() -> app().getString(R.string.login).equals(drawerName()));
        FirebaseDatabase.getInstance().getReference().child("users/bob-7/groups").removeValue();
        signInWithGoogle("bob-7", "Bob");
        waitForSignInWrite("bob-7");

        FirebaseDatabase.getInstance().getReference().child("users/bob-7/invited").setValue("ann-1");

        waitFor(() -> CoinWallet.getCoins() == 600);
    }

    /**
     * A link built by InviteActivity while signed in is opened into the splash screen while signed
     * out. That must store the inviter's uid and set AppConfig.invitedByFriend.
     */
    @Test
    public void theSharedInviteLinkOpensTheAppAndRecordsTheInviter() throws Exception {
        openMain();
        signInWithGoogle("bob-7", "Bob");
        String link = ((TextView) Robolectric.buildActivity(InviteActivity.class).setup().get().findViewById(R.id.link)).getText().toString();
        main.findViewById(R.id.logout).performClick();
        waitFor(() -> app().getString(R.string.login).equals(drawerName()));

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();

        waitFor(() -> "bob-7".equals(PrefsHelper.getString(app(), "invitedUId", null)));
        assertTrue(AppConfig.invitedByFriend);
    }

    /**
     * The stored invitedName is the name from the inviter's cloud record, not the link's name
     * parameter. Signing in afterwards writes the new uid into the inviter's invited field. It
     * also gives 2400 coins, 500 more than the 1900 of a plain sign-in from 100.
     */
    @Test
    public void anInviteLinkAtStartRecordsTheInviterWhoseRecordGetsTheNewUser() throws Exception {
        CoinWallet.setCoins(100);
        FirebaseDatabase.getInstance().getReference().child("users/bob-7/name").setValue("Bob");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/cross_stitch/invite?invitedby=bob-7&name=Bobby"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        waitFor(() -> "Bob".equals(PrefsHelper.getString(app(), "invitedName", null)));
        assertEquals("bob-7", PrefsHelper.getString(app(), "invitedUId", null));
        assertTrue(AppConfig.invitedByFriend);

        openMain();
        signInWithGoogle("ann-1", "Ann");

        waitForCloud("users/bob-7/invited", "ann-1");
        waitForCloud("users/ann-1/coins", 2400L);
    }

    /**
     * Two uids in invited pay 500 each, so 100 becomes 1100. The field is then removed, and the
     * extra second of idle checks that the reward is not paid again.
     */
    @Test
    public void anInviterGainsInviteCoinsForEachFriendWhoJoined() throws Exception {
        FirebaseDatabase.getInstance().getReference().child("users/bob-7/coins").setValue(100);
        FirebaseDatabase.getInstance().getReference().child("users/ann-1/name").setValue("Ann");
        FirebaseDatabase.getInstance().getReference().child("users/cid-2/name").setValue("Cid");
        CoinWallet.setCoins(100);
        openMain();
        signInWithGoogle("bob-7", "Bob");
        waitForSignInWrite("bob-7");

        FirebaseDatabase.getInstance().getReference().child("users/bob-7/invited").setValue("ann-1,cid-2");

        waitFor(() -> CoinWallet.getCoins() == 1100);
        waitFor(() -> cloud("users/bob-7/invited") == null);
        idle(1000);
        assertEquals(1100, CoinWallet.getCoins());
    }

    /**
     * Signed out, InviteActivity sends the user to LoginActivity. Signed in, its link carries a
     * deep link in the link query parameter holding the uid and display name. The link is stored
     * so findInviteLink finds it, and the share chooser's text contains it.
     */
    @Test
    public void inviteFriendsBuildsAndKeepsALinkThatNamesTheUser() throws Exception {
        InviteActivity nobody = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());

        openMain();
        signInWithGoogle("ann-1", "Ann");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        String link = ((TextView) invite.findViewById(R.id.link)).getText().toString();

        Uri deepLink = Uri.parse(Uri.parse(link).getQueryParameter("link"));
        assertEquals("ann-1", deepLink.getQueryParameter("invitedby"));
        assertEquals("Ann", deepLink.getQueryParameter("name"));
        assertNotNull(new InviteLinkService().findInviteLink(link));
        invite.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }
}
