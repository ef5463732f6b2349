/*
 * Holds two objects for the hosting screen through plain setters and getters; because the fragment
 * is retained, it keeps them while the activity is recreated, and its onDestroy releases whichever
 * were set.
 */
package com.ixtafen.cross_stitch.fragment.retained;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtafen.cross_stitch.cloud.NativeIconAds;
import com.ixtafen.cross_stitch.cloud.UserSession;

/**
 * Keeps the main screen's ad list and user session across a rebuild of the screen, and releases
 * them when the screen really ends.
 */
public class TaskFragment extends Fragment {

    private NativeIconAds dataManager;
    private UserSession downloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not destroyed when its activity is recreated, so onDestroy below
        // runs only at final teardown and the fields carry over a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either field may never have been set, hence the separate null checks.
        if (dataManager != null) {
            dataManager.release();
        }
        if (downloadManager != null) {
            downloadManager.release();
        }
    }

    public NativeIconAds getDataManager() {
        return dataManager;
    }

    public void setDataManager(NativeIconAds dataManager) {
        this.dataManager = dataManager;
    }

    public UserSession getDownloadManager() {
        return downloadManager;
    }

    public void setDownloadManager(UserSession downloadManager) {
        this.downloadManager = downloadManager;
    }
}
