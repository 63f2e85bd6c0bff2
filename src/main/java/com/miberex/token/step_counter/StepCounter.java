/*
 * Records the times of detected steps in a bounded queue and counts how many fall in a recent
 * window. The constructor prefers the hardware step detector. Without one it uses the
 * accelerometer and feeds samples to SimpleStepDetector, which calls step() back. With neither,
 * stepsQueue stays null and queries return NO_SENSOR. Every detected step goes through addStep.
 * dispose unregisters the listeners and empties the queue.
 */
package com.miberex.token.step_counter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Calendar;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Counts the steps using sensors or using accelerometer based step counter.
 */
public class StepCounter implements SensorEventListener, StepListener {

  public static final int NO_SENSOR = -1;
  public static final int FIVE_SECONDS = 5 * 1000;
  public static final int TEN_SECONDS = 10 * 1000;

  private static final String TAG = StepCounter.class.getSimpleName();
  /**
   * Capacity bound, so a window never counts more than 20 steps even when more occurred.
   */
  private static final int MAX_ELEMENTS = 20;
  private SensorManager manager;
  private Sensor stepSensor;
  private Sensor accelSensor;
  /**
   * Non-null only when a sensor was registered; onSensorChanged and getStepsForTheLastPeriod use
   * this as their guard.
   */
  private Deque<Long> stepsQueue;
  private SimpleStepDetector simpleStepDetector;

  public StepCounter(@NonNull Context context) {
    manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    if (manager != null) {
      stepSensor = manager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
      if (stepSensor != null) {
        Log.d(TAG, "Using step detector.");
        manager.registerListener(this, stepSensor,
            SensorManager.SENSOR_DELAY_UI);
        stepsQueue = new LinkedBlockingDeque<>(MAX_ELEMENTS);
      } else {
        accelSensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelSensor != null) {
          Log.d(TAG, "Using accelerometer, no step detector in the system.");
          manager.registerListener(this, accelSensor,
              SensorManager.SENSOR_DELAY_UI);
          simpleStepDetector = new SimpleStepDetector();
          simpleStepDetector.registerListener(this);
          stepsQueue = new LinkedBlockingDeque<>(MAX_ELEMENTS);
        } else {
          Log.d(TAG, "No step detector or accelerometer in the system.");
        }
      }
    }
  }

  public void dispose() {
    if (manager != null && stepSensor != null) {
      manager.unregisterListener(this, stepSensor);
      stepSensor = null;
    }
    if (manager != null && accelSensor != null) {
      manager.unregisterListener(this, accelSensor);
      accelSensor = null;
      simpleStepDetector = null;
    }
    // Registration happens only in the constructor, so a disposed instance cannot be restarted.
    manager = null;
    // The queue is cleared but kept, so after dispose the count is 0 rather than NO_SENSOR.
    if (stepsQueue != null) {
      stepsQueue.clear();
    }
  }

  /**
   * Returns the number of steps during the provided time in milliseconds
   */
  public int getStepsForTheLastPeriod(int moment) {
    int found;
    if (stepsQueue != null) {
      // Locks the same queue as addStep, so counting never interleaves with its poll and offer
      // pair.
      synchronized (stepsQueue) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        // With moment FIVE_SECONDS and a current time of 100000 ms, timestamps from 95000 to
        // 100000 inclusive are counted.
        long millisAgo = currentTimeMillis - moment;
        found = 0;
        for (long timeInMillis : stepsQueue) {
          if (timeInMillis >= millisAgo && timeInMillis <= currentTimeMillis) {
            found++;
          }
        }
      }
    } else {
      found = NO_SENSOR;
    }
    return found;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (stepsQueue != null) {
      switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
          // Passes the event's timestamp and its x, y, z acceleration to the detector, which may
          // call step() on this object.
          simpleStepDetector.updateAccel(
              event.timestamp, event.values[0], event.values[1], event.values[2]);
          break;
        case Sensor.TYPE_STEP_DETECTOR:
          addStep();
          break;
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public void step(long timeNs) {
    // timeNs is ignored; addStep stamps the step with the current wall-clock milliseconds, the
    // clock getStepsForTheLastPeriod compares against.
    addStep();
  }

  /**
   * Adds a new step, dropping the oldest one when the queue is full.
   */
  private void addStep() {
    synchronized (stepsQueue) {
      long timeInMillis = Calendar.getInstance().getTimeInMillis();
      // offer returns false once the queue holds MAX_ELEMENTS entries. poll then drops the oldest
      // stamp at the head before the new one is added.
      if (!stepsQueue.offer(timeInMillis)) {
        stepsQueue.poll();
        stepsQueue.offer(timeInMillis);
      }
    }
  }
}
