/*
 * Runs the app's main screen: a drawer holding the left menu, and a content area where top-level
 * page fragments are shown and hidden by tag rather than rebuilt. Background work reaches the UI
 * through the handler, whose message codes refresh coins, category pages or sizes, or show
 * dialogs. A retained TaskFragment keeps the NativeIconAds data manager and the UserSession across
 * recreation, so initTasks builds them only once and later just rebinds them. A receiver
 * registered in initTasks and removed in onDestroy feeds download and subscribe requests into the
 * same objects. Static flags remember which dialog was open, so onResume can show it again after a
 * destroy.
 */
package com.ixtafen.cross_stitch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ew.sdk.SDKAgent;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.cloud.BillingManager;
import com.ixtafen.cross_stitch.cloud.NativeIconAds;
import com.ixtafen.cross_stitch.cloud.UserSession;
import com.ixtafen.cross_stitch.dialog.CoinsFlyDialog;
import com.ixtafen.cross_stitch.dialog.FirstLoginDialog;
import com.ixtafen.cross_stitch.dialog.InviteeDialog;
import com.ixtafen.cross_stitch.dialog.SignDialog;
import com.ixtafen.cross_stitch.fragment.BaseFragment;
import com.ixtafen.cross_stitch.fragment.CategoryFragment;
import com.ixtafen.cross_stitch.fragment.FragmentRegistry;
import com.ixtafen.cross_stitch.fragment.LeftMenuFragment;
import com.ixtafen.cross_stitch.fragment.MainFragment;
import com.ixtafen.cross_stitch.fragment.NewestFragment;
import com.ixtafen.cross_stitch.fragment.retained.TaskFragment;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.DateUtils;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements FragmentCallback so each page fragment gets this activity as its callback, and
 * MenuSelectListener so drawer taps arrive in onMenuSelected.
 */
public class MainActivity extends BaseActivity
        implements BaseFragment.FragmentCallback,
        LeftMenuFragment.MenuSelectListener {

    /**
     * These static flags outlive the activity instance. Each is true while its dialog is on screen
     * and is cleared by that dialog's dismiss listener. If the activity is destroyed with a dialog
     * open, the next onResume sees the flag together with destroyed and shows the dialog again.
     */
    public static boolean inviteDialogShown = false;
    public static boolean promoDialogShown = false;
    public static boolean loginDialogShown = false;
    /**
     * Set in onDestroy and cleared at the end of onResume, so it is true only during the first
     * resume after a destroy.
     */
    public static boolean destroyed = false;

    protected DrawerLayout drawerLayout;
    private LeftMenuFragment leftMenuFragment;

    /**
     * Kept in the retained TaskFragment and pointed at this instance's handler in initTasks, which
     * lets its messages reach the live activity.
     */
    private UserSession downloadManager;
    private BroadcastReceiver taskReceiver;

    /**
     * Runs on the main thread. msg.what selects the action and the Bundle carries the argument
     * under "set", "id" or "size". Codes 3, 4 and 6 all read "id": 3 adds a category to the home
     * page, 4 adds or refreshes one, and 6 tells every category page that an item changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 0: {
                    leftMenuFragment.refreshCoins();
                    break;
                }
                case 1: {
                    // The set arrives as a Serializable, so it is cast back to HashSet before
                    // being passed to every attached category page and the newest page.
                    HashSet<Integer> results = (HashSet<Integer>) data.getSerializable("set");
                    refreshCategoryFragments(results);
                    break;
                }
                case 2: {
                    new CoinsFlyDialog.Builder(MainActivity.this).setCoins(1800).create();
                    break;
                }
                case 3: {
                    // Tag index 0 is the home MainFragment; if it has not been added, the id is
                    // dropped.
                    MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FragmentRegistry.tags[0]);
                    if (fragment != null) {
                        Long id = data.getLong("id");
                        if (id != null) {
                            fragment.addCategory(id);
                        }
                    }
                    break;
                }
                case 4: {
                    long categoryId = data.getLong("id");
                    refreshCategoryItem(categoryId);
                    break;
                }
                case 5: {
                    int groupType = data.getInt("size");
                    notifySizeChanged(groupType);
                    break;
                }
                case 6: {
                    long categoryId = data.getLong("id");
                    notifyCategoryChanged(categoryId);
                    break;
                }
                case 7: { // invite failure
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.invite_failed_title);
                    builder.setMessage(R.string.invite_failed_msg);
                    builder.setPositiveButton(R.string.ok, null);
                    AlertDialog alertDialog = builder.show();
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
                    break;
                }
                // Posted by initTasks on a new day. inviteDialogShown tracks this sign dialog, so
                // onResume can show it again if the activity is destroyed while it is open.
                case 985: {
                    new SignDialog(MainActivity.this).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            inviteDialogShown = false;
                        }
                    });
                    inviteDialogShown = true;
                    break;
                }
            }
        }
    };

    /**
     * Static so the last selected page survives recreation; initDrawer reopens it through
     * onMenuSelected.
     */
    private static int currentPage = 0;

    @Override
    protected boolean allowsToolbarNavigation() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle(R.string.app_name);
    }

    @Override
    public void initDrawer() {
        leftMenuFragment = new LeftMenuFragment();
        leftMenuFragment.setListener(this);
        // useDefaultDrawerWidth is inherited; when it is false, the drawer width is replaced by
        // the left_menu_width dimension.
        if(!useDefaultDrawerWidth) {
            findViewById(R.id.drawer).getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.left_menu_width);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.drawer, leftMenuFragment)
                .commit();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        onMenuSelected(currentPage);
    }

    @Override
    public void initTasks(){
        FragmentManager fm = getSupportFragmentManager();
        TaskFragment taskFragment = (TaskFragment) fm.findFragmentByTag("task_fragment");
        boolean exists = true;
        if (taskFragment == null) {
            taskFragment = new TaskFragment();
            fm.beginTransaction().add(taskFragment, "task_fragment").commit();
            exists = false;
        }
        // A found fragment whose data manager is null takes the same full setup path as a newly
        // created one.
        if (!exists || taskFragment.getDataManager() == null) {
            AppInitializer.initSdkForActivity(this);
            dataManager = new NativeIconAds();
            dataManager.initHandler();
            dataManager.loadAds();
            taskFragment.setDataManager(dataManager);

            downloadManager = new UserSession();
            downloadManager.setListener(handler);
            taskFragment.setDownloadManager(downloadManager);

            AppInitializer.initAll(this);
            // Only a larger day index than AppState.signDate posts the message, so reopening the
            // app on the same day shows nothing.
            int currentDay = DateUtils.getDayIndex(System.currentTimeMillis());
            if (currentDay > AppState.signDate) {
                // a new local day has started, show the sign dialog shortly
                handler.sendEmptyMessageDelayed(985, 500);
            }
            // Coins saved under "extra_coins" are shown with the fly dialog, the preference is
            // reset to 0, and then the coins go to the wallet. With 50 stored, one 50-coin dialog
            // appears, and the next launch reads 0 and skips this block.
            int coins = PrefsHelper.getInt(this, "extra_coins", 0);
            if(coins > 0) {
                new CoinsFlyDialog.Builder(this)
                        .setCoins(coins)
                        .create();
                PrefsHelper.putInt(this, "extra_coins", 0);
                CoinWallet.addCoins(coins);
            }
        } else {
            // Reused managers still need initHandler and setListener, because the handler they
            // held belonged to the destroyed instance.
            AppInitializer.initSdkForActivity(this);
            dataManager = taskFragment.getDataManager();
            dataManager.initHandler();
            downloadManager = taskFragment.getDownloadManager();
            downloadManager.setListener(handler);
        }
        // Billing init and receiver registration run on every call, whichever branch above was
        // taken; onDestroy undoes the registration.
        BillingManager.init();
        taskReceiver = new TaskReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cross.stitch.download_task_action");
        filter.addAction("com.cross.stitch.subscribe_action");
        // Only apps holding the signature permission, i.e. this one, can send these
        registerReceiver(taskReceiver, filter, getPackageName() + ".permission.TASK", null);
    }

    /**
     * Null-checked version of refreshLeftMenu, for callers that may run before initDrawer has
     * created the menu.
     */
    public void refreshLeftMenuIfReady(){
        if (leftMenuFragment != null) {
            leftMenuFragment.refreshCoins();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first started the activity.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On restart the stored intent is cleared, so getIntent returns null once the activity
        // comes back from being stopped.
        if (getIntent() != null){
            setIntent(null);
        }
    }

    /**
     * Handler case 1: walks every category id held by the home fragment and passes the set to each
     * page that is added, then to the newest page.
     */
    private void refreshCategoryFragments(Set<Integer> set){
        FragmentManager fm = getSupportFragmentManager();
        MainFragment mainFragment = (MainFragment) fm.findFragmentByTag(FragmentRegistry.tags[0]);
        for (Long categoryId: mainFragment.getCategoryIds()){
            CategoryFragment categoryFragment = mainFragment.getCategoryFragment(categoryId);
            if (categoryFragment.isAdded()){
                categoryFragment.updateItems(set);
            }
        }
        NewestFragment newestFragment = mainFragment.getNewestFragment();
        if (newestFragment != null && newestFragment.isAdded()){
            newestFragment.updateItems(set);
        }
    }

    /**
     * Delegates to the UserSession's signOutAll, passing this activity.
     */
    public void startDownloads(){
        downloadManager.signOutAll(this);
    }

    /**
     * Handler case 4: an unknown category id is added to the home page, and a known one is
     * refreshed if its page is attached. The newest page is refreshed in either case.
     */
    private void refreshCategoryItem(long categoryId) {
        FragmentManager fm = getSupportFragmentManager();
        MainFragment mainFragment = (MainFragment) fm.findFragmentByTag(FragmentRegistry.tags[0]);
        // Without the home page there is nothing to refresh; it reads the categories when it is made
        if (mainFragment == null) return;
        CategoryFragment categoryFragment = mainFragment.getCategoryFragment(categoryId);
        if(categoryFragment == null) {
            if (mainFragment != null) {
                mainFragment.addCategory(categoryId);
            }
        } else if (categoryFragment.isAdded()){
            categoryFragment.refresh();
        }
        NewestFragment newestFragment = mainFragment.getNewestFragment();
        if (newestFragment != null && newestFragment.isAdded()){
            newestFragment.refresh();
        }
    }

    /**
     * Handler case 6: the changed id goes to every added category page and to the newest page, and
     * each page applies it to its own items.
     */
    private void notifyCategoryChanged(long categoryId) {
        FragmentManager fm = getSupportFragmentManager();
        MainFragment mainFragment = (MainFragment) fm.findFragmentByTag(FragmentRegistry.tags[0]);
        for (Long cid: mainFragment.getCategoryIds()){
            CategoryFragment categoryFragment = mainFragment.getCategoryFragment(cid);
            if (categoryFragment.isAdded()) {
                categoryFragment.onItemChanged(categoryId);
            }
        }
        if (mainFragment.getNewestFragment() != null && mainFragment.getNewestFragment().isAdded()) {
            mainFragment.getNewestFragment().onItemChanged(categoryId);
        }
    }

    /**
     * Handler case 5: only the size page is told, using the group type read from "size".
     */
    private void notifySizeChanged(int groupType) {
        FragmentManager fm = getSupportFragmentManager();
        MainFragment mainFragment = (MainFragment) fm.findFragmentByTag(FragmentRegistry.tags[0]);
        if (mainFragment.getSizeFragment() != null && mainFragment.getSizeFragment().isAdded()) {
            mainFragment.getSizeFragment().onSizeChanged(groupType);
        }
    }

    public void refreshLeftMenu() {
        leftMenuFragment.refreshCoins();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKAgent.onDestroy(this);
        if (taskReceiver != null) {
            try {
                unregisterReceiver(taskReceiver);
            } catch (Exception e) {
            }
            taskReceiver = null;
        }
        destroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        if (AppConfig.showInviteDialog || (loginDialogShown && destroyed)) {
            // Reads the inviter name saved under "invitedName", falling back to the inviter_friend
            // string.
            String inviter = PrefsHelper.getString(this, "invitedName", getString(R.string.inviter_friend));
            InviteeDialog inviteDialog = new InviteeDialog(this);
            inviteDialog.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A signed-in Firebase user gets the failure dialog via handler code 7.
                    // Without a user, LoginActivity opens with the bottom-in animation.
                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firebaseUser != null) {
                        handler.sendEmptyMessage(7);
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                    }
                }
            });
            inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loginDialogShown = false;
                }
            });
            inviteDialog.setInviterName(inviter);
            inviteDialog.show();
            loginDialogShown = true;
            AppConfig.showInviteDialog = false;
            AppState.showFirstLoginDialog = false;
        }
        else if (AppState.showFirstLoginDialog || (promoDialogShown && destroyed)) {
            FirstLoginDialog dialog = new FirstLoginDialog(this);
            dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    promoDialogShown = false;
                }
            });
            promoDialogShown = true;
            AppState.showFirstLoginDialog = false;
        }
        if (inviteDialogShown && destroyed) {
            new SignDialog(MainActivity.this).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    inviteDialogShown = false;
                }
            });
            inviteDialogShown = true;
        }
        // Cleared here so the show-again conditions above hold only for the first resume after
        // onDestroy.
        destroyed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void setupDrawerToggle(Toolbar toolbar) {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public void onMenuSelected(int button) {
        currentPage = button;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        for(int i=0;i< FragmentRegistry.pageIndices.length;i++) {
            BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(FragmentRegistry.tags[FragmentRegistry.pageIndices[i]]);
            if (fragment != null) {
                if(button != FragmentRegistry.pageIndices[i]) {
                    trans.hide(fragment);
                }
            }
        }
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(FragmentRegistry.tags[button]);
        if(fragment == null) {
            fragment = FragmentRegistry.createFragment(button);
            fragment.setCallback(this);
            trans.add(R.id.content, fragment, FragmentRegistry.tags[button]);
        } else {
            fragment.setCallback(this);
            trans.show(fragment);
        }
        trans.commit();
        if (leftMenuFragment != null) {
            leftMenuFragment.selectMenu(button);
        }
        closeDrawer();
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * -1 means back has not been pressed yet; otherwise this holds the time of the last press that
     * showed the exit toast.
     */
    private long lastBackPressTime = -1;

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            closeDrawer();
        }
        else {
            FragmentManager fm = getSupportFragmentManager();
            for(int i=0;i< FragmentRegistry.pageIndices.length;i++) {
                BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(FragmentRegistry.tags[FragmentRegistry.pageIndices[i]]);
                if (fragment != null && !fragment.isHidden()) {
                    if (fragment instanceof BaseFragment) {
                        if (((BaseFragment) fragment).handleBackPressed()) {
                            return;
                        }
                    }
                }
            }
            if (System.currentTimeMillis() - lastBackPressTime > 2000 || lastBackPressTime == -1) {
                Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) after finish ends the whole process, not just this activity.
                System.exit(0);
            }
        }
    }

    public NativeIconAds getDataManager() {
        return dataManager;
    }

    /**
     * Created in initTasks or taken from the TaskFragment; it is exposed through getDataManager.
     */
    private NativeIconAds dataManager;

    /**
     * Set before a permission request. onRequestPermissionsResult saves whichever one is set, with
     * the path taking priority over the bitmap, and then clears both.
     */
    public String pendingImagePath;
    public Bitmap pendingBitmap;

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 609 is handled here; other codes go to the base class. Both pending
        // fields are cleared whether or not the permission was granted.
        if(requestCode == 609) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(pendingImagePath != null || pendingBitmap != null) {
                    if (pendingImagePath != null) {
                        AlbumSaver.saveToAlbum(this, pendingImagePath, true);
                    } else if (pendingBitmap != null) {
                        AlbumSaver.saveBitmap(this, pendingBitmap, true);
                    }
                    Snackbar snackBar = Snackbar
                            .make(findViewById(R.id.content), R.string.save_to_album, Snackbar.LENGTH_SHORT);
                    snackBar.getView().setBackgroundColor(0xFF2B262D);
                    ((TextView) snackBar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackBar.show();
                }
            }
            else {
                Toast.makeText(this, R.string.permission_storage, Toast.LENGTH_SHORT).show();
            }
            pendingImagePath = null;
            pendingBitmap = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Download intents carry either an "ids" list of Long pairs or single "tid" and "gid" extras;
     * a single request missing either extra reads -1 and is ignored. Subscribe intents notify the
     * home page only if it exists.
     */
    private class TaskReceiver extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.cross.stitch.download_task_action".equals(intent.getAction())) {
                ArrayList<Object[]> ids = (ArrayList<Object[]>) intent.getSerializableExtra("ids");
                if (ids != null) {
                    for (Object[] tuple : ids) {
                        // Index 0 is passed as the first startDownload argument and index 1 as the
                        // second, matching the tid, gid order of the single-extra path.
                        downloadManager.startDownload((Long) tuple[0], (Long) tuple[1]);
                    }
                } else {
                    long tid = intent.getLongExtra("tid", -1);
                    long gid = intent.getLongExtra("gid", -1);
                    if (tid != -1 && gid != -1) {
                        downloadManager.startDownload(tid, gid);
                    }
                }
            } else if("com.cross.stitch.subscribe_action".equals(intent.getAction())) {
                MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FragmentRegistry.tags[0]);
                if (mainFragment != null) {
                    mainFragment.onSubscribed();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
