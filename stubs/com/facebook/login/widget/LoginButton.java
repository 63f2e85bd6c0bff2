// Stand-in for the Facebook SDK's login, a sign-in service: the login button. A click asks for the Facebook login
// screen (an intent started for a result from the fragment set, else from the activity); the reply
// reaches the registered callback through CallbackManager.onActivityResult.
package com.facebook.login.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private Fragment fragment;
    private ArrayList<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            Intent intent = new Intent(LoginManager.ACTION_LOGIN).putStringArrayListExtra("permissions", readPermissions);
            if (fragment != null) {
                fragment.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
            } else {
                ((Activity) getContext()).startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerLoginCallback(callback);
    }
}
