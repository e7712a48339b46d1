/*
 * Shows a donation screen whose single button hands an intent URI to an external payment app, and
 * shows a toast instead if that launch fails.
 */
package me.i38.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class DonateActivity extends Activity implements View.OnClickListener {

    /**
     * Finishing here makes the action bar's up arrow return to whichever screen opened this one,
     * without relying on a declared parent activity.
     */
    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.donate);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_donate);
        // Only this view gets the listener, so onClick never checks which view was tapped.
        findViewById(R.id.alipay_donate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Opens the Alipay app directly on the donation payment code
            Intent intent = Intent.parseUri(
                    "intent://platformapi/startapp?saId=10000007&"
                    + "qrcode=https://qr.alipay.com/PAYMENT_CODE_PLACEHOLDER#Intent;"
                    + "scheme=alipayqr;package=com.eg.android.AlipayGphone;end",
                    Intent.URI_INTENT_SCHEME
            );
            startActivity(intent);
        } catch(Exception e) {
            // Both a malformed URI and an ActivityNotFoundException, thrown when no installed app
            // can handle the intent, end up here.
            Toast.makeText(getApplicationContext(), R.string.alipay_error, Toast.LENGTH_LONG).show();
        }
    }
}
