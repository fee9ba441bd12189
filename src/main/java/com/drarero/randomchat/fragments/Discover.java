/*
 * Shows the invitations screen, with buttons to create or join an invitation, an info dialog with
 * the user's report count, and a contact-support action. Once a ban check has finished, it
 * switches which controls are visible; that check is held in shared static flags that this
 * fragment only reads. onCreateView wires the views and then calls transformLayout.
 * transformLayout either applies the ban state or schedules a retry through continueHandler,
 * repeating every 1.5 seconds until the check is done. The contact-support path writes a database
 * record under a token kept in preferences, then opens an email chooser carrying that token.
 */
package com.drarero.randomchat.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.CreateInvitation;
import com.drarero.randomchat.activities.Invitation;
import com.drarero.randomchat.sharedPrefs.SpApp;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.InvitationUtils;

import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.R.id.*;
import static com.drarero.randomchat.utils.InvitationUtils.*;

@SuppressWarnings("ConstantConditions")
public class Discover extends Fragment
{
    TextView unbanInfoText, checkingBansText;
    /**
     * Holds the handler of the latest scheduled retry, so onDestroyView can cancel the one retry
     * that is pending.
     */
    Handler retryHandler;

    SpApp appPrefs;
    DatabaseReference databaseRoot;
    /**
     * Key of this user's contact-support record, either read back from preferences or created by
     * push(). The completion callbacks read it to build the email text.
     */
    String contactSupportToken;

    LinearLayout permanentBanLayout;
    Button createInvitationButton;

    // Retries the layout update until the ban check has finished
    private void continueHandler()
    {
        // A new handler is created for each retry and replaces the previous one. Only the newest
        // handler is kept for cancellation.
        retryHandler = new Handler();

        retryHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the retry if the layout was already applied. Otherwise transformLayout
                // either applies it or calls back here, so retries repeat every 1500 ms until the
                // check finishes.
                if (!invite_layout_set)
                {
                    transformLayout();
                }
            }
        }, 1500);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_discover, container, false);
        appPrefs = new SpApp(getContext());
        databaseRoot = FirebaseDatabase.getInstance().getReference();

        // These views must be found before transformLayout runs at the end of this method, because
        // it toggles their visibility.
        permanentBanLayout = root.findViewById(F_D_ICSL);
        unbanInfoText = root.findViewById(F_D_UNBAN_INFO);
        checkingBansText = root.findViewById(F_D_CHECKING_FOR_BANS);

        createInvitationButton = root.findViewById(F_D_CAI_BUTTON);
        createInvitationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent createInvitationIntent = new Intent(getActivity(), CreateInvitation.class);
                startActivity(createInvitationIntent);
            }
        });
        Button joinInvitationButton = root.findViewById(F_D_JAI_BUTTON);
        joinInvitationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent joinInvitationIntent = new Intent(getActivity(), Invitation.class);
                startActivity(joinInvitationIntent);
            }
        });

        FloatingActionButton invitationInfo = root.findViewById(F_D_INVITATION_INFO);
        invitationInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Until the ban check has finished, a tap does nothing, since the report count is
                // not known yet.
                if (invitation_ban_checked)
                {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.dialog_layout_1003);
                    final TextView message = dialog.findViewById(D_T_1003_DISPLAY_DATA);
                    TextView closeButton = dialog.findViewById(D_T_1003_BUTTON_RIGHT);
                    message.setText("Invitations let you connect with other users based on your likes or dislikes. If your invitations will get reported 20 times, you will not be able to create anymore invitations. Currently there are " + invite_bans_count + " reports against you.");
                    closeButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Sizes the shown dialog to the full screen width and height; the 1.0 factors
                    // leave both dimensions unchanged.
                    dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(getActivity()) * 1.0), (int) (AppInfo.getScreenHeight(getActivity()) * 1.0));

                }
            }
        });

        Button contactSupportButton = root.findViewById(F_D_CS_BUTTON);
        contactSupportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty saved token means no record was created yet. Otherwise the saved token
                // is reused, so repeated taps write to one record instead of creating new ones.
                if (!appPrefs.loadContactSupportToken().equals(""))
                {
                    contactSupportToken = appPrefs.loadContactSupportToken();

                    Map<String, Object> contactSupportDetails = new HashMap<>();
                    contactSupportDetails.put("UserId", UserInfo.userId);
                    contactSupportDetails.put("Timestamp", ServerValue.TIMESTAMP);

                    // setValue replaces the whole record with the user id and a server-side
                    // timestamp. The email chooser opens once the write completes, whether or not
                    // it succeeded, because the task result is never checked.
                    databaseRoot.child("InvitationContactSupport").child(contactSupportToken).setValue(contactSupportDetails).addOnCompleteListener(new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<Void> task)
                        {
                            try
                            {
                                String message = "Contact support token : " + contactSupportToken + ". Please write your issue below. You will receive a reply from us within two business days.";

                                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@contact.example", null));
                                email.putExtra(Intent.EXTRA_SUBJECT, "Suspended from invitations : Contact support");
                                email.putExtra(Intent.EXTRA_TEXT, message);

                                // Any exception while opening the chooser, such as the fragment no
                                // longer being attached, is swallowed, so the user simply sees
                                // nothing happen.
                                startActivity(Intent.createChooser(email, "Choose an Email client :"));
                            } catch (Exception ignored)
                            {

                            }
                        }
                    });
                } else
                {
                    // push() generates a unique key on the client without waiting on the network.
                    // The key is saved to preferences before the write, so later taps take the
                    // reuse branch above.
                    DatabaseReference contactSupportReference = databaseRoot.child("InvitationContactSupport").push();
                    contactSupportToken = contactSupportReference.getKey();
                    appPrefs.setContactSupportToken(contactSupportToken);

                    Map<String, Object> contactSupportDetails = new HashMap<>();
                    contactSupportDetails.put("UserId", UserInfo.userId);
                    contactSupportDetails.put("Timestamp", ServerValue.TIMESTAMP);
                    // updateChildren sets only these two fields. As in the other branch, the
                    // callback opens the chooser even when databaseError is non-null.
                    databaseRoot.child("InvitationContactSupport").child(contactSupportToken).updateChildren(contactSupportDetails, new DatabaseReference.CompletionListener()
                    {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                        {
                            try
                            {
                                String message = "Contact support token : " + contactSupportToken + ". Please write your issue below. You will receive a reply from us within two business days.";

                                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@contact.example", null));
                                email.putExtra(Intent.EXTRA_SUBJECT, "Suspended from invitations : Contact support");
                                email.putExtra(Intent.EXTRA_TEXT, message);

                                startActivity(Intent.createChooser(email, "Choose an Email client :"));
                            } catch (Exception ignored)
                            {
                            }
                        }
                    });
                }
            }
        });
        // Applies the ban state now if the check is ready, or starts the retry loop.
        transformLayout();
        return root;
    }

    /**
     * Once the check is done, shows exactly one of three states: the permanent-ban panel, the
     * temporary-ban message, or the create button, and hides the checking text in each case. A
     * permanent ban takes precedence over a temporary one. For example, with both
     * invite_permanent_banned and invite_temp_banned true, only the permanent-ban panel is shown.
     */
    public void transformLayout()
    {
        if (invitation_ban_checked)
        {
            // Marking the layout as set makes any pending retry return without doing anything.
            invite_layout_set = true;
            if (invite_permanent_banned)
            {
                unbanInfoText.setVisibility(View.GONE);
                checkingBansText.setVisibility(View.GONE);
                createInvitationButton.setVisibility(View.GONE);
                permanentBanLayout.setVisibility(View.VISIBLE);
            } else if (invite_temp_banned)
            {
                checkingBansText.setVisibility(View.GONE);
                createInvitationButton.setVisibility(View.GONE);
                permanentBanLayout.setVisibility(View.GONE);
                unbanInfoText.setVisibility(View.VISIBLE);
                // The message text comes from the shared ban state rather than being built here.
                unbanInfoText.setText(invite_temp_ban_message);
            } else
            {
                unbanInfoText.setVisibility(View.GONE);
                checkingBansText.setVisibility(View.GONE);
                permanentBanLayout.setVisibility(View.GONE);
                createInvitationButton.setVisibility(View.VISIBLE);
            }
        } else
        {
            // The check is still running, so this schedules another attempt in 1500 ms.
            continueHandler();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels the pending retry so it cannot touch views of the destroyed layout. Only the
        // latest handler is cleared, and that is the handler the single pending retry was posted
        // to.
        if (retryHandler != null) retryHandler.removeCallbacksAndMessages(null);
    }
}
