/*
 * Shows a help screen with a banner ad, a back button and three tappable entries, each of which
 * opens Briefing with a fixed title and description passed as the "TITLE" and "DESCRIPTION" string
 * extras. The ad view is created and loaded in onCreate and released in onDestroy. On each start
 * of the activity, ExperienceUtils.startMiningExperience is called with the shared
 * AppInfo.home_context before the platform's onStart runs.
 */
package com.drarero.randomchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.drarero.randomchat.R;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;

public class Faq extends AppCompatActivity
{
    /**
     * Kept as a field, unlike its container, so that onDestroy can release it.
     */
    private AdView adView;
    ImageButton backButton;
    ConstraintLayout howReportsWorkLayout, fakeReportsLayout, experiencePointsLayout;

        @Override
        public void onBackPressed() {
            // The system back action closes this screen the same way the on-screen back button
            // does.
            finish();
        }
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_faq);


            //initializing ads
            adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
            // The cast assumes A_FAQ_AD is a LinearLayout in activity_faq; any other view type
            // there throws ClassCastException when the screen opens.
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.A_FAQ_AD);
            adContainer.addView(adView);
            adView.loadAd();

            backButton = (ImageButton) findViewById(R.id.A_FAQ_BACK);

            howReportsWorkLayout = (ConstraintLayout) findViewById(R.id.A_FAQ_L_HRW);
            fakeReportsLayout = (ConstraintLayout) findViewById(R.id.A_FAQ_L_FR);
            experiencePointsLayout = (ConstraintLayout) findViewById(R.id.A_FAQ_L_EP);

            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finish();
                }
            });
            // This listener and the two below follow one pattern: a new Intent to Briefing
            // carrying a title and a description string, started on top of this activity.
            howReportsWorkLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Faq.this,Briefing.class);
                    intent.putExtra("TITLE","How reports work ?");
                    intent.putExtra("DESCRIPTION","Whenever you encounter a user who isn't following the community guidelines please report that user by pressing the 'Report' option in the 3-dot-menu in chats. You can also report the individual messages sent by a user by long pressing on the message you want to report [ Recommended ]. You can only report a user once, if you report more than one time then only your latest report counts. Too many reports against you may result in permanent account suspension. For more info check out the community guidelines.");
                    startActivity(intent);
                }
            });
            fakeReportsLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Faq.this,Briefing.class);
                    intent.putExtra("TITLE","Fake reports");
                    intent.putExtra("DESCRIPTION","Please refrain yourself from reporting someone out for no reason. On the other hand if you believe someone has repored you for fake reasons, you need not to worry because each report is reviewed by the moderators before any action. Fake reporting by you may result in your account suspension.");
                    startActivity(intent);
                }
            });
            experiencePointsLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Faq.this,Briefing.class);
                    intent.putExtra("TITLE","Experience points");
                    intent.putExtra("DESCRIPTION","For about every 5 minutes in app time you earn 10 exp points. You gonna require exp points for things like replying to an invitation and many more upcoming features. By tapping on the Exp in navigation drawer you can refresh it.");
                    startActivity(intent);
                }
            });

        }

    @Override
    public void onDestroy() {
        // adView is null only if onCreate never reached the AdView construction; the check keeps
        // destroy from throwing in that case.
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
            // This runs on every start of the activity, not only the first. It is passed the
            // shared home context rather than this activity.
            ExperienceUtils.startMiningExperience(AppInfo.home_context);
            super.onStart();
    }
    }
