/*
 * Names for the single preferences file and its entries: KEY_DATA is the file name and the rest
 * are keys. Keys without public are package-private, so only classes in this utils package, such
 * as the preference helpers, can use them.
 */
package com.fendazo.flash.call.sms.bright.alert.utils;

public class SharePreferenceConstant {
    public static final String KEY_DATA = "data1";
    public static final String KEY_APPS_LIST = "apps_list";
    static final String KEY_FLASH_ALERT = "flash_alert";
    static final String KEY_CALL = "call";
    static final String KEY_SMS = "sms";
    static final String KEY_NORMAL_MODE = "nomal";
    static final String KEY_VIBRATE_MODE = "vibrate";
    static final String KEY_SILENT_MODE = "silent";
    static final String KEY_CALL_ON_LENGTH = "call_on";
    static final String KEY_CALL_OFF_LENGTH = "call_off";
    static final String KEY_SMS_ON_LENGTH = "sms_on";
    static final String KEY_SMS_OFF_LENGTH = "sms_off";
    static final String KEY_TIME = "times";
    static final String KEY_BATTERY = "battery";
    static final String KEY_DND = "dnd";
    static final String KEY_DND_START = "dnd_start";
    static final String KEY_DND_STOP = "dnd_stop";
}
