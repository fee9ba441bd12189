// Stand-in for Firebase Authentication's GoogleAuthProvider: makes a credential from a Google id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /**
     * accessToken is ignored here, while Firebase's provider puts both tokens in the credential.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
