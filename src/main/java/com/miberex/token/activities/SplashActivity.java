/*
 * Opens the home screen and finishes at once, so the splash does not stay on the back stack.
 */
package com.miberex.token.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeActivity_.intent(this).start();
        finish();
    }
}
