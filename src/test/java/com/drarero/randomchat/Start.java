package com.drarero.randomchat;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: creates the content providers that the manifest declares, as Android does when the app's process
 * starts (Robolectric makes one only when a resolver first asks for it), launches the activity that the manifest marks as
 * launcher, with the stand-ins of stubs/, lets the main looper run, follows the activities that it starts, and prints
 * the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Starts at the launcher activity and keeps opening each activity it starts until none is
     * started. The last one reached is the one printed.
     */
    @Test
    public void start() throws Exception {
        createProviders();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // An intent without a component is not followed.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Running the looper lets posted work, including startActivity calls from handlers,
            // happen before the next started activity is checked.
            shadowOf(activity.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    public static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // A manifest with no providers gives null here, which is treated as none.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers)
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
    }

    private static void print(View view) {
        // Hidden views are skipped along with all their children. Empty texts are not printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
