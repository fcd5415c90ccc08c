/*
 * Feeds accelerometer readings into the liquid world as gravity, turned to match the current
 * display rotation. init looks up the sensor service and the default accelerometer. onResume then
 * registers this listener at UI rate and onPause unregisters it, so init must run before onResume
 * or nothing is registered. Each event rebuilds the rotation vector only when the display rotation
 * has changed, then rotates and scales the x/y reading before calling setGravity. reset clears the
 * cached window manager and rotation so that the next event rebuilds the vector.
 */
package com.oplus.liquidfun.liquidworld.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.oplus.liquidfun.liquidworld.LiquidWorld;

public class GravitySensor implements ISensor, SensorEventListener {

    /**
     * Scale applied to the raw reading, so 9.8 along one axis becomes a world gravity of 98.
     */
    private static final float GRAVITY = 10.0f;
    private final float[] mGravityVec = new float[2];

    private Sensor mAccelerometer;
    private SensorManager mManager;
    private WindowManager mWindowManager;
    /**
     * -1 matches no Surface rotation, so the first call to initGravity always fills mGravityVec.
     */
    private int mScreenRotation = -1;

    private LiquidWorld mLiquidWorld;

    @Override
    public void init(LiquidWorld liquidWorld) {
        this.mLiquidWorld = liquidWorld;
        Context context = mLiquidWorld.getContext();
        mManager = (SensorManager)context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onPause() {
        if (this.mManager != null) {
            this.mManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume() {
        if (this.mManager != null) {
            this.mManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Without a world there is nowhere to send gravity, so the listener stops itself.
        if (mLiquidWorld == null) {
            onPause();
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float xGrav = event.values[0];
            float yGrav = event.values[1];
            initGravity();
            // Multiplies (x, y) as a complex number by (mGravityVec[0], mGravityVec[1]). At
            // ROTATION_0 the vector is (-10, 0), so an upright reading of (0, 9.8) gives (0, -98).
            // At ROTATION_90 it is (0, -10), so the same reading gives (98, 0).
            float screenGravX = mGravityVec[0] * xGrav - mGravityVec[1] * yGrav;
            float screenGravY = mGravityVec[1] * xGrav + mGravityVec[0] * yGrav;
            mLiquidWorld.setGravity(screenGravX, screenGravY);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initGravity() {
        if (mLiquidWorld == null) {
            return;
        }

        if(mWindowManager == null){
            mWindowManager = (WindowManager) mLiquidWorld.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        final int rotation = mWindowManager.getDefaultDisplay().getRotation();
        if (mScreenRotation == rotation) {
            return;
        }
        mScreenRotation = rotation;
        switch (rotation) {
            case Surface.ROTATION_0:
                mGravityVec[0] = -GRAVITY;
                mGravityVec[1] = 0;
                break;
            case Surface.ROTATION_90:
                mGravityVec[0] = 0;
                mGravityVec[1] = -GRAVITY;
                break;
            case Surface.ROTATION_180:
                mGravityVec[0] = GRAVITY;
                mGravityVec[1] = 0;
                break;
            case Surface.ROTATION_270:
                mGravityVec[0] = 0;
                mGravityVec[1] = GRAVITY;
                break;
            // An unknown rotation keeps the previous vector, which is still all zeros if none was
            // ever set.
            default:
                break;
        }
    }

    @Override
    public void reset() {
        mWindowManager = null;
        mScreenRotation = -1;
    }
}
