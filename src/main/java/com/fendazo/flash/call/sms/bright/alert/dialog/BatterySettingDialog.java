/*
 * Maps a seek bar to a battery percentage in steps of 5: a stored value is divided by 5 to place
 * the slider, and progress times 5 feeds both the live label and the saved value. Each constructor
 * stores one owner and passes that owner's stored battery to setUp. The OK handler then uses the
 * FlashOnSmS owner if it is set and otherwise the MainActivity one.
 */
package com.fendazo.flash.call.sms.bright.alert.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendazo.flash.call.sms.bright.alert.R;
import com.fendazo.flash.call.sms.bright.alert.activities.FlashOnSmS;
import com.fendazo.flash.call.sms.bright.alert.activities.MainActivity;

/**
 * Lets the user pick a battery percentage in steps of 5; OK saves it and updates the label in
 * MainActivity or FlashOnSmS, whichever opened it.
 */
public class BatterySettingDialog extends Dialog {
	

	private MainActivity mainActivity;
	
	private TextView tvBatteryPercent;
	private TextView tvOk;
	private TextView tvCancel;
	private SeekBar sbBattery;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.battery_setting_bt_cancel:
				dismiss();
				break;
			case R.id.battery_setting_bt_ok:
			    // flashonsms is null only when the MainActivity constructor ran, so the else
			    // branch relies on mainActivity having been set there.
			    if (flashonsms != null) {
			        // Progress 4 saves 20 and shows "20 %", the same value the slider label reads.
			        flashonsms.getSharePreferenceUtils2().setBattery(sbBattery.getProgress() * 5);
			        flashonsms.updateBattery(sbBattery.getProgress() * 5 +" %");
			    } else {
			        mainActivity.getSharePreferenceUtils().setBattery(sbBattery.getProgress() * 5);
			        mainActivity.updateBattery(sbBattery.getProgress() * 5 +" %");
			    }
                dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.battery_setting_onlength_seekbar:
				tvBatteryPercent.setText(progress*5 +" %");
				break;

			default:
				break;
			}
		}
	};

	FlashOnSmS flashonsms;
	public BatterySettingDialog(MainActivity context, int theme) {
		super(context, theme);
	this.mainActivity = context ;
		setUp(context.getSharePreferenceUtils().getBattery());
	}

	public BatterySettingDialog(FlashOnSmS context, int theme) {
		super(context, theme);
		this.flashonsms = context;
		setUp(context.getSharePreferenceUtils2().getBattery());
	}

	private void setUp(int battery) {

		// Android requires this before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_battery_setting);
		
		tvBatteryPercent = findViewById(R.id.battery_setting_onlength_count);
		tvOk = findViewById(R.id.battery_setting_bt_ok);
		tvCancel = findViewById(R.id.battery_setting_bt_cancel);
		sbBattery = findViewById(R.id.battery_setting_onlength_seekbar);
		
		sbBattery.setOnSeekBarChangeListener(onSeekBarChangeListener);
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		// Integer division rounds down, so a stored 23 gives progress 4 (20 %). The label is
		// written after setProgress so it shows the stored value rather than what
		// onProgressChanged just wrote.
		sbBattery.setProgress(battery/5);
		tvBatteryPercent.setText(battery + " %");
	}

}
