// Stand-in for the Facebook SDK's login, a sign-in service: turns the reply of the Facebook login screen into a
// LoginResult for the registered login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManagerImpl implements CallbackManager {
    /**
     * The request code of the login screen.
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private FacebookCallback<LoginResult> loginCallback;

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (token == null) {
            loginCallback.onError(new FacebookException("Login reply carries no access token"));
        } else {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token,
                    data.getStringExtra(LoginManager.EXTRA_NAME), data.getStringExtra(LoginManager.EXTRA_EMAIL))));
        }
        return true;
    }
}
