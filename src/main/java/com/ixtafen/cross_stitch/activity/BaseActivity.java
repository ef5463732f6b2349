/*
 * Runs a fixed sequence of overridable hooks during onCreate, so subclasses supply layout,
 * toolbar, views, drawer, data, listeners and tasks in that order, all as no-ops by default.
 * Phones are locked to portrait, while tablets keep rotation and record their current orientation.
 * A receiver for two broadcast actions shows a reward dialog, but only while the activity is
 * resumed and not destroyed. adjustLayoutSize runs once, after the content view's first layout
 * pass.
 */
package com.ixtafen.cross_stitch.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.dialog.CoinsFlyDialog;
import com.ixtafen.cross_stitch.dialog.InviterDialog;
import com.ixtafen.cross_stitch.util.DeviceUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Registered at the end of onCreate, then unregistered and set to null in onDestroy.
     */
    private BroadcastReceiver receiver;

    protected boolean portrait;
    protected boolean isTablet;
    /** When false, the drawer takes the fixed left_menu_width. */
    protected boolean useDefaultDrawerWidth;
    protected LayoutInflater layoutInflater;
    /** Set once the content has been laid out; adjustLayoutSize runs then. */
    protected boolean layoutReady;

    protected Toolbar toolbar;
    /**
     * True only between onResume and onPause; RewardReceiver reads it through isResumedAndAlive to
     * drop broadcasts that arrive while the screen is in the background.
     */
    protected boolean resumed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portrait = true;
        isTablet = DeviceUtils.isTablet(this);
        useDefaultDrawerWidth = !isTablet;
        // only tablets may rotate
        if (!DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Overwrites the initial true with the real configuration, so a landscape tablet ends up
        // with portrait false.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        onPreCreate();
        int id = getLayoutId();
        // The default getLayoutId returns 0, which skips setContentView; the later hooks that call
        // findViewById depend on a layout having been set here.
        if (id > 0) setContentView(id);
        layoutInflater = getLayoutInflater();
        onInitState(savedInstanceState);

        // The toolbar is created before initViews and the drawer hooks, so they can already use
        // the toolbar field.
        if(isToolbarEnabled())
            setupToolbar();

        initViews();
        initDrawer();
        // The drawer toggle is wired only when a toolbar exists, so a subclass that disables the
        // toolbar never gets setupDrawerToggle.
        if (toolbar != null) {
            setupDrawerToggle(toolbar);
        }
        initData();
        initListeners();
        initTasks();

        receiver = new RewardReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.cross.stitch.show_get_coins_dialog_action");
        filter.addAction("com.cross.stitch.invite_action");
        // Only these two actions are delivered; RewardReceiver treats any action other than the
        // invite action as the coins dialog action.
        registerReceiver(receiver,filter);

        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first callback, so adjustLayoutSize runs once
                // per onCreate and not on every relayout.
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutReady = true;
                adjustLayoutSize();
            }
        });
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public boolean isPortrait() {
        return portrait;
    }

    private void setupToolbar() {
        toolbar= (Toolbar) findViewById(R.id.tool_bar);
        // initToolbar runs before setSupportActionBar, so subclasses configure the Toolbar itself,
        // for example its title.
        initToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(allowsToolbarNavigation());
        getSupportActionBar().setHomeButtonEnabled(allowsToolbarNavigation());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key, and the call still falls through to
                // super.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initToolbar() {

    }

    public void onPreCreate() {

    }

    public int getLayoutId() {
        return 0;
    }

    protected void onInitState(Bundle savedInstanceState) {

    }

    public void initViews() {

    }

    public void initListeners() {

    }

    /** Whether the toolbar shows the up arrow. */
    protected boolean allowsToolbarNavigation() {
        return true;
    }

    public void initDrawer() {

    }

    public void setupDrawerToggle(Toolbar toolbar) {

    }

    public void initData() {

    }

    public void initTasks() {

    }

    public void adjustLayoutSize() {

    }

    public boolean isPhone() {
        return !isTablet;
    }

    protected boolean isAlive() {
        // isDestroyed exists only from JELLY_BEAN_MR1, so older devices check isFinishing alone.
        return !isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            try {
                unregisterReceiver(receiver);
            }catch (Exception ignored){}
            receiver=null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected boolean isResumedAndAlive() {
       // Here the destroyed check starts at LOLLIPOP; before that the result depends on the
       // resumed flag alone.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
           return resumed && !isDestroyed();
       }else {
           return resumed;
       }
    }

    private class RewardReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while the activity is paused is discarded, not queued.
            if(isResumedAndAlive()) {
                if ("com.cross.stitch.invite_action".equals(intent.getAction())) {
                    // A missing coins extra reads as 0, and the dialog is still shown.
                    int coins = intent.getIntExtra("coins", 0);
                    String name = intent.getStringExtra("name");
                    InviterDialog inviterDialog = new InviterDialog(BaseActivity.this);
                    inviterDialog.setInviteInfo(name, coins);
                    inviterDialog.show();
                    // A MainActivity additionally refreshes its left menu after an invite reward.
                    if (BaseActivity.this instanceof MainActivity) {
                        ((MainActivity) BaseActivity.this).refreshLeftMenuIfReady();
                    }
                } else {
                    int coins = intent.getIntExtra("coins", 0);
                    new CoinsFlyDialog.Builder(BaseActivity.this)
                            .setCoins(coins)
                            .create();
                }
            }
        }
    }
}
