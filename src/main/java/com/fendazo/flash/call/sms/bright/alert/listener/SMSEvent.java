/*
 * Handles incoming-SMS broadcasts with the same gate as calls: battery from
 * CallEvent.getBatteryLevel, ringer mode from CallEvent.isOnRingerMode, the saved switches and the
 * do-not-disturb window. Unlike a call, the blinking is not tied to any phone state. It is handed
 * to the FlashManager singleton with the SMS on and off lengths and the saved count from getTimes,
 * which defaults to 3.
 */
package com.fendazo.flash.call.sms.bright.alert.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.fendazo.flash.call.sms.bright.alert.alert.FlashManager;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils;

import java.util.Calendar;

/**
 * Receives incoming-SMS broadcasts; it blinks the camera torch through FlashManager if the saved
 * settings allow it.
 */
public class SMSEvent extends BroadcastReceiver {
    private Context context;
    private boolean isOnThisRingerMode;
    private SharePreferenceUtils sharePreferenceUtils;
    private AudioManager audioManager;
    private int battery;
    private FlashManager flashManager;

    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The constant is compared first, so a null action just returns instead of throwing.
        if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        // Battery and ringer mode are read as CallEvent reads them.
        battery = new CallEvent().getBatteryLevel(context);
        isOnThisRingerMode = CallEvent.isOnRingerMode(audioManager, sharePreferenceUtils);

        // The call rules, with the SMS switch in place of the call switch.
        if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isSMS() &&
                battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode &&
                !(sharePreferenceUtils.isDNDOnOff() && isTimeNowDND())) {
            // The on and off lengths are set on the singleton before start is called with the
            // repeat count.
            flashManager = FlashManager.getInstance();
            flashManager.setTime_on(sharePreferenceUtils.getSMSOnLength());
            flashManager.setTime_off(sharePreferenceUtils.getSMSOffLength());
            flashManager.start(context, sharePreferenceUtils.getTimes());
        }
    }

    /**
     * Encodes the time of day as HHMM, so 21:05 becomes 2105. This and isTimeNowDND match the
     * methods of the same names in CallEvent, so a change to the DND rule must be made in both.
     */
    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return hour * 100 + minute;
    }

    /**
     * Inclusive window; when start is greater than stop it wraps past midnight, so 2200 to 700
     * covers 2330 and 615.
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
}
