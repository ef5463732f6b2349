/*
 * Listener told when a User is loaded or when it is cleared.
 */
package com.ixtafen.cross_stitch.callback;

import com.ixtafen.cross_stitch.bean.User;

public interface UserCallback {
    void onUserLoaded(User user);
    void onUserCleared();

}
