/*
 * Sends the phone-state and SMS broadcasts as the system would, or calls the two receivers
 * directly with a fixed clock, and counts how often the torch turns on to tell whether an alert
 * fired. The conditions covered are the do-not-disturb window, the battery threshold, one switch
 * per ringer mode, the master and per-alert switches, and the volume key stopping an SMS flash. A
 * call alert blinks for as long as the phone rings. So blinksWhileRinging sets the ringing state,
 * runs the receiver and lets a second thread hang up. The shared FlashManager is stopped after
 * each such run and in tearDown, so no blinking carries into the next check.
 */
package com.fendazo.flash.call.sms.bright.alert.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fendazo.flash.call.sms.bright.alert.alert.FlashManager;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Updated from whatever threads turn the torch on, hence the atomic counter and the concurrent
     * set.
     */
    private final AtomicInteger blinks = new AtomicInteger();
    private final Set<Thread> blinkers = ConcurrentHashMap.newKeySet();
    private Context context;
    private CameraManager cameraManager;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private SharePreferenceUtils prefs;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "sharePreferenceUtils", null);
        context = RuntimeEnvironment.getApplication();
        prefs = SharePreferenceUtils.getInstance(context);
        cameraManager = context.getSystemService(CameraManager.class);
        telephonyManager = context.getSystemService(TelephonyManager.class);
        audioManager = context.getSystemService(AudioManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (enabled) {
                    blinks.incrementAndGet();
                    blinkers.add(Thread.currentThread());
                }
            }
        }, null);
        // Sends a sticky battery broadcast at 80 percent, so a receiver that reads the battery
        // finds a level. The first test relies on this 80 when it sets a threshold of 80 that must
        // block.
        battery(80, 100);
    }

    @After
    public void tearDown() {
        // A flash thread left running would keep blinking into the next test and be counted there.
        FlashManager.getInstance().stop();
    }

    private void battery(int level, int scale) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    /** Delivers the broadcast through the manifest's registration, as Android does. */
    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // sendBroadcast only queues the intent; idling the main looper runs the matching receivers
        // before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many call flashes began since the log was cleared. */
    private static long callFlashes() {
        // FlashManager's own entries under this tag read onlight and offlight, so they never match
        // here.
        return ShadowLog.getLogsForTag("gotsolution").stream().filter(log -> log.msg.equals("turnonlight")).count();
    }

    /**
     * Rings while the receiver takes the action, and hangs up once the torch went on twice and the
     * receiver returned (or blinks on this thread), or it returned and no call flash began; returns
     * how often the torch went on, once every flash is over. An SMS flash still running is stopped.
     */
    private int blinksWhileRinging(Runnable receive) throws InterruptedException {
        AtomicBoolean returned = new AtomicBoolean();
        // Starts true so the hang-up thread cannot stop early, before the receiver has returned
        // and the log has been checked.
        AtomicBoolean callFlash = new AtomicBoolean(true);
        Thread main = Thread.currentThread();
        ShadowLog.clear();
        Thread hangUp = new Thread(() -> {
            long end = System.currentTimeMillis() + 10000;
            // Hangs up in one of three cases. The first is two blinks and either the receiver has
            // returned or the blinking runs on the test thread itself, where the receiver may not
            // return until the hang-up. The second is the receiver returning with no call flash
            // begun. The third is ten seconds passing.
            while (!(blinks.get() >= 2 && (returned.get() || blinkers.contains(main)))
                    && !(returned.get() && !callFlash.get()) && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
        });
        hangUp.start();
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
        receive.run();
        callFlash.set(callFlashes() > 0);
        returned.set(true);
        hangUp.join();
        FlashManager.getInstance().stop();
        for (Thread blinker : blinkers) {
            // The test thread is skipped because a thread joining itself would wait forever.
            if (blinker != main) {
                blinker.join();
            }
        }
        blinkers.clear();
        return blinks.getAndSet(0);
    }

    private void waitForFlashEnd() throws InterruptedException {
        for (int i = 0; i < 500 && FlashManager.getInstance().isRunning(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void incomingCallBlinksWhileRingingAndEndsDark() throws Exception {
        AtomicBoolean returnedWhileRinging = new AtomicBoolean();
        assertTrue(blinksWhileRinging(() -> {
            broadcast(PHONE_STATE);
            // Taken inside the run right after the receiver returned, so it shows the broadcast
            // did not block until the hang-up.
            returnedWhileRinging.set(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING);
        }) > 1);
        assertTrue("the receiver returned while the phone rang", returnedWhileRinging.get());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        // The next call is flashed once, by its own broadcast's listener alone.
        assertTrue(blinksWhileRinging(() -> broadcast(PHONE_STATE)) > 1);
        // The log was cleared by the last blinksWhileRinging, so this counts the second call only.
        assertEquals(1, callFlashes());

        prefs.setBattery(80);
        // Threshold 80 with the battery at 80 percent gives no blink, because the level has to be
        // above the threshold.
        assertEquals(0, blinksWhileRinging(() -> broadcast(PHONE_STATE)));
    }

    @Test
    public void incomingSmsBlinksTheStoredNumberOfTimes() throws Exception {
        prefs.setTimes(4);
        prefs.setSMSOnLength(50);
        prefs.setSMSOffLength(50);
        broadcast(SMS_RECEIVED);
        waitForFlashEnd();
        // Four blinks of 50 on and 50 off, counted after the flash thread has ended.
        assertEquals(4, blinks.getAndSet(0));
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        prefs.setSMS(false);
        broadcast(SMS_RECEIVED);
        assertFalse(FlashManager.getInstance().isRunning());
        assertEquals(0, blinks.get());
    }

    @Test
    public void volumeKeyStopsAnSmsFlashUnlessTheRingerIsNormal() {
        // In vibrate mode the volume change stops the running SMS flash and leaves the torch off;
        // in normal mode the flash keeps running.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        broadcast(SMS_RECEIVED);
        assertTrue(FlashManager.getInstance().isRunning());
        broadcast("android.media.VOLUME_CHANGED_ACTION");
        assertFalse(FlashManager.getInstance().isRunning());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        broadcast(SMS_RECEIVED);
        broadcast("android.media.VOLUME_CHANGED_ACTION");
        assertTrue(FlashManager.getInstance().isRunning());
    }

    /** Checks both receivers, with the clock read as the given HHMM time. */
    private void assertAlerts(boolean expected, final int time) throws Exception {
        // Overriding getTimeNow pins the HHMM time the do-not-disturb check sees. These receivers
        // are called directly, not through the manifest.
        CallEvent call = new CallEvent() {
            @Override
            public int getTimeNow() {
                return time;
            }
        };
        SMSEvent sms = new SMSEvent() {
            @Override
            public int getTimeNow() {
                return time;
            }
        };
        assertEquals("call at " + time, expected, blinksWhileRinging(() -> call.onReceive(context, new Intent(PHONE_STATE))) > 0);
        assertEquals("SMS at " + time, expected, blinksWhileRinging(() -> sms.onReceive(context, new Intent(SMS_RECEIVED))) > 0);
    }

    @Test
    public void dndWindowBlocksTheTimesInsideItAndBothEnds() throws Exception {
        // A window from 22:00 to 07:00 spans midnight: times on both sides of midnight and both
        // ends are blocked, while 07:01 is not. Before DND is switched on, 23:30 still alerts.
        prefs.setDNDStartTime(2200);
        prefs.setDNDStopTime(700);
        assertAlerts(true, 2330);
        prefs.setDNDOnOff(true);
        assertAlerts(false, 2330);
        assertAlerts(false, 615);
        assertAlerts(false, 2200);
        assertAlerts(false, 700);
        assertAlerts(true, 701);

        // A same-day window from 09:00 to 17:00 blocks noon but not 18:00 or 08:59.
        prefs.setDNDStartTime(900);
        prefs.setDNDStopTime(1700);
        assertAlerts(false, 1200);
        assertAlerts(true, 1800);
        assertAlerts(true, 859);

        // With start and stop both 09:00, only that minute is blocked.
        prefs.setDNDStopTime(900);
        assertAlerts(false, 900);
        assertAlerts(true, 901);
    }

    @Test
    public void batteryMustBeAboveTheThreshold() throws Exception {
        prefs.setBattery(30);
        // 15 of 50 is 30 percent, equal to the threshold and so blocked; 31 of 100 is above it.
        battery(15, 50);
        assertAlerts(false, 1200);
        battery(31, 100);
        assertAlerts(true, 1200);
        // Without level and scale the level counts as 50.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertAlerts(true, 1200);
        // With the threshold at 50, the level of 50 no longer passes.
        prefs.setBattery(50);
        assertAlerts(false, 1200);
    }

    @Test
    public void eachRingerModeHasItsOwnSwitch() throws Exception {
        // The ringer starts in normal mode, so turning off the normal switch blocks both alerts.
        // Each other mode alerts until its own switch is turned off.
        prefs.setNormalMode(false);
        assertAlerts(false, 1200);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertAlerts(true, 1200);
        prefs.setVibrateMode(false);
        assertAlerts(false, 1200);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertAlerts(true, 1200);
        prefs.setSilentMode(false);
        assertAlerts(false, 1200);
    }

    @Test
    public void masterAndAlertSwitchesBlockTheirAlerts() throws Exception {
        // The call switch blocks only the call alert, and the SMS alert still blinks; the master
        // switch then blocks both.
        prefs.setCall(false);
        assertEquals(0, blinksWhileRinging(() -> broadcast(PHONE_STATE)));
        assertTrue(blinksWhileRinging(() -> broadcast(SMS_RECEIVED)) > 0);
        prefs.setCall(true);
        prefs.setFlashOnOff(false);
        assertAlerts(false, 1200);
    }
}
