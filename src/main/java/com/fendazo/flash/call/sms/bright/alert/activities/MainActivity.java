/*
 * Shows the main settings screen for the flash alerts and keeps every switch, row and label in
 * step with values read from and written to SharePreferenceUtils. onCreate loads the ads and then
 * initView, which binds views, attaches listeners and only then restores each switch, so restoring
 * a checked switch runs the same persist-and-recolor path as a user tap. The master flash switch
 * feeds flash(), which enables or disables all other controls and recolors their labels; the call
 * and DND switches further gate their own rows. Row taps either toggle the matching switch, open a
 * time picker, open one of two setting dialogs, or start ManageAppActivity.
 */
package com.fendazo.flash.call.sms.bright.alert.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.fendazo.flash.call.sms.bright.alert.R;
import com.fendazo.flash.call.sms.bright.alert.dialog.BatterySettingDialog;
import com.fendazo.flash.call.sms.bright.alert.dialog.CallSettingDialog;
import com.fendazo.flash.call.sms.bright.alert.utils.AdmobUtils;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    private TextView tvCallOnOff, tvCallOnOff_2nd, tvSmsOnOff, tvSmsOnOff_2nd,
            tvNormalMode, tvVibrateMode, tvSilentMode, tvAppSetting, tvBattery, tvDNDStart, tvDNDEnd;
    private TextView tvBatteryPercent, tvDNDStartTime, tvDNDEndTime;
    private RelativeLayout relativeCallOnOff, relativeNormal, relativeVibrate, relativeSilent, relativeAppSetting, relativeBattery, relativeDNDStart, relativeDNDEnd;
    private LinearLayout linearDNDSetting;
    private SwitchCompat ivFlashOnOff, ivCallOnOff, ivNormalMode, ivVibrateMode, ivSilentMode, ivAppSetting, ivDNDTitle;
    private SharePreferenceUtils sharePreferenceUtils;
    /**
     * Holds whichever setting dialog was opened last, battery or call; one field for both means
     * neither dialog can open while the other is still showing.
     */
    private Dialog dialog;

    /**
     * Loaded once in onCreate and reloaded after each back press, so an ad can be ready for the
     * next one.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before setContentView and initView because initView and both listeners read and
        // write preferences through this field without a null check.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(MainActivity.this);

        setContentView(R.layout.activity_main);

        AdmobUtils.loadAdsBanner(this);
        AdmobUtils.loadAdsBanner1(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Must run after setContentView, since every findViewById inside it needs the inflated
        // activity_main layout.
        initView();
    }

    /**
     * Shows the string exactly as passed, with no suffix added, unlike initView, which appends "
     * %" to the stored value.
     */
    public void updateBattery(String percent) {
        tvBatteryPercent.setText(percent);
    }

    /**
     * Returns the cached instance when onCreate has set it; otherwise it asks SharePreferenceUtils
     * again each time and does not store the result.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        if (sharePreferenceUtils != null) {
            return sharePreferenceUtils;
        }
        return SharePreferenceUtils.getInstance(MainActivity.this);
    }

    public void initView() {
        relativeCallOnOff = findViewById(R.id.rlCallOnOff);
        relativeNormal = findViewById(R.id.rlNormalMode);
        relativeVibrate = findViewById(R.id.rlVibrateMode);
        relativeSilent = findViewById(R.id.rlSilentMode);
        relativeAppSetting = findViewById(R.id.rlAppSetting);
        relativeBattery = findViewById(R.id.rlBattery);
        relativeDNDStart = findViewById(R.id.rlDNDStart);
        relativeDNDEnd = findViewById(R.id.rlDNDEnd);
        linearDNDSetting = findViewById(R.id.llDNDSetting);

        tvCallOnOff = findViewById(R.id.tvCallOnOff);
        tvCallOnOff_2nd = findViewById(R.id.tvCallOnOff_2nd);
        tvSmsOnOff = findViewById(R.id.tvSMSOnOff);
        tvSmsOnOff_2nd = findViewById(R.id.tvSMSOnOff_2nd);
        tvNormalMode = findViewById(R.id.tvNormalMode);
        tvVibrateMode = findViewById(R.id.tvVibrateMode);
        tvSilentMode = findViewById(R.id.tvSilentMode);
        tvAppSetting = findViewById(R.id.tvAppSetting);
        tvBattery = findViewById(R.id.tvBattery);
        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        tvDNDStart = findViewById(R.id.tvDNDStart);
        tvDNDEnd = findViewById(R.id.tvDNDEnd);

        tvDNDStartTime = findViewById(R.id.tvDNDStartTime);
        tvDNDEndTime = findViewById(R.id.tvDNDEndTime);

        ivFlashOnOff = findViewById(R.id.ivFlashOnOff);
        ivCallOnOff = findViewById(R.id.ivCallOnOff);
        ivNormalMode = findViewById(R.id.ivNormalMode);
        ivVibrateMode = findViewById(R.id.ivVibrateMode);
        ivSilentMode = findViewById(R.id.ivSilentMode);
        ivAppSetting = findViewById(R.id.ivAppSetting);
        ivDNDTitle = findViewById(R.id.ivDNDTitle);

        // rlAppSetting and ivAppSetting share one case in onClickListener, so tapping the row or
        // the switch opens the same screen.
        relativeCallOnOff.setOnClickListener(onClickListener);
        relativeNormal.setOnClickListener(onClickListener);
        relativeVibrate.setOnClickListener(onClickListener);
        relativeSilent.setOnClickListener(onClickListener);
        relativeAppSetting.setOnClickListener(onClickListener);
        relativeBattery.setOnClickListener(onClickListener);
        relativeDNDStart.setOnClickListener(onClickListener);
        relativeDNDEnd.setOnClickListener(onClickListener);
        ivAppSetting.setOnClickListener(onClickListener);

        sharePreferenceUtils.getCallOnLength();
        sharePreferenceUtils.getCallOffLength();
        sharePreferenceUtils.getSMSOnLength();
        sharePreferenceUtils.getSMSOffLength();
        sharePreferenceUtils.getTimes();

        // The stored battery value is shown with " %" appended, so a stored 20 displays as "20 %".
        tvBatteryPercent.setText(sharePreferenceUtils.getBattery() + " %");

        // DND times are stored as one int, hour * 100 + minute, so 2230 splits into hour 22 and
        // minute 30 and displays as "22:30"; 530 becomes "05:30" through the %02d padding.
        int startTime = sharePreferenceUtils.getDNDStartTime();
        int startHour = startTime / 100;
        int startMin = startTime % 100;
        tvDNDStartTime.setText(String.format("%02d", startHour) + ":" + String.format("%02d", startMin));

        int endTime = sharePreferenceUtils.getDNDStopTime();
        int endHour = endTime / 100;
        int endMin = endTime % 100;
        tvDNDEndTime.setText(String.format("%02d", endHour) + ":" + String.format("%02d", endMin));

        // Listeners are attached before the setChecked calls below. CompoundButton only notifies
        // when the state actually changes, so each switch restored to true runs onCheckedChanged
        // and re-saves the same value. A switch restored to false stays in its default unchecked
        // state and fires nothing.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);


        // A true restore here calls flash(true) through the listener before the other switches
        // have been restored; the explicit flash call at the end of this method settles the final
        // state.
        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        ivNormalMode.setChecked(sharePreferenceUtils.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils.isSilentMode());
        ivDNDTitle.setChecked(sharePreferenceUtils.isDNDOnOff());

        // Runs last so its clickability and colors override anything the restore listeners set.
        // For example, a restored call switch makes its row clickable, but if flash is off this
        // call makes the row unclickable again.
        flash(sharePreferenceUtils.isFlashOnOff());
    }

    /**
     * Routes every row tap by view id; ids with no case here are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlDNDStart:
                    // Seeds the picker with the stored value split back into hour and minute; the
                    // final true argument selects 24-hour mode, which matches the 0–23 hours that
                    // the stored hhmm format expects.
                    int startDnd = sharePreferenceUtils.getDNDStartTime();
                    TimePickerDialog startTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            // Saves the picked time in the same hour * 100 + minute form that
                            // initView decodes, so 07:05 is stored as 705.
                            sharePreferenceUtils.setDNDStartTime(hour * 100 + minute);
                            tvDNDStartTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                        }
                    }, startDnd / 100, startDnd % 100, true);
                    startTimePicker.setTitle(getString(R.string.start_time));
                    startTimePicker.show();
                    break;
                case R.id.rlDNDEnd:
                    // Mirrors the start-time case but reads and writes the stop time.
                    int endDnd = sharePreferenceUtils.getDNDStopTime();
                    TimePickerDialog endTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            sharePreferenceUtils.setDNDStopTime(hour * 100 + minute);
                            tvDNDEndTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                        }
                    }, endDnd / 100, endDnd % 100, true);
                    endTimePicker.setTitle(getString(R.string.end_time));
                    endTimePicker.show();
                    break;
                case R.id.rlNormalMode:
                    // Tapping the row only flips the switch; saving the new value is left to
                    // onCheckedChangeListener, which setChecked triggers.
                    if (ivNormalMode.isChecked()) {
                        ivNormalMode.setChecked(false);
                    } else {
                        ivNormalMode.setChecked(true);
                    }
                    break;
                case R.id.rlSilentMode:
                    if (ivSilentMode.isChecked()) {
                        ivSilentMode.setChecked(false);
                    } else {
                        ivSilentMode.setChecked(true);
                    }
                    break;
                case R.id.rlVibrateMode:
                    if (ivVibrateMode.isChecked()) {
                        ivVibrateMode.setChecked(false);
                    } else {
                        ivVibrateMode.setChecked(true);
                    }
                    break;
                case R.id.rlAppSetting:
                case R.id.ivAppSetting:
                    // Triggers the AdmobUtils full-screen ad call before opening the app list
                    // screen; the activity starts regardless of what that call does.
                    AdmobUtils.loadAdsFull(MainActivity.this);
                    startActivity(new Intent(MainActivity.this, ManageAppActivity.class));
                    break;
                case R.id.rlBattery:
                    // Returns without opening anything while the last dialog is still showing, so
                    // repeated taps do not stack dialogs.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            return;
                        }
                    }
                    // Both dialogs receive this activity as their context and use the Holo
                    // no-action-bar dialog theme.
                    dialog = new BatterySettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
                case R.id.rlCallOnOff:
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            return;
                        }
                    }
                    dialog = new CallSettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Persists each switch as soon as it changes, whether the change comes from a tap, a row click
     * or the restore in initView.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // Saves the master flash state and passes it to flash(), which then enables or
                // disables every other control.
                case R.id.ivFlashOnOff:
                    if (isChecked) {
                        sharePreferenceUtils.setFlashOnOff(true);
                        flash(true);
                    } else {
                        sharePreferenceUtils.setFlashOnOff(false);
                        flash(false);
                    }
                    break;
                case R.id.ivCallOnOff:
                    // Saving the call state also makes its settings row clickable and recolors
                    // both call labels, with the second line in the seekbar title color when
                    // enabled. Turning it off grays both labels and stops row clicks, so the call
                    // dialog cannot open.
                    if (isChecked) {
                        sharePreferenceUtils.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));

                    }
                    break;
                case R.id.ivNormalMode:
                    if (isChecked) {
                        sharePreferenceUtils.setNormalMode(true);
                    } else {
                        sharePreferenceUtils.setNormalMode(false);
                    }
                    break;
                case R.id.ivVibrateMode:
                    if (isChecked) {
                        sharePreferenceUtils.setVibrateMode(true);
                    } else {
                        sharePreferenceUtils.setVibrateMode(false);
                    }
                    break;
                case R.id.ivSilentMode:
                    if (isChecked) {
                        sharePreferenceUtils.setSilentMode(true);
                    } else {
                        sharePreferenceUtils.setSilentMode(false);
                    }
                    break;
                case R.id.ivDNDTitle:
                    // Turning DND on or off makes the start and end rows tappable or not and
                    // recolors their labels, which controls whether the time pickers can open.
                    if (isChecked) {
                        sharePreferenceUtils.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);

                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                    } else {
                        sharePreferenceUtils.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);

                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }
                    break;
            }
        }
    };

    /**
     * Switches are disabled rather than hidden, so they keep their saved checked state while flash
     * is off and show it again when flash is turned on.
     */
    private void flash(boolean isOn) {
        ivCallOnOff.setEnabled(isOn);
        ivNormalMode.setEnabled(isOn);
        ivVibrateMode.setEnabled(isOn);
        ivSilentMode.setEnabled(isOn);
        ivAppSetting.setEnabled(isOn);
        ivDNDTitle.setEnabled(isOn);

        relativeCallOnOff.setClickable(isOn);
        relativeNormal.setClickable(isOn);
        relativeVibrate.setClickable(isOn);
        relativeSilent.setClickable(isOn);
        relativeAppSetting.setClickable(isOn);
        relativeBattery.setClickable(isOn);
        relativeDNDStart.setClickable(isOn);
        relativeDNDEnd.setClickable(isOn);

        // With flash on, the call and DND rows follow their own saved switches instead of the
        // blanket true set above. For example, flash on with DND off leaves the start and end rows
        // unclickable.
        if (isOn) {
            relativeCallOnOff.setClickable(sharePreferenceUtils.isCall());
            relativeDNDStart.setClickable(sharePreferenceUtils.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils.isDNDOnOff());
        }

        // Colors are resolved from resources on each call so they follow the current theme and
        // configuration.
        int colorTextBlack = ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal);
        int colorTextGray = ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable);
        if (isOn) {
            tvNormalMode.setTextColor(colorTextBlack);
            tvVibrateMode.setTextColor(colorTextBlack);
            tvSilentMode.setTextColor(colorTextBlack);
            tvAppSetting.setTextColor(colorTextBlack);
            tvBattery.setTextColor(colorTextBlack);
            // These two DND colors are provisional; the isClickable checks below replace them, so
            // the DND labels end up matching their rows' final clickability.
            tvDNDStart.setTextColor(colorTextBlack);
            tvDNDEnd.setTextColor(colorTextBlack);
        } else {
            tvNormalMode.setTextColor(colorTextGray);
            tvVibrateMode.setTextColor(colorTextGray);
            tvSilentMode.setTextColor(colorTextGray);
            tvAppSetting.setTextColor(colorTextGray);
            tvBattery.setTextColor(colorTextGray);
            tvDNDStart.setTextColor(colorTextGray);
            tvDNDEnd.setTextColor(colorTextGray);
        }

        // Reads the clickability settled above, so this check must stay after those setClickable
        // calls; moving it earlier would color the label from the previous state.
        if (relativeCallOnOff.isClickable()) {
            tvCallOnOff.setTextColor(colorTextBlack);
            tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title));
        } else {
            tvCallOnOff.setTextColor(colorTextGray);
            tvCallOnOff_2nd.setTextColor(colorTextGray);
        }

        if (relativeDNDStart.isClickable()) {
            tvDNDStart.setTextColor(colorTextBlack);
        } else {
            tvDNDStart.setTextColor(colorTextGray);
        }

        if (relativeDNDEnd.isClickable()) {
            tvDNDEnd.setTextColor(colorTextBlack);
        } else {
            tvDNDEnd.setTextColor(colorTextGray);
        }
    }

    /**
     * Only defers to the superclass; the screen state is built once in initView, not refreshed on
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // If an ad is ready it is shown and the activity finishes only after the ad is closed;
        // otherwise a new ad load starts and the activity finishes at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            // The listener is attached right after show(), so closing the ad both requests the
            // next ad and finishes the activity.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    finish();
                }
            });
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            finish();
        }
    }
}
