/*
 * Flashes the camera torch for an incoming call, and stops alerts when the volume changes. On a
 * phone-state broadcast, onReceive stores the context, the audio service, the preferences and the
 * battery level in fields, then registers a PhoneListener. That listener reads those fields when
 * Android calls it back, so onReceive must have run first. When the phone rings, and only if the
 * saved switches, the battery threshold, the ringer mode and the do-not-disturb window all allow
 * it, a thread toggles the torch until the phone stops ringing. On a volume change, FlashManager
 * is stopped unless its isNormalMode() returns true.
 */
package com.fendazo.flash.call.sms.bright.alert.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fendazo.flash.call.sms.bright.alert.alert.FlashManager;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {
    /**
     * Percent from getBatteryLevel, taken when the phone-state broadcast arrives and compared
     * later by the listener.
     */
    private int battery;
    private Context context;
    private SharePreferenceUtils sharePreferenceUtils;
    private FlashManager flashManager;
    private boolean isOnThisRingerMode;
    private AudioManager audioManager;
    /**
     * Set by the listener before the blink thread starts; turnOnLight and turnOffLight read these
     * two fields.
     */
    String mCameraId;
    CameraManager objCameraManager;
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        String action = intent.getAction();
        if (action.equals("android.intent.action.PHONE_STATE")) {
            battery = getBatteryLevel(context);


            TelephonyManager telephony = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // A new listener is registered on every phone-state broadcast; it unregisters itself
            // on its first callback, which brings the current state.
            PhoneListener callState = new PhoneListener();
            telephony.listen(callState, PhoneStateListener.LISTEN_CALL_STATE);
        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {

            // Kept in a field so the listener's last step can stop the same FlashManager.
            flashManager = FlashManager.getInstance();
            if (!flashManager.isNormalMode()) {
                flashManager.stop();
            }
        }
    }

    /**
     * Passing a null receiver to registerReceiver registers nothing and only returns the last
     * sticky battery intent. The percentage is level divided by scale: level 37 on scale 50 gives
     * 0.74 and so 74. SMSEvent calls this through a throwaway CallEvent, so it must not depend on
     * instance fields.
     */
    public int getBatteryLevel(Context context) {
        // Check status
        Intent batteryIntent = context.getApplicationContext().registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to a mid level when the extras are missing
        if (level == -1 || scale == -1) {
            return 50;
        }

        float batteryLevel = level / ((float) scale);

        // The cast truncates, so 0.999 becomes 99.9 and then 99.
        return (int) (batteryLevel * 100);
    }


    /**
     * Encodes the time of day as HHMM, so 21:05 becomes 2105, and plain integer order matches
     * clock order within one day.
     */
    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return hour * 100 + minute;
    }

    /**
     * Both ends are inclusive. Start 900 and stop 1700 is a daytime window. Start 2200 and stop
     * 700 wraps past midnight, so 2330 and 615 are inside and 1200 is not. Equal start and stop
     * match only that exact minute.
     */
    private boolean isTimeNowDND() {
        int timeStart = sharePreferenceUtils.getDNDStartTime();
        int timeStop = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();
        if (timeStart < timeStop) {
            return timeNow <= timeStop && timeNow >= timeStart;
        }
        if (timeStart > timeStop) {
            return timeNow >= timeStart || timeNow <= timeStop;
        }
        if (timeStart == timeStop) {
            return timeNow == timeStart;
        }
        return false;
    }

    /**
     * Each ringer mode has its own user setting. An unknown mode means no flash. SMSEvent uses it
     * too.
     */
    static boolean isOnRingerMode(AudioManager audioManager, SharePreferenceUtils sharePreferenceUtils) {
        boolean isOnThisRingerMode;
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                break;

            case AudioManager.RINGER_MODE_SILENT:
                isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                break;
            default:
                isOnThisRingerMode = false;
        }
        return isOnThisRingerMode;
    }

    /**
     * Below API 23 there is no torch call, so nothing happens. Any exception, such as an
     * unavailable camera, is printed and swallowed so the blink loop keeps running.
     */
    public void turnOnLight() {
        Log.d("gotsolution", "onlight");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                objCameraManager.setTorchMode(mCameraId, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Same version guard and error handling as turnOnLight; the blink loop calls it after each on
     * period.
     */
    public void turnOffLight() {
        Log.d("gotsolution", "offlight");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                objCameraManager.setTorchMode(mCameraId, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class PhoneListener extends PhoneStateListener {

        /**
         * Unregistering before any branch means this listener only sees the state at registration.
         * The end of ringing is detected by the blink thread polling getCallState, not by a later
         * callback.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(this, PhoneStateListener.LISTEN_NONE);

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                isOnThisRingerMode = isOnRingerMode(audioManager, sharePreferenceUtils);

                // Battery must be strictly above the saved threshold: with threshold 20, a level
                // of 20 blocks the flash and 21 allows it. The DND window counts only when the DND
                // switch is on.
                if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isCall() &&
                        battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode &&
                        !(sharePreferenceUtils.isDNDOnOff() && isTimeNowDND())) {
                    // The thread below captures tm and asks it for the live call state on each
                    // pass.
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    Log.d("gotsolution", "turnonlight");
                    objCameraManager = (CameraManager) context
                            .getSystemService(Context.CAMERA_SERVICE);
                    try {
                        // The first camera the system reports is used as the torch.
                        mCameraId = objCameraManager.getCameraIdList()[0];
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    Log.d("gotsolution", "mcameraid" + mCameraId);

                    // Blink the torch for as long as the phone keeps ringing, on a thread of its
                    // own so the main thread is free meanwhile
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The call state is checked once per cycle, so after the call is
                            // answered or rejected the loop ends only after the current on and off
                            // sleeps. With the default 500 ms each, that is up to about one
                            // second. Each pass turns the torch off before the check, so the loop
                            // leaves it off.
                            while (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                                turnOnLight();
                                // Both lengths are read again on every pass, so a change saved
                                // during ringing takes effect on the next blink.
                                SystemClock.sleep(sharePreferenceUtils.getCallOnLength());
                                turnOffLight();
                                SystemClock.sleep(sharePreferenceUtils.getCallOffLength());
                            }
                        }
                    }).start();
                }
            }

            // This runs for every call state, not only ringing. flashManager is set only by the
            // volume-change branch of this same receiver object; otherwise it stays null and
            // nothing is stopped.
            if (flashManager != null && flashManager.isRunning()) {
                flashManager.stop();
            }

        }

    }


}
