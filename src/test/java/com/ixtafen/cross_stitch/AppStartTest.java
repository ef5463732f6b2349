/*
 * Starts the app from the launcher as a user would and walks its main flows: the daily bonus and
 * home tabs, a paused splash, a group card, subscribing after a rotation, and the drawer's items
 * with Back. startFromTheLauncher resolves the launcher activity through the package manager
 * instead of naming it. It then builds MainActivity from the intent the splash started. screenshot
 * renders a view into a PNG under target/screens.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixtafen.cross_stitch.activity.CoinsStoreActivity;
import com.ixtafen.cross_stitch.activity.GroupActivity;
import com.ixtafen.cross_stitch.activity.ImportActivity2;
import com.ixtafen.cross_stitch.activity.InviteActivity;
import com.ixtafen.cross_stitch.activity.LoginActivity;
import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.activity.SplashActivity;
import com.ixtafen.cross_stitch.activity.SubscribeActivity;
import com.ixtafen.cross_stitch.activity.TipsActivity;
import com.ixtafen.cross_stitch.fragment.FragmentRegistry;
import com.ixtafen.cross_stitch.fragment.MainFragment;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.util.CoinWallet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app as a user starts it. The first test is the README's start command: it starts the
 * launcher activity that the manifest names and writes a PNG of each screen it reaches into
 * target/screens.
 */
public class AppStartTest extends AppTestCase {

    private static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    private static void screenshot(View root, String name) throws Exception {
        // The view must already be laid out, since Bitmap.createBitmap throws for a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a sliding drawer moves on as it draws: draw once, let its time pass, and draw again
        root.draw(new Canvas(bitmap));
        idle(500);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs does nothing when the folder
        // already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static MainActivity startFromTheLauncher() throws Exception {
        // a first install: the stored coins hold the first-start mark
        CoinWallet.setCoins(-1);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo entry = only(app().getPackageManager().queryIntentActivities(launcher, 0));
        // The activity named by the manifest is loaded by name, so a renamed launcher activity is
        // still found.
        Class<? extends Activity> splashClass = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        idle(300);
        screenshot(splash, "1-splash");
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Ten rounds of looper idle, each followed by a short real sleep, give startup work time
        // to finish whether it runs on the looper or elsewhere.
        for (int i = 0; i < 10; i++) {
            idle(300);
            Thread.sleep(50);
        }
        return main;
    }

    /**
     * Starting shows the daily bonus dialog, and the tabs are the newest tab followed by the two
     * seeded categories.
     */
    @Test
    public void startingFromTheLauncherReachesTheHomeScreenWithTheCategories() throws Exception {
        MainActivity main = startFromTheLauncher();
        screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2-daily-bonus");

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(app().getString(R.string.newest), tabs.getTabAt(0).getText().toString());
        assertEquals("Animals", tabs.getTabAt(1).getText().toString());
        assertEquals("Flowers", tabs.getTabAt(2).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        idle(500);
        screenshot(main, "3-home");
    }

    /**
     * Pausing and resuming the splash must not start home twice. After one started intent, three
     * seconds of idle must add none.
     */
    @Test
    public void leavingAndReturningToTheSplashStillOpensHomeOnce() throws Exception {
        CoinWallet.setCoins(-1);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().resume();
        assertNotNull(nextStarted(splash.get()));
        idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * Page 1 shows the first category, whose first card is group 10. The intent must carry that
     * group's id and a width above zero.
     */
    @Test
    public void tappingAGroupCardOpensTheGroup() throws Exception {
        MainActivity main = startFromTheLauncher();
        ShadowDialog.getLatestDialog().dismiss();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle(500);
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(FragmentRegistry.tags[0]);
        RecyclerView cards = (RecyclerView) home.getCategoryFragment(home.getCategoryIds().get(0)).getView();

        cards.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals((long) new GroupService().findOrMergeGroup(10).getGroupId(),
                group.getLongExtra("id", 0));
        assertTrue(group.getIntExtra("width", 0) > 0);
    }

    /**
     * Counts, depth first, the views with id lock whose own visibility is VISIBLE; a parent's
     * visibility is not taken into account.
     */
    private static int visibleLocks(View view) {
        int count = view.getId() == R.id.lock && view.getVisibility() == View.VISIBLE ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += visibleLocks(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /**
     * recreate rebuilds MainActivity as a rotation would, and controller.get() then returns the
     * new instance. With a monthly purchase granted, clicking monthly in SubscribeActivity must
     * remove every lock from the rebuilt screen's cards.
     */
    @Test
    public void afterARotationSubscribingTakesTheLocksOffTheCardsOnScreen() throws Exception {
        seedThroughSplash();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        controller.recreate();
        idle(1000);
        assertTrue(visibleLocks(controller.get().findViewById(R.id.view_pager)) > 0);

        BillingClient.grantPurchase(new Purchase("{\"productId\":\"monthly\",\"purchaseToken\":\"token-3\"}", ""));
        Robolectric.buildActivity(SubscribeActivity.class).setup().get().findViewById(R.id.monthly).performClick();
        idle(1000);

        assertEquals(0, visibleLocks(controller.get().findViewById(R.id.view_pager)));
    }

    @Test
    public void theDrawerOpensEachScreenAndBackLeavesTheGalleryForHome() throws Exception {
        MainActivity main = startFromTheLauncher();
        ShadowDialog.getLatestDialog().dismiss();
        View drawer = main.getSupportFragmentManager().findFragmentById(R.id.drawer).getView();
        // The two arrays run in parallel: the i-th drawer item must start the i-th activity. The
        // name row leads to login because no one is signed in.
        int[] items = {R.id.add_coins, R.id.menu_import, R.id.menu_tips, R.id.menu_invite, R.id.name};
        Class<?>[] screens = {CoinsStoreActivity.class, ImportActivity2.class, TipsActivity.class, InviteActivity.class, LoginActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.findViewById(R.id.menu_rate).performClick();
        // Rate opens the store page for the package, and feedback starts a chooser wrapping a
        // mailto intent.
        assertEquals("market://details?id=com.ixtafen.cross_stitch", shadowOf(main).getNextStartedActivity().getDataString());
        drawer.findViewById(R.id.menu_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        drawer.findViewById(R.id.menu_daily_bonus).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        idle(500);
        // The drawer is opened without animation first, so choosing the gallery can be seen to
        // close it. The gallery hides the home fragment, tags[0].
        drawer.findViewById(R.id.menu_gallery).performClick();
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(FragmentRegistry.tags[0]).isHidden());
        screenshot(main, "4-gallery");
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));

        // Back from the gallery shows home again and hides the gallery fragment, tags[1].
        main.onBackPressed();
        idle(500);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(FragmentRegistry.tags[0]).isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(FragmentRegistry.tags[1]).isHidden());
        // the first Back at home only asks for a second one, which would end the process
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(app().getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
    }
}
