/*
 * Edits three SMS flash settings stored through FlashOnSmS's second preference helper: on and off
 * lengths in 50 ms steps starting at 50, and a repeat count starting at 1. Opening inverts those
 * formulas to place each slider, then labels the raw stored values; OK saves the current positions
 * and dismisses. Test blinks the camera torch from a worker thread, using the unsaved slider
 * positions. It runs after the click has set objCameraManager and mCameraId, which turnOnLight and
 * turnOffLight read. Seek, cancel and dismiss listeners call flashManager only when that field
 * holds an instance.
 */
package com.fendazo.flash.call.sms.bright.alert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendazo.flash.call.sms.bright.alert.R;
import com.fendazo.flash.call.sms.bright.alert.activities.FlashOnSmS;
import com.fendazo.flash.call.sms.bright.alert.alert.FlashManager;

public class SmsSettingDialog extends Dialog {
	
    private FlashOnSmS main;
    private FlashManager flashManager;
	
	private TextView tvOnLengthCount;
	private TextView tvOffLengthCount;
	private TextView tvTimesCount;
	private TextView tvOk;
	private TextView tvCancel;
	private TextView tvTest;
	private SeekBar sbOnLength;
	private SeekBar sbOffLength;
	private SeekBar sbTimes;
    CameraManager objCameraManager; // Variable for cameramanger
    String mCameraId;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sms_setting_bt_cancel:
				dismiss();
				break;
			case R.id.sms_setting_bt_ok:
				// Progress 5 saves 300 ms on; progress 0 saves the 50 ms floor.
				main.getSharePreferenceUtils2().setSMSOnLength((sbOnLength.getProgress() + 1) * 50);
				main.getSharePreferenceUtils2().setSMSOffLength((sbOffLength.getProgress() + 1) * 50);
				// Progress 0 saves one time, so the count stored from here never drops below one.
				main.getSharePreferenceUtils2().setTimes(sbTimes.getProgress() + 1);
				dismiss();
				break;
			case R.id.sms_setting_bt_test:
				// Runs the test only while flashManager is null; the click clears the field again
				// after this block.
				if (flashManager == null) {
						tvTest.setText(main.getResources().getString(R.string.test_off));

                        // Get the camera manager service from android
                        objCameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);   // Get objCameraManager data from the cameramanger service. Android objCameraManager service is used to handle CameraDevice. It provides CameraDevice-related information
                        try {

                            // Takes the first camera in the list; on CameraAccessException
                            // mCameraId keeps its earlier value, which is null before any
                            // successful press.
                            mCameraId = objCameraManager.getCameraIdList()[0];  // Get the camera id
                        }
                        catch (CameraAccessException e) {

                            e.printStackTrace();
                        }

                        // The test repeats getProgress() + 1 times, as many as OK saves. With
                        // 100 ms on and 100 ms off, two cycles take 400 ms, on a thread of their
                        // own so the dialog keeps drawing; the label is reset once they end.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The bound is re-read on every pass, so moving the times slider
                                // during a test changes how many cycles remain.
                                for (int i = 0; i < sbTimes.getProgress() + 1; i++) {
                                    Log.d("gotsolution","insideloop");
                                    turnOnLight();
                                    // Each sleep re-reads its slider, so the on and off lengths
                                    // follow the slider's position at that moment rather than the
                                    // saved value.
                                    SystemClock.sleep((sbOnLength.getProgress() + 1) * 50);
                                    turnOffLight();
                                    SystemClock.sleep((sbOffLength.getProgress() + 1) * 50);
                                }
                                // Views may only be touched on the UI thread, so the label reset
                                // is posted there after the last cycle.
                                main.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvTest.setText(main.getResources().getString(R.string.test_on));
                                    }
                                });
                            }
                        }).start();

				}
				flashManager = null;
				
				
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
			case R.id.sms_setting_onlength_seekbar:

				if (flashManager != null)
                flashManager.setTime_on((progress+1) * 50);
				// Same formula as OK: progress 3 reads "200 ms".
				tvOnLengthCount.setText((progress+1) * 50 +" ms");
				break;
			case R.id.sms_setting_offlength_seekbar:

				if (flashManager != null)
                flashManager.setTime_off((progress+1) * 50);
				tvOffLengthCount.setText((progress+1) * 50 +" ms");
				break;
			case R.id.sms_setting_times_seekbar:
				Log.d("iamtesting123", "smsSetting "+progress );
				// The label shows the count that OK saves: progress 2 reads "3 time(s)".
				tvTimesCount.setText((progress + 1) +" time(s)");
				Log.d("iamtesting123", "smsSettingTest "+tvTimesCount.getText());
				break;

			default:
				break;
			}
		}
	};

	public SmsSettingDialog(FlashOnSmS flashOnSmS, int theme) {
		super(flashOnSmS, theme);
		this.main = flashOnSmS;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_sms_setting);
		
		tvOnLengthCount = findViewById(R.id.sms_setting_onlength_count);
		tvOffLengthCount = findViewById(R.id.sms_setting_offlength_count);
		tvTimesCount = findViewById(R.id.sms_setting_times_count);
		tvOk = findViewById(R.id.sms_setting_bt_ok);
		tvCancel = findViewById(R.id.sms_setting_bt_cancel);
		tvTest = findViewById(R.id.sms_setting_bt_test);
		sbOnLength = findViewById(R.id.sms_setting_onlength_seekbar);
		sbOffLength = findViewById(R.id.sms_setting_offlength_seekbar);
		sbTimes = findViewById(R.id.sms_setting_times_seekbar);
		
		
		
		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbTimes.setOnSeekBarChangeListener(onSeekBarChangeListener);
		
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		tvTest.setOnClickListener(onClickListener);
		
		// Inverts the save formula: 300 ms gives progress 5, and a stored 130 rounds down to
		// progress 1, shown as 100 ms once the slider moves.
		sbOnLength.setProgress(flashOnSmS.getSharePreferenceUtils2().getSMSOnLength()/50 -1);
		sbOffLength.setProgress(flashOnSmS.getSharePreferenceUtils2().getSMSOffLength()/50 - 1);
		// A stored count of 3 gives progress 2; a stored 0 would give -1, which SeekBar clamps to
		// its minimum.
		sbTimes.setProgress(flashOnSmS.getSharePreferenceUtils2().getTimes() -1);
		// Labels come after setProgress so they show the stored values, replacing what
		// onProgressChanged wrote.
		tvOnLengthCount.setText(flashOnSmS.getSharePreferenceUtils2().getSMSOnLength() + " ms");
		tvOffLengthCount.setText(flashOnSmS.getSharePreferenceUtils2().getSMSOffLength() + " ms");
		tvTimesCount.setText(flashOnSmS.getSharePreferenceUtils2().getTimes() + " time(s)");
		
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(flashManager != null){
					flashManager.stop();
				}
			}
		});
		
		// OK and Cancel both call dismiss(), so this stop runs on those exits as well as on a
		// cancel.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(flashManager != null){
					flashManager.stop();
					
				}
			}
		});
	}

    /**
     * setTorchMode needs API 23, so older devices skip it and the test only sleeps. Any torch
     * exception is printed and swallowed so the loop keeps its timing.
     */
    public void turnOnLight() {
        Log.d("gotsolution","onlight");
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   // Android M Or Over
                objCameraManager.setTorchMode(mCameraId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard and error handling as turnOnLight, switching the torch of mCameraId off.
     */
    public void turnOffLight() {
        Log.d("gotsolution","offlight");
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android M Or Over
                objCameraManager.setTorchMode(mCameraId, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
