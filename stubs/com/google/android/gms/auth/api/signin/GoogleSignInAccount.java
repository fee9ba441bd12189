// Stand-in for Google Sign-In's GoogleSignInAccount: a Google account named by its e-mail, with an id and an id token
// (an unsigned JWT whose payload names the account: {"sub": id, "email": e-mail}).
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONObject;

import java.util.UUID;

public class GoogleSignInAccount {
    private final String id, idToken;

    GoogleSignInAccount(String email) {
        id = String.valueOf(UUID.nameUUIDFromBytes(email.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        idToken = encode("{\"alg\":\"none\"}") + "." + encode("{\"sub\":\"" + id + "\",\"email\":" + JSONObject.quote(email) + "}") + ".";
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
