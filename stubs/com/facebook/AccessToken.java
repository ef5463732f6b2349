/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service, not run here). Its token is the
 * form that the Firebase Auth stand-in reads: "<user id>|<name>|<email>|<photo url>".
 */
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
