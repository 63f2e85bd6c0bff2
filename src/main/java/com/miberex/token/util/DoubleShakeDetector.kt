package com.miberex.token.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Calls listener [onShake] callback method if there is one shake sequence,
 * and listener [onDoubleShake] callback method if there are two shake sequences for the given acceleration threshold.
 */
class DoubleShakeDetector(private val listener: DoubleShakeDetector.Listener) : SensorEventListener {

    /**
     * Defines device's acceleration.
     */
    private data class Acceleration(var x: Float, var y: Float, var z: Float) {

        /**
         * Builds acceleration object with the help of sensor event data.
         */
        constructor(event: SensorEvent) : this(event.values[0], event.values[1], event.values[2])

        /**
         * Builds acceleration object with default zero length sides.
         */
        constructor() : this(0.0f, 0.0f, 0.0f)

        /**
         * Checks if the given acceleration has other directions of the sides.
         *
         * @param newAcc - another acceleration to be checked.
         *
         * @return true if the given acceleration has other directions of the sides.
         */
        fun isDirectionChanged(newAcc: Acceleration) =
                !hasSameSign(x, newAcc.x) || !hasSameSign(y, newAcc.y) || !hasSameSign(z, newAcc.z)

        /**
         * Checks if the given numbers have the same sign (positive/negative).
         *
         * @param number - base number.
         * @param another - another number to check sign with.
         *
         * @return true if the given numbers have the same sign (positive/negative).
         */
        private fun hasSameSign(number: Float, another: Float) = Math.signum(number) == Math.signum(another)

        /**
         * Sets default zero length sides to acceleration object.
         */
        fun clear() {
            x = 0.0f
            y = 0.0f
            z = 0.0f
        }
    }

    private var accelerometer: Sensor? = null

    private var sensorManager: SensorManager? = null

    private var shakesCount = 0
    private var lastAcceleration: Acceleration? = null

    /**
     * Same units as the accelerometer values (m/s²).
     */
    private var accelerationThreshold = 2.33f

    /**
     * Per-axis extremes since the last counted shake. Both start at zero, so max never goes below
     * 0 and min never goes above 0.
     */
    private var minAcceleration = Acceleration()
    private var maxAcceleration = Acceleration()

    /**
     * Registers accelerometer sensor manager to detect shakes.
     *
     * @param context - to get access to system services.
     */
    fun start(context: Context): Boolean {
        // Already registered: returning here avoids registering the listener twice.
        if (accelerometer != null) return true

        // Clears counts left from an earlier session.
        resetShakeData()

        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        accelerometer?.run {
            // Consecutive samples are compared, so the sampling rate sets how large a per-event
            // jump can be.
            sensorManager?.registerListener(this@DoubleShakeDetector, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
        }

        // False when there is no accelerometer or the sensor service is unavailable.
        return accelerometer != null
    }

    /**
     * Unregisters accelerometer sensor manager from device and resets all shake values and acceleration variables.
     */
    fun stop() {
        // Not started or already stopped, so there is nothing to unregister.
        if (accelerometer == null) return

        resetShakeData()
        sensorManager?.unregisterListener(this@DoubleShakeDetector, accelerometer)
        sensorManager = null
        accelerometer = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val newAcceleration = Acceleration(event)
        // Extremes update on every event, including the first one after a reset, which has no
        // previous sample to compare.
        updateMinMaxAccelerations(newAcceleration)

        lastAcceleration?.let {
            // Any axis flipping sign counts as a direction change. Math.signum gives 0 for 0, so
            // going from 0 to a nonzero value also counts.
            if (isShaking(it, newAcceleration, accelerationThreshold) && it.isDirectionChanged(newAcceleration)) {
                // onShake fires only for the jerk that completes the first shake.
                if (increaseShakeCountIfNeeded(accelerationThreshold) && shakesCount == 1) {
                    this@DoubleShakeDetector.listener.onShake()
                }

            }

            // After reporting, counts and extremes are cleared. lastAcceleration is still set to
            // this sample below, so the next event is compared against it.
            if (shakesCount >= 2) {
                this@DoubleShakeDetector.listener.onDoubleShake()
                resetShakeData()
            }
        }

        lastAcceleration = newAcceleration
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Nothing to do.
    }

    /**
     * Checks if the device is shaking.
     *
     * @param previous - previous acceleration.
     * @param current - current acceleration.
     * @param threshold - threshold for the shaking.
     *
     * @return true if [current] and [previous] accelerations have difference more than [threshold].
     */
    private fun isShaking(previous: Acceleration, current: Acceleration, threshold: Float): Boolean {
        val xDiff = Math.abs(previous.x - current.x)
        val yDiff = Math.abs(previous.y - current.y)
        val zDiff = Math.abs(previous.z - current.z)

        // At least two axes must each change by more than threshold between consecutive samples.
        // With 2.33, diffs (3, 3, 0) pass but (5, 0, 0) fails.
        return xDiff > threshold && yDiff > threshold ||
                xDiff > threshold && zDiff > threshold ||
                yDiff > threshold && zDiff > threshold
    }

    /**
     * Updates minimum and maximum acceleration.
     *
     * @param current - the acceleration to use for update.
     */
    private fun updateMinMaxAccelerations(current: Acceleration) {
        if (current.x > maxAcceleration.x) maxAcceleration.x = current.x

        if (current.x < minAcceleration.x) minAcceleration.x = current.x

        if (current.y > maxAcceleration.y) maxAcceleration.y = current.y

        if (current.y < minAcceleration.y) minAcceleration.y = current.y

        if (current.z > maxAcceleration.z) maxAcceleration.z = current.z

        if (current.z < minAcceleration.z) minAcceleration.z = current.z
    }

    /**
     * Increases shake count if the device have been shaken.
     *
     * @param threshold - threshold for the shaking.
     * @return - true if shake count increased.
     */
    private fun increaseShakeCountIfNeeded(threshold: Float): Boolean {
        // A shake needs one axis to have swung past both +threshold and -threshold since the last
        // reset, e.g. x reached 2.5 and -2.4. The extremes are then cleared, so the next shake
        // needs a fresh swing.
        val shaked = maxAcceleration.x >= threshold && minAcceleration.x <= -threshold ||
                maxAcceleration.y >= threshold && minAcceleration.y <= -threshold ||
                maxAcceleration.z >= threshold && minAcceleration.z <= -threshold

        if (shaked) {
            resetMinMaxAccelerations()
            shakesCount++
        }

        return shaked
    }

    /**
     * Resets shake data and detector variables.
     */
    private fun resetShakeData() {
        resetMinMaxAccelerations()
        shakesCount = 0
        lastAcceleration = null
    }

    /**
     * Resets minimum and maximum acceleration variables.
     */
    private fun resetMinMaxAccelerations() {
        minAcceleration.clear()
        maxAcceleration.clear()
    }

    /**
     * The shake detector listener interface.
     */
    interface Listener {

        /**
         * Called if device was shaken sequence once.
         */
        fun onShake()

        /**
         * Called if device was shaken sequence twice.
         */
        fun onDoubleShake()
    }

}
