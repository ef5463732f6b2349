/*
 * Keeps a list of app ads from the ad SDK for an icon list. A background thread reads the SDK's
 * native ads into ResourceInfo entries. A second thread drops apps already installed, demotes the
 * last clicked one and sorts by weight, then a broadcast tells the UI the list changed. A
 * main-thread Handler chains these steps with message codes 1 (load), 2 (filter) and 3
 * (broadcast), and retries an empty or failed load after 30 seconds. initHandler must run on the
 * main thread before loadAds for the steps to chain, and release stops pending reloads.
 */
package com.ixtafen.cross_stitch.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ew.sdk.SDKAgent;
import com.ew.sdk.data.SelfAdData;
import com.ew.sdk.self.NativeAdData;
import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.bean.ResourceInfo;
import com.ixtafen.cross_stitch.util.AppUtils;
import com.ixtafen.cross_stitch.util.PrefsHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeIconAds {
    private Context context;
    private Handler handler;
    private String tag = "IconAdHelper";
    // Replaced whole by the loader threads, never changed while the main thread may read it
    private volatile List<ResourceInfo> ads;
    /**
     * Guards against overlapping loads: it is set when a load starts and cleared only after
     * filtering finishes or the load fails, so loadAds calls in between are ignored.
     */
    private boolean needsLoad;
    private int maxCount;

    public NativeIconAds() {
        this.context = CrossStitchApplication.getContext();
        initAdList();
    }

    private void initAdList() {
        ads = new ArrayList<>();
    }

    /**
     * The Handler binds to the calling thread's looper, so this must run on the main thread; it
     * throws otherwise.
     */
    public void initHandler() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Only the original thread can init the handler");
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        loadAds();
                        break;
                    case 2:
                        filterInstalledAds();
                        break;
                    case 3:
                        Intent intent = new Intent();
                        intent.setAction("com.cross.stitch._action");
                        context.sendBroadcast(intent);
                        break;
                }
            }
        };
    }

    /**
     * Records the clicked package so the next filter pass drops its weight to 0. It then opens the
     * app through AppUtils' launch intent and refilters at once, so the ad disappears if the app
     * is installed.
     */
    public void openAd(Activity activity, int index) {
        com.umeng.analytics.MobclickAgent.onEvent(activity, "list_icon");
        PrefsHelper.putString(activity, "clickedApp", ads.get(index).getPackageName());
        activity.startActivity(AppUtils.getLaunchIntent(activity, ads.get(index).getPackageName()));
        filterInstalledAds();
    }

    public int getCount() {
        return ads != null ? ads.size() : 0;
    }

    public ResourceInfo getAd(int position) {
        return ads.get(position);
    }

    public void loadAds() {
        if (needsLoad) {
            return;
        }
        needsLoad = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing or non-numeric online parameter makes parseInt throw, and the
                    // value falls back to 3.
                    maxCount = Integer.parseInt(SDKAgent.getOnlineParam("list_ad_max_count"));
                } catch (NumberFormatException e) {
                    maxCount = 3;
                }
                List<NativeAdData> nads = SDKAgent.getSelfNativeAdData("default", 4);
                List<ResourceInfo> ads = new ArrayList<>();
                // Any failure while reading the SDK records aborts this load, keeps the previous
                // list and schedules a retry in 30 seconds.
                try {
                    if (nads != null && nads.size() > 0) {
                        // The SDK keeps the raw ad record in a private field
                        Field f = NativeAdData.class.getDeclaredField("a");
                        f.setAccessible(true);
                        SelfAdData selfAdData;
                        NativeAdData nad;
                        for (int i = 0; i < nads.size(); i++) {
                            nad = nads.get(i);
                            selfAdData = (SelfAdData) f.get(nad);
                            ResourceInfo app = new ResourceInfo();
                            app.setPackageName(selfAdData.pkgname);
                            app.setImageName(nad.getImageUrl("s"));
                            app.setWeight(selfAdData.weight.intValue());
                            app.setTitle(nad.getTitle());
                            app.setSummary(nad.getSDesc());
                            // Entries that ResourceInfo reports as incomplete are skipped.
                            if (!app.isIncomplete()) {
                                ads.add(app);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(1, 30000);
                    }
                    needsLoad = false;
                    return;
                }

                // The finished list replaces the shared one in a single assignment; needsLoad
                // stays set until the filter pass started by message 2 completes.
                NativeIconAds.this.ads = ads;
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void filterInstalledAds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String clickedPackageName = PrefsHelper.getString(context, "clickedApp", null);
                // Works on a copy, so readers of the current list see no change until the final
                // assignment.
                List<ResourceInfo> ads = new ArrayList<>(NativeIconAds.this.ads);
                int N = ads.size();
                boolean[] remove = new boolean[N];
                // Installed apps are marked for removal. An app that is not installed, and whose
                // package name is contained in the clicked package string, gets weight 0 and so
                // sorts after weighted ads. A check that throws leaves that entry in place.
                for (int i = 0; i < N; i++) {
                    remove[i] = false;
                    try {
                        if (AppUtils.isInstalled(context, ads.get(i).getPackageName())) {
                            remove[i] = true;
                        } else if (clickedPackageName != null) {
                            ResourceInfo app = ads.get(i);
                            if (clickedPackageName.contains(app.getPackageName())) {
                                app.setWeight(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Removes from the end so the earlier marked indexes stay valid.
                for (int i = N - 1; i >= 0; i--) {
                    if (remove[i]) {
                        try {
                            ads.remove(i);
                        } catch (Exception e) {
                        }
                    }
                }
                // An empty result still replaces the list, so getCount becomes 0, and a fresh load
                // is scheduled in 30 seconds instead of a broadcast.
                if (ads.isEmpty()) {
                    NativeIconAds.this.ads = ads;
                    needsLoad = false;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(1, 30000);
                    }
                } else {
                    AdComparator c = new AdComparator();
                    // Shuffling before the stable sort randomizes the order among equal weights;
                    // for example, weights 5, 5, 0 always keep the 0 last, but the two fives come
                    // out in either order.
                    Collections.shuffle(ads);
                    Collections.sort(ads, c);
                    NativeIconAds.this.ads = ads;
                    needsLoad = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }).start();
    }

    /**
     * Cancels pending reloads and drops the handler, so running threads skip their follow-up
     * messages; queued filter or broadcast messages are not removed.
     */
    public void release() {
        handler.removeMessages(1);
        handler = null;
    }
}
