/*
 * Shows a rate-the-app dialog on every second call to showRateOurAppDialog, and only if the user
 * has not accepted it within the last seven days. showRateOurAppDialog creates the SpApp prefs,
 * builds the dialog through prepareDialog, checks the stored enter count and last-rated time, then
 * saves the count plus one. Ok records the current time as last rated and opens
 * AppInfo.app_review_link. Later only dismisses, so the dialog returns on the next eligible call.
 */
package com.drarero.randomchat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.sharedPrefs.SpApp;

public class RateTheApp
{
    private Context context;
    private Activity activity;
    private Dialog dialogRateTheApp;
    /**
     * Assigned in showRateOurAppDialog before prepareDialog runs; the Ok listener reads it, so the
     * dialog must be built through that method.
     */
    SpApp appPrefs;

    public RateTheApp(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
    }

    private void prepareDialog(final Context context)
    {
        dialogRateTheApp = new Dialog(context);
        dialogRateTheApp.setContentView(R.layout.dialog_layout_1000);
        TextView d_id_title = dialogRateTheApp.findViewById(R.id.D_TEMPLATE_1000_TITLE);
        TextView d_id_description = dialogRateTheApp.findViewById(R.id.D_TEMPLATE_1000_DESCRIPTION);
        TextView d_id_button_right = dialogRateTheApp.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        TextView d_id_button_left = dialogRateTheApp.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        d_id_button_right.setText("Ok");
        d_id_button_left.setText("Later");
        d_id_button_right.setTextColor(context.getResources().getColor(R.color.F_Light_Blue));
        d_id_button_left.setTextColor(context.getResources().getColor(R.color.F_Light_Blue));
        d_id_title.setText("Rate the app");
        d_id_description.setText("You seem to have used the app a few times now. If you like the app please rate it on the play store.");

        d_id_button_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogRateTheApp.dismiss();
            }
        });

        d_id_button_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stored before the link is opened, so the seven-day wait starts even when no
                // activity can handle the intent and the exception below is swallowed.
                appPrefs.setLastRated(System.currentTimeMillis());
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.app_review_link));
                    context.startActivity(intent);
                }catch (Exception e)
                {
                    //do nothing
                }
                dialogRateTheApp.dismiss();
            }
        });

        // A transparent window background lets only the layout's own drawing show.
        dialogRateTheApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRateTheApp.setCanceledOnTouchOutside(false);
    }

    public void showRateOurAppDialog()
    {
        appPrefs = new SpApp(context);
        long count = appPrefs.loadAppEnterCount();
        prepareDialog(context);
        // Even counts are eligible: a stored count of 0 can show the dialog and saves 1, so the
        // next call, reading 1, is skipped.
        if(count %2 == 0)
        {
            // A stored 0 counts as never rated; otherwise 7 * 24 * 3600 * 1000 = 604,800,000 ms,
            // one week, must have passed, a product that fits in an int.
            if(appPrefs.loadLastRated() == 0 || System.currentTimeMillis() >= appPrefs.loadLastRated()+(7 * 24 * 3600 * 1000))
            {
                dialogRateTheApp.show();
                dialogRateTheApp.getWindow().setLayout((int)(AppInfo.getScreenWidth(activity) * 1),(int)(AppInfo.getScreenHeight(activity) * 1));
            }
        }
        appPrefs.setAppEnterCount(count+1);
    }
}
