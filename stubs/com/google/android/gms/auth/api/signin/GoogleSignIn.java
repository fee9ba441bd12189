// Stand-in for Google Sign-In's GoogleSignIn: makes the client and reads the account named by the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extra of the result intent: the e-mail of the account chosen; without it the sign-in was cancelled. */
    public static final String EXTRA_ACCOUNT_EMAIL = "accountEmail";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(12501))); // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
        }
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
