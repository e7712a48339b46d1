/*
 * Keeps a static reference to the running Application and uses it to read and write a stored
 * licence result in the default shared preferences and to ask a licence server over HTTP. onCreate
 * must run before any static method, since every one of them goes through instance. verifyLicense
 * queries the server on a background task and records its answer under "verify_result".
 * unbindLicense queries on the calling thread and resets that value to -1 on success.
 * getLicenseState and getAppTitle read the stored value, where -1 is the default.
 */
package me.i38.gesture;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.net.URL;
import java.util.Scanner;

import me.i38.gesture.util.AppHelper;

public class GestureApplication extends Application {
    private static final int FREE_ACTION_COUNT = 100;
    // Returned when the licence server can't be reached; never stored.
    private static final int NETWORK_ERROR = -2;
    private static GestureApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static int getLicenseState() {
        return prefs().getInt("verify_result", -1);
    }

    public static String getAppTitle(boolean shortTitle) {
        String title = instance.getString(R.string.app_name);
        // A stored result of 0 or more drops the free suffix; the default -1 appends it unless
        // shortTitle is set.
        return shortTitle || getLicenseState() > -1 ? title : title + " " + instance.getString(R.string.free);
    }

    public static int getFreeActionCount() {
        return FREE_ACTION_COUNT;
    }

    private static int ask(String action) {
        String url = instance.getString(R.string.license_server) + action + "?device=" + AppHelper.getDeviceId(instance);
        // The reply body must begin with an integer; a failed connection or a non-numeric or empty
        // body throws and is turned into NETWORK_ERROR.
        try (Scanner scanner = new Scanner(new URL(url).openStream())) {
            return scanner.nextInt();
        } catch (Exception e) {
            return NETWORK_ERROR;
        }
    }

    public static void verifyLicense(Activity activity) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return ask("verify");
            }

            @Override
            protected void onPostExecute(Integer code) {
                // A network failure keeps whatever result was stored before.
                if (code != NETWORK_ERROR) {
                    prefs().edit().putInt("verify_result", code).apply();
                }
                // Every negative code is toasted, including NETWORK_ERROR and -1; 0 or more is
                // silent.
                if (code <= -1) {
                    AppHelper.showMessage(activity, code);
                }
            }
        }.execute();
    }

    /**
     * Blocks the caller until the reply arrives; only a reply of 0 clears the stored result back
     * to the unlicensed default.
     */
    public static int unbindLicense() {
        int code = ask("unbind");
        if (code == 0) {
            prefs().edit().putInt("verify_result", -1).apply();
        }
        return code;
    }
}
