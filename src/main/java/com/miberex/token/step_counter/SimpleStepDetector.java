/*
 * Each updateAccel call stores one sample in fixed rings, recomputes gravity and the smoothed
 * vertical acceleration from them, and may report one step; timestamps are compared by
 * subtraction, so they should come in time order.
 */
package com.miberex.token.step_counter;

/**
 * Finds steps in raw accelerometer samples, for phones without a step sensor. The gravity
 * direction is the running mean of recent samples; the acceleration along it, smoothed, crossing
 * the threshold upwards counts as a step, at most one per STEP_DELAY_NS.
 */
public class SimpleStepDetector {

    private static final int ACCEL_RING_SIZE = 50;
    private static final int VEL_RING_SIZE = 10;
    private static final float STEP_THRESHOLD = 4f;
    private static final long STEP_DELAY_NS = 250_000_000L;

    private final float[] accelRingX = new float[ACCEL_RING_SIZE];
    private final float[] accelRingY = new float[ACCEL_RING_SIZE];
    private final float[] accelRingZ = new float[ACCEL_RING_SIZE];
    private final float[] velRing = new float[VEL_RING_SIZE];
    private int accelRingCounter;
    private int velRingCounter;
    private long lastStepTimeNs;
    private float oldVelocityEstimate;

    private StepListener listener;

    public void registerListener(StepListener listener) {
        this.listener = listener;
    }

    public void updateAccel(long timeNs, float x, float y, float z) {
        int slot = accelRingCounter % ACCEL_RING_SIZE;
        accelRingX[slot] = x;
        accelRingY[slot] = y;
        accelRingZ[slot] = z;
        accelRingCounter++;
        // Until the ring is full, the empty zero slots are summed but the division uses the real
        // count, so after 3 samples the mean is their sum over 3, not over 50.
        int samples = Math.min(accelRingCounter, ACCEL_RING_SIZE);

        float[] gravity = {
                SensorFusionMath.sum(accelRingX) / samples,
                SensorFusionMath.sum(accelRingY) / samples,
                SensorFusionMath.sum(accelRingZ) / samples};
        float gravityNorm = SensorFusionMath.norm(gravity);
        // Projection of the sample on the gravity direction minus gravity's length: near 0 at
        // rest, positive when accelerating along gravity.
        float along = SensorFusionMath.dot(SensorFusionMath.normalize(gravity), new float[]{x, y, z}) - gravityNorm;

        velRing[velRingCounter % VEL_RING_SIZE] = along;
        velRingCounter++;
        // The sum of the last 10 projections is the smoothed signal; before 10 samples the empty
        // slots add 0.
        float velocityEstimate = SensorFusionMath.sum(velRing);

        // Needs a rise from at most 4 to above 4 and more than 250 ms since the last step;
        // lastStepTimeNs starts at 0.
        if (velocityEstimate > STEP_THRESHOLD && oldVelocityEstimate <= STEP_THRESHOLD
                && timeNs - lastStepTimeNs > STEP_DELAY_NS) {
            if (listener != null) {
                listener.step(timeNs);
            }
            lastStepTimeNs = timeNs;
        }
        oldVelocityEstimate = velocityEstimate;
    }
}
