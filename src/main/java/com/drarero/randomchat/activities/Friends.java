/*
 * Lists friends in a RecyclerView whose FriendsAdapter is also published through
 * AppInfo.friendsAdapter, with a banner ad and a back button. Network helpers from the Merlin
 * library are created in onCreate. Merlin is bound in onResume and unbound in onPause and again in
 * onDestroy; the status displayer is reset on pause and cleared on destroy. These helpers are
 * static fields, so each new instance overwrites the objects of the one before. Every Merlin call
 * sits in a try/catch that ignores failure.
 */
package com.drarero.randomchat.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.drarero.randomchat.R;
import com.drarero.randomchat.adapters.FriendsAdapter;
import com.drarero.randomchat.merlinDisplay.NetworkStatusDisplayer;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;

public class Friends extends AppCompatActivity
{
    private RecyclerView recycler_view;
    private ImageButton back;
    private AdView adView;
    /**
     * Public and static, so these are shared by every instance and reachable from other classes;
     * each merlinInitialize call replaces all three.
     */
    public static Merlin merlin;
    public static MerlinsBeard merlinsBeard;
    public static NetworkStatusDisplayer networkStatusDisplayer;

    /**
     * Must run before onResume, because onResume binds merlin; onCreate calls it right after the
     * ad setup.
     */
    private void merlinInitialize() {
        merlinsBeard = new MerlinsBeard.Builder().build(this);
        networkStatusDisplayer = new NetworkStatusDisplayer(getResources(), merlinsBeard);
        merlin = new Merlin.Builder().build(this);
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);


        //initializing ads
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.A_F_AD);
        adContainer.addView(adView);
        adView.loadAd();

        //Merlin
        merlinInitialize();

        back = (ImageButton) findViewById(R.id.A_F_BACK);

        recycler_view = (RecyclerView) findViewById(R.id.A_F_RV);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(layoutManager);


        FriendsAdapter friendsAdapter = new FriendsAdapter(this);
        // The same adapter instance is stored globally and attached to the list, so a notify call
        // made through AppInfo.friendsAdapter refreshes this screen.
        AppInfo.friendsAdapter = friendsAdapter;
        recycler_view.setAdapter(AppInfo.friendsAdapter);
        AppInfo.friendsAdapter.notifyDataSetChanged();


        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        // This unbinds again after the unbind in onPause. Any exception, including one from a null
        // merlin, is swallowed so that super.onDestroy is still reached.
        try{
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
        // The reset runs after super.onPause, and a null displayer is absorbed by the catch.
        try{networkStatusDisplayer.reset();}catch (Exception e){}
    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Binding on each resume pairs with the unbind in onPause.
            merlin.bind();
        }catch (Exception e){}
    }
    @Override
    public void onStart()
    {
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();
    }
}
