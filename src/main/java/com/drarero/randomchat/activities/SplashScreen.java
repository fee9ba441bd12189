/*
 * Decides where the app goes on launch. A user whose Firebase session is still signed in and who
 * was active within the last seven days passes through a version record, a server update check and
 * ban checks before Home opens; anyone else sees the terms and then the sign-in form. The checks
 * run as a chain of Firebase callbacks: checkFirstRun, then checkUpdate, then
 * checkIfYourAccountIsSuspended. Each step starts the next only on success, and a read error
 * closes the activity. Both anonymous and Google sign-in pass through setEmailForUser and
 * setUserDetails, which write the profile to Users/<uid> and then rejoin the same chain. userEmail
 * is shared state that is set before the chain and read by the ban check to choose its branch.
 */
package com.drarero.randomchat.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.drarero.randomchat.R;
import com.drarero.randomchat.merlinDisplay.NetworkStatusDisplayer;
import com.drarero.randomchat.sharedPrefs.SpApp;
import com.drarero.randomchat.sharedPrefs.SpSettings;
import com.drarero.randomchat.sharedPrefs.SpUser;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.SettingsUtils;
import com.drarero.randomchat.utils.StringFilter;
import com.drarero.randomchat.utils.UserDeviceInfo;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.scottyab.rootbeer.RootBeer;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash Screen. After the checks are done, the next activity is loaded.
 */

public class SplashScreen extends AppCompatActivity {

    /**FireBase Related**/
    private FirebaseAuth auth;
    /**
     * Request code passed to startActivityForResult for the Google sign-in screen and matched in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 2;
    private GoogleSignInClient mGoogleSignInClient;
    private static final String TAG = "Splash_Screen";
    /**
     * Root of the Firebase Realtime Database, set in onCreate before any method that reads or
     * writes through it.
     */
    private DatabaseReference rootRef;

    /**Views**/
    private ConstraintLayout rootLyt;
    private RelativeLayout userInfoLyt;
    private ProgressBar progressBar;
    private EditText user_name;
    private TextView termsLink, user_gender_select_male, user_gender_select_female;
    Button anonymousSignInButton, googleSignInButton, acceptTermsButton;
    ConstraintLayout splashLayout, signInSection, acceptTermsLayout, signInFormLayout;
    TextView signInSwitcher;

    /**Merlin Related**/
    private Merlin merlin;
    /**
     * Answers the connectivity check in both sign-in buttons; only merlinInitialize builds it, so
     * it exists only on the sign-in path.
     */
    private MerlinsBeard merlinsBeard;

    /**
     * Built from merlinsBeard in merlinInitialize, reset in onPause and cleared in onDestroy.
     */
    private NetworkStatusDisplayer networkStatusDisplayer;

    /**Shared Prefs Related**/
    private SpApp spApp;


    /**
     * To check if an app has run for first time
     */
    private void checkFirstRun(Context context) {
        // This local instance shadows the spApp field of the same name.
        SpApp spApp = new SpApp(context);

        // Value recorded at the end of this method; a stored value below it marks an install
        // upgraded from an older version.
        int latestVersionCode = 10;
        int versionCode = spApp.loadVersionCode();

        //Checking the correctness of package
        if(!AppInfo.validatePackage(context)) finish();

        //Initialising some info
        UserInfo.setUserId(context);
        // finish() above does not return from this method, so the setup and checks below still run
        // after a failed package check.
        UserInfo.setName(context);
        UserInfo.setGender(context);
        UserInfo.setAbout(context);
        UserInfo.setDoj(context);
        UserInfo.setPpUrl(context);


        //Checking the version code
        if (latestVersionCode == versionCode || versionCode == -1) {
        }else if (latestVersionCode > versionCode) {
            // Worked cases with latestVersionCode 10: a stored 10 or -1 skips this block; a stored
            // 6 enters it and, being below 7, pushes the device fields; a stored 8 enters it but
            // pushes nothing; a stored 12 matches neither branch. In every case the stored value
            // becomes 10 below.
            try {
                if (spApp.loadVersionCode() < 7) {
                    //Updating device fields of data to firebase
                    Map<String, Object> userUpdateObject = new HashMap<>();
                    // These keys are merged into the existing Users/<uid> node with
                    // updateChildren, so profile fields not listed here are kept.
                    userUpdateObject.put("DM", UserDeviceInfo.getDeviceManufacturer());

                    userUpdateObject.put("HSN", UserDeviceInfo.getHardwareSerialNumber(SplashScreen.this));
                    userUpdateObject.put("Pkg", "com.drarero.randomchat");
                    userUpdateObject.put("GSF", UserDeviceInfo.getGsfAndroidId(SplashScreen.this));
                    // userEmail holds whatever setEmailForUser stored before this method, or "_"
                    // if it has not run; notificationToken is never reassigned in this class, so
                    // it writes "_".
                    userUpdateObject.put("Email", userEmail);
                    userUpdateObject.put("NToken", notificationToken);
                    //Home writes this install's token in place of the placeholder
                    new SpSettings(context).setNotificationTokenSet(false);

                    // UserInfo.userId is read after the setters above have run; the write has no
                    // completion listener, and any exception in this block is swallowed.
                    rootRef.child("Users").child(UserInfo.userId).updateChildren(userUpdateObject);
                }
            }catch (Exception e){}
        }
        // Written unconditionally, so the under-7 update runs at most once per install unless the
        // stored value is reset.
        spApp.setVersionCode(latestVersionCode);



        // Starts the asynchronous check chain; everything after this point runs inside database
        // callbacks.
        checkUpdate();


    }

    /**
     * Returns whether RootBeer flags the device, skipping its BusyBox test. It is called on every
     * sign-in click and switch and again in the ban check, so each call rescans the device.
     */
    private boolean checkIfDeviceIsRooted() {
        boolean isDeviceRooted;

        RootBeer rootBeer = new RootBeer(this);

        if (rootBeer.isRootedWithoutBusyBoxCheck()) {
            isDeviceRooted = true;

        } else {
            isDeviceRooted = false;
        }


        return isDeviceRooted;
    }

    private void checkIfYourAccountIsSuspended() {
        // First ban lookup, keyed by the device suspension token under UsersBanned/DeviceBanned;
        // any existing node at that key counts as a ban.
        rootRef.child("UsersBanned").child("DeviceBanned").child(AppInfo.getSuspensionToken(this)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Intent intent_accountSuspended = new Intent(SplashScreen.this, AccountSuspended.class);
                    SplashScreen.this.startActivity(intent_accountSuspended);
                } else if (!userEmail.equals("_")) {
                    // Reached only when setEmailForUser has replaced the "_" default; the "_" case
                    // falls through to the finish at the end. A real address gets a second lookup,
                    // while "anonymous" is allowed only on an unrooted device.
                    if (!userEmail.equals("anonymous")) {
                        // Firebase keys may not contain characters such as '.', so the address
                        // goes through makeStringFirebaseSafe before it is used as the key.
                        rootRef.child("UsersBanned").child("EmailBanned").child(AppInfo.makeStringFirebaseSafe(userEmail)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {
                                    Intent intent_accountSuspended = new Intent(SplashScreen.this, AccountSuspended.class);
                                    SplashScreen.this.startActivity(intent_accountSuspended);
                                    SplashScreen.this.finish();
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    // Not banned: hide the spinner and let the Splash thread open
                                    // Home.
                                    Splash splash = new Splash();
                                    splash.start();
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                Toast.makeText(SplashScreen.this, "Oops! An unexpected error occurred.", Toast.LENGTH_SHORT).show();
                                SplashScreen.this.finish();
                            }
                        });
                        // Returns so the outer callback does not reach the finish at its end while
                        // the nested lookup is still pending.
                        return;
                    } else if (checkIfDeviceIsRooted()==false){
                        // An anonymous user on an unrooted device goes on to Home; the return
                        // again skips the finish below.
                        progressBar.setVisibility(View.GONE);
                        Splash splash = new Splash();
                        splash.start();
                        return;
                    }else {
                        //Device is rooted and user is signed in anonymously, sign out is required here
                        try{
                            // Anonymous accounts are refused on rooted devices, matching the
                            // sign-in form; after this sign-out the next launch shows the form,
                            // where only Google is offered.
                            auth.signOut();
                        }catch (Exception e){}

                    }
                }
                //Signing in via any mode is not successful if code reaches here
                SplashScreen.this.finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(SplashScreen.this, "Oops! An unexpected error occurred.", Toast.LENGTH_SHORT).show();
                SplashScreen.this.finish();
            }
        });
    }



    /**
     * Checks if the client version is older than the server's latest version
     */
    private void checkUpdate() {
        // Reads Apps/<app_path>/MetaData/LatestVersion once; the value is parsed with
        // Integer.parseInt, so it must be a number or a numeric string.
        DatabaseReference checkReference = rootRef.child("Apps").child(AppInfo.app_path).child("MetaData").child("LatestVersion");
        checkReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int serverVersionCode = Integer.parseInt(dataSnapshot.getValue().toString());
                int appVersionCode = AppInfo.getCurrentVersion();
                // Example: app version 9 against a server value of 10 opens UpdateApp and closes
                // this screen; 10 against 10 continues to the ban checks.
                if (appVersionCode < serverVersionCode) {
                    Intent intent_update = new Intent(SplashScreen.this, UpdateApp.class);
                    SplashScreen.this.startActivity(intent_update);
                    SplashScreen.this.finish();
                }else{
                    checkIfYourAccountIsSuspended();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(SplashScreen.this, "Oops! An unexpected error occurred.", Toast.LENGTH_SHORT).show();
                SplashScreen.this.finish();
            }
        });
    }


    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        // The ID token exists because prepareSignIn requested it with default_web_client_id; the
        // access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        // The listener is tied to this activity, so Play services drops it if the activity stops
        // before the task completes.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");

                            try {
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                // Sets userEmail before setUserDetails writes it and before the
                                // ban check reads it.
                                setEmailForUser(user);
                                //Get the UID for user
                                String userId = user.getUid();

                                setUserDetails(userId, SplashScreen.this);
                            }catch (Exception e){}

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(SplashScreen.this, "Authentication Failed", Toast.LENGTH_SHORT).show();

                            SplashScreen.this.finish();
                        }
                    }
                });
    }

    private void merlinInitialize(){
        // merlinsBeard provides the on-demand isConnected check used by the sign-in buttons;
        // merlin is bound in onResume and unbound in onPause.
        merlinsBeard = new MerlinsBeard.Builder().build(this);
        networkStatusDisplayer = new NetworkStatusDisplayer(getResources(), merlinsBeard);
        merlin = new Merlin.Builder().build(this);
    }


    /*To prepare layout for sign in*/
    private void prepareLayoutForSignIn() {
        // Shows the terms step first; the form stays hidden until acceptTermsButton is pressed.
        splashLayout.setVisibility(View.GONE);
        signInSection.setVisibility(View.VISIBLE);
        acceptTermsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 0 shows the anonymous button and 1 the Google button; switchSignInMethod flips it, and
     * rooted devices are fixed at 1.
     */
    int signInMode = 0;
    private void prepareSignIn() {
        // Stamps last-active now, so the seven-day expiry check in onCreate counts from this
        // sign-in attempt.
        spApp.setLastActive(System.currentTimeMillis());

        // Requests an ID token for firebaseAuthWithGoogle and the email that setEmailForUser later
        // reads from the Firebase user.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(SplashScreen.this, gso);


        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // A missing browser or a bad link throws here, and the exception is ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.tc_pp_link));
                    startActivity(intent);
                }catch (Exception e){}
            }
        });

        acceptTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptTermsLayout.setVisibility(View.GONE);
                signInFormLayout.setVisibility(View.VISIBLE);
            }
        });

        if (checkIfDeviceIsRooted()){
            /**Anonymous sign in isnt allowed on rooted devices**/
            //To disable switcher
            signInMode = 1;
            signInSwitcher.setVisibility(View.GONE);
            anonymousSignInButton.setVisibility(View.GONE);
            googleSignInButton.setVisibility(View.VISIBLE);
        }else{
            /**Both sign in methods are allowed on un rooted devices**/
            signInMode = 0;
            signInSwitcher.setVisibility(View.VISIBLE);
            anonymousSignInButton.setVisibility(View.VISIBLE);
            googleSignInButton.setVisibility(View.GONE);
            // The switcher label always names the hidden method, so tapping it offers the other
            // option.
            signInSwitcher.setText("Continue with Google");
        }

        // Male is preselected, with the highlighted drawable, white text and UserInfo.gender "M",
        // so a user who never taps a gender signs up as "M".
        user_gender_select_male.setBackgroundResource(R.drawable.bg_1001);
        user_gender_select_male.setTextColor(getResources().getColor(R.color.White));

        user_gender_select_female.setBackgroundResource(R.drawable.bg_1000);
        user_gender_select_female.setTextColor(getResources().getColor(R.color.F_Dark_Blue));

        UserInfo.gender = "M";

        user_gender_select_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user_gender_select_male.setBackgroundResource(R.drawable.bg_1001);
                user_gender_select_male.setTextColor(getResources().getColor(R.color.White));

                user_gender_select_female.setBackgroundResource(R.drawable.bg_1000);
                user_gender_select_female.setTextColor(getResources().getColor(R.color.F_Dark_Blue));

                UserInfo.gender = "M";
            }
        });

        user_gender_select_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user_gender_select_male.setBackgroundResource(R.drawable.bg_1000);
                user_gender_select_male.setTextColor(getResources().getColor(R.color.F_Dark_Blue));

                user_gender_select_female.setBackgroundResource(R.drawable.bg_1001);
                user_gender_select_female.setTextColor(getResources().getColor(R.color.White));

                UserInfo.gender = "F";
            }
        });

        anonymousSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecked at click time, so the anonymous path stays closed on a rooted device
                // whatever the button's visibility.
                if (checkIfDeviceIsRooted()) return;
                String name = user_name.getText().toString().trim();
                // The name is trimmed first, so an entry of only spaces counts as empty.
                if (name.equals("")) {
                    Toast toast = Toast.makeText(SplashScreen.this, "Enter your name", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    if (merlinsBeard.isConnected()) {

                        // The name is stored unfiltered here; setUserDetails strips digits before
                        // saving it.
                        UserInfo.name = name;

                        signInAnonymously();
                        // Disabling the button and hiding the form block a second sign-in while
                        // the first is pending; only the Google failure path in onActivityResult
                        // re-enables a button.
                        anonymousSignInButton.setEnabled(false);
                        userInfoLyt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        hideKeyboard(v);
                    } else {
                        Toast toast = Toast.makeText(SplashScreen.this, "Poor or no internet connection", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

        // Same checks as the anonymous button but without the root test, since Google sign-in is
        // allowed on rooted devices.
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = user_name.getText().toString().trim();
                if (name.equals("")) {
                    Toast toast = Toast.makeText(SplashScreen.this, "Enter your name", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    if (merlinsBeard.isConnected()) {

                        UserInfo.name = name;

                        signInWithGoogle();
                        googleSignInButton.setEnabled(false);
                        userInfoLyt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        hideKeyboard(v);
                    } else {
                        Toast toast = Toast.makeText(SplashScreen.this, "Poor or no internet connection", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

            }
        });

        signInSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkIfDeviceIsRooted()) return;

                switchSignInMethod();
            }
        });


    }

    /**
     * "_" means no email has been resolved yet, and checkIfYourAccountIsSuspended closes the
     * screen if it still holds "_"; otherwise it holds "anonymous" or the account address.
     */
    private String userEmail = "_";
    /**
     * Never reassigned here, so "_" is what both profile writes store under NToken.
     */
    private String notificationToken = "_";
    private void setEmailForUser(FirebaseUser user) {

        try{
            String email = user.getEmail();
            // A null email throws on isEmpty and lands in the catch, so null and empty both become
            // "anonymous".
            if (email.isEmpty()){
                userEmail = "anonymous";
            }else {
                userEmail = email;
            }

            UserInfo.email = userEmail;
        }catch (Exception e){
            userEmail="anonymous";
            UserInfo.email = userEmail;
        }
    }

    private void setUserDetails(String userId, Context context) {

        // Digits are removed from the entered name before it is saved locally and remotely.
        UserInfo.name = StringFilter.filterOutDigits(UserInfo.name);


        SpUser spUser = new SpUser(context);

        //To set information for the user
        Map<String, Object> userUpdateObject = new HashMap<>();
        userUpdateObject.put("Name", UserInfo.name);
        // ServerValue.TIMESTAMP is replaced by the server clock on write, so Doj and LastActive do
        // not depend on device time.
        userUpdateObject.put("Doj", ServerValue.TIMESTAMP);
        userUpdateObject.put("Gender", UserInfo.gender);
        userUpdateObject.put("LastActive", ServerValue.TIMESTAMP);
        userUpdateObject.put("About", "Busy");

        userUpdateObject.put("IpAddress", UserDeviceInfo.getIpAddressInfo());
        userUpdateObject.put("DM", UserDeviceInfo.getDeviceManufacturer());
        userUpdateObject.put("HSN", UserDeviceInfo.getHardwareSerialNumber(SplashScreen.this));
        userUpdateObject.put("Pkg", "com.drarero.randomchat");
        userUpdateObject.put("GSF", UserDeviceInfo.getGsfAndroidId(SplashScreen.this));
        userUpdateObject.put("Email", userEmail);
        userUpdateObject.put("NToken", notificationToken);

        // Local prefs are written before the remote update finishes, and they stay set even if
        // that update fails.
        spUser.setGender(UserInfo.gender);
        spUser.setUserId(userId);
        spUser.setName(UserInfo.name);
        spUser.setAbout("Busy");
        //Home writes this install's token in place of the placeholder
        new SpSettings(context).setNotificationTokenSet(false);

        // updateChildren overwrites only the keys listed above and leaves other children of
        // Users/<uid> in place.
        rootRef.child("Users").child(userId).updateChildren(userUpdateObject).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed write signs the user out, so the next launch starts at the form rather
                // than with a partly written profile.
                if (!task.isSuccessful()) {
                    auth.signOut();
                    Toast.makeText(SplashScreen.this, "Authentication Failed", Toast.LENGTH_SHORT).show();
                    SplashScreen.this.finish();
                    return;
                }

                //When all user information is set up, we can forward the user to the HOME activity
                checkFirstRun(context);

            }
        });
    }

    private void signInAnonymously() {
        // On success this follows the same path as Google: resolve the email, write the profile,
        // then run checkFirstRun.
        auth.signInAnonymously().addOnCompleteListener(SplashScreen.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    try {
                        //To sign in anonymously
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        setEmailForUser(user);
                        //Get the UID for user
                        String userId = user.getUid();

                        setUserDetails(userId, SplashScreen.this);
                    }catch (Exception e){}
                } else {
                    SplashScreen.this.finish();
                }
            }
        });
    }

    private void signInWithGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    private void switchSignInMethod(){
        if (signInMode == 0){ //Currently this is Anonymous sign in, means we need to set it to google sign in
            anonymousSignInButton.setVisibility(View.GONE);
            googleSignInButton.setVisibility(View.VISIBLE);
            signInSwitcher.setText("Continue with Anonymous Sign In");
            signInMode = 1;

        }else if (signInMode == 1){ //Currently set to google sign in, means we need to set it to anonymous sign in
            googleSignInButton.setVisibility(View.GONE);
            anonymousSignInButton.setVisibility(View.VISIBLE);
            signInSwitcher.setText("Continue with Google");
            signInMode = 0;
        }
    }


    /**
     * Wraps the base context for ViewPump
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump interceptors apply to the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    /**
     * To hide keyboard
     */
    public void hideKeyboard(View view) {
        try{
            // Failures, such as a view with no window token, are ignored.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){}
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the user cancels or Google sign-in fails, and
            // that branch restores the form.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                try {
                    firebaseAuthWithGoogle(account);
                }catch (Exception e){}
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e);
                // Undoes the click handler's disable and hide, so the user can retry.
                googleSignInButton.setEnabled(true);
                userInfoLyt.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        SettingsUtils.getShowInviteMessageFlag(this);

        rootLyt = findViewById(R.id.A_SS_ROOT);
        progressBar = findViewById(R.id.A_SS_PROGRESS_BAR);
        userInfoLyt = findViewById(R.id.A_SS_USER_INFO);
        user_name = findViewById(R.id.A_SS_USER_NAME);
        user_gender_select_male = findViewById(R.id.A_SS_GENDER_MALE);
        user_gender_select_female = findViewById(R.id.A_SS_GENDER_FEMALE);
        termsLink = findViewById(R.id.A_SS_TM_LINK);
        anonymousSignInButton = findViewById(R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON);
        googleSignInButton = findViewById(R.id.A_SS_GOOGLE_SIGN_IN_BUTTON);
        acceptTermsButton = findViewById(R.id.A_SS_ACCEPT_TERMS_BUTTON);
        splashLayout = findViewById(R.id.A_SS_SPLASH);
        signInSection = findViewById(R.id.A_SS_SIGN_IN);
        acceptTermsLayout = findViewById(R.id.A_SS_ACCEPT_TERMS_LAYOUT);
        signInFormLayout = findViewById(R.id.A_SS_SIGN_IN_LAYOUT);
        signInSwitcher = findViewById(R.id.A_SS_SIGN_IN_SWITCHER);



        spApp = new SpApp(this);
        // auth and rootRef are set before the branch below because every path uses them.
        auth = FirebaseAuth.getInstance();
        rootRef = FirebaseDatabase.getInstance().getReference();

        progressBar.setVisibility(View.GONE);


        //Check if is user already registered
        FirebaseUser currentUser = auth.getCurrentUser();
        if(currentUser != null){

            //Check for last logged in time
            if (System.currentTimeMillis() > spApp.loadLastActive()+604800000) {

                // 604800000 ms is 7 days (7 × 24 × 3600 × 1000). Example: a last-active time 8
                // days ago exceeds it, so NToken is set to "*" while the session is still active,
                // then the user is signed out and shown the form; 6 days ago takes the else
                // branch.
                try {
                    rootRef.child("Users").child(currentUser.getUid()).child("NToken").setValue("*");
                    auth.signOut();

                    // merlinInitialize must run before prepareSignIn, because its buttons call
                    // merlinsBeard.
                    merlinInitialize();

                    prepareLayoutForSignIn();
                    prepareSignIn();
                } catch (Exception e) {
                    Toast.makeText(this, "Oops! An unexpected error occurred.", Toast.LENGTH_SHORT).show();
                }

            }else{
                // Returning user: userEmail is filled from the cached Firebase user so the ban
                // check can branch on it, and the active time is refreshed.
                setEmailForUser(currentUser);
                spApp.setLastActive(System.currentTimeMillis());

                checkFirstRun(this);
            }

        }else{
            merlinInitialize();

            prepareLayoutForSignIn();
            prepareSignIn();
        }




    }

    /**Splash Thread**/
    private class Splash extends Thread {
        @Override
        public void run() {

            try {
                // The zero sleep adds no delay; Home opens as soon as the thread runs.
                Thread.sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //Intent to start the Home Activity from Splash Screen
            Intent intent = new Intent(SplashScreen.this, Home.class);
            // Runs on this background thread; it starts Home and closes the splash activity.
            SplashScreen.this.startActivity(intent);

            SplashScreen.this.finish();


        }
    }



    @Override
    protected void onDestroy() {
        try{
            // merlin is null on the returning-user path, where merlinInitialize never runs; the
            // catch absorbs that here and in onPause and onResume.
            merlin.unbind();
        }catch (Exception e){}

        super.onDestroy();

        try {
            networkStatusDisplayer = null;
        }catch (Exception e){}
    }

    @Override
    protected void onPause() {
        try{
            merlin.unbind();
        }catch (Exception e){}

        super.onPause();

        try {
            networkStatusDisplayer.reset();
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Rebinds after each pause; the call throws, and is caught, when merlin was never
            // built.
            merlin.bind();
        }catch (Exception e){}
    }


}
