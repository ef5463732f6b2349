/*
 * Forwards the broadcast's serializable "user" extra to the UserCallback given at construction: a
 * missing or null extra calls onUserCleared, and any other value is passed to onUserLoaded.
 */
package com.ixtafen.cross_stitch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtafen.cross_stitch.bean.User;
import com.ixtafen.cross_stitch.callback.UserCallback;

public class OnAuthStateChangeReceiver extends BroadcastReceiver {
    private UserCallback listener;

    public OnAuthStateChangeReceiver(UserCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is cast directly, so a non-User value under "user" throws ClassCastException
        // here.
        User user = (User) intent.getSerializableExtra("user");
        if (user == null) {
            listener.onUserCleared();
        } else {
            listener.onUserLoaded(user);
        }
    }
}
