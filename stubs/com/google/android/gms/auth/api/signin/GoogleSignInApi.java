// Stand-in for Google Play services sign-in (can't run here): the account picker is asked for with
// getSignInIntent, started for a result; a run answers it with resultIntent(account), the reply
// the picker gives for the chosen account (no account: the user backed out).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /**
     * The status code of a sign-in the user cancelled.
     */
    public static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        return account == null ? new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, null))
                : new GoogleSignInResult(account, new Status(0, null));
    }

    /**
     * Nothing to drop: the stand-in keeps no session.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, null));
    }

    public static Intent resultIntent(GoogleSignInAccount account) {
        return new Intent().putExtra(EXTRA_ACCOUNT, account);
    }
}
