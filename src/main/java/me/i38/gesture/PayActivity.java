/*
 * Shows the license screen. onCreate builds the layout, wires the click handlers and fills the
 * free-use text, then updateViews picks which payment and license controls appear from the license
 * state and the paymentHidden flag. A click either opens the purchase item with the device id on
 * the clipboard, starts license verification, runs UnbindTask off the main thread, or cycles the
 * log level through a hidden tap counter. A preference listener, active only between onResume and
 * onPause, refreshes the views whenever the verify_result preference changes.
 */
package me.i38.gesture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.i38.gesture.util.AppHelper;
import me.i38.gesture.util.LogLevel;

public class PayActivity extends Activity implements View.OnClickListener{
    private ProgressDialog progressDialog;
    private int clickCount = 0;
    private boolean paymentHidden;
    /**
     * A license state above -1 counts as paid. Paid users see only the unbind control, and unpaid
     * users see the device id and bind control. The purchase buttons also need paymentHidden to be
     * false.
     */
    private void updateViews() {
        setTitle(GestureApplication.getAppTitle(false));
        boolean hasPaid = GestureApplication.getLicenseState() > -1;
        findViewById(R.id.free_expired_tip).setOnClickListener(this);
        findViewById(R.id.pay_alipay).setVisibility(!hasPaid && !paymentHidden ? View.VISIBLE: View.GONE);
        findViewById(R.id.pay_redeem).setVisibility(!hasPaid && !paymentHidden ? View.VISIBLE: View.GONE);
        findViewById(R.id.pay_alipay_desc).setVisibility(!hasPaid ? View.VISIBLE: View.GONE);
        findViewById(R.id.pay_device_id).setVisibility(!hasPaid ? View.VISIBLE: View.GONE);
        findViewById(R.id.pay_bind).setVisibility(!hasPaid ? View.VISIBLE: View.GONE);
        findViewById(R.id.pay_unbind).setVisibility(hasPaid ? View.VISIBLE: View.GONE);

    }
    /**
     * Each step catches its own exception, so a clipboard failure never stops the item from
     * opening.
     */
    private void openTaobaoItem(String itemId) {
        try {
            // Copy the device id so it can be pasted into the purchase
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("gesturelog", AppHelper.getDeviceId(this)));
        } catch (Exception e) {
        }
        // The app scheme is tried first. If no activity handles it, the same "//..." suffix is
        // reopened under https, which forms a normal web address. A second failure is ignored.
        try {
            startActivity(AppHelper.createViewIntent("taobao:" + itemId));
        } catch (Exception e) {
            try {
                startActivity(AppHelper.createViewIntent("https:" + itemId));
            } catch (Exception e1) {
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_alipay || v.getId() == R.id.pay_redeem) {
            openTaobaoItem("//item.taobao.com/item.htm?&id=616800439396");
        } else if (v.getId() == R.id.pay_bind) {
            ((EditText)this.findViewById(R.id.pay_key)).getText().toString();
            GestureApplication.verifyLicense(this);
        } else if (v.getId() == R.id.pay_unbind) {
            new UnbindTask().execute();
        } else if (v.getId() == R.id.free_expired_tip) {
            // Hidden switch: repeated taps cycle the log level
            if (clickCount++ > 5) {
                LogLevel.level = (LogLevel.level + 1) % 3;
                Toast.makeText(GestureApplication.getContext(), "log level: " + LogLevel.level, Toast.LENGTH_SHORT).show();
            }
        }

    }     
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This must be set before the branch below and before updateViews, since both read it.
        paymentHidden = true;
        getActionBar().setDisplayHomeAsUpEnabled(true);        
        setContentView(R.layout.activity_pay);
        progressDialog = AppHelper.createProgressDialog(this, false, R.string.wait);
        
        findViewById(R.id.pay_bind).setOnClickListener(this);
        findViewById(R.id.pay_unbind).setOnClickListener(this);
        // When payment is hidden, the key field and its tip are removed and the purchase buttons
        // get no click listener.
        if (paymentHidden) {
            findViewById(R.id.pay_key_tip).setVisibility(View.GONE);
            findViewById(R.id.pay_key).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pay_alipay).setOnClickListener(this);
            findViewById(R.id.pay_redeem).setOnClickListener(this);
            ((TextView)findViewById(R.id.pay_device_id)).setText(AppHelper.getDeviceId(this));
            ((EditText)findViewById(R.id.pay_key)).setText(prefs.getString("pay_key", ""));
        }
        ((TextView)findViewById(R.id.free_expired_tip)).setText(getString(R.string.pay_action_count, GestureApplication.getFreeActionCount(), prefs.getLong("action_count", 0)));
        // The listener is kept in a field because SharedPreferences holds listeners weakly, so a
        // lambda passed inline could be garbage collected and stop firing.
        prefsListener = (sharedPreferences, key) -> {
            if ("verify_result".equals(key)) {
                updateViews();
            }
        };        
        updateViews();
    }
    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
    
    /**
     * Shows the progress dialog on the main thread, calls unbindLicense on a worker thread, then
     * dismisses the dialog and reports any nonzero result code back on the main thread.
     */
    private class UnbindTask extends AsyncTask<Void, Void, Void> {
        private int errorCode = 0;
        @Override
        protected Void doInBackground(Void... params) {  
            errorCode = GestureApplication.unbindLicense();
            return null;
        }
        @Override
        protected void onPostExecute(Void param) {
            // A failure to dismiss is ignored so that the error message below is still shown.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            if (errorCode != 0) {
                AppHelper.showMessage(PayActivity.this, errorCode);
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }
    @Override
    protected void onPause() {
        // This pairs with the registration in onResume, so the listener updates views only while
        // the activity is in the foreground.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

}
