/*
 * Shows one invitation whose timestamp, id, sender name and text arrive as intent extras, and lets
 * the user reply to it or report its sender. On creation it looks up the inviter's user id once;
 * until that answer arrives, inviterUserId stays empty and both the chat button and the options
 * menu do nothing useful. Tapping chat spends experience through ExperienceUtils and, one second
 * later, reveals the message and a reply box. Sending a reply writes a chat link under both users,
 * then the invitation text and the filtered reply as two chained messages, then a notification,
 * and closes the screen. Connectivity checks go through the static Merlin objects, which each new
 * instance rebuilds.
 */
package com.drarero.randomchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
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
import com.drarero.randomchat.utils.StringFilter;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for a single invitation; the banner and interstitial ads are loaded alongside the
 * invitation data and released in onDestroy.
 */
public class OpenInvitation extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    private final String AD_TAG = OpenInvitation.class.getSimpleName();
    TextView optionsMenuView;
    ImageButton backButton;
    PopupMenu optionsPopupMenu;
    private Menu menuOpts;
    TextView nameView;
    TextView receivedMessageView;
    RelativeLayout receivedMessageLayout;
    TextView receivedTimeView;
    TextView pleaseWaitView;
    TextView noticeView;
    LinearLayout sendMessageLayout;
    LinearLayout cocLayout;
    Button chatButton;
    EditText replyEditText;
    TextView sendButton;
    private DatabaseReference root_ref;
    /**
     * The empty string means the inviter is not known yet, or the invitation no longer exists;
     * click handlers test for it before reading or writing anything under this id.
     */
    String inviterUserId = "";
    String displayName;
    String timestamp;
    String invitationId;
    String message;
    /**
     * Set before spendXp is called so a second tap while the first is being handled cannot spend
     * experience twice.
     */
    private boolean have_spent_exp = false;
    /**
     * Set on the first report attempt and never cleared, so each screen instance sends at most one
     * report, even if that attempt fails.
     */
    private boolean already_reported = false;
    /**
     * Filled in by fetchAndShowReceivedMessage. It is reused by sendMessage as the invitation
     * message's own timestamp; the reply box only appears after that method has run.
     */
    long timestampMillis = 0;
    /**
     * Static and public, so every instance shares these objects, and each onCreate replaces the
     * ones built before.
     */
    static public Merlin merlin;
    static public MerlinsBeard merlinsBeard;
    static public NetworkStatusDisplayer networkStatusDisplayer;
    private AdView adView;
    /**
     * Guards against duplicate replies; only showSendingFailed clears it, so the user can retry
     * after a failed write.
     */
    private boolean reply_sent=false;
    /**
     * Kept as a field so onDestroy can cancel the delayed reveal. It stays null until the chat
     * button succeeds.
     */
    private Handler handler_after_click_on_chat;

    /**
     * Reads Invitation/Global/<invitationId>/UserId once, with no live listener, so later changes
     * to that node are not picked up.
     */
    private void getInvitationUserId() {
        root_ref.child("Invitation").child("Global").child(invitationId).child("UserId").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // getValue returns null when the node is missing.
                String value = snapshot.getValue(String.class);
                // Keep the empty default when the invitation no longer exists
                if (value != null) {
                    inviterUserId = value;
                }
            }

            // On a cancelled read inviterUserId stays empty, so the chat button then returns
            // without any message and the menu only shows its hint toast.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds the connectivity objects used by every click handler; merlin is bound and unbound in
     * onResume and onPause.
     */
    private void merlinInitialize() {
        merlinsBeard = new MerlinsBeard.Builder()
                .build(OpenInvitation.this);
        networkStatusDisplayer = new NetworkStatusDisplayer(getResources(), merlinsBeard);
        merlin = new Merlin.Builder()
                .build(OpenInvitation.this);
    }

    /**
     * Same effect as the on-screen back button: the screen closes without any further action.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_invitation);
        //AD CODES
        adView = new AdView(this,AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.A_OI_AD);
        adContainer.addView(adView);
        adView.loadAd();
        //*****
        //Interstitial ad
        if(!AdsInfo.facebook_Interstitial_Id_2.equals("*")  && ((System.currentTimeMillis()>=AdsInfo.last_ad_displayed+AdsInfo.adTimer))){
            interstitialAd = new InterstitialAd(this, AdsInfo.facebook_Interstitial_Id_2);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e(AD_TAG, "Interstitial ad displayed.");
                    // Restarts the cooldown that the condition above checks, counted from the
                    // moment the ad is shown.
                    AdsInfo.last_ad_displayed=System.currentTimeMillis();
                }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed
                    Log.e(AD_TAG, "Interstitial ad dismissed.");
                }
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(AD_TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(AD_TAG, "Interstitial ad is loaded and ready to be displayed!");
                    // Show the ad
                    interstitialAd.show();
                }
                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(AD_TAG, "Interstitial ad clicked!");
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(AD_TAG, "Interstitial ad impression logged!");
                }
            };
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
        }
        //*****
        merlinInitialize();
        // One root reference serves all the reads and writes on this screen.
        root_ref= FirebaseDatabase.getInstance().getReference();
        optionsMenuView=findViewById(R.id.A_OI_OM);
        backButton=findViewById(R.id.A_OI_BACK);
        nameView=findViewById(R.id.A_OI_NAME);
        receivedMessageLayout=findViewById(R.id.A_OI_RECEIVED_MESSAGE_LAYOUT);
        receivedMessageView=findViewById(R.id.A_OI_RECEIVED_MESSAGE);
        receivedTimeView=findViewById(R.id.A_OI_RECEIVED_TIME);
        pleaseWaitView=findViewById(R.id.A_OI_PLEASE_WAIT);
        noticeView=findViewById(R.id.A_OI_NOTICE);
        cocLayout=findViewById(R.id.A_OI_COC_LAYOUT);
        sendMessageLayout=findViewById(R.id.A_OI_SEND_MESSAGE_LAYOUT);
        chatButton=findViewById(R.id.A_OI_CHAT);
        replyEditText=findViewById(R.id.A_OI_REPLY_MESSAGE);
        sendButton=findViewById(R.id.A_OI_SEND);

        // Any of these extras may be absent. The code compares message with equals, parses
        // timestamp as a long, and shows displayName as it is.
        Intent intent = getIntent();
        timestamp=intent.getStringExtra("Timestamp");
        invitationId=intent.getStringExtra("InvitationId");
        displayName=intent.getStringExtra("Name");
        message=intent.getStringExtra("Message");
        // Starting state: only the code-of-conduct layout is visible until chat is tapped and
        // experience is spent.
        receivedMessageLayout.setVisibility(View.GONE);
        pleaseWaitView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        sendMessageLayout.setVisibility(View.GONE);
        cocLayout.setVisibility(View.VISIBLE);
        // Asynchronous; the handlers below read inviterUserId only when a button is tapped, so a
        // quick tap may still find it empty.
        getInvitationUserId();
        optionsMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(merlinsBeard.isConnected()){
                    // The popup is offered only once both the invitation text and the inviter id
                    // are known; otherwise a hint toast is shown.
                    if(!message.equals("") && !inviterUserId.equals("")){
                        optionsPopupMenu=new PopupMenu(OpenInvitation.this,optionsMenuView);
                        optionsPopupMenu.inflate(R.menu.open_invitation_menu);
                        menuOpts=optionsPopupMenu.getMenu();
                        optionsPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.OI_OM_REPORT_USER) {
                                    reportUser();
                                }
                                // Returning false reports the click as not consumed; the report
                                // has already been started by then.
                                return false;
                            }
                        });
                        optionsPopupMenu.show();
                    }else{
                        Toast.makeText(OpenInvitation.this,"Click on chat to view more options",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(OpenInvitation.this,"No internet connection !",Toast.LENGTH_SHORT).show();
                }
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (merlinsBeard.isConnected()) {
                        // Quietly ignores taps until the inviter lookup has filled the id.
                        if (inviterUserId.equals("")) {
                            return;
                        }
                        // Users cannot open their own invitations, and no experience is spent in
                        // that case.
                        if (inviterUserId.equals(UserInfo.userId)) {
                            Toast.makeText(OpenInvitation.this, "This invitation is created by you. You can't start a chat here.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (have_spent_exp) {
                                return;
                            }
                            // If spendXp throws, the exception is swallowed and this flag stays
                            // set, so later taps also do nothing.
                            have_spent_exp = true;
                            try {
                                boolean have_spent_xp = ExperienceUtils.spendXp();
                                if (have_spent_xp) {
                                    cocLayout.setVisibility(View.GONE);
                                    pleaseWaitView.setVisibility(View.VISIBLE);
                                    Toast.makeText(OpenInvitation.this, "10 exp deducted !", Toast.LENGTH_SHORT).show();
                                    // The one-second delay keeps "please wait" on screen before
                                    // the message is shown; onDestroy cancels it if the screen
                                    // closes first.
                                    handler_after_click_on_chat=new Handler();
                                    handler_after_click_on_chat.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchAndShowReceivedMessage();
                                        }
                                    }, 1000);
                                } else {
                                    // Cleared again so the user can retry once they have enough
                                    // experience.
                                    have_spent_exp = false;
                                    Toast.makeText(OpenInvitation.this, "You don't have enough exp to open this invitation.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    } else {
                        Toast.makeText(OpenInvitation.this, "No internet connection !", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // do nothing
                }
            }

        });
        nameView.setText(displayName);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(merlinsBeard.isConnected()){
                    sendMessage();
                }else{
                    Toast.makeText(OpenInvitation.this,"No internet connection !",Toast.LENGTH_SHORT).show();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the invitation text with its time and reveals the reply area and notice.
     * Long.parseLong throws if the Timestamp extra is missing or not numeric.
     */
    private void fetchAndShowReceivedMessage() {
        receivedMessageLayout.setVisibility(View.VISIBLE);
        receivedMessageView.setText(message);
        timestampMillis=Long.parseLong(timestamp);
        // 12-hour clock with an AM/PM marker. For example, a timestamp that falls at 13:05 local
        // time shows as 01:05 PM; the marker text depends on the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String formatted_date_form = sdf.format(new Date(timestampMillis));
        receivedTimeView.setText(formatted_date_form);
        sendMessageLayout.setVisibility(View.VISIBLE);
        noticeView.setVisibility(View.VISIBLE);
        pleaseWaitView.setVisibility(View.GONE);
    }

    /**
     * Reads the inviter's user node once, derives a device token from three of its fields, and
     * files a report under that token. If the node has a usable email, it also files one under
     * that email.
     */
    private void reportUser() {
        if(already_reported){
            return;
        }
        already_reported=true;
        pleaseWaitView.setVisibility(View.VISIBLE);
        root_ref.child("Users").child(inviterUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each field is read in its own try block. A value that cannot be read as a String
                // throws and leaves "" in place, while a missing child returns null.
                String Dm="";
                try{
                    Dm=snapshot.child("DM").getValue(String.class);
                }catch (Exception e){
                    // do nothing
                }
                String Hsn="";
                try{
                    Hsn=snapshot.child("HSN").getValue(String.class);
                }catch (Exception e){
                    // do nothing
                }
                String Gsf="";
                try{
                    Gsf=snapshot.child("GSF").getValue(String.class);
                }catch (Exception e){
                    // do nothing
                }
                String Email="";
                try{
                    Email=snapshot.child("Email").getValue(String.class);
                }catch (Exception e){
                    // do nothing
                }
                // Any missing field ends the report with an error toast, and already_reported
                // stays set, so no retry is possible on this screen.
                if(Dm==null || Hsn==null || Gsf==null || Email==null){
                    Toast.makeText(OpenInvitation.this,"Oops an error occurred !",Toast.LENGTH_SHORT).show();
                    pleaseWaitView.setVisibility(View.GONE);
                    return;
                }
                // The device-ban key comes from AppInfo.prepareSuspensionToken applied to the
                // three fields, in the order DM, HSN, GSF.
                String deviceToken=AppInfo.prepareSuspensionToken(Dm,Hsn,Gsf);
                Map<String,Object> reportMap=new HashMap<>();
                reportMap.put("Message",message);
                reportMap.put("Timestamp", ServerValue.TIMESTAMP);
                // Both entries are keyed by the reporter's user id, so a repeat report from the
                // same user overwrites their earlier entry instead of adding a new one.
                root_ref.child("InvitesBanned").child("DeviceBanned").child(deviceToken).child("ReportsCount").child(UserInfo.userId).setValue("t");
                root_ref.child("InvitesBanned").child("DeviceBanned").child(deviceToken).child("Report").child(UserInfo.userId).setValue(reportMap);
                // The placeholder values "", "_" and "anonymous" are not treated as addresses, so
                // no email report is written for them.
                if(!Email.equals("") && !Email.equals("_") && !Email.equals("anonymous")){
                    // Realtime Database keys cannot contain characters such as '.', which email
                    // addresses carry, so the address goes through makeStringFirebaseSafe before
                    // it is used as a key.
                    Email=AppInfo.makeStringFirebaseSafe(Email);
                    root_ref.child("InvitesBanned").child("EmailBanned").child(Email).child("ReportsCount").child(UserInfo.userId).setValue("t");
                    root_ref.child("InvitesBanned").child("EmailBanned").child(Email).child("Report").child(UserInfo.userId).setValue(reportMap);
                }
                // The writes above are not awaited; the thank-you toast appears as soon as they
                // are queued, whether or not they succeed.
                pleaseWaitView.setVisibility(View.GONE);
                Toast.makeText(OpenInvitation.this,"Thanks for reporting the offensive content and keeping the community safe !",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(OpenInvitation.this,"Oops an error occurred !",Toast.LENGTH_SHORT).show();
                pleaseWaitView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a new chat between the current user and the inviter, seeded with the invitation text
     * followed by the user's reply.
     */
    private void sendMessage() {
        if(merlinsBeard.isConnected()){
            String message_to_send=replyEditText.getText().toString().trim();
            // Blank or whitespace-only input is rejected before reply_sent is set, so the user can
            // correct it and send again.
            if(!message_to_send.equals("")){
                if(reply_sent){
                    return;
                }
                reply_sent=true;
                pleaseWaitView.setVisibility(View.VISIBLE);
                // Only the reply is filtered. The inviter's original text is stored as received.
                String filtered_message=StringFilter.filterOutWordsAndDigits(message_to_send);
                RandomGenerator randomGenerator = new RandomGenerator();
                // A fresh random chat id is used for each send; after a failed attempt and a
                // retry, a different id is generated.
                String chat_id = randomGenerator.getRandomChatId();
                String userId=randomGenerator.getShortUserId(UserInfo.userId,5,10);
                String otherUserId=randomGenerator.getShortUserId(inviterUserId,5,10);
                Map<String,Object> currentUserLinkMap = new HashMap<>();
                currentUserLinkMap.put("Created", ServerValue.TIMESTAMP);
                // In each user's link, UserId holds the other party, while Invited holds the
                // inviter's id in both links.
                currentUserLinkMap.put("UserId", inviterUserId);
                currentUserLinkMap.put("IsChatting","Y");
                currentUserLinkMap.put("Invited",inviterUserId);

                Map<String,Object> anotherUserLinkMap = new HashMap<>();
                anotherUserLinkMap.put("Created", ServerValue.TIMESTAMP);
                anotherUserLinkMap.put("UserId", UserInfo.userId);
                anotherUserLinkMap.put("IsChatting","Y");
                anotherUserLinkMap.put("Invited",inviterUserId);

                // These two link writes are not awaited or checked, and they stay in place even if
                // a message write below fails.
                root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).setValue(currentUserLinkMap);
                root_ref.child("Users").child(inviterUserId).child("Chats").child(chat_id).setValue(anotherUserLinkMap);

                Map<String,Object> messageMapSent=new HashMap<>();
                // The invitation text is stored as a message from the inviter's short id, keeping
                // its original send time. The reply below carries the current user's short id and
                // the server time.
                messageMapSent.put("From",otherUserId);
                messageMapSent.put("Message",message);
                messageMapSent.put("Timestamp",timestampMillis);
                messageMapSent.put("Type","t");

                Map<String,Object > messageMapReceived=new HashMap<>();
                messageMapReceived.put("From",userId);
                messageMapReceived.put("Message",filtered_message);
                messageMapReceived.put("Timestamp",ServerValue.TIMESTAMP);
                messageMapReceived.put("Type","t");

                // push() only generates a key locally, so the message writes are what reach the
                // server. The second write starts only after the first succeeds, which keeps the
                // invitation text first and skips the reply if that write fails.
                String message_push_id1=root_ref.child("Chats").child(chat_id).child("Messages").push().getKey();
                if(message_push_id1!=null){
                    root_ref.child("Chats").child(chat_id).child("Messages").child(message_push_id1).updateChildren(messageMapSent, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                            if(error!=null){
                                showSendingFailed();
                                return;
                            }
                            String message_push_id2=root_ref.child("Chats").child(chat_id).child("Messages").push().getKey();
                            if(message_push_id2!=null){
                                root_ref.child("Chats").child(chat_id).child("Messages").child(message_push_id2).updateChildren(messageMapReceived, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                                        if(error!=null){
                                            showSendingFailed();
                                            return;
                                        }
                                        // Add it to notifications
                                        try{
                                            String adjusted_sender_name = StringFilter.filterOutDigits(UserInfo.name);
                                            Map<String,Object> notificationMap=new HashMap<>();
                                            notificationMap.put("SenderName",adjusted_sender_name);
                                            notificationMap.put("Message",filtered_message);
                                            String notification_push_id = root_ref.child("Notifications").child("Invitation").child(inviterUserId).push().getKey();
                                            root_ref.child("Notifications").child("Invitation").child(inviterUserId).child(notification_push_id).updateChildren(notificationMap);
                                        }catch (Exception e){
                                            // do nothing
                                        }
                                        pleaseWaitView.setVisibility(View.GONE);
                                        Toast.makeText(OpenInvitation.this,"Message sent. Check in chats.",Toast.LENGTH_SHORT).show();
                                        // Closing here also stops any further sends, since
                                        // reply_sent is never cleared on success.
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                }
            }else{
                Toast.makeText(OpenInvitation.this,"Write a message to reply !",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(OpenInvitation.this,"No internet connection !",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-enables sending and hides the progress text after a failed message write.
     */
    private void showSendingFailed() {
        reply_sent=false;
        pleaseWaitView.setVisibility(View.GONE);
        Toast.makeText(OpenInvitation.this,"Oops an error occurred !",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        try {
            // The handler is null if chat was never tapped successfully; the catch absorbs the
            // resulting exception.
            handler_after_click_on_chat.removeCallbacksAndMessages(null);
        }catch (Exception e){
            //do nothing
        }
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        try{
            // Also unbound in onPause; the try block absorbs a second unbind or a missing merlin.
            merlin.unbind();
        }catch (Exception e){
            // do nothing
        }
        super.onDestroy();
        try{
            // A static field, so this also clears the displayer for any other live instance until
            // its next onCreate.
            networkStatusDisplayer=null;
        }catch (Exception e){
            // do nothing
        }
    }
    @Override
    protected void onPause() {
        try{
            // Pairs with bind in onResume, so the connectivity listener is only active while the
            // screen is in the foreground.
            merlin.unbind();
        }catch (Exception e){
            // do nothing
        }
        super.onPause();
        try{
            networkStatusDisplayer.reset();
        }catch (Exception e){
            // do nothing
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
            merlin.bind();
        }catch (Exception e){
            // do nothing
        }
    }
    @Override
    public void onStart()
    {
        // Runs each time the screen becomes visible, before super.onStart, and uses the context
        // stored in AppInfo.home_context, not this activity's own.
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();
    }
}
