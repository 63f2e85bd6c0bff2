package com.miberex.token.step_counter;

/**
 * Interface for the step detected event
 */
public interface StepListener {
  /**
   * Called once per detected step; timeNs is the step time in nanoseconds.
   */
  void step(long timeNs);
}
