/*
 * Contract for starting and stopping activity recognition.
 */
package com.miberex.token.activity_recognition;

public interface ActivityRecognitionManager {

    void start();

    void stop();
}
