/*
 * Stand-in for Firebase Auth's AuthCredential: the token that the sign-in stand-ins (Google,
 * Facebook) hand out.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
