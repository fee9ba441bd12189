package com.drarero.randomchat.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.drarero.randomchat.R;
import com.drarero.randomchat.utils.AppInfo;

public class UpdateApp extends AppCompatActivity {

    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();

    TextView titleText,messageText;
    Button updateButton,notNowButton;
    private String url = "";

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);

        ImageButton backButton = findViewById(R.id.A_UA_BACK);
        titleText = findViewById(R.id.A_UA_UPDATE_TITLE);
        messageText = findViewById(R.id.A_UA_UPDATE_MESSAGE);
        updateButton = findViewById(R.id.A_UA_UPDATE);
        notNowButton = findViewById(R.id.A_UA_NOT_NOW);

        notNowButton.setVisibility(View.GONE);

        root_ref.child("Apps").child(AppInfo.app_path).child("Update").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    String force_update = snapshot.child("ForceUpdate").getValue(String.class);
                    String message = snapshot.child("UpdateMessage").getValue(String.class);
                    String title = snapshot.child("UpdateTitle").getValue(String.class);
                    url = snapshot.child("UpdateUrl").getValue(String.class);

                    titleText.setText(title);
                    messageText.setText(message);
                    if(force_update.equals("true")) {
                        notNowButton.setVisibility(View.GONE);
                    }
                    else {
                        notNowButton.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e) {}
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    finish();
                } catch (Exception e) {}
            }
        });

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nowIntent = new Intent(UpdateApp.this, Home.class);
                startActivity(nowIntent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
