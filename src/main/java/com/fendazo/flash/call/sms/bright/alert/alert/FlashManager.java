package com.fendazo.flash.call.sms.bright.alert.alert;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.util.Log;

/**
 * One shared torch blinker. It blinks on a thread of its own, so that the broadcast that stops it
 * can arrive meanwhile.
 */
public class FlashManager {
    private static FlashManager flashManager;
    private int time_on = 500;
    private int time_off = 500;
    private boolean normalMode;
    private volatile Thread thread;

    public static synchronized FlashManager getInstance() {
        if (flashManager == null) {
            flashManager = new FlashManager();
        }
        return flashManager;
    }

    /**
     * Milliseconds the torch stays on per blink.
     */
    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public boolean isRunning() {
        Thread blink = thread;
        return blink != null && blink.isAlive();
    }

    /**
     * Whether the ringer was in normal mode when the running blink began.
     */
    public boolean isNormalMode() {
        return normalMode;
    }

    /**
     * Blinks the first camera's torch the given number of times. A blink still running is stopped
     * first.
     */
    public synchronized void start(Context context, final int times) {
        stop();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        normalMode = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        final String cameraId;
        try {
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < times; i++) {
                        setTorch(cameraManager, cameraId, true);
                        Thread.sleep(time_on);
                        setTorch(cameraManager, cameraId, false);
                        Thread.sleep(time_off);
                    }
                } catch (InterruptedException e) {
                    // stop() ends the blinking early
                } finally {
                    setTorch(cameraManager, cameraId, false);
                }
            }
        });
        thread.start();
    }

    /**
     * Ends a running blink early and returns once the torch is off.
     */
    public void stop() {
        Thread blink = thread;
        if (blink != null) {
            blink.interrupt();
            try {
                blink.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void setTorch(CameraManager cameraManager, String cameraId, boolean on) {
        Log.d("gotsolution", on ? "onlight" : "offlight");
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
