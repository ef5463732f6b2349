/*
 * Stand-in for the Facebook SDK's CallbackManager: hands the login screen's result to the callback
 * that LoginManager registered.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) {
                        return false;
                    }
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }

    /**
     * Declared on the interface only in this stub; in the Facebook SDK, registerCallback belongs
     * to CallbackManagerImpl, not to the public CallbackManager.
     */
    void registerCallback(int requestCode, ResultHandler handler);
}
