package com.miberex.token.step_counter;

/**
 * Math class helper with algebra operations
 */
public class SensorFusionMath {

  private SensorFusionMath() {
  }

  /**
   * Calculates the sum of the elements of a vector
   */
  public static float sum(float[] list) {
    // An empty array gives 0.
    float sum = 0.0f;
    for (int i = 0; i < list.length; i++) {
      sum += list[i];
    }
    return sum;
  }

  /**
   * Computes the cross product between two 3D vectors
   */
  public static float[] cross(float[] a, float[] b) {
    // Only indices 0 to 2 are read; shorter arrays throw.
    return new float[]{
        /*x=*/a[1] * b[2] - a[2] * b[1],
        /*y=*/a[2] * b[0] - a[0] * b[2],
        /*z=*/a[0] * b[1] - a[1] * b[0]
    };
  }

  /**
   * Computes the norm of a vector
   */
  public static float norm(float[] vector) {
    float norm = 0.0f;
    for (int i = 0; i < vector.length; i++) {
      norm += vector[i] * vector[i];
    }
    // Example: {3, 4} gives sqrt(9 + 16) = 5.
    return (float) Math.sqrt(norm);
  }

  /**
   * Computes the dot product between two 3D vectors
   */
  public static float dot(float[] a, float[] b) {
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
  }

  /**
   * Computes the unit vector of a vector
   */
  public static float[] normalize(float[] vector) {
    float[] normalized = new float[vector.length];
    // A zero vector has norm 0, so every component becomes 0/0 = NaN.
    float norm = norm(vector);
    for (int i = 0; i < vector.length; i++) {
      normalized[i] = vector[i] / norm;
    }
    return normalized;
  }
}
