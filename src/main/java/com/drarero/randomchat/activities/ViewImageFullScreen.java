package com.drarero.randomchat.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.drarero.randomchat.R;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ViewImageFullScreen extends AppCompatActivity {

    private AdView adView;
    private String img_url;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_view_image_full_screen);

        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.A_VIFS_AD);
        adContainer.addView(adView);
        adView.loadAd();

        img_url = getIntent().getStringExtra("IMAGE_URL");

        ZoomageView zoomImage = findViewById(R.id.A_VIFS_ZOOM_IMAGE);
        ImageButton back = findViewById(R.id.A_VIFS_BACK);

        Picasso picasso = Picasso.get();
        picasso.setLoggingEnabled(false);
        picasso.setIndicatorsEnabled(false);
        picasso.load(img_url).networkPolicy(NetworkPolicy.OFFLINE)
                .into(zoomImage, new Callback() {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError(Exception e) {
                        Picasso picasso2 = Picasso.get();
                        picasso2.setLoggingEnabled(false);
                        picasso2.setIndicatorsEnabled(false);
                        picasso2.load(img_url).into(zoomImage);
                    }
                });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();
    }
}
