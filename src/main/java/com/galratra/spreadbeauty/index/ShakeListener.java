package com.galratra.spreadbeauty.index;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake detector on the accelerometer. Listening starts in the constructor; a shake is a change of
 * acceleration between two samples above SHAKE_THRESHOLD, reported at most once per
 * SHAKE_INTERVAL. Events arrive on the main thread, so onShake may touch views.
 */
public class ShakeListener implements SensorEventListener {
	/** Summed change of the three axes (m/s²) between two samples that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 15f;
	/** Minimum time between two reported shakes, in ms. */
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;

	private boolean hasLast = false;
	private float lastX, lastY, lastZ;
	private long lastShakeTime = -SHAKE_INTERVAL;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		hasLast = false;
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (hasLast) {
			float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
			long now = SystemClock.elapsedRealtime();
			if (delta > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
				lastShakeTime = now;
				if (onShakeListener != null) {
					onShakeListener.onShake();
				}
			}
		}
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
