/*
 * Typed get and put wrappers around one private preferences file named cross_stitch, plus an
 * append-only string list stored under a key. Every put writes a single key and commits
 * synchronously, so the value is on disk when the call returns. Reads return the given default
 * when the key is absent.
 */
package com.ixtafen.cross_stitch.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * A key stored with another type throws ClassCastException here, which is how CoinWallet.load
     * detects an int-typed "coins" entry.
     */
    public static String getString(Context context, String key, String def){
        return context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE).getString(key, def);
    }

    public static int getInt(Context context, String key, int def){
        return context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE).getInt(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def){
        return context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static long getLong(Context context, String key, long def){
        return context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE).getLong(key, def);
    }

    public static void putInt(Context context, String key, int value){
        SharedPreferences.Editor edit = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor edit = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putString(Context context, String key, String value){
        SharedPreferences.Editor edit = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void putLong(Context context, String key, long value){
        SharedPreferences.Editor edit = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE);
    }

    /**
     * Keeps a comma-separated list in which each value is added with a leading comma, so the first
     * append to an empty key gives ",a". Duplicates are found by substring, so "ab" is not added
     * once "abc" is in the list.
     */
    public static void addToList(Context context, String key, String value){
        SharedPreferences prefs = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE);
        String allString = prefs.getString(key, "");
        if (!allString.contains(value)) {
            allString += "," + value;
        } else {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, allString);
        edit.commit();
    }
}
