package com.drarero.randomchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.drarero.randomchat.R;
import com.drarero.randomchat.sharedPrefs.SpInvitation;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.drarero.randomchat.utils.InvitationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the invitation template held in InvitationUtils' statics as its card would look, and posts
 * it under Invitation/Global. Each post replaces this user's previous one.
 */
public class CreateInvitation extends AppCompatActivity {

    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    private AdView adView;
    private InvitationUtils invitationUtils;

    ImageView backgroundView, zodiacDivider;
    TextView nameView, messageView, statusView, zodiacView, purposeView, availableView, agesView, languageView;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invitation);

        //initializing ads
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.A_CI_AD)).addView(adView);
        adView.loadAd();

        invitationUtils = new InvitationUtils(this);

        ImageButton backButton = findViewById(R.id.A_CI_BACK);
        TextView editButton = findViewById(R.id.A_CI_EDIT);
        TextView postButton = findViewById(R.id.A_CI_POST);

        backgroundView = findViewById(R.id.A_CI_BACKGROUND);
        zodiacDivider = findViewById(R.id.A_CI_DOT_ZODIAC_DIVIDER);
        nameView = findViewById(R.id.A_CI_NAME);
        messageView = findViewById(R.id.A_CI_MESSAGE);
        statusView = findViewById(R.id.A_CI_STATUS);
        zodiacView = findViewById(R.id.A_CI_ZODIAC);
        purposeView = findViewById(R.id.A_CI_PURPOSE);
        availableView = findViewById(R.id.A_CI_AVAILABLE);
        agesView = findViewById(R.id.A_CI_PREFERENCE);
        languageView = findViewById(R.id.A_CI_LANGUAGE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CreateInvitation.this, EditInvitation.class));
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postInvitation();
            }
        });
    }

    //showing the template the way an invitation card shows it
    private void showInvitation() {
        nameView.setText(InvitationUtils.i_name);
        messageView.setText(InvitationUtils.i_message);

        // A decoded "None" hides the chip instead of showing the word.
        String status = invitationUtils.decodeStatus(InvitationUtils.i_status);
        statusView.setVisibility(status.equals("None") ? View.GONE : View.VISIBLE);
        statusView.setText(status);

        String zodiac = invitationUtils.decodeZodiac(InvitationUtils.i_zodiac);
        zodiacView.setVisibility(zodiac.equals("None") ? View.GONE : View.VISIBLE);
        // The divider dot follows the zodiac chip, so none is left next to a hidden zodiac.
        zodiacDivider.setVisibility(zodiac.equals("None") ? View.GONE : View.VISIBLE);
        zodiacView.setText(zodiac);

        String purpose = invitationUtils.decodePurpose(InvitationUtils.i_purpose);
        purposeView.setVisibility(purpose.equals("None") ? View.GONE : View.VISIBLE);
        purposeView.setText(purpose);

        availableView.setText(invitationUtils.decodeAvailable(InvitationUtils.i_available));
        agesView.setText(invitationUtils.decodeAges(InvitationUtils.i_ages));
        languageView.setText(invitationUtils.decodeLanguage(InvitationUtils.i_language));

        // The drawable is looked up by the name that decodeBackground returns. getIdentifier gives
        // 0 when no drawable has that name.
        backgroundView.setImageResource(getResources().getIdentifier(invitationUtils.decodeBackground(InvitationUtils.i_background), "drawable", getPackageName()));
    }

    /**
     * Writes the new invitation first, and only when that succeeds removes the previous one and
     * stores the new key. A failed post leaves both the old invitation and the stored key as they
     * were.
     */
    private void postInvitation() {
        final SpInvitation spInvitation = new SpInvitation(this);

        // Read before the write. "default" means no earlier invitation is stored.
        final String previous_invitation_key = spInvitation.loadLastInvitationKey();

        // push() makes the key on the client, so it is known before the write completes.
        DatabaseReference invitation_ref = root_ref.child("Invitation").child("Global").push();
        final String invitation_key = invitation_ref.getKey();

        Map<String, Object> invitation = new HashMap<>();
        invitation.put("Name", InvitationUtils.i_name);
        invitation.put("Message", InvitationUtils.i_message);
        invitation.put("UserId", UserInfo.userId);
        // The server puts its own time in milliseconds in place of this marker.
        invitation.put("Timestamp", ServerValue.TIMESTAMP);
        // Choices are stored as the string form of their numbers, e.g. 2 is stored as "2".
        invitation.put("Status", String.valueOf(InvitationUtils.i_status));
        invitation.put("Zodiac", String.valueOf(InvitationUtils.i_zodiac));
        invitation.put("Purpose", String.valueOf(InvitationUtils.i_purpose));
        invitation.put("Available", String.valueOf(InvitationUtils.i_available));
        invitation.put("Ages", String.valueOf(InvitationUtils.i_ages));
        invitation.put("Language", String.valueOf(InvitationUtils.i_language));
        invitation.put("Background", String.valueOf(InvitationUtils.i_background));

        invitation_ref.setValue(invitation).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    //removing the previous invitation of this user
                    if (!previous_invitation_key.equals("default")) {
                        // This removal is not awaited; the new key is stored whatever its outcome.
                        root_ref.child("Invitation").child("Global").child(previous_invitation_key).removeValue();
                    }
                    spInvitation.setLastInvitationKey(invitation_key);
                    Toast.makeText(CreateInvitation.this, "Invitation created", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(CreateInvitation.this, "An unexpected error occurred", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so edits made in EditInvitation show when it returns here.
        showInvitation();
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
        // Runs before super.onStart on every start, with AppInfo.home_context rather than this
        // activity.
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();
    }
}
