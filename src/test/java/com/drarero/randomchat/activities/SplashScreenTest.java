package com.drarero.randomchat.activities;

import android.view.View;

import com.drarero.randomchat.R;
import com.drarero.randomchat.sharedPrefs.SpUser;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signOut();
        resetDatabase();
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
        assertEquals("Ann*e", user.get("Name"));
        assertEquals("F", user.get("Gender"));
        assertEquals("Busy", user.get("About"));
        assertEquals("anonymous", user.get("Email"));
        assertTrue(user.get("Doj") instanceof Long);
        assertTrue(user.get("LastActive") instanceof Long);
        assertNotNull(user.get("DM"));
        assertEquals("Ann*e", new SpUser(splash).loadName());
    }
}
