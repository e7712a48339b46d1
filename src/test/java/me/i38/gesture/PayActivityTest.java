/*
 * Robolectric tests of PayActivity. Each test starts with 7 used actions seeded in the default
 * preferences. AsyncTask work goes to a paused executor, so a test can check the screen while a
 * task is still pending and then finish it with runBackground. Licence replies may be -1 or -2, so
 * the tests pass whether a server refuses the device or no server answers.
 */
package me.i38.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import me.i38.gesture.util.LogLevel;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Background tasks wait in this executor until runAll is called.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private PayActivity activity;

    @Before
    public void setUp() {
        // Set before setupActivity so that any task started while the activity is created is also
        // held back.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // This count feeds the "used: 7" part of the free-actions tip.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("action_count", 7).apply();
        activity = Robolectric.setupActivity(PayActivity.class);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void runBackground() {
        // Run the queued background work first, then idle the main looper so the onPostExecute
        // callbacks run.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensUnpaid() {
        assertEquals("Gesture Free", activity.getTitle().toString());
        // 100 is GestureApplication's fixed free action count.
        assertEquals("Free actions: 100, used: 7",
                ((TextView) activity.findViewById(R.id.free_expired_tip)).getText().toString());
        assertTrue(shown(R.id.pay_alipay_desc) && shown(R.id.pay_device_id) && shown(R.id.pay_bind));
        assertFalse(shown(R.id.pay_unbind) || shown(R.id.pay_alipay) || shown(R.id.pay_redeem)
                || shown(R.id.pay_key_tip) || shown(R.id.pay_key));
    }

    @Test
    public void bindEndsUnpaidWithMessage() {
        activity.findViewById(R.id.pay_bind).performClick();
        runBackground();
        // -1 is a refusal and -2 is NETWORK_ERROR when the server can't be reached.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("License error: -[12]"));
        // Either way the state stays -1: -2 is never stored, and -1 equals the default.
        assertEquals(-1, GestureApplication.getLicenseState());
    }

    @Test
    public void unbindWaitsThenShowsMessage() {
        activity.findViewById(R.id.pay_unbind).performClick();
        // The progress dialog shows while the unbind request is still queued.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runBackground();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("License error: -[12]"));
    }

    @Test
    public void tapsCycleLogLevel() {
        View tip = activity.findViewById(R.id.free_expired_tip);
        // Six taps leave the level at 0, the seventh sets it to 1 with a toast, and two more taps
        // bring it back to 0.
        for (int i = 0; i < 6; i++) {
            tip.performClick();
        }
        assertEquals(0, LogLevel.level);
        tip.performClick();
        assertEquals(1, LogLevel.level);
        assertEquals("log level: 1", ShadowToast.getTextOfLatestToast());
        tip.performClick();
        tip.performClick();
        assertEquals(0, LogLevel.level);
    }
}
