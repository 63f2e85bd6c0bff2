// Stand-in for Google Play services sign-in (can't run here): the Google account a sign-in gives.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Serializable so it can ride in an intent extra; the Play services class is Parcelable instead.
 */
public class GoogleSignInAccount implements Serializable {
    private final String idToken;
    private final String email;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String idToken, String email, String givenName, String familyName) {
        this.idToken = idToken;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
