package com.drarero.randomchat.activities;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.drarero.randomchat.R;

/**
 * THIS SCREEN SIGNS THE USER OUT AND WIPES ALL OF THIS APP'S DATA ON THE DEVICE.
 */
public class ManageSpace extends AppCompatActivity {
    //VARIABLES
    //FIREBASE
    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    //USER INTERFACE VIEWS
    Button clearDataButton;
    ImageButton backButton;

    //METHODS - PURPOSE
    //ON BACK PRESSED
    @Override
    public void onBackPressed() {
        finish();
    }

    //ON CREATE METHOD
    @Override

    protected void onCreate (Bundle savedInstanceState) {
        //CALLING SUPER CLASS ONCREATE METHOD
        super.onCreate(savedInstanceState);
        //INFLATING THE XML LAYOUT AS CONTENT VIEW
        setContentView(R.layout.activity_manage_space);

        //CAPTURING THE VIEWS FROM LAYOUT
        clearDataButton = (Button) findViewById(R.id.A_MS_CLEAR_DATA);
        backButton = (ImageButton) findViewById(R.id.A_MS_BACK);

        //ADDING CLICK LISTENER TO BACK BUTTON
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });

        //ADDING CLICK LISTENER TO DATA CLEAR BUTTON
        clearDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    String userId = firebaseUser.getUid();
                    // THE TOKEN IS OVERWRITTEN WITH "*" WHILE THE USER IS STILL SIGNED IN.
                    // SIGN-OUT AND THE WIPE RUN IN onComplete, WHICH FIRES WHETHER THE WRITE
                    // SUCCEEDED OR FAILED.
                    databaseReference.child("Users").child(userId).child("NToken").setValue("*").addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete (@NonNull Task<Void> task) {
                            //signing out of firebase
                            FirebaseAuth.getInstance().signOut();
                            try {
                                //removing data from the device
                                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                                // clearApplicationUserData ALSO KILLS THE APP PROCESS, SO IT MUST
                                // BE THE LAST STEP.
                                activityManager.clearApplicationUserData();
                            } catch (Exception e) {

                            }
                        }
                    });

                } else {
                    // WITH NO SIGNED-IN USER THERE IS NO TOKEN TO OVERWRITE, SO ONLY THE DEVICE
                    // DATA IS WIPED.
                    try {
                        //removing data from the device
                        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                        activityManager.clearApplicationUserData();
                    } catch (Exception e) {

                    }
                }
            }
        });

    }
}
