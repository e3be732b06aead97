/*
 * Settings screen for flash alerts on incoming SMS. It loads every stored setting from
 * SharePreferenceUtils2 into switches, rows and time labels, and writes a setting back whenever
 * its switch changes. Tapping a row either flips the matching switch, which then saves the value
 * through the checked-change listener, or opens a dialog, a time picker or the app-management
 * screen. flash() greys out and locks the whole screen according to the master flash switch, and
 * the SMS and DND rows are further tied to their own switches. DND times are stored as one int,
 * hour*100+minute, and an interstitial ad loaded at creation may be shown before the activity
 * closes on back.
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
import com.fendazo.flash.call.sms.bright.alert.dialog.SmsSettingDialog;
import com.fendazo.flash.call.sms.bright.alert.utils.AdmobUtils;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FlashOnSmS extends AppCompatActivity {
	private SwitchCompat ivCallOnOff, ivSMSOnOff, ivFlashOnOff, ivAppSetting, ivNormalMode, ivVibrateMode, ivSilentMode, ivDNDTitle;
	/**
	 * Shared by the SMS and battery settings dialogs; the click handler checks it so that only one
	 * of them can be showing at a time.
	 */
	private Dialog dialog;
	private RelativeLayout relativeSmsOnOff, relativeAppSetting, relativeBattery, relativeNormal, relativeVibrate, relativeSilent, relativeDNDStart, relativeDNDEnd,relativeCallOnOff;
	private TextView tvSmsOnOff, tvSmsOnOff_2nd,tvCallOnOff, tvBattery, tvAppSetting, tvNormalMode, tvVibrateMode, tvSilentMode, tvBatteryPercent, tvDNDStart, tvDNDEnd, tvDNDStartTime, tvDNDEndTime, tvCallOnOff_2nd;
	private SharePreferenceUtils2 sharePreferenceUtils2;
	private LinearLayout linearDNDSetting;
	/**
	 * Loaded in onCreate so it may be ready by the time back is pressed; reloaded in onBackPressed
	 * before finishing.
	 */
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before initView, which reads every setting through this instance.
		sharePreferenceUtils2 = SharePreferenceUtils2.getInstance(this);
		setContentView(R.layout.activity_flash_on_sm_s);
		// Starting the ad load at creation gives it the lifetime of the screen to finish before
		// onBackPressed checks isLoaded.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		AdmobUtils.loadAdsBanner(FlashOnSmS.this);
		AdmobUtils.loadAdsBanner1(FlashOnSmS.this);
		// Must follow setContentView, because every findViewById in initView needs the inflated
		// layout.
		initView();

	}

	/**
	 * Shows the string exactly as passed; initView formats the stored value itself, e.g. 80
	 * becomes "80 %".
	 */
	public void updateBattery(String percent) {
		tvBatteryPercent.setText(percent);
	}

	/**
	 * Returns the cached field, or, if called before onCreate has assigned it, fetches the
	 * instance directly without storing it.
	 */
	public SharePreferenceUtils2 getSharePreferenceUtils2() {
		if (sharePreferenceUtils2 != null) {
			return sharePreferenceUtils2;
		}
		return SharePreferenceUtils2.getInstance(this);
	}

	public void initView() {
		relativeSmsOnOff = findViewById(R.id.rlSMSOnOff);
		relativeNormal = findViewById(R.id.rlNormalMode);
		relativeVibrate = findViewById(R.id.rlVibrateMode);
		relativeSilent = findViewById(R.id.rlSilentMode);
		relativeAppSetting = findViewById(R.id.rlAppSetting);
		relativeBattery = findViewById(R.id.rlBattery);
		relativeDNDStart = findViewById(R.id.rlDNDStart);
		relativeDNDEnd = findViewById(R.id.rlDNDEnd);
		linearDNDSetting = findViewById(R.id.llDNDSetting);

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
		ivSMSOnOff = findViewById(R.id.ivSMSOnOff);
		ivNormalMode = findViewById(R.id.ivNormalMode);
		ivVibrateMode = findViewById(R.id.ivVibrateMode);
		ivSilentMode = findViewById(R.id.ivSilentMode);
		ivAppSetting = findViewById(R.id.ivAppSetting);
		ivDNDTitle = findViewById(R.id.ivDNDTitle);

		// Setting a click listener also makes a view clickable, so flash() at the end of initView
		// has to run after this block to apply the real clickable state.
		relativeSmsOnOff.setOnClickListener(onClickListener);
		relativeNormal.setOnClickListener(onClickListener);
		relativeVibrate.setOnClickListener(onClickListener);
		relativeSilent.setOnClickListener(onClickListener);
		relativeAppSetting.setOnClickListener(onClickListener);
		relativeBattery.setOnClickListener(onClickListener);
		relativeDNDStart.setOnClickListener(onClickListener);
		relativeDNDEnd.setOnClickListener(onClickListener);
		ivAppSetting.setOnClickListener(onClickListener);
		sharePreferenceUtils2.getSMSOnLength();
		sharePreferenceUtils2.getSMSOffLength();
		sharePreferenceUtils2.getTimes();
		tvBatteryPercent.setText(String.valueOf(sharePreferenceUtils2.getBattery()) + " %");
		// Stored as hour*100+minute: 2230 splits into 22 and 30 and shows "22:30"; 905 shows
		// "09:05".
		int dnd_start_time = sharePreferenceUtils2.getDNDStartTime();
		int dnd_start_hour = dnd_start_time / 100;
		int dnd_start_minute = dnd_start_time % 100;
		tvDNDStartTime.setText(String.format("%02d", dnd_start_hour) + ":" + String.format("%02d", dnd_start_minute));

		int dnd_end_time = sharePreferenceUtils2.getDNDStopTime();
		int dnd_end_hour = dnd_end_time / 100;
		int dnd_end_minute = dnd_end_time % 100;
		tvDNDEndTime.setText(String.format("%02d", dnd_end_hour) + ":" + String.format("%02d", dnd_end_minute));

		// Listeners are attached before the setChecked calls below, so restoring a state that
		// differs from the layout default runs the listener, which saves the same value again and
		// updates the dependent rows.
		ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
		ivSMSOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
		ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
		ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
		ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
		ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);

		ivFlashOnOff.setChecked(sharePreferenceUtils2.isFlashOnOff());
		ivSMSOnOff.setChecked(sharePreferenceUtils2.isSMS());
		ivNormalMode.setChecked(sharePreferenceUtils2.isNormalMode());
		ivVibrateMode.setChecked(sharePreferenceUtils2.isVibrateMode());
		ivSilentMode.setChecked(sharePreferenceUtils2.isSilentMode());
		ivDNDTitle.setChecked(sharePreferenceUtils2.isDNDOnOff());
		// setChecked only fires the listener when the state actually changes, so flash is called
		// here to apply the gating whatever the switch started as; it also runs last, after the
		// SMS and DND listeners, so the master state has the final say.
		flash(sharePreferenceUtils2.isFlashOnOff());

	}

	/**
	 * Turns the master flash state into enabled switches, clickable rows and label colours. When
	 * the master is off everything is locked; when on, the SMS row follows the stored SMS setting
	 * and both DND rows follow the stored DND setting, e.g. flash on and SMS off leaves the SMS
	 * row unclickable.
	 */
	private void flash(boolean isOnOff) {
		ivSMSOnOff.setEnabled(isOnOff);
		ivNormalMode.setEnabled(isOnOff);
		ivVibrateMode.setEnabled(isOnOff);
		ivSilentMode.setEnabled(isOnOff);
		ivAppSetting.setEnabled(isOnOff);
		ivDNDTitle.setEnabled(isOnOff);
		relativeSmsOnOff.setClickable(isOnOff);
		relativeNormal.setClickable(isOnOff);
		relativeVibrate.setClickable(isOnOff);
		relativeSilent.setClickable(isOnOff);
		relativeAppSetting.setClickable(isOnOff);
		relativeBattery.setClickable(isOnOff);
		relativeDNDStart.setClickable(isOnOff);
		relativeDNDEnd.setClickable(isOnOff);
		if (isOnOff) {
			relativeSmsOnOff.setClickable(sharePreferenceUtils2.isSMS());
			relativeDNDStart.setClickable(sharePreferenceUtils2.isDNDOnOff());
			relativeDNDEnd.setClickable(sharePreferenceUtils2.isDNDOnOff());
		}
		int MainTextEnabled = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
		int MainTextDisable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
		if (isOnOff) {
			tvNormalMode.setTextColor(MainTextEnabled);
			tvVibrateMode.setTextColor(MainTextEnabled);
			tvSilentMode.setTextColor(MainTextEnabled);
			tvAppSetting.setTextColor(MainTextEnabled);
			tvBattery.setTextColor(MainTextEnabled);
			tvDNDStart.setTextColor(MainTextEnabled);
			tvDNDEnd.setTextColor(MainTextEnabled);
		} else {
			tvNormalMode.setTextColor(MainTextDisable);
			tvVibrateMode.setTextColor(MainTextDisable);
			tvSilentMode.setTextColor(MainTextDisable);
			tvAppSetting.setTextColor(MainTextDisable);
			tvBattery.setTextColor(MainTextDisable);
			tvDNDStart.setTextColor(MainTextDisable);
			tvDNDEnd.setTextColor(MainTextDisable);
		}
		// These colours read back the clickable state set above, so they must stay after those
		// assignments; for the DND labels they replace the colours set in the branch just before.
		if (relativeSmsOnOff.isClickable()) {
			tvSmsOnOff.setTextColor(MainTextEnabled);
			tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
		} else {
			tvSmsOnOff.setTextColor(MainTextDisable);
			tvSmsOnOff_2nd.setTextColor(MainTextDisable);
		}
		if (relativeDNDStart.isClickable()) {
			tvDNDStart.setTextColor(MainTextEnabled);
		} else {
			tvDNDStart.setTextColor(MainTextDisable);
		}
		if (relativeDNDEnd.isClickable()) {
			tvDNDEnd.setTextColor(MainTextEnabled);
		} else {
			tvDNDEnd.setTextColor(MainTextDisable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	/**
	 * Handles row taps; rows made unclickable by flash() or by their switch do not reach here.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rlSMSOnOff:
					// Ignores the tap while a dialog is already up, so repeated taps do not stack
					// dialogs.
					if (dialog != null && dialog.isShowing()) return;
					dialog = new SmsSettingDialog(FlashOnSmS.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
					dialog.show();
					break;
				case R.id.rlNormalMode:
					// Flipping the switch rather than writing the preference lets
					// onCheckedChangeListener save the new value, keeping the stored setting and
					// the switch in step.
					if (ivNormalMode.isChecked()) ivNormalMode.setChecked(false);
					else ivNormalMode.setChecked(true);
					break;

				case R.id.rlAppSetting:
				// The row and its switch both lead here; the ad helper is called before the
				// app-management screen opens.
				case R.id.ivAppSetting:
					AdmobUtils.loadAdsFull(FlashOnSmS.this);
					startActivity(new Intent(FlashOnSmS.this, ManageAppActivity.class));
					break;
				case R.id.rlDNDStart:
					// The picker opens at the stored time, split back into hour and minute (2230
					// gives 22 and 30), in 24-hour mode.
					int dndStartTime = sharePreferenceUtils2.getDNDStartTime();
					TimePickerDialog timePickerDialog = new TimePickerDialog(FlashOnSmS.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Encodes the picked time the same way it is decoded: 7:05 is stored
							// as 705.
							sharePreferenceUtils2.setDNDStartTime(hourOfDay * 100 + minute);
							tvDNDStartTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
						}
					}, dndStartTime / 100, (dndStartTime % 100), true);
					timePickerDialog.setTitle(getString(R.string.start_time));
					timePickerDialog.show();
					break;
				case R.id.rlDNDEnd:
					// Same round trip as the start time, stored through the stop-time setter.
					int dnd_end_time = sharePreferenceUtils2.getDNDStopTime();
					TimePickerDialog timePickerDialog1 = new TimePickerDialog(FlashOnSmS.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							sharePreferenceUtils2.setDNDStopTime(hourOfDay * 100 + minute);
							tvDNDEndTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
						}
					}, dnd_end_time / 100, (dnd_end_time % 100), true);
					timePickerDialog1.setTitle(getString(R.string.end_time));
					timePickerDialog1.show();
					break;
				case R.id.rlVibrateMode:
					if (ivVibrateMode.isChecked()) ivVibrateMode.setChecked(false);
					else ivVibrateMode.setChecked(true);
					break;
				case R.id.rlSilentMode:
					if (ivSilentMode.isChecked()) ivSilentMode.setChecked(false);
					else ivSilentMode.setChecked(true);
					break;
				case R.id.rlBattery:
					if (dialog != null && dialog.isShowing()) return;
					dialog = new BatterySettingDialog(FlashOnSmS.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
					dialog.show();
					break;

			}
		}
	};
	/**
	 * Saves each switch's new state and updates the rows and labels that depend on it.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			switch (compoundButton.getId()) {
				case R.id.ivCallOnOff:
					if (isChecked) {
						sharePreferenceUtils2.setCall(true);
						relativeCallOnOff.setClickable(true);
						tvCallOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
						tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_seekbar_text_title));
					} else {
						sharePreferenceUtils2.setCall(false);
						relativeCallOnOff.setClickable(false);
						tvCallOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
						tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
					}
					break;
				case R.id.ivFlashOnOff:
					if (isChecked) {
						// Changing the master switch reapplies the whole screen's gating via
						// flash, reading the SMS and DND settings from storage.
						sharePreferenceUtils2.setFlashOnOff(true);
						flash(true);
					} else {
						sharePreferenceUtils2.setFlashOnOff(false);
						flash(false);
					}
					break;
				case R.id.ivSMSOnOff:
					if (isChecked) {
						sharePreferenceUtils2.setSMS(true);
						// Only the SMS row and its labels follow this switch; when the master
						// flash switch is off the row stays locked until flash() runs again.
						relativeSmsOnOff.setClickable(true);
						tvSmsOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
						tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_seekbar_text_title));
					} else {
						sharePreferenceUtils2.setSMS(false);
						relativeSmsOnOff.setClickable(false);
						tvSmsOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
						tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
					}
					break;
				case R.id.ivNormalMode:
					if (isChecked) sharePreferenceUtils2.setNormalMode(true);
					else sharePreferenceUtils2.setNormalMode(false);
					break;
				case R.id.ivVibrateMode:
					if (isChecked) sharePreferenceUtils2.setVibrateMode(true);
					else sharePreferenceUtils2.setVibrateMode(false);
					break;
				case R.id.ivSilentMode:
					if (isChecked) sharePreferenceUtils2.setSilentMode(true);
					else sharePreferenceUtils2.setSilentMode(false);
					break;
				case R.id.ivDNDTitle:
					// Unlocks or locks both DND time rows together and recolours their labels to
					// match.
					if (isChecked){
						sharePreferenceUtils2.setDNDOnOff(true);
						relativeDNDStart.setClickable(true);
						relativeDNDEnd.setClickable(true);
						tvDNDStart.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
						tvDNDEnd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
					}
					else{
						sharePreferenceUtils2.setDNDOnOff(false);
						relativeDNDStart.setClickable(false);
						relativeDNDEnd.setClickable(false);
						tvDNDStart.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
						tvDNDEnd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
					}
					break;
			}
		}
	};

	/**
	 * Shows the interstitial if it is ready and finishes once it closes; otherwise it requests a
	 * fresh ad and finishes at once.
	 */
	public void onBackPressed() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			interstitialAd.setAdListener(new AdListener() {
				public void onAdClosed() {
					// Requests the next ad before closing the screen.
					interstitialAd.loadAd(new AdRequest.Builder().build());
					FlashOnSmS.this.finish();
				}
			});
		} else {
			interstitialAd.loadAd(new AdRequest.Builder().build());
			FlashOnSmS.this.finish();
		}
	}
}
