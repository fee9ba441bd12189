/*
 * Lets the user pick people for a group in one of two modes, chosen by the "ACTIVITY" extra:
 * "GROUPS_FRAGMENT" starts a new group, and "GROUP_INFO" adds participants to the existing group
 * named by "GROUP_ID". onCreate clears the shared static lists SelectedPeopleList and
 * AllPeopleList. It then fills AllPeopleList from ChatsList and FriendsList without duplicates and
 * shows it through an AllPeopleAdapter, publishing the selection adapter through
 * AppInfo.selectedPeopleAdapter. The next button checks the selection count against
 * "TOTAL_PARTICIPANTS", then either opens CreateGroup or writes each selected uid into the
 * database and closes.
 */
package com.drarero.randomchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.drarero.randomchat.R;
import com.drarero.randomchat.adapters.AllPeopleAdapter;
import com.drarero.randomchat.adapters.SelectedPeopleAdapter;
import com.drarero.randomchat.temp.AllPeopleList;
import com.drarero.randomchat.temp.ChatsList;
import com.drarero.randomchat.temp.FriendsList;
import com.drarero.randomchat.temp.SelectedPeopleList;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;

import java.util.HashMap;
import java.util.Map;

public class People extends AppCompatActivity {

    /**
     * Root of the Firebase Realtime Database; both paths written in create_group_for_participant
     * hang off it.
     */
    private DatabaseReference data_root_ref = FirebaseDatabase.getInstance().getReference();

    //data
    private int max_group_members;
    /**
     * activity is compared with equals throughout, so a launch without the "ACTIVITY" extra fails
     * at the first comparison in onCreate.
     */
    private String group_id, activity;

    //UI
    public LinearLayout selected_people_layout;
    private AdView adView;

    /**
     * Writes two mirrored records for one uid: the user's own Groups entry for group_id, and the
     * Participants/uid/Status entry under the group. Neither write waits for completion, and the
     * caller finishes the activity right after issuing them.
     */
    private void create_group_for_participant(String uid) {

        Map part_map = new HashMap();
        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own time when
        // the value is stored.
        part_map.put("Created",ServerValue.TIMESTAMP);
        part_map.put("InGroup","Y");


        // setValue replaces whatever is already stored at this group entry for the user.
        data_root_ref.child("Users")
                .child(uid)
                .child("Groups")
                .child(group_id)
                .setValue(part_map);

        data_root_ref.child("Groups")
                .child(group_id)
                .child("Participants")
                .child(uid)
                .child("Status").setValue("p");

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people);


        //ads banner
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.A_PE_AD);
        adContainer.addView(adView);
        adView.loadAd();

        //layout
        ImageButton back = findViewById(R.id.A_PE_BACK);
        TextView tile = findViewById(R.id.A_PE_TILE);
        TextView sub_title = findViewById(R.id.A_PE_SUB_TITLE);
        ImageButton search = findViewById(R.id.A_PE_SEARCH);
        selected_people_layout = findViewById(R.id.A_PE_SELECTED_PEOPLE_LL);
        RecyclerView selected_people_rec = findViewById(R.id.A_PE_SELECTED_PEOPLE_RV);
        RecyclerView all_people_rec = findViewById(R.id.A_PE_ALL_PEOPLE_RV);
        FloatingActionButton next = findViewById(R.id.A_PE_NEXT);
        TextView no_one_txt = findViewById(R.id.A_PE_NO_ONE);

        //receive data from the launching screen
        Intent intent = getIntent();
        activity = intent.getStringExtra("ACTIVITY");
        // Defaults to 0 when the extra is missing, which makes every selection fail the count
        // check on the next button.
        max_group_members = intent.getIntExtra("TOTAL_PARTICIPANTS",0);
        group_id = intent.getStringExtra("GROUP_ID");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //adapters
        RecyclerView.Adapter select_people_adapter;
        RecyclerView.Adapter all_people_adapter = null;

        // Any mode other than the two handled here keeps the layout's default titles and leaves
        // all_people_adapter null.
        if (activity.equals("GROUPS_FRAGMENT")) {

            //static instance
            AppInfo.people_activity_activity = this;

            tile.setText("New Group");
            sub_title.setText("Add participants");
            sub_title.setVisibility(View.VISIBLE);
            next.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
            // A horizontal scale of -1 mirrors the back-arrow drawable so it points forward.
            next.setScaleX(-1);

        } else if (activity.equals("GROUP_INFO")) {

            //static instance
            AppInfo.people_activity_activity = null;

            tile.setText("Add participants");
            sub_title.setVisibility(View.GONE);
            next.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
            next.setScaleX(1);
        }


        search.setVisibility(View.GONE);
        selected_people_layout.setVisibility(View.GONE);
        // Clearing both shared lists means each launch starts with no selection and a rebuilt
        // candidate list. This has to happen before the adapters are built and before the merge
        // loops below.
        SelectedPeopleList.UserIdList.clear();
        AllPeopleList.UserIdList.clear();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepts from 1 up to max_group_members inclusive. For example, with a maximum of
                // 5, three selected proceeds, six selected shows the limit toast, and zero shows
                // the "at least one" toast.
                if (SelectedPeopleList.UserIdList.size() <= max_group_members && SelectedPeopleList.UserIdList.size() > 0) {
                    if (activity.equals("GROUPS_FRAGMENT")) {
                        //launched when group is being created

                        Intent intent = new Intent(People.this, CreateGroup.class);
                        startActivity(intent);

                    } else if (activity.equals("GROUP_INFO")) {

                        //launched when group already exists, but participant is being added

                        //closing the group info activity
                        try {
                            // The surrounding catch swallows any exception, including the case
                            // where no group info screen is registered and the field is null.
                            AppInfo.group_info_activity_activity.finish();
                            AppInfo.group_info_activity_activity = null;
                        } catch (Exception e) {

                        }

                        //add chosen selected people as participants in this group
                        for (String uid : SelectedPeopleList.UserIdList) {
                            // Each selected uid gets both database records before the activity
                            // finishes.
                            create_group_for_participant(uid);
                        }


                        finish();
                    }
                } else {
                    String toast;
                    if (SelectedPeopleList.UserIdList.size() > max_group_members) {
                        if (activity.equals("GROUPS_FRAGMENT")) {
                            toast = "You can only add " + max_group_members + " participants in a group";
                        } else if (activity.equals("GROUP_INFO")) {
                            toast = "You can only add " + max_group_members + " participants in this group";
                        } else {
                            // In an unknown mode, exceeding the limit returns without showing any
                            // toast.
                            return;
                        }
                    } else {
                        toast = "Select at least one person to add.";
                    }
                    Toast.makeText(People.this, toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (activity.equals("GROUPS_FRAGMENT")) {
            //all people recycler layout
            all_people_rec.setNestedScrollingEnabled(false);
            all_people_rec.setHasFixedSize(true);
            all_people_rec.setLayoutManager(new LinearLayoutManager(this));
            // The adapter receives the mode and the maximum count.
            all_people_adapter = new AllPeopleAdapter(this, "GROUPS_FRAGMENT",max_group_members);
            all_people_rec.setAdapter(all_people_adapter);


            //setting up selected people layout
            selected_people_rec.setNestedScrollingEnabled(false);
            selected_people_rec.setHasFixedSize(true);
            selected_people_rec.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            select_people_adapter = new SelectedPeopleAdapter(this, "GROUPS_FRAGMENT");
            // A static handle to the selection adapter is kept in AppInfo alongside the activity's
            // own reference.
            AppInfo.selectedPeopleAdapter = (SelectedPeopleAdapter) select_people_adapter;
            selected_people_rec.setAdapter(select_people_adapter);

        } else if (activity.equals("GROUP_INFO")) {
            //all people recycler layout
            all_people_rec.setNestedScrollingEnabled(false);
            all_people_rec.setHasFixedSize(true);
            all_people_rec.setLayoutManager(new LinearLayoutManager(this));
            all_people_adapter = new AllPeopleAdapter(this, "GROUP_INFO",max_group_members);
            all_people_rec.setAdapter(all_people_adapter);


            //setting up selected people layout
            selected_people_rec.setNestedScrollingEnabled(false);
            selected_people_rec.setHasFixedSize(true);
            selected_people_rec.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            select_people_adapter = new SelectedPeopleAdapter(this, "GROUP_INFO");
            AppInfo.selectedPeopleAdapter = (SelectedPeopleAdapter) select_people_adapter;
            selected_people_rec.setAdapter(select_people_adapter);
        }


        //adding people from ChatsList.class or FriendsList.class into AllPeopleList.class if not already in AllPeoplelist.class
        for (String chats_uid : ChatsList.UserIdList) {
            int ind;
            try {
                ind = AllPeopleList.UserIdList.indexOf(chats_uid);
            } catch (Exception e) {
                ind = -1;
            }
            // indexOf returns -1 when the uid is absent, so only new uids are appended. For
            // example, chats [a, b] and friends [b, c] give AllPeopleList [a, b, c].
            if (ind == -1) {
                AllPeopleList.UserIdList.add(chats_uid);
            }
        }
        for (String friend_uid : FriendsList.UserIdList) {
            int ind;
            try {
                ind = AllPeopleList.UserIdList.indexOf(friend_uid);
            } catch (Exception e) {
                ind = -1;
            }
            if (ind == -1) {
                AllPeopleList.UserIdList.add(friend_uid);
            }
        }


        if (AllPeopleList.UserIdList.size() > 0) {
            no_one_txt.setVisibility(View.GONE);
            // The adapter was attached before the list was filled, so it has to be told the data
            // changed.
            all_people_adapter.notifyDataSetChanged();
        } else {
            no_one_txt.setVisibility(View.VISIBLE);
            // With no candidates, the empty-state text shows and the selection strip stays hidden.
            selected_people_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy, as the AdView is built in onCreate with
        // this activity as context.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Starts experience mining with the context stored in AppInfo.home_context on every start,
     * before calling super.onStart.
     */
    @Override
    public void onStart() {
        //mining experience
        ExperienceUtils.startMiningExperience(AppInfo.home_context);

        super.onStart();
    }

}
