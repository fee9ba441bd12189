/*
 * Runs the app's main screen: a tabbed pager of fragments, a side drawer with the user's profile
 * summary and links to other screens, and a banner ad. onCreate copies cached settings and ad unit
 * ids from shared preferences into static fields of AppInfo and AdsInfo. It then reads the
 * server's MetaData node once and replaces both the cache and the statics only when the server's
 * MdVersion differs from the cached one. Presence is written under Users/<userId> in the Realtime
 * Database: a LastActive server timestamp on create, LastSeen "o" while the screen is open, and a
 * LastSeen server timestamp on exit. Merlin network monitoring is bound in onResume and unbound in
 * onPause and onDestroy, and onDestroy also removes the database listeners registered here or by
 * helper classes.
 */
package com.drarero.randomchat.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.drarero.randomchat.R;
import com.drarero.randomchat.etc.HomeWatcher;
import com.drarero.randomchat.etc.SetUpLastSeenFunctionality;
import com.drarero.randomchat.merlinDisplay.NetworkStatusDisplayer;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.sharedPrefs.SpAds;
import com.drarero.randomchat.sharedPrefs.SpApp;
import com.drarero.randomchat.sharedPrefs.SpSettings;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.drarero.randomchat.utils.FragmentAdapter;
import com.drarero.randomchat.utils.InvitationUtils;
import com.drarero.randomchat.utils.RateTheApp;
import com.drarero.randomchat.utils.ServerCleanUp;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class Home extends AppCompatActivity {


    /**
     * Root of the Realtime Database that every read and write here builds its path from. It is
     * assigned in onCreate after createNewNotificationToken is called; the token callback still
     * sees it set because Task listeners added without an executor run on the main thread, which
     * is busy with onCreate until it returns.
     */
    private DatabaseReference root_ref;
    private DrawerLayout drawerLayout;
    private AdView adView;
    /**
     * Kept so onDestroy can detach this exact listener instance from the LastActive node.
     */
    private ValueEventListener last_active_vel;

    SpApp spApp;
    SpAds spAds;
    InvitationUtils invitationUtils;

    CircleImageView profilePicView;
    TextView usernameView, aboutView, totalXpView;
    int statusBarHeight;


    /**
     * Static so other classes can reach the connectivity helpers through Home; each onCreate
     * replaces them with new instances built against the new activity.
     */
    public static MerlinsBeard merlinsBeard;
    public static Merlin merlin;
    public static NetworkStatusDisplayer networkStatusDisplayer;


    /**
     * Stays true for two seconds after a first back press; a second press inside that window
     * closes the screen.
     */
    boolean exitRequested = false;
    ServerCleanUp serverCleanUp = new ServerCleanUp();


    //************************************* CREATE NEW TOKEN IF NOT SET **********************************************************************
    private void createNewNotificationToken(@NonNull Context context) {
        final SpSettings spSettings = new SpSettings(context);
        // The token is requested only while the stored flag is false, so it is fetched at most
        // until one request succeeds.
        if (!spSettings.loadNotificationTokenSet()) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A failed request returns before the flag is set, so the next
                            // onCreate tries again.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get Token
                            String token = task.getResult();
                            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            // The token is written only for a signed-in user, but the flag below
                            // is set either way, so later onCreate calls skip the fetch in both
                            // cases.
                            if (firebaseUser != null) {
                                String uid = firebaseUser.getUid();
                                root_ref.child("Users").child(uid).child("NToken").setValue(token);
                            }
                            spSettings.setNotificationTokenSet(true);
                        }
                    });
        }
    }


    //************** INITIALIZE MERLIN ***********************************************************************************************
    private void merlinInitialize() {
        // Merlin is only built here; it does not deliver network events until merlin.bind() runs
        // in onResume.
        merlinsBeard = new MerlinsBeard.Builder().build(this);
        networkStatusDisplayer = new NetworkStatusDisplayer(getResources(), merlinsBeard);
        merlin = new Merlin.Builder().build(this);
    }


    // ************** SET MERGINS FOR LAYOUT PARAMS *****************************************************************
    private void setMargins(@NonNull View view, int left, int top, int right, int bottom) {
        // Only views whose layout params support margins are changed; any other view is left as it
        // is. requestLayout makes the new margins take effect on the next layout pass.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    //***************** LOAD PROFILE PIC (CACHE FIRST, THEN INTERNET) *****************************************************************
    public void loadProfilePic() {
        // load profile here
        try {
            final Picasso pic = Picasso.get();
            pic.setLoggingEnabled(false);
            pic.setIndicatorsEnabled(false);
            // The first load uses NetworkPolicy.OFFLINE, so Picasso serves the image only from its
            // cache; the placeholder shows until it succeeds or fails.
            pic.load(UserInfo.pp_url).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.img_default_profile_dark).into(profilePicView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    pic.setLoggingEnabled(false);
                    pic.setIndicatorsEnabled(false);
                    // On a cache miss the image is loaded again with the default policy, which may
                    // fetch it over the network.
                    pic.load(UserInfo.pp_url).placeholder(R.drawable.img_default_profile_dark).into(profilePicView);
                }
            });

        } catch (Exception ignore) {
        }
    }


    //******************* ON BACK BUTTON PRESSED *******************************************************************
    @Override
    public void onBackPressed() {
        // A back press closes an open drawer before it counts toward exiting.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {

            if (exitRequested) {

                // Stops the experience counter started in onStart, using the static context set in
                // onCreate.
                if (AppInfo.home_context != null) {
                    ExperienceUtils.stopMiningExperience(AppInfo.home_context);
                }
                // update last seen time
                if (!UserInfo.userId.equals("")) {
                    root_ref.child("Users").child(UserInfo.userId).child("LastSeen").setValue(ServerValue.TIMESTAMP);
                    AppInfo.mHomeWatcher.stopWatch();
                    HomeWatcher.mReceiver = null;
                }
                finish();

            } else {

                // Example: a press at 0 s shows the toast; a press at 1.5 s exits; a press at 2.5
                // s only shows the toast again, because the delayed Runnable has already reset the
                // flag.
                exitRequested = true;
                Toast toast = Toast.makeText(this, "Click back again to exit the app", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                try {
                    // after 2 seconds set exitRequested = false again
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitRequested = false;
                        }
                    }, 2000);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // set new notify token
        createNewNotificationToken(this);

        // initialize components
        AppInfo.home_context = this;
        statusBarHeight = new AppInfo().getStatusBarHeight(this);
        root_ref = FirebaseDatabase.getInstance().getReference();
        // The instance is discarded; only the effects of its constructor matter here.
        new InternalStorageFile();

        // load md
        spApp = new SpApp(this);
        spAds = new SpAds(this);

        AdsInfo.facebook_Banner_Id = spAds.loadFacebookBanner1();
        AdsInfo.facebook_Interstitial_Id = spAds.loadFacebookInterstitial1();
        AdsInfo.facebook_Interstitial_Id_2 = spAds.loadFacebookInterstitial2();

        // This cached version is what the MetaData read below compares against.
        AppInfo.md_version = spApp.loadMdVersion();
        AppInfo.maxChatsAndFriends = spApp.loadMaxEverything();
        AppInfo.matching_algorithm = spApp.loadMatchingAlgo();
        AdsInfo.adTimer = spApp.loadAdTimer();


        // initiate some invitation utils
        invitationUtils = new InvitationUtils(this);
        // Each getter is called for its side effects; any return values are ignored.
        invitationUtils.getAges();
        invitationUtils.getAvailable();
        invitationUtils.getBackground();
        invitationUtils.getLanguage();
        invitationUtils.getMessage();
        invitationUtils.getNickname();
        invitationUtils.getPurpose();
        invitationUtils.getStatus();
        invitationUtils.getZodiac();


        //************** LOAD BANNER AD *********************************
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.A_H_AD);
        adContainer.addView(adView);
        // The banner is added to its container before loadAd runs, so it appears in place once it
        // loads.
        adView.loadAd();


        // merlin initiate
        merlinInitialize();


        // initialize components
        ViewPager viewPager = findViewById(R.id.A_H_VP);
        TabLayout tabLayout = findViewById(R.id.A_H_TL);
        drawerLayout = findViewById(R.id.A_H_DL);
        NavigationView navigationView = findViewById(R.id.A_H_NV);
        View navigationViewHeader = navigationView.getHeaderView(0);


        ImageButton drawerButton = findViewById(R.id.A_H_H_M);
        ImageButton friendsButton = findViewById(R.id.A_H_S);


        // update last active here
        if (!UserInfo.userId.equals("")) {
            // ServerValue.TIMESTAMP is resolved to the server's clock when the write is applied.
            // This write also triggers the LastActive listener registered further down.
            try {
                root_ref.child("Users").child(UserInfo.userId).child("LastActive").setValue(ServerValue.TIMESTAMP);
            } catch (Exception ignore) {
            }
        }


        // start intents here
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens from the START edge, the same edge onBackPressed checks and closes.
                drawerLayout.openDrawer(GravityCompat.START);

            }
        });

        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, Friends.class);
                startActivity(intent);
            }
        });


        // links in the drawer
        ConstraintLayout profileLayout = navigationViewHeader.findViewById(R.id.H_ND_PROFILE_LAYOUT);
        LinearLayout friendsLayout = navigationViewHeader.findViewById(R.id.H_ND_FRIENDS_LAYOUT);
        LinearLayout settingsLayout = navigationViewHeader.findViewById(R.id.H_ND_SETTINGS_LAYOUT);
        LinearLayout expLayout = navigationViewHeader.findViewById(R.id.H_ND_EXP_LAYOUT);
        LinearLayout shareAppLayout = navigationViewHeader.findViewById(R.id.H_ND_SHARE_APP);
        LinearLayout rateAppLayout = navigationViewHeader.findViewById(R.id.H_ND_RATE_APP);
        LinearLayout communityGuidelinesLayout = navigationViewHeader.findViewById(R.id.H_ND_CG);
        LinearLayout termAndConditionsLayout = navigationViewHeader.findViewById(R.id.H_NV_PP_TC_LINK);
        profilePicView = navigationViewHeader.findViewById(R.id.H_ND_PROFILE_PIC);
        usernameView = navigationViewHeader.findViewById(R.id.H_ND_USERNAME);
        aboutView = navigationViewHeader.findViewById(R.id.H_ND_ABOUT);
        totalXpView = navigationViewHeader.findViewById(R.id.H_ND_TOTAL_XP);


        // reset experience here
        expLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts experience counting and shows the value ExperienceUtils holds right
                // after the restart.
                ExperienceUtils.stopMiningExperience(AppInfo.home_context);
                ExperienceUtils.startMiningExperience(AppInfo.home_context);
                totalXpView.setText(String.valueOf(ExperienceUtils.current_xp));
                Toast.makeText(Home.this, "Exp refreshed !", Toast.LENGTH_SHORT).show();
            }
        });


        // adjust profile layout margins
        setMargins(profileLayout, 0, statusBarHeight, 0, 0);

        // set click listener for profile layout
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, Profile.class);
                startActivity(intent);
            }
        });

        friendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, Friends.class);
                startActivity(intent);
            }
        });


        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares plain text: the app name as subject and a fixed line followed by the
                // share link as body. The try block swallows any failure to start the chooser.
                try {
                    Intent i1 = new Intent(android.content.Intent.ACTION_SEND);
                    i1.setType("text/plain");
                    i1.putExtra(android.content.Intent.EXTRA_SUBJECT, AppInfo.app_name);
                    String body = "\nMake friends and date!\n\n" + AppInfo.app_share_link;
                    i1.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(i1, "Share " + AppInfo.app_name));
                } catch (Exception ignore) {
                }

            }
        });


        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.app_review_link));
                startActivity(intent);
            }
        });

        communityGuidelinesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.cg_link));
                    startActivity(intent);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });

        termAndConditionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.tc_pp_link));
                    startActivity(intent);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });


        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, Settings.class);
                startActivity(intent);
            }
        });


        // get last active listener here
        last_active_vel = root_ref.child("Users").child(UserInfo.userId).child("LastActive").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    UserInfo.last_active = Long.parseLong(snapshot.getValue().toString());
                    Log.i("MNP", "time|class:h|line:94|last active updated");

                    // The invitation suspension check runs on updates only until InvitationUtils
                    // marks it as checked.
                    if (!InvitationUtils.invitation_ban_checked) {
                        new InvitationUtils(Home.this).checkIfAmSuspendedFromInvites(Home.this);
                    }
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // show rate dialog after a minute
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RateTheApp rateTheApp = new RateTheApp(Home.this, Home.this);
                    rateTheApp.showRateOurAppDialog();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }, 60000);


        // reset md
        root_ref.child("Apps").child(AppInfo.app_path).child("MetaData").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                int md_version = Integer.parseInt(snapshot.child("MdVersion").getValue().toString());

                // Example: cached version 3 and server version 4 means every value is replaced and
                // 4 is saved, so the next launch finds them equal and skips this block.
                if (md_version != AppInfo.md_version) {
                    int adTimer = Integer.parseInt(snapshot.child("AdTimer").getValue().toString());
                    int maxEverything = Integer.parseInt(snapshot.child("MaxEverything").getValue().toString());
                    int matchingAlgorithm = Integer.parseInt(snapshot.child("MatchingAlgorithm").getValue().toString());
                    String facebook_banner_1 = snapshot.child("Ads").child("Facebook").child("Banner1").getValue(String.class);
                    String facebook_interstitial_1 = snapshot.child("Ads").child("Facebook").child("Interstitial1").getValue(String.class);
                    String facebook_interstitial_2 = snapshot.child("Ads").child("Facebook").child("Interstitial2").getValue(String.class);


                    // set in sp
                    spAds.setFacebookBanner1(facebook_banner_1);
                    spAds.setFacebookInterstitial1(facebook_interstitial_1);
                    spAds.setFacebookInterstitial2(facebook_interstitial_2);
                    AdsInfo.facebook_Banner_Id = facebook_banner_1;
                    AdsInfo.facebook_Interstitial_Id = facebook_interstitial_1;
                    AdsInfo.facebook_Interstitial_Id_2 = facebook_interstitial_2;

                    spApp.setAdTimer(adTimer);
                    spApp.setMaxEverything(maxEverything);
                    spApp.setMatchingAlgo(matchingAlgorithm);
                    spApp.setMdVersion(md_version);
                    AdsInfo.adTimer = adTimer;
                    AppInfo.maxChatsAndFriends = maxEverything;
                    AppInfo.matching_algorithm = matchingAlgorithm;
                    AppInfo.md_version = md_version;
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // do nothing
            }
        });

        // listener child update grp and frd
        AppInfo.setListenerForFriends(this);


        // init view pager
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // Keeps two pages on each side of the current one alive, so switching between nearby tabs
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // cleanup
        if (Home.merlinsBeard.isConnected()) {
            serverCleanUp.doCleaning();
        }

        // set user is online
        if (!UserInfo.userId.equals("")) {
            // "o" marks the user online until onBackPressed replaces it with a timestamp.
            root_ref.child("Users").child(UserInfo.userId).child("LastSeen").setValue("o");
            SetUpLastSeenFunctionality.watchOnHome(this);
        }
    }

    //****************** APP DESTROYED *****************************************************************
    @Override
    protected void onDestroy() {
        // remove banner ad
        if (adView != null) {
            // Destroying the banner releases its resources before the activity goes away.
            adView.destroy();
        }

        // remove database listeners
        AppInfo.removeListenerForChats();
        AppInfo.removeListenerForFriend();
        AppInfo.removeListenerForGroups();
        try {
            // Each removal has its own try block, so a failure in one does not skip the removals
            // after it.
            root_ref.child("Users").child(UserInfo.userId).child("LastActive").removeEventListener(last_active_vel);
        } catch (Exception ignore) {
        }
        try {
            root_ref.child("Invitation").child("Global").limitToLast(10).removeEventListener(InvitationUtils.add_invitation_child_listener);
        } catch (Exception ignore) {
        }
        try {
            root_ref.child("Invitation").child("Global").removeEventListener(InvitationUtils.remove_invitation_child_listener);
        } catch (Exception ignore) {
        }


        // merlin unbind
        try {
            // merlin may already be unbound by onPause; any exception from unbinding again is
            // ignored.
            merlin.unbind();
        } catch (Exception ignore) {
        }

        super.onDestroy();

        //**************** reset network displayer ********
        try {
            // Cleared after super.onDestroy, so NetworkStatusDisplayer is null until the next
            // merlinInitialize.
            networkStatusDisplayer = null;
        } catch (Exception ignore) {
        }
    }

    //******** APP PAUSED ************************************************
    @Override
    protected void onPause() {
        try {
            // Unbinding before super.onPause stops network callbacks while the screen is not in
            // the foreground; onResume binds again.
            merlin.unbind();
        } catch (Exception ignore) {
        }
        super.onPause();

        try {
            // The displayer is reset after the pause; an exception, such as the field being null
            // after onDestroy, is ignored.
            networkStatusDisplayer.reset();
        } catch (Exception ignore) {
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Pairs with the unbind in onPause, so Merlin is bound only while the screen is
            // resumed.
            merlin.bind();
        } catch (Exception ignore) {
        }
    }

    //********************** APP WAS OPENED AGAIN  ***********************************************
    @Override
    public void onStart() {
        // Starts experience counting on each start; the exit path in onBackPressed is where it is
        // stopped.
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();

        // reset last seen
        if (HomeWatcher.mReceiver == null && !UserInfo.userId.equals("")) {
            root_ref.child("Users").child(UserInfo.userId).child("LastSeen").setValue("o");
            SetUpLastSeenFunctionality.watchOnHome(this);
        }

        // load profile pic again
        loadProfilePic();

        // update nav data
        usernameView.setText(UserInfo.name);
        aboutView.setText(UserInfo.about);
        totalXpView.setText(String.valueOf(ExperienceUtils.current_xp));
    }
}
