/*
 * Keeps app state in step with two system broadcasts: a locale change refreshes the language and
 * country held in AppState, and a clock change fetches the server time and may reset the sign
 * counters. Any reset writes signTimes and signDate both to AppState and to preferences under
 * "sign_times" and "sign_date", so the in-memory and stored copies match. The HTTP request is
 * asynchronous, so a reset happens in a callback after onReceive has returned.
 */
package com.ixtafen.cross_stitch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.util.DateUtils;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            // Language is lowercased and country uppercased, so a default locale of en_us yields
            // "en" and "US".
            AppState.language = Locale.getDefault().getLanguage().toLowerCase();
            AppState.country = Locale.getDefault().getCountry().toUpperCase();
        } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
            // The endpoint is picked by SDK level: the first host for devices above KITKAT, the
            // second for older ones. The choice is then passed through AppConfig.url.
            String url = AppConfig.url(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? "https://time.app-host.example/time" : "https://functions.app-host.example/time");
            AsyncHttpClient client = new AsyncHttpClient();
            // URL encoding is switched off, so the string returned by AppConfig.url is requested
            // exactly as built.
            client.setURLEncodingEnabled(false);
            client.get(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // With no usable server time, the check uses only the local clock. A reset
                    // runs only when a sign date is set (above zero) and today's day index is at
                    // least one past it. For example, signDate 19000 and today 19001 give a
                    // difference of 1, so the reset runs.
                    int gameDate = DateUtils.getDayIndex(System.currentTimeMillis());
                    if (AppState.signDate > 0 && gameDate - AppState.signDate >= 1) {
                        // A stored or default 0 is raised to 1 before being written back.
                        AppState.signTimes = PrefsHelper.getInt(context, "sign_times", 0);
                        if (AppState.signTimes == 0) {
                            AppState.signTimes = 1;
                        }
                        // Days since the epoch in local time, plus one.
                        AppState.signDate = DateUtils.getDayIndex(System.currentTimeMillis()) + 1;
                        // Both values are persisted, so preferences hold the same pair AppState
                        // now has.
                        PrefsHelper.putInt(context, "sign_times", AppState.signTimes);
                        PrefsHelper.putInt(context, "sign_date", AppState.signDate);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    long strDate;
                    try {
                        // The body must be a plain millisecond count, since it is compared
                        // directly with System.currentTimeMillis() below.
                        strDate = Long.parseLong(responseString);
                    } catch (NumberFormatException e) {
                        // A non-numeric body runs the failure path instead of the check below.
                        onFailure(statusCode, headers, (String) null, null);
                        return;
                    }
                    // server time is on an earlier day and more than 30 minutes behind the local clock
                    if (DateUtils.getDayIndex(strDate) < DateUtils.getDayIndex(System.currentTimeMillis()) && System.currentTimeMillis() - strDate > 1800000L) {
                        // Server time 23:50 yesterday against local 00:30 today gives different
                        // day indices and a gap of 2,400,000 ms, which is over 1,800,000, so the
                        // reset runs. A gap under 30 minutes across midnight does not reset.
                        AppState.signTimes = PrefsHelper.getInt(context, "sign_times", 0);
                        if (AppState.signTimes == 0) {
                            AppState.signTimes = 1;
                        }
                        AppState.signDate = DateUtils.getDayIndex(System.currentTimeMillis()) + 1;
                        PrefsHelper.putInt(context, "sign_times", AppState.signTimes);
                        PrefsHelper.putInt(context, "sign_date", AppState.signDate);
                    }
                }
            });
        }
    }
}
