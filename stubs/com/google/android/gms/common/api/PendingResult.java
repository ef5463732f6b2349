/*
 * Stand-in for play-services-base's PendingResult: the sign-out stand-in hands one back, and the
 * code waits for none.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
}
