package com.drarero.randomchat.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.drarero.randomchat.R;
import com.drarero.randomchat.merlinDisplay.NetworkStatusDisplayer;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.drarero.randomchat.utils.RandomGenerator;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class MeetNewPeople extends AppCompatActivity {

    private DatabaseReference root_ref;

    //to display the network status
    private MerlinsBeard merlinsBeard;
    private NetworkStatusDisplayer networkStatusDisplayer;

    private Merlin merlin;

    private Handler handler_end;
    private LinearLayout progressBar;
    private TextView start_searching,stop_searching;
    private AdView adView;

    private boolean is_searching = false;
    private boolean last_active_set = false;

    private Thread search_thread;
    private ValueEventListener wait_vel;
    private CountDownLatch latch;

    private int search_choice,search_loop;

    private int done;

    //algorithm variables
    private String is_group = "false";
    private String you_do;//"search" or "wait"

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump interceptors act on views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }


    @Override
    public void onBackPressed() {
        // Finishing runs onDestroy, which stops any search in progress.
        finish();
    }

    private class RunAlgorithm extends Thread {

        @Override
        public void run() {
            Log.i("MNP","time|class:mnp|line:158|run_algorithm");
            if(!is_searching) {
                done = 0;
                is_searching = true;

                //boys wait or search with equal chance while girls wait 90% of the times and search 10% of the times
                if(UserInfo.gender.equals("M")) {
                    // nextInt(10) + 1 gives 1 to 10. The five odd values mean wait, so waiting and
                    // searching are equally likely.
                    int randomNumber = new Random().nextInt(10) + 1;
                    if(randomNumber%2!=0) {
                        you_do = "wait";
                    }
                    else
                    {
                        you_do = "search";
                    }
                }
                else if(UserInfo.gender.equals("F")) {
                    // Only the value 2 out of 1 to 10 means search, which gives the 10% search
                    // chance.
                    int randomNumber = new Random().nextInt(10) + 1;
                    if (randomNumber != 2) {
                        you_do = "wait";
                    } else {
                        you_do = "search";
                    }
                }

                Log.i("MNP","time|class:mnp|line:179|you_do"+you_do);

                if(you_do.equals("wait")) {
                    // Waiting publishes an entry under People/Global keyed by this user's id. Its
                    // server-side creation time lets searchers skip stale entries.
                    Map mp = new HashMap();
                    mp.put("Created", ServerValue.TIMESTAMP);
                    mp.put("Gender", UserInfo.gender);
                    root_ref.child("People").child("Global").child(UserInfo.userId)
                            .setValue(mp).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The listener is attached only after the write completes, so its
                            // first snapshot already holds this entry.
                            wait_vel = root_ref.child("People").child("Global").child(UserInfo.userId).addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    try {
                                        Log.i("MNP","time|class:mnp|line:194|wait_on_data_changed");
                                        String chat_id = "",user_id = "";
                                        // Until a searcher writes ChatId and UserId, these
                                        // children are absent. getValue() is then null and
                                        // toString() throws, so both ids stay empty and no match
                                        // is taken.
                                        try {
                                            chat_id = (dataSnapshot.child("ChatId").getValue().toString());
                                            user_id = (dataSnapshot.child("UserId").getValue().toString());
                                        }
                                        catch (Exception e)
                                        {

                                        }

                                        // done stops a second navigation if the listener fires
                                        // again or the search was stopped.
                                        if (!(chat_id.equals(""))&&(!user_id.equals(""))&&you_do.equals("wait")&&done==0) {
                                            done++;
                                            progressBar.setVisibility(View.GONE);
                                            // Detach before leaving so later changes to this entry
                                            // do not open Messaging twice.
                                            removeListener();
                                            Intent intent = new Intent(MeetNewPeople.this, Messaging.class);
                                            intent.putExtra("CHAT_ID", chat_id);
                                            intent.putExtra("USER_ID", user_id);
                                            intent.putExtra("IS_GROUP", is_group);
                                            intent.putExtra("ACTIVITY","MNP");
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // Cancelling only clears is_searching, which lets start
                                    // searching run the algorithm again.
                                    is_searching=false;
                                }
                            });
                        }
                    });
                }
                else if(you_do.equals("search")) {

                    // LastActive is written once per screen instance, however many searches run.
                    if(!last_active_set) {
                        root_ref.child("Users").child(UserInfo.userId).child("LastActive").setValue(ServerValue.TIMESTAMP);
                        last_active_set = true;
                    }

                    search_thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each pass reads the whole waiting list once and tries one entry.
                            // Passes repeat until a match interrupts the thread or stopSearching
                            // clears the shared flag.
                            do {
                                Log.i("MNP","time|class:mnp|line:241|do");

                                Random random = new Random();
                                // This is a 1-based position in the waiting list, from 1 to
                                // matching_algorithm. If the list has fewer entries, no entry is
                                // reached and the pass ends without a match.
                                search_choice = random.nextInt(AppInfo.matching_algorithm) + 1;

                                search_loop = 0;
                                // A fresh latch per pass makes this thread wait for the one-off
                                // read below before it starts the next pass.
                                latch = new CountDownLatch(1);
                                root_ref.child("People").child("Global").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // Children are visited in snapshot order, so the chosen
                                        // number picks the entry at that position.
                                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                                            try {
                                                search_loop++;

                                                if (search_loop == search_choice && done == 0) {

                                                    String user_id = data.getKey();

                                                    long start_time = 0;
                                                    try {
                                                        // A missing or non-numeric Created leaves start_time
                                                        // at 0.
                                                        start_time = Long.parseLong(data.child("Created").getValue().toString());
                                                    } catch (Exception e) {

                                                    }

                                                    // An entry is accepted only if this user's
                                                    // last_active is less than 30 seconds after the
                                                    // entry was created. For example, Created 1,000,000
                                                    // accepts last_active up to 1,029,999.
                                                    if (UserInfo.last_active < start_time + 30000L) {
                                                        if (you_do.equals("search") && done == 0 && !search_thread.isInterrupted()) {
                                                            if (!UserInfo.userId.equals(user_id)) {
                                                                // Raising done first keeps later entries and the
                                                                // waiting listener from starting a second chat.
                                                                done++;

                                                                //stop the progress bar
                                                                progressBar.setVisibility(View.GONE);

                                                                //stop the current thread
                                                                search_thread.interrupt();

                                                                // The searcher creates the chat id. The waiter
                                                                // learns it only through fillInData.
                                                                String chat_id = new RandomGenerator().getRandomChatId();

                                                                //fill the data
                                                                fillInData(user_id, chat_id);

                                                                //go to the messaging screen
                                                                Intent intent = new Intent(MeetNewPeople.this, Messaging.class);
                                                                intent.putExtra("CHAT_ID", chat_id);
                                                                intent.putExtra("USER_ID", user_id);
                                                                intent.putExtra("IS_GROUP", is_group);
                                                                intent.putExtra("ACTIVITY","MNP");
                                                                startActivity(intent);

                                                                finish();
                                                            } else {
                                                                // The chosen entry is this user's own. It is removed
                                                                // so later passes cannot pick it.
                                                                try {
                                                                    root_ref.child("People").child("Global").child(UserInfo.userId).removeValue();
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        //the waiting entry is too old, remove it
                                                        try {
                                                            root_ref.child("People").child("Global").child(user_id).removeValue();
                                                        } catch (Exception e) {

                                                        }
                                                    }

                                                    Log.i("MNP","class:mnp|line:288|break_matched");
                                                    break;
                                                }
                                                else
                                                {
                                                    // Another path has already matched or stopped, so
                                                    // reading stops here.
                                                    if(done > 0)
                                                    {
                                                        search_thread.interrupt();
                                                        break;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Log.i("MNP", "class:mnp|line:296|exception_outer_try");
                                            }
                                        }
                                        // Released after the loop, with or without a match, so the
                                        // search thread moves on.
                                        latch.countDown();
                                        Log.i("MNP","class:mnp|line:300|latch_break_down---------------------------->");
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        // Also released on a failed read, so the search thread is
                                        // not blocked forever.
                                        latch.countDown();
                                    }
                                });

                                try {
                                    latch.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // keep the interrupt, so that the loop below ends the search
                                    Thread.currentThread().interrupt();
                                }
                            } while (!search_thread.isInterrupted()&&AppInfo.continue_mnp_search_thread);

                            // Cleared only after the loop ends, so a new search cannot start while
                            // this thread is still running.
                            is_searching = false;
                        }
                    });
                    search_thread.start();
                }
            }
        }
    }

    /**
     * Overwrites the waiting user's whole entry with ChatId and UserId, which replaces Created and
     * Gender. That change fires the waiter's listener, which then opens the same chat.
     */
    private void fillInData(String user_id,String chat_id)
    {
        //hands the chat id and this user's id to the waiting user
        try {
            Map mp = new HashMap();
            mp.put("ChatId", chat_id);
            mp.put("UserId", UserInfo.userId);
            root_ref.child("People").child("Global").child(user_id).setValue(mp);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Detaches the waiting listener and clears is_searching. Failures are ignored so the caller
     * goes on.
     */
    private void removeListener()
    {
        try {
            root_ref.child("People").child("Global").child(UserInfo.userId).removeEventListener(wait_vel);
        }
        catch (Exception e)
        {

        }
        is_searching = false;
    }

    /**
     * Called from the stop button and from onDestroy. Clearing the shared flag ends the search
     * loop after its current pass. done++ keeps pending callbacks from opening a chat, and this
     * user's waiting entry is removed so no searcher picks it.
     */
    private void stopSearching()
    {
        try{
            AppInfo.continue_mnp_search_thread = false;

            done++;
            progressBar.setVisibility(View.GONE);
            stop_searching.setVisibility(View.GONE);
            start_searching.setVisibility(View.VISIBLE);


            try {
                search_thread.interrupt();
            }
            catch (Exception e)
            {

            }

            removeListener();

               try {
                   root_ref.child("People").child("Global").child(UserInfo.userId).removeValue();
               } catch (Exception e) {

               }


            Log.i("MNP","class:mnp|line:158|algorithm_stopped");
        }
        catch (Exception e)
        {

        }
    }

    private void merlinInitialize()
    {
        merlinsBeard = new MerlinsBeard.Builder().build(this);
        networkStatusDisplayer = new NetworkStatusDisplayer(getResources(),merlinsBeard);

        merlin = new Merlin.Builder().build(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_new_people);

        root_ref = FirebaseDatabase.getInstance().getReference();
        ImageButton mnp_back = findViewById(R.id.mnp_back);
        progressBar = findViewById(R.id.mnp_progressBar);
        start_searching = findViewById(R.id.mnp_start_searching);
        stop_searching = findViewById(R.id.mnp_stop_searching);
        LinearLayout mnp_gender_selection = findViewById(R.id.mnp_gender_selection_layout);

        merlinInitialize();

        //the ad space
        LinearLayout mnp_ad = findViewById(R.id.mnp_banner_ad);
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        mnp_ad.addView(adView);
        adView.loadAd();

        progressBar.setVisibility(View.GONE);
        start_searching.setVisibility(View.VISIBLE);
        stop_searching.setVisibility(View.GONE);

        mnp_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mnp_gender_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(MeetNewPeople.this, "Coming in the next update !", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,-400);
                toast.show();
            }
        });

        start_searching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_searching is set inside RunAlgorithm, so a new run is refused while one is
                // active.
                if(!is_searching) {
                    if(merlinsBeard.isConnected()) {
                        // Set before the thread starts. stopSearching clears it to end the search
                        // loop.
                        AppInfo.continue_mnp_search_thread = true;

                        progressBar.setVisibility(View.VISIBLE);
                        start_searching.setVisibility(View.GONE);
                        stop_searching.setVisibility(View.VISIBLE);

                        new RunAlgorithm().start();
                    }
                    else {
                        Toast.makeText(MeetNewPeople.this, "Poor or no internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        stop_searching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop searching
                stopSearching();
            }
        });

        // The screen closes itself after 60 seconds. onDestroy removes this callback.
        handler_end = new Handler();
        handler_end.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },60000);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Stops the search thread and removes this user's waiting entry so it does not outlive the
        // screen.
        stopSearching();

        try {
            handler_end.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
        try {
            merlin.unbind();
        } catch (Exception e) {

        }
        super.onDestroy();

        try{
            networkStatusDisplayer = null;
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onPause() {
        try{
            // Network monitoring is bound only while the screen is in the foreground. onResume
            // binds it again.
            merlin.unbind();
        }
        catch (Exception e)
        {

        }
        super.onPause();
        try{
            networkStatusDisplayer.reset();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            merlin.bind();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onStart() {
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();
    }
}
