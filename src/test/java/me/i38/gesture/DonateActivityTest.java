/*
 * Robolectric test of DonateActivity. It checks the title and up navigation. A first click on the
 * Alipay button starts an alipayqr intent aimed at the Alipay package. Once activity checks are
 * on, a second click can't be handled and shows the alipay_error toast.
 */
package me.i38.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {
    @Test
    public void donateOpensAlipayAndUpCloses() {
        DonateActivity activity = Robolectric.setupActivity(DonateActivity.class);
        assertEquals("Donate", activity.getTitle().toString());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.findViewById(R.id.alipay_donate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("alipayqr", intent.getScheme());
        assertEquals("com.eg.android.AlipayGphone", intent.getPackage());
        // With checks on, starting an intent that no installed activity resolves fails, which
        // drives the error path on the next click.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.alipay_donate).performClick();
        assertEquals(activity.getString(R.string.alipay_error), ShadowToast.getTextOfLatestToast());
        activity.onNavigateUp();
        assertTrue(activity.isFinishing());
    }
}
