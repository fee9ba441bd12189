/*
 * Shows a group's name, member count and member list. The group id and name come from the
 * launching Intent, and the members come from the static GroupMembersList. The add-member button
 * starts hidden. It is shown only when the current user's status is "a" and UserInfo.last_active
 * falls within AppInfo.anonymous_group_lifetime hours of the group's creation time, which is read
 * from an internal storage file. While alive, the activity registers itself in
 * AppInfo.group_info_activity_activity, and on destroy it clears that only if it is still the
 * registered one.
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
import com.drarero.randomchat.R;
import com.drarero.randomchat.adapters.GroupMembersAdapter;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.GroupMembersList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;

public class GroupInfo extends AppCompatActivity
{
    /**
     * Used only to read the "Groups_<id>_GroupCreated.txt" creation-time file.
     */
    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    private AdView adView;
    private String group_id,group_name;

    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);


        //initializing ads
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.A_GI_AD);
        adContainer.addView(adView);
        adView.loadAd();

        final TextView groupName = (TextView) findViewById(R.id.A_GI_GROUP_NAME);
        ImageButton back = (ImageButton) findViewById(R.id.A_GI_BACK);
        ImageButton addNewMember = (ImageButton) findViewById(R.id.A_GI_ADD_NEW_MEMBER);
        final TextView number = (TextView) findViewById(R.id.A_GI_GROUP_MEMBERS_NUMBER);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.A_GI_GROUP_MEMBERS_RV);
        // onDestroy compares against this registration so that it does not clear one made by a
        // newer instance.
        AppInfo.group_info_activity_activity = this;


        // Hidden by default, so any failure in the visibility check below leaves it hidden.
        addNewMember.setVisibility(View.GONE);



        Intent intent = getIntent();
        group_id = intent.getStringExtra("GROUP_ID");
        group_name = intent.getStringExtra("GROUP_NAME");


        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        GroupMembersAdapter groupMembersAdapter = new GroupMembersAdapter(this);
        recyclerView.setAdapter(groupMembersAdapter);
        groupName.setText(group_name);
        // The count is read once here from the static list and is not refreshed while the screen
        // stays open.
        number.setText(String.valueOf(GroupMembersList.UserIdList.size()));


        try{
            // If the current user is missing from UserIdList, indexOf gives -1 and get throws. A
            // file read that returns the sentinel string fails the condition, and a non-numeric
            // value makes parseLong throw. In every one of these cases the button stays hidden.
            // Newlines are stripped before the comparison and before parsing.
            if(GroupMembersList.StatusList.get(GroupMembersList.UserIdList.indexOf(UserInfo.userId)).equals("a")&&internalStorageFile.readFromFile("Groups_"+group_id+"_GroupCreated.txt",GroupInfo.this).replace("\n","").equals("---------exception---------")==false){
                long groupCreatedTime = Long.parseLong(internalStorageFile.readFromFile("Groups_"+group_id+"_GroupCreated.txt",GroupInfo.this).replace("\n",""));
                // The lifetime is in hours and is converted to milliseconds. For example, 24 hours
                // gives 24*60*60*1000 = 86,400,000 ms, so for a group created at T the button
                // shows until last_active exceeds T + 86,400,000.
                if(UserInfo.last_active>(groupCreatedTime + (AppInfo.anonymous_group_lifetime*60*60*1000))){
                    addNewMember.setVisibility(View.GONE);
                }else {
                    addNewMember.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){}




        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        addNewMember.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Example: with maxGroupMembers 10 and 7 members, People opens with
                // TOTAL_PARTICIPANTS 3, the number of free slots. At 10 members the toast is shown
                // instead.
                if(GroupMembersList.UserIdList.size()<AppInfo.maxGroupMembers){
                    Intent intent = new Intent(GroupInfo.this,People.class);
                    intent.putExtra("ACTIVITY","GROUP_INFO");
                    intent.putExtra("TOTAL_PARTICIPANTS",(AppInfo.maxGroupMembers - (GroupMembersList.UserIdList.size())));
                    intent.putExtra("GROUP_ID",group_id);
                    startActivity(intent);
                }else {
                    Toast.makeText(GroupInfo.this,"You can have only "+AppInfo.maxGroupMembers+" members in a group.",Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        // The shared reference is cleared only if it still points here, since a newer GroupInfo
        // may have replaced it.
        if(AppInfo.group_info_activity_activity == this){
            AppInfo.group_info_activity_activity = null;
        }
        super.onDestroy();
    }
    @Override
    public void onStart()
    {
        // This runs on every start, with the shared home context rather than this activity.
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();
    }
}
