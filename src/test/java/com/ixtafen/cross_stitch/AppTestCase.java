/*
 * Gives every test a fresh Robolectric application and puts the app's process-wide static fields
 * back to their first-start values before the test runs, since those statics would otherwise carry
 * dialog flags, pages, cached singletons and wallet state from one test into the next. Reflection
 * reaches fields the test package cannot see, while reachable ones are assigned directly. The
 * helpers drive time explicitly: idle advances only the main looper's clock, and waitFor
 * alternates that with real sleeps so background threads can finish and post back; nextStarted and
 * seedThroughSplash build on waitFor.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixtafen.cross_stitch.activity.SplashActivity;
import com.ixtafen.cross_stitch.util.CoinWallet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: a fresh application per test (its own database, preferences and
 * Firebase stand-ins) with the app's static state put back to a first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    /**
     * Runs before each subclass test; fields are looked up by name, so a renamed or removed field
     * fails here with ClassNotFoundException or NoSuchFieldException rather than quietly leaking
     * state.
     */
    @Before
    public void resetStaticState() throws Exception {
        // sLaunched is set to null, which only works if it is a reference type; Field.set with
        // null on a primitive field throws IllegalArgumentException.
        setStatic("com.ixtafen.cross_stitch.activity.GroupActivity", "sLaunched", null);
        // Each flag is written as a Boolean, which Field.set unboxes when the target field is a
        // primitive boolean.
        for (String flag : new String[]{"sShowRateDialog", "sShowItemDialog", "sShowShareDialog", "sShowNoCoinDialog", "sShowPayDialog", "sDestroyed"}) {
            setStatic("com.ixtafen.cross_stitch.activity.GroupActivity", flag, false);
        }
        for (String flag : new String[]{"inviteDialogShown", "promoDialogShown", "loginDialogShown", "destroyed"}) {
            setStatic("com.ixtafen.cross_stitch.activity.MainActivity", flag, false);
        }
        // Page and menu indices go back to 0 so a test that switched pages does not decide where
        // the next test opens.
        setStatic("com.ixtafen.cross_stitch.activity.MainActivity", "currentPage", 0);
        setStatic("com.ixtafen.cross_stitch.activity.ImportActivity2", "confirmDialogShown", false);
        setStatic("com.ixtafen.cross_stitch.activity.ImportActivity2", "subscribeDialogShown", false);
        setStatic("com.ixtafen.cross_stitch.fragment.LeftMenuFragment", "selectedMenu", 0);
        setStatic("com.ixtafen.cross_stitch.fragment.GalleryFragment", "currentPage", 0);
        setStatic("com.ixtafen.cross_stitch.fragment.GalleryFragment", "isZoomed", false);
        setStatic("com.ixtafen.cross_stitch.cloud.UserSession", "currentUser", null);
        setStatic("com.ixtafen.cross_stitch.cloud.BillingManager", "instance", null);
        // cloudCoins goes back to -1, not 0; the Integer is unboxed into the int field by
        // Field.set.
        setStatic("com.ixtafen.cross_stitch.util.CoinWallet", "cloudCoins", -1);
        setStatic("com.ixtafen.cross_stitch.util.AppInitializer", "inviteConfigLoaded", false);
        // The static collection is emptied in place rather than replaced, so any reference to it
        // held elsewhere sees the cleared collection.
        Field granted = Class.forName("com.android.billingclient.api.BillingClient").getDeclaredField("granted");
        granted.setAccessible(true);
        ((Collection<?>) granted.get(null)).clear();
        // the file provider keeps the paths of the first app it served, and each test has its own
        Field providerPaths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The map is cleared rather than set to null, so the provider keeps a usable cache object.
        providerPaths.setAccessible(true);
        ((java.util.Map<?, ?>) providerPaths.get(null)).clear();
        // These statics are reachable from the test package, so they are assigned directly instead
        // of through setStatic.
        CoinWallet.cloudSynced = false;
        CoinWallet.dataChanged = false;
        AppConfig.invitedByFriend = false;
        AppConfig.invitePending = false;
        AppConfig.inviteState = 0;
        AppConfig.inviteType = 0;
        AppConfig.showInviteDialog = false;
        AppState.mergeOnLogin = false;
        AppState.rateDialogPending = false;
        AppState.freshInstall = false;
    }

    /**
     * Writes a static field by class and field name regardless of its access modifier; the null
     * receiver in f.set works only because the field is static, and an instance field would throw
     * NullPointerException.
     */
    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The application Robolectric created for the current test, so its files, database and
     * preferences start empty in each test.
     */
    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread's queue for the given time of the app's clock. */
    protected static void idle(long millis) {
        // Advances the looper's clock and runs every message due by then, delayed posts included,
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work and the main thread run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 100 ms looper time plus 50 ms real sleep: 20 s of app time and at
        // least 10 s of wall time before the AssertionError.
        for (int i = 0; i < 200; i++) {
            idle(100);
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads time to finish and post to the main looper,
            // which idling alone cannot do for work off the main thread.
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        // A one-slot array lets the anonymous Callable hand the Intent back, since a local it
        // captures must be effectively final.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so a later call yields the
                // activity started after this one.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * First start from the launcher: the splash screen seeds the bundled patterns (the stored
     * coins are set to -1, the first-install mark) and asks for the main screen.
     */
    protected static Intent seedThroughSplash() throws Exception {
        // Set before the splash is built so the first-install mark is already stored when the
        // splash starts.
        CoinWallet.setCoins(-1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        assertNotNull(main);
        return main;
    }

    /**
     * Returns the single element; both an empty collection and one with several elements fail, and
     * the message lists the whole collection.
     */
    protected static <T> T only(Collection<T> items) {
        if (items.size() != 1) {
            throw new AssertionError("expected one item, got " + items);
        }
        return items.iterator().next();
    }
}
