// Stand-in for Firebase Authentication's AuthCredential: a Google credential holding the account's id token.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

public class AuthCredential {
    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    /** The e-mail named in the id token's payload (header.payload.signature), or null if the token has none. */
    String email() {
        try {
            String payload = new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE));
            return new JSONObject(payload).getString("email");
        } catch (Exception e) {
            return null;
        }
    }
}
