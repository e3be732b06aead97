/*
 * Opens the call and SMS flash-pattern dialogs from their screens' rows and checks three things
 * for each. First, how stored lengths map to seek bar positions and shown texts. Second, that Test
 * plays exactly the pattern on the bars on a background thread and leaves the torch off. Third,
 * that only OK stores the bars. A torch callback registered in setUp counts each switch-on and
 * records the thread that made it, which the test helper joins to know the pattern has ended.
 * Camera 0 is added so a camera exists to blink.
 */
package com.fendazo.flash.call.sms.bright.alert.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendazo.flash.call.sms.bright.alert.R;
import com.fendazo.flash.call.sms.bright.alert.activities.FlashOnSmS;
import com.fendazo.flash.call.sms.bright.alert.activities.MainActivity;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The call and SMS flash-pattern dialogs, opened from their screens' rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternDialogsTest {
    private SharePreferenceUtils prefs;
    private CameraManager cameraManager;
    /**
     * Counts torch-on events over a whole test, not per Test tap; a test resets it itself before
     * it plays a second pattern.
     */
    private int blinks;
    /**
     * Written on the thread that turns the torch on and read by the waiting loop on the test
     * thread, hence volatile.
     */
    private volatile Thread blinker;
    private Dialog dialog;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "sharePreferenceUtils", null);
        ReflectionHelpers.setStaticField(SharePreferenceUtils2.class, "sharePreferenceUtils2", null);
        prefs = SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                blinks += enabled ? 1 : 0;
                blinker = Thread.currentThread();
            }
        }, null);
    }

    private void open(Class<? extends Activity> screen, int row) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(row).performClick();
        dialog = ShadowDialog.getLatestDialog();
    }

    private SeekBar seekBar(int id) {
        return (SeekBar) dialog.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Taps Test, which reads "Testing" until the pattern has played off the main thread; returns
     * how long the pattern took on the clock.
     */
    private long test(int button) throws InterruptedException {
        long start = SystemClock.uptimeMillis();
        // Cleared before the tap, so the wait below ends only on this run's blink thread.
        blinker = null;
        dialog.findViewById(button).performClick();
        assertEquals("Testing", text(button));
        // Busy-waits up to ten seconds of real time for the first switch-on, since the pattern
        // starts on another thread.
        for (long end = System.currentTimeMillis() + 10000; blinker == null && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        blinker.join();
        // Read after the join, so it spans the whole pattern. The tests compare it exactly with
        // blinks times the on plus off length.
        long took = SystemClock.uptimeMillis() - start;
        // The button's label goes back to Test only once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Test", text(button));
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        return took;
    }

    @Test
    public void callDialogShowsStoresAndTestsTheLengths() throws Exception {
        prefs.setCallOnLength(200);
        open(MainActivity.class, R.id.rlCallOnOff);
        assertTrue(dialog instanceof CallSettingDialog);
        // Both length bars use 50 ms steps starting at 50. Stored 200 on is progress 3 and the
        // unset 500 off is progress 9; progress 5, 1 and 0 mean 300, 100 and 50.
        assertEquals(3, seekBar(R.id.call_setting_onlength_seekbar).getProgress());
        assertEquals(9, seekBar(R.id.call_setting_offlength_seekbar).getProgress());
        assertEquals("200 ms", text(R.id.call_setting_onlength_count));

        seekBar(R.id.call_setting_onlength_seekbar).setProgress(5);
        seekBar(R.id.call_setting_offlength_seekbar).setProgress(1);
        assertEquals("300 ms", text(R.id.call_setting_onlength_count));
        // The call Test plays two blinks, so 2 times (300 + 100) gives 800 ms.
        assertEquals(2 * (300 + 100), test(R.id.call_setting_bt_test));
        assertEquals(2, blinks);
        dialog.findViewById(R.id.call_setting_bt_cancel).performClick();
        // Cancel leaves both stored lengths alone: the seeded 200 and the default 500.
        assertEquals(200, prefs.getCallOnLength());
        assertEquals(500, prefs.getCallOffLength());

        open(MainActivity.class, R.id.rlCallOnOff);
        seekBar(R.id.call_setting_onlength_seekbar).setProgress(5);
        seekBar(R.id.call_setting_offlength_seekbar).setProgress(0);
        dialog.findViewById(R.id.call_setting_bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(300, prefs.getCallOnLength());
        assertEquals(50, prefs.getCallOffLength());
    }

    @Test
    public void smsDialogCountAgreesWithWhatOkStoresAndTestPlays() throws Exception {
        prefs.setTimes(5);
        open(FlashOnSmS.class, R.id.rlSMSOnOff);
        assertTrue(dialog instanceof SmsSettingDialog);
        // The times bar counts from one: five stored times is progress 4, and progress 2 and 0
        // read 3 and 1 time(s).
        assertEquals(4, seekBar(R.id.sms_setting_times_seekbar).getProgress());
        assertEquals("5 time(s)", text(R.id.sms_setting_times_count));

        seekBar(R.id.sms_setting_onlength_seekbar).setProgress(1);
        seekBar(R.id.sms_setting_offlength_seekbar).setProgress(3);
        seekBar(R.id.sms_setting_times_seekbar).setProgress(2);
        assertEquals("3 time(s)", text(R.id.sms_setting_times_count));
        // 100 ms on and 200 ms off, three times: 3 times 300 gives 900 ms.
        assertEquals(3 * (100 + 200), test(R.id.sms_setting_bt_test));
        assertEquals(3, blinks);
        dialog.findViewById(R.id.sms_setting_bt_cancel).performClick();
        assertEquals(5, prefs.getTimes());

        open(FlashOnSmS.class, R.id.rlSMSOnOff);
        seekBar(R.id.sms_setting_onlength_seekbar).setProgress(1);
        seekBar(R.id.sms_setting_times_seekbar).setProgress(0);
        assertEquals("1 time(s)", text(R.id.sms_setting_times_count));
        // The first Test already counted three blinks.
        blinks = 0;
        // The off bar was left untouched in this dialog, so it plays the stored 500. One blink of
        // 100 + 500 gives 600 ms, and these are the values OK then stores.
        assertEquals(100 + 500, test(R.id.sms_setting_bt_test));
        assertEquals(1, blinks);
        dialog.findViewById(R.id.sms_setting_bt_ok).performClick();
        assertEquals(100, prefs.getSMSOnLength());
        assertEquals(500, prefs.getSMSOffLength());
        assertEquals(1, prefs.getTimes());
    }
}
