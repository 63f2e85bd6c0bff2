// Stand-in for the Facebook SDK's login, a sign-in service: the Facebook login. The login screen is asked for
// with an intent started for a result; a run answers it with resultIntent(...), the reply the
// Facebook login screen gives for the chosen account.
package com.facebook.login;

import android.content.Intent;

public class LoginManager {
    /**
     * The action of the intent that asks for the Facebook login screen.
     */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Nothing to drop: the stand-in keeps no session.
     */
    public void logOut() {
    }

    /**
     * The login screen's reply for an account with this token; name and email are what the Graph
     * API answers for it (either may be null).
     */
    public static Intent resultIntent(String token, String name, String email) {
        return new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_NAME, name).putExtra(EXTRA_EMAIL, email);
    }
}
