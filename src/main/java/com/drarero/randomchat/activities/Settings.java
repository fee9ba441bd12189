package com.drarero.randomchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.drarero.randomchat.R;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.drarero.randomchat.utils.SettingsUtils;

public class Settings extends AppCompatActivity
{
    private AdView adView;
    ImageButton backButton;
    Switch showInviteMessageSwitch;
    TextView faqButton;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //initializing ads
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.A_S_AD);
        adContainer.addView(adView);
        adView.loadAd();

        backButton = (ImageButton) findViewById(R.id.A_S_BACK);
        showInviteMessageSwitch = (Switch) findViewById(R.id.A_S_SHOW_INVITE_MESSAGE);
        faqButton = (TextView) findViewById(R.id.A_S_FAQ);

        SettingsUtils.getShowInviteMessageFlag(this);
        showInviteMessageSwitch.setChecked(SettingsUtils.show_invite_message);

        showInviteMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                SettingsUtils.setShowInviteMessageFlag(isChecked, Settings.this);
            }
        });

        faqButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(Settings.this, Faq.class));
            }
        });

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
