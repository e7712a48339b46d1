/*
 * Static helpers: reading the device's ANDROID_ID, which GestureApplication sends to the licence
 * server, building view intents and progress dialogs, and toasting a licence error code.
 */
package me.i38.gesture.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import me.i38.gesture.R;

public class AppHelper {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Intent createViewIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * The dialog is configured but not shown; the caller must call show().
     */
    public static ProgressDialog createProgressDialog(Context context, boolean cancelable, int messageId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(context.getString(messageId));
        return dialog;
    }

    public static void showMessage(Context context, int code) {
        // license_error is a format string that takes the numeric code, so -1 appears in the text
        // as -1.
        Toast.makeText(context, context.getString(R.string.license_error, code), Toast.LENGTH_LONG).show();
    }
}
