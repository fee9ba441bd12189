// Stand-in for Firebase Authentication's FirebaseAuth: signs users in locally; the user stays signed in until signOut.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(uid(UUID.randomUUID()), null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = credential.email();
        if (email == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed."));
        }
        return signIn(new FirebaseUser(uid(UUID.nameUUIDFromBytes(("google:" + email).getBytes())), email));
    }

    public void signOut() {
        currentUser = null;
    }

    private static String uid(UUID uuid) {
        return uuid.toString().replace("-", "").substring(0, 28);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentUser = user;
                source.setResult(new AuthResult() {});
            }
        });
        return source.getTask();
    }
}
