package com.drarero.randomchat.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.sharedPrefs.SpApp;
import com.drarero.randomchat.sharedPrefs.SpUser;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000.
     */
    private static final long WEEK = 604800000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    @Test
    public void freshInstallStartsOnTheTermsScreen() {
        SplashScreen splash = launch(SplashScreen.class);
        assertTrue(splash.findViewById(R.id.A_SS_ACCEPT_TERMS_LAYOUT).isShown());
        assertFalse(splash.findViewById(R.id.A_SS_SIGN_IN_LAYOUT).isShown());
        assertTrue(texts(splash).contains("Accept"));
    }

    @Test
    public void anonymousSignInWritesTheUserAndOpensHome() throws Exception {
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, R.id.A_SS_ACCEPT_TERMS_BUTTON);
        assertTrue(splash.findViewById(R.id.A_SS_SIGN_IN_LAYOUT).isShown());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON).getVisibility());
        type(splash, R.id.A_SS_USER_NAME, "Ann1e");
        click(splash, R.id.A_SS_GENDER_FEMALE);
        click(splash, R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON);
        follow(Home.class);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = (Map<?, ?>) read("Users/" + uid);
        // Digits in the name are masked: "Ann1e" is stored as "Ann*e", in the database and
        // locally.
        assertEquals("Ann*e", user.get("Name"));
        assertEquals("F", user.get("Gender"));
        assertEquals("Busy", user.get("About"));
        assertEquals("anonymous", user.get("Email"));
        assertTrue(user.get("Doj") instanceof Long);
        assertTrue(user.get("LastActive") instanceof Long);
        assertNotNull(user.get("DM"));
        assertEquals("Ann*e", new SpUser(splash).loadName());
    }

    @Test
    public void anEmptyNameOrNoConnectionSignsNobodyIn() throws Exception {
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, R.id.A_SS_ACCEPT_TERMS_BUTTON);
        type(splash, R.id.A_SS_USER_NAME, "   ");
        click(splash, R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON);
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());

        // With no active network the app refuses before any sign-in starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(splash, R.id.A_SS_USER_NAME, "Ann");
        click(splash, R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON);
        assertEquals("Poor or no internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted());
    }

    @Test
    public void googleSignInStoresTheAccountsEmail() throws Exception {
        googleSignIn("Bo 0123456789", "bo@mail.example");
        follow(Home.class);
        Map<?, ?> user = (Map<?, ?>) read("Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("bo@mail.example", user.get("Email"));
        // Each digit becomes "*": "Bo 0123456789" is stored as "Bo **********".
        assertEquals("Bo **********", user.get("Name"));
    }

    @Test
    public void aCancelledGoogleSignInLeavesTheUserSignedOut() throws Exception {
        SplashScreen splash = googleSignIn("Bo", null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted());
        assertTrue(splash.findViewById(R.id.A_SS_USER_NAME).isShown());
        assertTrue(splash.findViewById(R.id.A_SS_GOOGLE_SIGN_IN_BUTTON).isEnabled());
    }

    @Test
    public void aUserBackWithinSevenDaysGoesStraightToHome() throws Exception {
        signInAnonymously("Ann");
        // One minute inside the seven days.
        new SpApp(app).setLastActive(System.currentTimeMillis() - WEEK + 60000);
        SplashScreen splash = launch(SplashScreen.class);
        assertFalse(splash.findViewById(R.id.A_SS_SIGN_IN).isShown());
        follow(Home.class);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aUserBackGetsTheFullUrlOfTheirPictureFromTheDatabase() throws Exception {
        signInAnonymously("Ann");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        write("Users/" + uid + "/ProfilePicUrl", "tok");
        launch(SplashScreen.class);
        // Only the token is in the database; the full URL is rebuilt as base +
        // "UsersProfilePicture%2F" + uid + ".jpg?alt=media&token=" + token, with "/" encoded as
        // %2F.
        assertEquals(AppInfo.getBaseStorageUrl() + "UsersProfilePicture%2F" + uid + ".jpg?alt=media&token=tok", UserInfo.pp_url);
    }

    @Test
    public void noUserAndNoSavedIdLeaveTheUserIdUnset() {
        UserInfo.setUserId(app);
        // With neither a signed-in user nor a saved id, the saved id is the empty string rather
        // than null.
        assertEquals("", new SpUser(app).loadUserId());
    }

    @Test
    public void aUserAwayLongerThanSevenDaysIsSignedOut() throws Exception {
        signInAnonymously("Ann");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // One minute past the seven days.
        new SpApp(app).setLastActive(System.currentTimeMillis() - WEEK - 60000);
        SplashScreen splash = launch(SplashScreen.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing out overwrites the stored NToken with "*".
        assertEquals("*", read("Users/" + uid + "/NToken"));
        assertTrue(splash.findViewById(R.id.A_SS_ACCEPT_TERMS_LAYOUT).isShown());
        assertNull(nextStarted());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
        // 11 is above the version code the app records at start-up, which the upgrade test shows
        // to be 10.
        write("Apps/RandomChat/MetaData/LatestVersion", 11L);
        UpdateApp update = startWithAnonymousUser(UpdateApp.class);
        assertEquals("Update available", ((TextView) update.findViewById(R.id.A_UA_UPDATE_TITLE)).getText().toString());
        assertTrue(texts(update).contains("A new version of Random Chat is available."));
        assertTrue(update.findViewById(R.id.A_UA_NOT_NOW).isShown());
        click(update, R.id.A_UA_NOT_NOW);
        follow(Home.class);
    }

    @Test
    public void aForcedUpdateHasNoNotNow() throws Exception {
        write("Apps/RandomChat/MetaData/LatestVersion", 11L);
        // ForceUpdate is stored as the string "true", not a boolean.
        write("Apps/RandomChat/Update/ForceUpdate", "true");
        UpdateApp update = startWithAnonymousUser(UpdateApp.class);
        assertTrue(update.findViewById(R.id.A_UA_UPDATE).isShown());
        assertFalse(update.findViewById(R.id.A_UA_NOT_NOW).isShown());
    }

    @Test
    public void aBannedDeviceOpensAccountSuspended() throws Exception {
        // The ban key is the device's suspension token, so the check needs no account data.
        write("UsersBanned/DeviceBanned/" + AppInfo.getSuspensionToken(app), true);
        AccountSuspended suspended = startWithAnonymousUser(AccountSuspended.class);
        assertTrue(texts(suspended).contains("Account suspended"));
        assertNull(nextStarted());
    }

    @Test
    public void aBannedEmailOpensAccountSuspended() throws Exception {
        write("UsersBanned/EmailBanned/bo@lee@mail@example", true);
        googleSignIn("Bo", "bo.lee@mail.example");
        follow(AccountSuspended.class);
        assertNull(nextStarted());
    }

    @Test
    public void anUpgradeFromBeforeVersionSevenUploadsTheDeviceFields() throws Exception {
        signInAnonymously("Ann");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SpApp spApp = new SpApp(app);
        // DM is removed first so its reappearance shows the device fields were uploaded again.
        write("Users/" + uid + "/DM", null);
        // A recorded version of 7 uploads nothing; 6 does, and start-up then records 10.
        spApp.setVersionCode(7);
        launch(SplashScreen.class);
        follow(Home.class);
        assertNull(read("Users/" + uid + "/DM"));

        spApp.setVersionCode(6);
        launch(SplashScreen.class);
        follow(Home.class);
        assertNotNull(read("Users/" + uid + "/DM"));
        assertEquals("anonymous", read("Users/" + uid + "/Email"));
        assertEquals(10, spApp.loadVersionCode());
    }

    @Test
    public void clearDataSignsOutAndWipesTheApp() throws Exception {
        signInAnonymously("Ann");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ManageSpace manageSpace = launch(ManageSpace.class);
        click(manageSpace, R.id.A_MS_CLEAR_DATA);
        // Clearing data signs out the same way, leaving "*" as the NToken.
        assertEquals("*", read("Users/" + uid + "/NToken"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    @Test
    public void clearDataWithNobodySignedInStillWipesTheApp() {
        // Clearing must not depend on anyone being signed in.
        click(launch(ManageSpace.class), R.id.A_MS_CLEAR_DATA);
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    /** Fills in the sign-in form of a fresh install and goes through the Google sign-in screen; a null e-mail cancels it. */
    private SplashScreen googleSignIn(String name, String email) throws Exception {
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, R.id.A_SS_ACCEPT_TERMS_BUTTON);
        click(splash, R.id.A_SS_SIGN_IN_SWITCHER);
        // After switching, the switcher offers the way back, and the anonymous button is hidden.
        assertEquals("Continue with Anonymous Sign In", ((TextView) splash.findViewById(R.id.A_SS_SIGN_IN_SWITCHER)).getText().toString());
        assertFalse(splash.findViewById(R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON).isShown());
        type(splash, R.id.A_SS_USER_NAME, name);
        click(splash, R.id.A_SS_GOOGLE_SIGN_IN_BUTTON);
        Intent signIn = nextStarted();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        Intent result = new Intent();
        if (email != null) result.putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, email);
        // A null e-mail is answered as a cancelled Google screen: RESULT_CANCELED with an empty
        // intent.
        shadowOf(splash).receiveResult(signIn, email != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        idle();
        return splash;
    }

    /** Signs a fresh install in anonymously and opens the screen that the start-up checks lead to. */
    private <T extends Activity> T startWithAnonymousUser(Class<T> screen) throws Exception {
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, R.id.A_SS_ACCEPT_TERMS_BUTTON);
        type(splash, R.id.A_SS_USER_NAME, "Ann");
        click(splash, R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON);
        // The start-up checks after sign-in decide which screen follow() receives.
        return follow(screen);
    }
}
