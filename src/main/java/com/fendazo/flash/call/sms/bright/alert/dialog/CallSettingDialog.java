/*
 * Edits the on and off flash lengths for calls, where each slider step is worth 50 ms starting at
 * 50: saving uses (progress + 1) * 50 and opening uses stored / 50 - 1. OK writes both lengths
 * through MainActivity's preference helper and dismisses. Test blinks the camera torch twice with
 * the current, unsaved slider values. The Test click fills objCameraManager and mCameraId before
 * its worker thread calls turnOnLight and turnOffLight, which read those fields. The flashManager
 * checks in the seek, cancel and dismiss listeners act only when that field holds an instance.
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
import com.fendazo.flash.call.sms.bright.alert.activities.MainActivity;
import com.fendazo.flash.call.sms.bright.alert.alert.FlashManager;

public class CallSettingDialog extends Dialog {
	
    private MainActivity main;
    private FlashManager flashManager;
	
	private TextView tvOnLengthCount;
	private TextView tvOffLengthCount;
	private TextView tvOk;
	private TextView tvCancel;
	private TextView tvTest;
	private SeekBar sbOnLength;
	private SeekBar sbOffLength;
    CameraManager objCameraManager; // Variable for cameramanger
    String mCameraId;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.call_setting_bt_cancel:
				dismiss();
				break;
			case R.id.call_setting_bt_ok:
                // Progress 3 saves 200 ms; progress 0 saves the 50 ms floor, so a length is never
                // zero.
                main.getSharePreferenceUtils().setCallOnLength((sbOnLength.getProgress()+1) * 50);
				main.getSharePreferenceUtils().setCallOffLength((sbOffLength.getProgress()+1) * 50);
				dismiss();
				break;
			case R.id.call_setting_bt_test:
				  
				  // The test runs only while flashManager is null; the click sets it to null again
				  // after this block.
				  if (flashManager == null) {
						tvTest.setText(main.getResources().getString(R.string.test_off));

                      objCameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);   // Get objCameraManager data from the cameramanager service. Android objCameraManager service is used to handle CameraDevice. It provides CameraDevice-related information
                      try {

                          // Takes the first camera in the list; if access fails, mCameraId keeps
                          // its earlier value, which is null before the first successful press.
                          mCameraId = objCameraManager.getCameraIdList()[0];  // Get the camera id
                      }
                      catch (CameraAccessException e) {

                          e.printStackTrace();
                      }

                      // Two cycles run on a thread of their own, so the dialog keeps drawing.
                      // 200 ms on and 100 ms off take 600 ms before the label is reset.
                      new Thread(new Runnable() {
                          @Override
                          public void run() {
                              for (int i = 0; i < 2; i++) {
                                  Log.d("gotsolution","insideloop");
                                  turnOnLight();
                                  // The slider is read again on each cycle, so the timing follows
                                  // its position at that moment, using the same formula OK saves.
                                  SystemClock.sleep((sbOnLength.getProgress() + 1) * 50);
                                  turnOffLight();
                                  SystemClock.sleep((sbOffLength.getProgress() + 1) * 50);

                              }
                              // Views may only be changed on the UI thread, so the label reset is
                              // posted there once both cycles end.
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
			case R.id.call_setting_onlength_seekbar:
                if (flashManager != null)
                flashManager.setTime_on((progress+1) * 50);
				// Mirrors the saved formula: progress 1 reads "100 ms".
				tvOnLengthCount.setText((progress+1) * 50 +" ms");
				break;
			case R.id.call_setting_offlength_seekbar:
                if (flashManager != null)
                flashManager.setTime_off((progress+1) * 50);
				tvOffLengthCount.setText((progress+1) * 50 +" ms");
				break;

			default:
				break;
			}
		}
	};

	public CallSettingDialog(MainActivity mainActivity, int theme) {
		super(mainActivity, theme);
		this.main = mainActivity;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_call_setting);
		
		tvOnLengthCount = findViewById(R.id.call_setting_onlength_count);
		tvOffLengthCount = findViewById(R.id.call_setting_offlength_count);
		tvOk = findViewById(R.id.call_setting_bt_ok);
		tvCancel = findViewById(R.id.call_setting_bt_cancel);
		tvTest = findViewById(R.id.call_setting_bt_test);
		sbOnLength = findViewById(R.id.call_setting_onlength_seekbar);
		sbOffLength = findViewById(R.id.call_setting_offlength_seekbar);
		
		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		tvTest.setOnClickListener(onClickListener);
		
		// Inverts the save formula: 200 ms gives progress 3, and a stored 120 rounds down to
		// progress 1, which reads 100 ms once the slider moves.
		sbOnLength.setProgress(mainActivity.getSharePreferenceUtils().getCallOnLength()/50 - 1);
		sbOffLength.setProgress(mainActivity.getSharePreferenceUtils().getCallOffLength()/50 -1);
		// Labels are set after the sliders so they show the stored values, replacing what
		// onProgressChanged wrote during setProgress.
		tvOnLengthCount.setText(mainActivity.getSharePreferenceUtils().getCallOnLength() + " ms");
		tvOffLengthCount.setText(mainActivity.getSharePreferenceUtils().getCallOffLength() + " ms");
	
    
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(flashManager != null){
					flashManager.stop();
				}
			}
		});
		
		// OK and Cancel both end in dismiss(), so this stop runs on those exits as well as on a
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
     * setTorchMode exists from API 23 on, so on older devices the call is skipped and the test
     * only sleeps. Any exception from the torch is printed and swallowed so the blink loop keeps
     * its timing.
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
