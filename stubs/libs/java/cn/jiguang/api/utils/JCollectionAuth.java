/*
 * Stand-in for the push SDK's consent switch (cn.jiguang.api.utils.JCollectionAuth); the SDK is
 * served by no registry. Own code written from the app's calls. The switches are kept in the
 * stand-in's preferences: with consent off, JPushInterface does not register and the push
 * receiver drops what it is sent.
 */
package cn.jiguang.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class JCollectionAuth {
    static final String PREFS = "jpush_stand_in";

    private JCollectionAuth() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setAuth(Context context, boolean auth) {
        prefs(context).edit().putBoolean("auth", auth).apply();
    }

    /** Consent given (true until the app turns it off). */
    public static boolean getAuth(Context context) {
        return prefs(context).getBoolean("auth", true);
    }

    /**
     * Only stores the flag, and nothing in this stub reads it, so wake-up behaviour never changes
     * as it does in the push SDK.
     */
    public static void enableAutoWakeup(Context context, boolean enable) {
        prefs(context).edit().putBoolean("auto_wakeup", enable).apply();
    }

    public static void enableAppTerminate(Context context, boolean enable) {
        prefs(context).edit().putBoolean("app_terminate", enable).apply();
    }
}
