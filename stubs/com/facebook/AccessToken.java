/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service, not run here). Its token is the
 * form that the Firebase Auth stand-in reads: "<user id>|<name>|<email>|<photo url>".
 */
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
