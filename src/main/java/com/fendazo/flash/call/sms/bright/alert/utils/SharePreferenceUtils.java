/*
 * Keeps every user setting of the flash alert in one SharedPreferences file, named by KEY_DATA,
 * behind a lazily created singleton. Each getter reads one key with a fixed default. Each setter
 * writes one key through a shared editor and commits at once, so the broadcast receivers see the
 * new value on their next event. The app list is stored as a single Gson JSON string.
 */
package com.fendazo.flash.call.sms.bright.alert.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendazo.flash.call.sms.bright.alert.datamodel.ApplicationInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {
    /**
     * Built by the first getInstance call and kept for the process; it holds the context passed in
     * that call.
     */
    private static SharePreferenceUtils sharePreferenceUtils;
    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    private SharePreferenceUtils(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_MULTI_PROCESS);
        // One editor serves all setters; each setter commits right after its put, so nothing is
        // left pending between calls.
        this.editor = this.sharedPreferences.edit();
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (sharePreferenceUtils == null) {
            sharePreferenceUtils = new SharePreferenceUtils(context);
        }
        return sharePreferenceUtils;
    }

    /**
     * Writes the whole list as one JSON string, which replaces any earlier list.
     */
    public void saveAppList(ArrayList<ApplicationInfo> values) {
        Gson gson = new Gson();
        String json = gson.toJson(values);
        this.editor.putString(SharePreferenceConstant.KEY_APPS_LIST, json);
        this.editor.commit();
    }

    /**
     * Returns a new empty list when nothing was saved. Otherwise the TypeToken makes Gson build
     * ApplicationInfo elements instead of generic maps.
     */
    public ArrayList getAppList() {
        ArrayList list = new ArrayList();
        String json;
        Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        json = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        } else {
            return list;
        }

    }

    /**
     * Generic access for keys that have no named method; the caller supplies both the key and the
     * default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return this.sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        // commit writes synchronously, and its boolean result is not used here.
        this.editor.commit();
    }

    public void setFlashOnOff(boolean value) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, value);
        this.editor.commit();
    }

    /**
     * The master switch, the call and SMS switches and all three ringer-mode switches default to
     * true, so a fresh install flashes for calls and messages in every ringer mode.
     */
    public boolean isFlashOnOff() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, true);
    }

    public boolean isCall() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_CALL, true);
    }

    public void setCall(boolean value) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_CALL, value);
        this.editor.commit();
    }

    public boolean isSMS() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_SMS, true);
    }

    public void setSMS(boolean value) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_SMS, value);
        this.editor.commit();
    }

    public boolean isNormalMode() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, true);
    }

    public void setNormalMode(boolean value) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, value);
        this.editor.commit();
    }

    public boolean isVibrateMode() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, true);
    }

    public void setVibrateMode(boolean value) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, value);
        this.editor.commit();
    }

    public boolean isSilentMode() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_SILENT_MODE, true);
    }

    public void setSilentMode(boolean value) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_SILENT_MODE, value);
        this.editor.commit();
    }

    /**
     * The call lengths are the torch on and off sleeps in CallEvent, in milliseconds, 500 each by
     * default; a pair of 500s gives one blink per second.
     */
    public int getCallOnLength() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, 500);
    }

    public void setCallOnLength(int value) {
        this.editor.putInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, value);
        this.editor.commit();
    }

    public int getCallOffLength() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, 500);
    }

    public void setCallOffLength(int value) {
        this.editor.putInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, value);
        this.editor.commit();
    }

    /**
     * SMS lengths default to 500 and are passed to FlashManager unchanged.
     */
    public int getSMSOnLength() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, 500);
    }

    public void setSMSOnLength(int value) {
        this.editor.putInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, value);
        this.editor.commit();
    }

    public int getSMSOffLength() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, 500);
    }

    public void setSMSOffLength(int value) {
        this.editor.putInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, value);
        this.editor.commit();
    }

    /**
     * Count handed to FlashManager.start for an SMS alert; the default is 3.
     */
    public int getTimes() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_TIME, 3);
    }

    public void setTimes(int value) {
        this.editor.putInt(SharePreferenceConstant.KEY_TIME, value);
        this.editor.commit();
    }

    /**
     * Battery threshold in percent. An alert needs a level strictly above it, so the default 0
     * allows any level above 0.
     */
    public int getBattery() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_BATTERY, 0);
    }

    public void setBattery(int value) {
        this.editor.putInt(SharePreferenceConstant.KEY_BATTERY, value);
        this.editor.commit();
    }

    /**
     * Do-not-disturb is off by default, so the window below is ignored until the user turns it on.
     */
    public boolean isDNDOnOff() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_DND, false);
    }

    public void setDNDOnOff(boolean value) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_DND, value);
        this.editor.commit();
    }

    /**
     * Start and stop are HHMM integers compared with getTimeNow, so 22:30 is 2230; with both at
     * the default 0, the window is only the minute 00:00.
     */
    public int getDNDStartTime() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_DND_START, 0);
    }

    public void setDNDStartTime(int value) {
        this.editor.putInt(SharePreferenceConstant.KEY_DND_START, value);
        this.editor.commit();
    }

    public int getDNDStopTime() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_DND_STOP, 0);
    }

    public void setDNDStopTime(int value) {
        this.editor.putInt(SharePreferenceConstant.KEY_DND_STOP, value);
        this.editor.commit();
    }
}
