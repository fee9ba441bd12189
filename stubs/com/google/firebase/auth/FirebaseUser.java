// Stand-in for Firebase Authentication's FirebaseUser: the signed-in user's uid and e-mail (null when anonymous).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid, email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
