package com.drarero.randomchat.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.drarero.randomchat.R;

public class AccountSuspended extends AppCompatActivity
{
    //closing this screen closes the app
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_suspended);

        ImageButton backButton = (ImageButton) findViewById(R.id.A_AS_BACK);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finishAffinity();
            }
        });
    }
}
