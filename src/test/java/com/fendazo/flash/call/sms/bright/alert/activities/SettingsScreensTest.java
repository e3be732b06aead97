/*
 * Runs every test twice, once for the call screen and once for the SMS screen. Each parameter set
 * names the row, switch and label ids of that screen's own alert setting; all other ids are shared
 * by both layouts. Each test clears both preference singletons and seeds the stored values it
 * needs through prefs before building the screen, since the screen shows what is stored when it is
 * created. The tests cover the opening state, the master flash switch blocking every other
 * control, taps writing straight to storage, the battery dialog, the do-not-disturb time pickers
 * and the back key.
 */
package com.fendazo.flash.call.sms.bright.alert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendazo.flash.call.sms.bright.alert.R;
import com.fendazo.flash.call.sms.bright.alert.dialog.BatterySettingDialog;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;

/**
 * The call-alert and SMS-alert screens, each started as the launcher starts it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Rows found in both layouts that the master switch must make unclickable. The alert row is
     * checked apart because its id differs per screen.
     */
    private static final int[] ROWS = {R.id.rlNormalMode, R.id.rlVibrateMode, R.id.rlSilentMode,
            R.id.rlAppSetting, R.id.rlBattery, R.id.rlDNDStart, R.id.rlDNDEnd};
    private static final int[] SWITCHES = {R.id.ivNormalMode, R.id.ivVibrateMode, R.id.ivSilentMode,
            R.id.ivAppSetting, R.id.ivDNDTitle};

    private final Class<? extends Activity> screen;
    private final int alertRow;
    private final int alertSwitch;
    private final int alertLabel;
    private SharePreferenceUtils prefs;
    private Activity activity;

    public SettingsScreensTest(String name, Class<? extends Activity> screen, int alertRow, int alertSwitch, int alertLabel) {
        this.screen = screen;
        this.alertRow = alertRow;
        this.alertSwitch = alertSwitch;
        this.alertLabel = alertLabel;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(
                new Object[]{"call", MainActivity.class, R.id.rlCallOnOff, R.id.ivCallOnOff, R.id.tvCallOnOff},
                new Object[]{"SMS", FlashOnSmS.class, R.id.rlSMSOnOff, R.id.ivSMSOnOff, R.id.tvSMSOnOff});
    }

    @Before
    public void setUp() {
        // Both singletons are cleared so that values seeded by an earlier test or run cannot leak
        // into this one.
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "sharePreferenceUtils", null);
        ReflectionHelpers.setStaticField(SharePreferenceUtils2.class, "sharePreferenceUtils2", null);
        prefs = SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    private void start() {
        activity = Robolectric.buildActivity(screen).setup().get();
    }

    private CompoundButton switchOf(int id) {
        return (CompoundButton) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private boolean alertOn() {
        return screen == MainActivity.class ? prefs.isCall() : prefs.isSMS();
    }

    @Test
    public void opensWithTheStoredSettingsAndTheMasterSwitchBlocksEveryRow() {
        // Only these four are seeded. Normal mode, the alert switch and DND stay at their stored
        // defaults, which the checks below expect to be on, on and off.
        prefs.setVibrateMode(false);
        prefs.setBattery(20);
        prefs.setDNDStartTime(2230);
        prefs.setDNDStopTime(705);
        start();
        assertTrue(switchOf(R.id.ivNormalMode).isChecked());
        assertFalse(switchOf(R.id.ivVibrateMode).isChecked());
        assertTrue(switchOf(alertSwitch).isChecked());
        assertFalse(switchOf(R.id.ivDNDTitle).isChecked());
        assertEquals("20 %", text(R.id.tvBatteryPercent));
        // Times are stored as HHMM integers and shown with a two-digit hour: 2230 becomes 22:30
        // and 705 becomes 07:05.
        assertEquals("22:30", text(R.id.tvDNDStartTime));
        assertEquals("07:05", text(R.id.tvDNDEndTime));
        // The enabled and disabled label colours come from the app's own resources, so these
        // checks follow any change to those colours.
        int black = ContextCompat.getColor(activity, R.color.lollipop_light_text_normal);
        int gray = ContextCompat.getColor(activity, R.color.lollipop_light_text_disable);
        assertEquals(black, color(R.id.tvNormalMode));
        assertTrue(activity.findViewById(R.id.rlNormalMode).isClickable());

        // Turning the master switch off is stored at once. It must make every row unclickable,
        // disable every switch including the alert's, and gray the labels.
        switchOf(R.id.ivFlashOnOff).performClick();
        assertFalse(prefs.isFlashOnOff());
        for (int row : ROWS) {
            assertFalse(activity.findViewById(row).isClickable());
        }
        assertFalse(activity.findViewById(alertRow).isClickable());
        for (int id : SWITCHES) {
            assertFalse(switchOf(id).isEnabled());
        }
        assertFalse(switchOf(alertSwitch).isEnabled());
        assertEquals(gray, color(R.id.tvNormalMode));
        assertEquals(gray, color(alertLabel));

        // Switching it back on reopens the battery row, the alert row and the mode switches, and
        // turns the alert label black again.
        switchOf(R.id.ivFlashOnOff).performClick();
        assertTrue(prefs.isFlashOnOff());
        assertTrue(activity.findViewById(R.id.rlBattery).isClickable());
        assertTrue(activity.findViewById(alertRow).isClickable());
        assertTrue(switchOf(R.id.ivNormalMode).isEnabled());
        assertEquals(black, color(alertLabel));
        // DND is off, so its rows stay blocked
        assertFalse(activity.findViewById(R.id.rlDNDStart).isClickable());
    }

    @Test
    public void switchesAndTappedRowsStoreTheirValues() {
        start();
        // Each row tap flips the switch inside it and stores the new value at once, with no
        // separate save step. One tap each leaves all three off, and a direct tap on a switch
        // flips it back.
        activity.findViewById(R.id.rlNormalMode).performClick();
        activity.findViewById(R.id.rlVibrateMode).performClick();
        activity.findViewById(R.id.rlSilentMode).performClick();
        assertFalse(switchOf(R.id.ivNormalMode).isChecked());
        assertFalse(prefs.isNormalMode());
        assertFalse(prefs.isVibrateMode());
        assertFalse(prefs.isSilentMode());
        switchOf(R.id.ivSilentMode).performClick();
        assertTrue(prefs.isSilentMode());

        // The alert's own switch blocks only its row and grays its label; turning it on again
        // reopens the row.
        switchOf(alertSwitch).performClick();
        assertFalse(alertOn());
        assertFalse(activity.findViewById(alertRow).isClickable());
        assertEquals(ContextCompat.getColor(activity, R.color.lollipop_light_text_disable), color(alertLabel));
        switchOf(alertSwitch).performClick();
        assertTrue(alertOn());
        assertTrue(activity.findViewById(alertRow).isClickable());
    }

    @Test
    public void batteryRowStoresThePercentAndShowsIt() {
        prefs.setBattery(15);
        start();
        activity.findViewById(R.id.rlBattery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BatterySettingDialog);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.battery_setting_onlength_seekbar);
        // The battery seek bar moves in steps of five percent: stored 15 shows as progress 3, and
        // progress 4 reads 20 %.
        assertEquals(3, seekBar.getProgress());
        seekBar.setProgress(4);
        assertEquals("20 %", ((TextView) dialog.findViewById(R.id.battery_setting_onlength_count)).getText().toString());
        // Cancel leaves the stored 15, even though the dialog already showed 20.
        dialog.findViewById(R.id.battery_setting_bt_cancel).performClick();
        assertEquals(15, prefs.getBattery());

        activity.findViewById(R.id.rlBattery).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.battery_setting_onlength_seekbar)).setProgress(4);
        // OK closes the dialog, stores 20 and updates the percent on the screen.
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(20, prefs.getBattery());
        assertEquals("20 %", text(R.id.tvBatteryPercent));
    }

    /**
     * Opens the picker from a row, sets the time and confirms with the positive button. The stored
     * value is hour times 100 plus minute, so 22:30 gives 2230 and 7:05 gives 705.
     */
    private void pickTime(int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void dndRowsPickAndStoreTimesOnlyWhileDndIsOn() {
        start();
        // With DND off both time rows start blocked; the DND switch stores its state and unblocks
        // them.
        assertFalse(activity.findViewById(R.id.rlDNDStart).isClickable());
        assertFalse(activity.findViewById(R.id.rlDNDEnd).isClickable());
        switchOf(R.id.ivDNDTitle).performClick();
        assertTrue(prefs.isDNDOnOff());
        assertTrue(activity.findViewById(R.id.rlDNDStart).isClickable());

        pickTime(R.id.rlDNDStart, 22, 30);
        pickTime(R.id.rlDNDEnd, 7, 5);
        assertEquals(2230, prefs.getDNDStartTime());
        assertEquals(705, prefs.getDNDStopTime());
        assertEquals("22:30", text(R.id.tvDNDStartTime));
        assertEquals("07:05", text(R.id.tvDNDEndTime));
    }

    @Test
    public void backPressFinishesTheScreenAtOnce() {
        start();
        // isFinishing must be true right after the call, so nothing such as a confirm dialog may
        // stand between the back key and finish.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
