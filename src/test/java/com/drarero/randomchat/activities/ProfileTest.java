package com.drarero.randomchat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.user.UserInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Kept as a controller so backToHome can drive Home's lifecycle.
     */
    private ActivityController<Home> home;

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Signs in, then opens Profile from the drawer header of a Home whose lifecycle the test drives. */
    private Profile openProfile() throws Exception {
        signInAnonymously("Ann");
        home = Robolectric.buildActivity(Home.class).setup();
        idle();
        click(home.get(), R.id.H_ND_PROFILE_LAYOUT);
        return follow(Profile.class);
    }

    private void backToHome(Profile profile) {
        profile.onBackPressed();
        // Home passes through stop, restart and resume as on a real return; the header checks
        // expect the new values only after that.
        home.pause().stop().restart().resume();
        idle();
    }

    /** Answers the request the screen made for a result with what the given screen returns for it. */
    private static void answer(Activity screen, Class<? extends Activity> with, Intent data) {
        // The request Profile started is answered here, so no real picker UI runs.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // With no answering screen, the reply is RESULT_OK with the given data, as a gallery
        // picker returns.
        if (with == null) {
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
        } else {
            // Otherwise the answering activity really runs on the request intent, and whatever
            // result code and intent it sets are passed back.
            Activity answer = Robolectric.buildActivity(with, request).setup().get();
            shadowOf(screen).receiveResult(request, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        }
        idle();
    }

    private static Uri picture() throws Exception {
        // A 600x400 red JPEG at quality 90 in the app's files directory gives the cropper a real
        // image to read through a file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void newPictureIsUploadedSavedAndLoadedInTheDrawerHeader() throws Exception {
        Profile profile = openProfile();
        ImageView header = home.get().findViewById(R.id.H_ND_PROFILE_PIC);
        Drawable before = header.getDrawable();
        click(profile, R.id.A_P_CHANGE_PIC);
        answer(profile, null, new Intent().setData(picture()));
        answer(profile, CropImageActivity.class, null);
        assertEquals("Profile picture updated", ShadowToast.getTextOfLatestToast());

        String url = storageUrl("UsersProfilePicture/" + uid() + ".jpg");
        // Only the download token goes to the database; the full URL is kept in memory and in the
        // "user" preferences.
        assertEquals(Uri.parse(url).getQueryParameter("token"), read("Users/" + uid() + "/ProfilePicUrl"));
        assertEquals(url, UserInfo.pp_url);
        assertEquals(url, RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("profile_pic_url", null));

        backToHome(profile);
        assertNotSame(before, header.getDrawable()); // Picasso put its placeholder there while it loads the new picture
    }

    @Test
    public void newAboutIsSavedAndShownInTheDrawerHeader() throws Exception {
        Profile profile = openProfile();
        // Surrounding spaces are trimmed before saving.
        type(profile, R.id.A_P_ABOUT, "  Into films  ");
        click(profile, R.id.A_P_SAVE_ABOUT);
        assertEquals("About updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Into films", read("Users/" + uid() + "/About"));
        assertEquals("Into films", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("about", null));

        backToHome(profile);
        assertEquals("Into films", ((TextView) home.get().findViewById(R.id.H_ND_ABOUT)).getText().toString());
    }

    @Test
    public void emptyAboutIsRefused() throws Exception {
        Profile profile = openProfile();
        type(profile, R.id.A_P_ABOUT, "   ");
        click(profile, R.id.A_P_SAVE_ABOUT);
        assertEquals("About can't be empty", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the "Busy" value set at sign-in.
        assertEquals("Busy", read("Users/" + uid() + "/About"));
        assertEquals("Busy", UserInfo.about);
    }
}
