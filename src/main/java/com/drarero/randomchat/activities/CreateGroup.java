package com.drarero.randomchat.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.drarero.randomchat.R;
import com.drarero.randomchat.adapters.SelectedPeopleAdapter;
import com.drarero.randomchat.temp.SelectedPeopleList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.drarero.randomchat.utils.RandomGenerator;

import java.util.HashMap;
import java.util.Map;

public class CreateGroup extends AppCompatActivity {

    private DatabaseReference data_root_ref = FirebaseDatabase.getInstance().getReference();
    private AdView adView;

    private void create_group_for_participant(String group_id, String uid, String status) {

        Map part_map = new HashMap();
        part_map.put("Created", ServerValue.TIMESTAMP);
        part_map.put("InGroup", "Y");

        data_root_ref.child("Groups")
                .child(group_id)
                .child("Participants")
                .child(uid)
                .child("Status").setValue(status);

        data_root_ref.child("Users")
                .child(uid)
                .child("Groups")
                .child(group_id)
                .setValue(part_map);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        //ads banner
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.A_CG_AD);
        adContainer.addView(adView);
        adView.loadAd();

        ImageButton back = findViewById(R.id.A_CG_BACK);
        final EditText name_input = findViewById(R.id.A_CG_NAME);
        RecyclerView selected_people_rec = findViewById(R.id.A_CG_SELECTED_PEOPLE_RV);
        TextView create = findViewById(R.id.A_CG_CREATE);

        selected_people_rec.setHasFixedSize(true);
        selected_people_rec.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selected_people_rec.setAdapter(new SelectedPeopleAdapter(this, "CREATE_GROUP"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String group_name = name_input.getText().toString().trim();
                if (group_name.equals("")) {
                    Toast.makeText(CreateGroup.this, "Enter a group name.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String group_id = new RandomGenerator().getRandomGroupId();

                //meta data first: the groups tab reads it as soon as the user's own entry arrives
                Map meta_map = new HashMap();
                meta_map.put("Created", ServerValue.TIMESTAMP);
                meta_map.put("GroupName", group_name);
                data_root_ref.child("Groups").child(group_id).child("GroupMetaData").setValue(meta_map);

                create_group_for_participant(group_id, UserInfo.userId, "a");
                for (String uid : SelectedPeopleList.UserIdList) {
                    create_group_for_participant(group_id, uid, "p");
                }

                Toast.makeText(CreateGroup.this, "Group created", Toast.LENGTH_SHORT).show();

                //closing the people activity
                try {
                    AppInfo.people_activity_activity.finish();
                    AppInfo.people_activity_activity = null;
                } catch (Exception e) {
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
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
