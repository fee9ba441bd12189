package com.drarero.randomchat.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.drarero.randomchat.R;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;

public class Briefing extends AppCompatActivity
{
    private AdView adView;
    ImageButton backButton;
    TextView titleText, descriptionText;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_briefing);

        //initializing ads
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.A_B_AD);
        adContainer.addView(adView);
        adView.loadAd();

        backButton = (ImageButton) findViewById(R.id.A_B_BACK);
        titleText = (TextView) findViewById(R.id.A_B_TITLE);
        descriptionText = (TextView) findViewById(R.id.A_B_DESCRIPTION);

        titleText.setText(getIntent().getStringExtra("TITLE"));
        descriptionText.setText(getIntent().getStringExtra("DESCRIPTION"));

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();
    }
}
