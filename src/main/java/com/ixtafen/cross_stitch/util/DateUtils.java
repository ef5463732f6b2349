/*
 * Both methods turn epoch milliseconds into day numbers by dividing by 86400000 ms.
 */
package com.ixtafen.cross_stitch.util;

import java.util.TimeZone;

public class DateUtils {

    /** Days since the epoch in local time, daylight saving included. */
    public static int getDayIndex(long millis) {
        // Adding the zone's offset at that instant first makes the index change at local midnight.
        return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / 86400000L);
    }

    /** Whole UTC days since the epoch, the scale of the groups' release dates. */
    public static int toDays(long millis) {
        return (int) (millis / 86400000L);
    }
}
