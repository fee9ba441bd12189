/*
 * Runs one conversation screen, either a two-person chat or a group, backed by the Firebase
 * Realtime Database and Storage. Messages live in the shared static parallel lists of
 * MessagesList, which MessagingAdapter draws by index. Each arriving message is appended there,
 * copied into its row of ChatsList or GroupsList, and appended to per-chat history files; messages
 * sent from this device are first parked in MessagesSentList under their push key and matched when
 * the server echoes them. onCreate applies cached chat state, and the first onStart then either
 * streams the last ten messages (first visit) or loads stored history in the background and
 * streams from the last fetched key. Listeners are kept in fields so removeAllListeners can detach
 * them when the chat ends or the screen is destroyed.
 */
package com.drarero.randomchat.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.drarero.randomchat.R;
import com.drarero.randomchat.adapters.MessagingAdapter;
import com.drarero.randomchat.merlinDisplay.NetworkStatusDisplayer;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.sharedPrefs.SpPermissions;
import com.drarero.randomchat.temp.ChatMessagesHistoryList;
import com.drarero.randomchat.temp.ChatsList;
import com.drarero.randomchat.temp.FriendsList;
import com.drarero.randomchat.temp.GroupMembersList;
import com.drarero.randomchat.temp.GroupsList;
import com.drarero.randomchat.temp.MessagesList;
import com.drarero.randomchat.temp.MessagesSentList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.drarero.randomchat.utils.GetTimeAgo;
import com.drarero.randomchat.utils.RandomColors;
import com.drarero.randomchat.utils.RandomGenerator;
import com.drarero.randomchat.utils.StringFilter;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Expects the intent extras CHAT_ID, USER_ID, IS_GROUP and ACTIVITY. IS_GROUP is compared with the
 * string "true", and ACTIVITY with "FRIENDS", "GROUPS" and "MNP", so both must be present before
 * onCreate reaches those comparisons.
 */
public class Messaging extends AppCompatActivity {
    ImageButton back, send_or_microphone, gallery;
    EditText message;
    CircleImageView civ;
    /**
     * is_group holds the extra's text, not a boolean. chat_location becomes "Groups" or "Chats" in
     * the first onStart and prefixes every message, status and storage path, so it is still null
     * while onCreate runs. my_short_user_id is what this device writes as From on every message it
     * sends.
     */
    private String is_group, chat_location, chat_id, my_short_user_id, activity;
    TextView name, last_seen, optionMenuButton;
    RecyclerView messages_recycler;
    private Menu menuOpts;
    private AppBarLayout bottom_bar;
    ScrollView message_scroll;
    private PopupMenu popupMenu;
    private RandomColors randomColors;
    private TextView invited_layout;
    /**
     * invite_value mirrors this chat's Invited flag: "F" and "T" leave the input open, and any
     * other value is a user id. updated_invite limits the switch of both users' flags to "T" to a
     * single time per screen, on the first completed send.
     */
    private boolean updated_invite = false;
    private String invite_value = "F";

    /**
     * Counts onStart calls. The full setup in onStart runs only while this equals 1, so coming
     * back from another screen does not attach listeners or click handlers a second time.
     */
    private int on_start_executed = 0;

    /**
     * do_recording_stuff_handler holds the auto-stop timer of a running recording, and
     * voice_note_handler defers the permission check that follows a press on the microphone.
     */
    private Handler do_recording_stuff_handler;
    private Handler voice_note_handler;
    private MediaRecorder mediaRecorder;
    /**
     * Start and stop are wall-clock milliseconds whose difference becomes audio_length, the Vml
     * sent with the clip. recording_length is measured from the chronometer base and is used to
     * reset the chronometer so it shows the whole clip after playback.
     */
    private long recording_start_time, recording_stop_time, recording_length;
    private MediaPlayer mediaPlayer = null;
    private boolean audio_is_playing = false;
    private SpPermissions spPermissions;

    /**
     * These are static so the static dialogs can reach them. voice_temp_file is the one cache file
     * that every recording overwrites. user_id, the other participant, is the report target in
     * showChatReportThisMessageDialog. pausePosition and progressHandler serve the playback sheet
     * of playVoiceMessage.
     */
    private static String voice_temp_file;
    private static String user_id;
    static Runnable progressRunnable;
    static Handler progressHandler = new Handler();
    static long pausePosition;
    /**
     * Gates typing-status writes. It starts true, is cleared after one "T" is written, and is
     * reset when the input becomes blank.
     */
    private static boolean can_set_typing;

    private String text_message;
    /**
     * Push keys of the last text, audio and image message. Each one names the database child and,
     * for media, the storage object.
     */
    private String t_m_id, a_m_id, i_m_id;
    private String image_download_url, audio_download_url;
    private String audio_length;

    ConstraintLayout voice_layout;
    Chronometer chronometer_;
    TextView release_to_stop, voice_play, voice_send, voice_discard;
    LinearLayout vr_op;

    private AVLoadingIndicatorView loading;

    /**
     * Each listener is kept so removeAllListeners can detach it from the same path or query it was
     * added to. A field that was never set makes its removal throw, and removeAllListeners catches
     * that.
     */
    private ChildEventListener set_adapter_cel;
    private ChildEventListener fetch_new_messages_cel;
    private ChildEventListener get_all_participants_cel;

    private ValueEventListener friend_request_received_vel;
    private ValueEventListener friend_request_sent_vel;
    private ValueEventListener typing_vel;
    private ValueEventListener last_seen_vel;
    private ValueEventListener listen_for_chat_is_chatting_vel;
    private ValueEventListener listen_if_am_in_group_vel;
    private ValueEventListener invite_vel;


    /**
     * Root references that every path in this class is built from, under chat_location, Users,
     * Notifications, ReportUsers and SelfReport.
     */
    private DatabaseReference data_root_ref = FirebaseDatabase.getInstance().getReference();
    private StorageReference str_root_ref = FirebaseStorage.getInstance().getReference();

    /**
     * afterTextChanged sets this from whether the input is blank. The touch handler records only
     * at 0, and the click handler sends only at 1.
     */
    private int sm_choice = 0; // 0 = mic, 1 = send

    /**
     * Compressed JPEG bytes of the cropped image, uploaded with putBytes in onActivityResult.
     */
    private byte image_byte[];
    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    /**
     * Each send path clears this and sets it again around its five adds to MessagesSentList. It is
     * true whenever a send path checks it.
     */
    private boolean inject_sent_message = true;

    private Bitmap image_bitmap;

    private RandomGenerator randomGenerator = new RandomGenerator();
    private boolean have_sent_friend_request = false;
    /**
     * Set to 0 before compression and to 1 if compression throws. Only 0 lets onActivityResult go
     * on to the upload.
     */
    private int compressed_without_error = 0;
    private String user_last_seen = "";

    /**
     * Request code of the gallery chooser, matched in onActivityResult.
     */
    private static final int choose_from_gallery = 1;
    /**
     * Counts hasMessages callbacks so the background history load starts only once.
     */
    private int fetch_new_messages_temp = 0;

    private Dialog dialog_friend_request;
    /**
     * is_friend and is_friend_chat_id are refreshed from FriendsList each time the option menu
     * opens, and set when an outgoing request is accepted.
     */
    private String is_friend_chat_id;
    private boolean is_friend;

    /**
     * needsChatRecreate is worked out on every send: true when the other user is a friend whose
     * IsChatting is "N". notificationSent allows one notification entry per screen instance.
     */
    boolean needsChatRecreate = false;
    boolean notificationSent = false;
    /**
     * have_to_remove_last_message is set by hasMessages and read by LoadOldMessages.
     * user_has_disconnected turns the screen read-only. add_this_chat_again_yourself is set in
     * onCreate when the screen was opened from FRIENDS for a chat missing from ChatsList.
     */
    private boolean have_to_remove_last_message = true;
    private boolean user_has_disconnected = false;
    private boolean add_this_chat_again_yourself = false;
    /**
     * The start key of the fetchNewMessages query. removeAllListeners rebuilds the same query from
     * it to detach the listener.
     */
    private String last_key_to_remove_cel;
    /**
     * Static so the static report dialogs can size their windows to the screen. It is set in
     * initialize_variables.
     */
    private static Activity this_activity;

    /**
     * MerlinsBeard answers isConnected for the exit, leave and remove dialogs. Merlin is bound in
     * onResume and unbound in onPause and onDestroy.
     */
    private NetworkStatusDisplayer networkStatusDisplayer;
    private Merlin merlin;
    private MerlinsBeard merlinsBeard;
    private MessagingAdapter messagingAdapter;


    /**
     * The root view is the scene for the notice slide transition, and noticeLayout is its target.
     */
    ViewGroup rootLayout;
    ConstraintLayout noticeLayout;

    Handler noticeHandler;
    private final String AD_TAG = Messaging.class.getSimpleName();
    /**
     * The banner is created and loaded in initialize_variables. The interstitial exists only when
     * its placement id is set and enough time has passed; onDestroy destroys either one if
     * present.
     */
    private AdView adView;
    private InterstitialAd interstitialAd;

    //reporting dialog
    String reportCode = "99", reportData = "~";
    /**
     * reportInput holds the free-text reason; reportDialog is dismissed by setReportDetails once
     * the report is written.
     */
    EditText reportInput;
    Dialog reportDialog;


    @Override
    public void onBackPressed() {
        // Finishing here still runs onPause, which clears this user's typing status, and
        // onDestroy, which detaches every listener.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The secure flag keeps the window's contents out of screenshots and off non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_messaging);

        // This must come first: it binds the views, clears the shared static lists and reads the
        // intent extras that every later step uses.
        initialize_variables();

        try {
            int chat_index = -1;


            // Opening the chat marks its newest message as seen, both in the stored marker file
            // and in the in-memory row that drives the list screen's new-message indicator.
            if (!is_group.equals("true")) {
                internalStorageFile.writeInFile("Chats_" + chat_id + "_NewestMsgSeen.txt", Messaging.this, "true");

                try{
                    // indexOf returns -1 when the id is absent, and that value skips the row
                    // update. The catch covers a list that is not yet usable.
                    chat_index = ChatsList.ChatIdList.indexOf(chat_id);
                }catch (Exception e){}

                if (chat_index > -1){
                    ChatsList.NewMessageIndicatorList.set(chat_index, "false");
                }
            } else {
                internalStorageFile.writeInFile("Chats_" + chat_id + "_NewestMsgSeen.txt", Messaging.this, "true");

                try{
                    chat_index = GroupsList.GroupIdList.indexOf(chat_id);
                }catch (Exception e){}

                if (chat_index > -1){
                    GroupsList.NewMessageIndicatorList.set(chat_index, "false");
                }
            }

        } catch (Exception e) {
        }

        // The cached IsChattingList value sets the starting state. "Y" keeps the chat live and
        // applies the invitation gate. "N" means the other user already left, so one status row is
        // added and input is disabled before any listener is attached.
        if (!is_group.equals("true")) {
            try {
                int indexOfChat = -1;
                try {
                    indexOfChat = ChatsList.ChatIdList.indexOf(chat_id);
                } catch (Exception e) {
                }
                if (indexOfChat > -1) {
                    if (ChatsList.IsChattingList.get(indexOfChat).equals("Y")) {
                        user_has_disconnected = false;
                        checkAboutInvitation();
                    } else if (ChatsList.IsChattingList.get(indexOfChat).equals("N")) {
                        user_has_disconnected = true;
                        // A status row puts "." in key, sender and text and "0" in the timestamp;
                        // its type alone tells the adapter what to draw. All six lists get one
                        // entry so every index still names one message.
                        MessagesList.TypeList.add("user_disconnected");
                        MessagesList.KeyList.add(".");
                        MessagesList.FromList.add(".");
                        MessagesList.MessageList.add(".");
                        MessagesList.TimestampList.add("0");
                        MessagesList.VoiceMessageLengthList.add("default");
                        removeAllListeners();
                        message.setEnabled(false);
                        // A disconnected chat hides the invitation notice and shows the bottom bar
                        // again, with the input now disabled.
                        invited_layout.setVisibility(View.GONE);
                        bottom_bar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }

        } else {
            // Groups have no invitation gate, so the notice is hidden straight away.
            invited_layout.setVisibility(View.GONE);
            try {
                int indexOfGroup = -1;
                try {
                    indexOfGroup = GroupsList.GroupIdList.indexOf(chat_id);
                } catch (Exception e) {
                }
                if (indexOfGroup > -1) {
                    // GroupsList.InGroupList plays the same part for groups that IsChattingList
                    // plays for chats: "N" adds a removed_from_group row and disables input.
                    if (GroupsList.InGroupList.get(indexOfGroup).equals("Y")) {
                        user_has_disconnected = false;
                    } else if (GroupsList.InGroupList.get(indexOfGroup).equals("N")) {
                        user_has_disconnected = true;
                        MessagesList.TypeList.add("removed_from_group");
                        MessagesList.KeyList.add(".");
                        MessagesList.FromList.add(".");
                        MessagesList.MessageList.add(".");
                        MessagesList.TimestampList.add("0");
                        MessagesList.VoiceMessageLengthList.add("default");
                        removeAllListeners();
                        message.setEnabled(false);
                    }
                    //Checking if group is still alive or not
                    if (!internalStorageFile.readFromFile("Groups_" + chat_id + "_GroupCreated.txt", Messaging.this).replace("\n", "").equals("---------exception---------")) {
                        long timeStamp = Long.parseLong(internalStorageFile.readFromFile("Groups_" + chat_id + "_GroupCreated.txt", Messaging.this).replace("\n", ""));

                        // If the user was last active after that end, the group counts as expired.
                        if (UserInfo.last_active > timeStamp + (AppInfo.anonymous_group_lifetime * 60 * 60 * 1000)) {
                            if (user_has_disconnected) {
                                // The lists were cleared in initialize_variables and only the
                                // removed_from_group row was added above, so index 0 is that row.
                                // It is relabelled instead of adding a second status row.
                                MessagesList.TypeList.set(0, "group_expired");
                            } else {
                                user_has_disconnected = true;
                                MessagesList.TypeList.add("group_expired");
                                MessagesList.KeyList.add(".");
                                MessagesList.FromList.add(".");
                                MessagesList.MessageList.add(".");
                                MessagesList.TimestampList.add("0");
                                MessagesList.VoiceMessageLengthList.add("default");
                                removeAllListeners();
                                message.setEnabled(false);
                            }
                        }


                    }
                }
            } catch (Exception e) {
            }
        }

        // Opened from the friends list for a chat that is not in ChatsList: the first completed
        // send rewrites this user's own Chats entry and the friend's IsChatting flag.
        if (activity.equals("FRIENDS")) {
            if (ChatsList.ChatIdList.indexOf(chat_id) == -1) {
                add_this_chat_again_yourself = true;
            } else {
                add_this_chat_again_yourself = false;
            }
        }
    }

    /**
     * Applies the invitation gate. When the stored Invited value is neither "F", "T" nor this
     * user's id, the bottom bar is replaced by the invitation notice until the database value
     * becomes "T".
     */
    private void checkAboutInvitation(){
        int coi_index = ChatsList.ChatIdList.indexOf(chat_id);
        if (coi_index > -1){
            invite_value = ChatsList.InvitedList.get(coi_index);

            if (!invite_value.equals("F")){
                if (!invite_value.equals("T")){
                    if (!invite_value.equals(UserInfo.userId)){
                        invited_layout.setVisibility(View.VISIBLE);
                        bottom_bar.setVisibility(View.GONE);

                        // The listener lives until removeAllListeners. Each change refreshes
                        // invite_value, which the send paths also read.
                        invite_vel = data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("Invited").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }

                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // A missing value makes toString throw, and the previous
                                // invite_value is kept.
                                try {
                                    invite_value = snapshot.getValue().toString();
                                } catch (Exception e) {
                                }

                                // "T" is written by the other user's first send, when the stored
                                // id is theirs. It reopens the input here.
                                if (invite_value.equals("T")) {
                                    invited_layout.setVisibility(View.GONE);
                                    bottom_bar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }

        }

    }

    /**
     * Switches the input row to the recording panel, starts capture into voice_temp_file, and arms
     * a 301,000 ms timer. A button still held after 5 min 1 s therefore stops on its own and shows
     * the play, send and discard options, just as a release does.
     */
    private void doRecordingStuff() {
        message_scroll.setVisibility(View.INVISIBLE);
        gallery.setVisibility(View.GONE);
        voice_layout.setVisibility(View.VISIBLE);
        vr_op.setVisibility(View.GONE);
        release_to_stop.setVisibility(View.VISIBLE);

        // Zeroing the chronometer base here makes its elapsed time the recording time that both
        // stop paths read back.
        chronometer_.setBase(SystemClock.elapsedRealtime());


        // The flag is 1 while capture runs. doStoppingStuff acts only on 1, and the auto-stop
        // runnable sets it to 0.
        AppInfo.voice_recording_messaging = 1;
        chronometer_.start();
        this.recording_start_time = System.currentTimeMillis();
        send_or_microphone.setBackgroundResource(R.drawable.bg_1006);
        send_or_microphone.setImageResource(R.drawable.ic_microphone);
        send_or_microphone.setColorFilter(ContextCompat.getColor(this, R.color.White));
        startRecording();

        // A new handler on each recording. doStoppingStuff clears its callbacks, so only a
        // recording that is never released reaches this runnable.
        do_recording_stuff_handler = new Handler();
        do_recording_stuff_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppInfo.voice_recording_messaging = 0;
                // The button stays disabled until send or discard in the voice panel enables it
                // again, so a new recording cannot start over an unsent one.
                send_or_microphone.setEnabled(false);
                chronometer_.stop();
                send_or_microphone.setBackgroundColor(Color.TRANSPARENT);
                send_or_microphone.setImageResource(R.drawable.ic_microphone_outline);
                send_or_microphone.setColorFilter(ContextCompat.getColor(Messaging.this, R.color.Tele_Icons_Light));
                stopRecording();
                recording_stop_time = System.currentTimeMillis();

                // Elapsed time since the base, for example base 10,000 and now 22,500 gives 12,500
                // ms. playback and discard later set the chronometer to now minus this, so it
                // shows 12.5 s.
                recording_length = SystemClock.elapsedRealtime() - chronometer_.getBase();

                // Wall-clock length in milliseconds as text. It is sent as Vml, and
                // playVoiceMessage divides it by 1000 for the total-time label.
                audio_length = String.valueOf(recording_stop_time - recording_start_time);

                release_to_stop.setVisibility(View.GONE);
                vr_op.setVisibility(View.VISIBLE);
            }
        }, 301000);
    }

    /**
     * Acts only while the recording flag is 1, so a release that comes before recording began
     * (permission dialog still open) or after the auto-stop did nothing. Clearing the handler
     * first stops the timer from running the stop sequence a second time.
     */
    private void doStoppingStuff() {
        if (AppInfo.voice_recording_messaging == 1) {
            do_recording_stuff_handler.removeCallbacksAndMessages(null);
            AppInfo.voice_recording_messaging = 0;
            send_or_microphone.setEnabled(false);
            chronometer_.stop();
            recording_stop_time = System.currentTimeMillis();
            send_or_microphone.setBackgroundColor(Color.TRANSPARENT);
            send_or_microphone.setImageResource(R.drawable.ic_microphone_outline);
            send_or_microphone.setColorFilter(ContextCompat.getColor(Messaging.this, R.color.Tele_Icons_Light));
            stopRecording();

            recording_length = SystemClock.elapsedRealtime() - chronometer_.getBase();

            audio_length = String.valueOf(recording_stop_time - recording_start_time);

            release_to_stop.setVisibility(View.GONE);
            vr_op.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches to messages from last_known_key onward. startAt is inclusive, so the child with
     * that key is delivered first again; its history lines already exist, which is why the appends
     * below skip that key and why LoadOldMessages drops its newest stored entry.
     */
    private void fetchNewMessages(String last_known_key) {
        fetch_new_messages_cel = data_root_ref.child(chat_location).child(chat_id).child("Messages").orderByKey().startAt(last_known_key).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

                try {
                    // The loading indicator shown in onStart is hidden as soon as any message
                    // arrives.
                    loading.setVisibility(View.GONE);
                } catch (Exception e) {
                }

                String a_key = snapshot.getKey();

                // Every delivered key overwrites the marker, so the next visit resumes from the
                // newest message seen here.
                internalStorageFile.writeInFile("Chats_" + chat_id + "_LastMessageFetched.txt", Messaging.this, a_key);

                int message_injected_here = -1;

                try{
                    // A hit means this device sent the message and kept a pending copy under the
                    // same push key.
                    message_injected_here = MessagesSentList.KeyList.indexOf(a_key);
                }catch (Exception e){}

                if (message_injected_here > -1){
                    // The pending copy is used instead of the snapshot, so the timestamp is the
                    // device clock at send time, not the server timestamp.
                    MessagesList.FromList.add(my_short_user_id);
                    MessagesList.MessageList.add(MessagesSentList.MessageList.get(message_injected_here));
                    MessagesList.TimestampList.add(MessagesSentList.TimestampList.get(message_injected_here));
                    MessagesList.TypeList.add(MessagesSentList.TypeList.get(message_injected_here));
                    MessagesList.VoiceMessageLengthList.add(MessagesSentList.VoiceMessageLengthList.get(message_injected_here));
                    MessagesList.KeyList.add(a_key);

                    int chat_index = -1;

                    if (!is_group.equals("true")) {
                        try{
                            chat_index = ChatsList.ChatIdList.indexOf(chat_id);
                        }catch (Exception e){}

                        if (chat_index > -1){
                            // The pending timestamp came from System.currentTimeMillis, so
                            // parseLong receives a plain number of milliseconds.
                            ChatsList.TimestampList.set(chat_index, Long.parseLong(MessagesSentList.TimestampList.get(message_injected_here)));
                            ChatsList.TypeList.set(chat_index, MessagesSentList.TypeList.get(message_injected_here));
                            ChatsList.MessageList.set(chat_index, MessagesSentList.MessageList.get(message_injected_here));
                        }
                    } else {
                        try{
                            chat_index = GroupsList.GroupIdList.indexOf(chat_id);
                        }catch (Exception e){}

                        if (chat_index > -1){
                            GroupsList.TimestampList.set(chat_index, Long.parseLong(MessagesSentList.TimestampList.get(message_injected_here)));
                            GroupsList.TypeList.set(chat_index, MessagesSentList.TypeList.get(message_injected_here));
                            GroupsList.MessageList.set(chat_index, MessagesSentList.MessageList.get(message_injected_here));
                        }
                    }

                    // These four files hold only the chat's newest message for list screens and
                    // are overwritten each time, unlike the ChatsHistory files, which grow by one
                    // line per message.
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_LastMsgKey.txt", Messaging.this, a_key);
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Timestamp.txt", Messaging.this, MessagesSentList.TimestampList.get(message_injected_here));
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Type.txt", Messaging.this, MessagesSentList.TypeList.get(message_injected_here));
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Message.txt", Messaging.this, MessagesSentList.MessageList.get(message_injected_here));

                    // The first key delivered equals last_known_key and is already in the history
                    // files, so only later keys are appended.
                    if (!a_key.equals(last_known_key)) {
                        //Add to internal storage as well
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_FromList.txt", Messaging.this, my_short_user_id, false);
                        // Message text is appended with the last argument true and read back with
                        // readFileByLineBreaks, while the other fields use false and
                        // readFileByLines. The two sides must stay paired.
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_MessageList.txt", Messaging.this, MessagesSentList.MessageList.get(message_injected_here), true);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_TimestampList.txt", Messaging.this, MessagesSentList.TimestampList.get(message_injected_here), false);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_TypeList.txt", Messaging.this, MessagesSentList.TypeList.get(message_injected_here), false);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_VoiceMessageLengthList.txt", Messaging.this, MessagesSentList.VoiceMessageLengthList.get(message_injected_here), false);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_KeyList.txt", Messaging.this, a_key, false);
                    }

                    // The pending entry is removed from all five lists at the same index to keep
                    // them aligned. A later delivery of the same key would take the snapshot
                    // branch.
                    MessagesSentList.KeyList.remove(message_injected_here);
                    MessagesSentList.MessageList.remove(message_injected_here);
                    MessagesSentList.TimestampList.remove(message_injected_here);
                    MessagesSentList.TypeList.remove(message_injected_here);
                    MessagesSentList.VoiceMessageLengthList.remove(message_injected_here);

                } else {
                    String from = "", message = "", timestamp = "", type = "", vml = "default";

                    from = snapshot.child("From").getValue(String.class);
                    message = snapshot.child("Message").getValue(String.class);
                    // The server writes Timestamp as a number, so it is turned into text with
                    // toString rather than read as a String.
                    timestamp = snapshot.child("Timestamp").getValue().toString();
                    type = snapshot.child("Type").getValue(String.class);

                    // Only audio messages carry Vml. Every other type keeps "default", so the six
                    // lists still grow together.
                    if ("a".equals(type)) {
                        vml = snapshot.child("Vml").getValue(String.class);
                    }

                    MessagesList.VoiceMessageLengthList.add(vml);
                    MessagesList.FromList.add(from);
                    MessagesList.MessageList.add(message);
                    MessagesList.TimestampList.add(timestamp);
                    MessagesList.TypeList.add(type);
                    MessagesList.KeyList.add(a_key);


                    // The list-screen row is updated only when this chat id is found in ChatsList.
                    int chat_index = -1;
                    try{
                        chat_index = ChatsList.ChatIdList.indexOf(chat_id);
                    }catch (Exception e){}

                    if (chat_index > -1){
                        ChatsList.TimestampList.set(chat_index, Long.parseLong(timestamp));
                        ChatsList.TypeList.set(chat_index, type);
                        ChatsList.MessageList.set(chat_index, message);
                    }

                    internalStorageFile.writeInFile("Chats_" + chat_id + "_LastMsgKey.txt", Messaging.this, a_key);
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Timestamp.txt", Messaging.this, timestamp);
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Type.txt", Messaging.this, type);
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Message.txt", Messaging.this, message);

                    // As in the branch above, the re-delivered starting key is not written to
                    // history a second time.
                    if (!a_key.equals(last_known_key)) {
                        //Add to internal storage as well
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_FromList.txt", Messaging.this, from, false);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_MessageList.txt", Messaging.this, message, true);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_TimestampList.txt", Messaging.this, timestamp, false);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_TypeList.txt", Messaging.this, type, false);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_VoiceMessageLengthList.txt", Messaging.this, vml, false);
                        internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_KeyList.txt", Messaging.this, a_key, false);
                    }
                }
                // The whole list is redrawn and scrolled to the newest row on every delivered
                // child, so an initial batch scrolls once per message.
                messagingAdapter.notifyDataSetChanged();
                messages_recycler.scrollToPosition(MessagesList.MessageList.size() - 1);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

    }

    private void getAllParticipants() {
        // Fills the five GroupMembersList lists, one index per member in the order Participants
        // children arrive. The adapter and getParticipantName look members up by that index.
        get_all_participants_cel = data_root_ref.child(chat_location).child(chat_id).child("Participants").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
                String u_id = snapshot.getKey();

                // A member without a Status child is recorded as "p".
                String s = "p";

                try {
                    s = snapshot.child("Status").getValue().toString();
                } catch (Exception e) {
                }

                GroupMembersList.UserIdList.add(u_id);
                // Uses the same arguments as my_short_user_id, the value each sender writes as
                // From, so a message's From can be matched to a member here.
                GroupMembersList.ShortUserIdList.add(randomGenerator.getShortUserId(u_id, 5, 10));
                GroupMembersList.StatusList.add(s);
                // A new color is drawn for every member as they are added.
                int color = randomColors.getColor();
                GroupMembersList.ColorList.add(color);

                if (u_id.equals(UserInfo.userId)) {
                    GroupMembersList.NameList.add(UserInfo.name);
                } else {
                    // The name comes from the cached file when one exists. Otherwise an empty
                    // placeholder keeps the lists aligned until getParticipantName fills it in.
                    if (internalStorageFile.readFromFile("Users_" + u_id + "_Name.txt", Messaging.this).replace("\n", "").equals("---------exception---------")) {
                        GroupMembersList.NameList.add("");
                        getParticipantName(u_id);
                    } else {
                        GroupMembersList.NameList.add(internalStorageFile.readFromFile("Users_" + u_id + "_Name.txt", Messaging.this).replace("\n", ""));
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                // The departing member's entry is removed at the same index in all five lists. An
                // id that is not listed changes nothing.
                String u_id = snapshot.getKey();

                int group_participant_index = -1;

                try {
                    group_participant_index = GroupMembersList.UserIdList.indexOf(u_id);
                } catch (Exception e) {
                }

                if (group_participant_index > -1) {
                    GroupMembersList.UserIdList.remove(group_participant_index);
                    GroupMembersList.ShortUserIdList.remove(group_participant_index);
                    GroupMembersList.StatusList.remove(group_participant_index);
                    GroupMembersList.ColorList.remove(group_participant_index);
                    GroupMembersList.NameList.remove(group_participant_index);
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * The index is looked up again when the reply arrives, since members may have been added or
     * removed meanwhile. A member removed before the reply leaves nothing to update.
     */
    private void getParticipantName(String u_id) {
        data_root_ref.child("Users").child(u_id).child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String name_ = "";
                try {
                    name_ = snapshot.getValue().toString();
                } catch (Exception e) {
                }

                int group_participant_index = -1;

                try {
                    group_participant_index = GroupMembersList.UserIdList.indexOf(u_id);
                } catch (Exception e) {
                }

                if (group_participant_index > -1) {
                    GroupMembersList.NameList.set(group_participant_index, name_);
                }

                // Redraws so messages already shown pick up the new name.
                messagingAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void hasMessages() {
        // A one-time read that decides whether LoadOldMessages must drop the newest stored history
        // entry, then starts that load on the thread pool.
        data_root_ref.child(chat_location).child(chat_id).child("MetaData").child("HasMessages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // Throws when the flag is missing
                    snapshot.getValue().toString();

                    try {
                        loading.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                    // With the chat live, the fetch listener re-delivers the last fetched message,
                    // so its stored copy is dropped. After a disconnect the listeners are removed,
                    // so the stored copy is kept.
                    if (!user_has_disconnected) {
                        have_to_remove_last_message = true;
                    } else {
                        have_to_remove_last_message = false;
                    }

                    // Together with the check below, this lets only one callback start the load.
                    fetch_new_messages_temp++;

                    if (fetch_new_messages_temp == 1) {
                        try {
                            new LoadOldMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception ee) {
                        }
                    }

                } catch (Exception e) {
                    try {
                        loading.setVisibility(View.GONE);
                    } catch (Exception ee) {
                    }

                    // Without the HasMessages flag the newest stored entry is kept.
                    have_to_remove_last_message = false;

                    fetch_new_messages_temp++;

                    if (fetch_new_messages_temp == 1) {
                        try {
                            new LoadOldMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception ee) {
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void listenForChatIsChatting() {
        // Watches this user's IsChatting flag for this chat. Its removal, made by the other user's
        // leave dialog or this user's own delete, ends the chat unless it is this friend's
        // friendship chat.
        listen_for_chat_is_chatting_vel = data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("IsChatting").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                try {
                    // Throws when the chat entry was removed
                    snapshot.getValue().toString();
                } catch (Exception e) {
                    // Looks up the other user in FriendsList to learn whether this chat is their
                    // friendship chat.
                    int friend_index = -1;
                    boolean is_friend_chat = false;
                    String is_friend_chat_id_ = "";

                    try {
                        friend_index = FriendsList.UserIdList.indexOf(user_id);
                    } catch (Exception e1) {
                    }

                    if (friend_index > -1) {
                        if (FriendsList.IsFriendList.get(friend_index).equals("Y")) {
                            is_friend_chat = true;
                            is_friend_chat_id_ = FriendsList.ChatIdList.get(friend_index);
                        } else {
                            is_friend_chat = false;
                        }
                    } else {
                        is_friend_chat = false;
                    }


                    if (is_friend_chat) {
                        // For a friend whose friendship chat is this one, losing IsChatting leaves
                        // the chat open. A friend's other chat, or a stranger's chat, gets the
                        // user_disconnected row, loses its listeners and becomes read-only.
                        if (!is_friend_chat_id_.equals(chat_id)) {
                            MessagesList.TypeList.add("user_disconnected");
                            MessagesList.KeyList.add(".");
                            MessagesList.FromList.add(".");
                            MessagesList.MessageList.add(".");
                            MessagesList.TimestampList.add("0");
                            MessagesList.VoiceMessageLengthList.add("default");
                            messagingAdapter.notifyDataSetChanged();
                            removeAllListeners();
                            message.setEnabled(false);
                            user_has_disconnected = true;
                            invited_layout.setVisibility(View.GONE);
                            bottom_bar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        MessagesList.TypeList.add("user_disconnected");
                        MessagesList.KeyList.add(".");
                        MessagesList.FromList.add(".");
                        MessagesList.MessageList.add(".");
                        MessagesList.TimestampList.add("0");
                        MessagesList.VoiceMessageLengthList.add("default");
                        messagingAdapter.notifyDataSetChanged();
                        removeAllListeners();
                        message.setEnabled(false);
                        user_has_disconnected = true;
                        invited_layout.setVisibility(View.GONE);
                        bottom_bar.setVisibility(View.VISIBLE);
                    }


                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void listenForUserLastSeen() {
        // Keeps the header's last-seen line current. "o" means online; any other value is read as
        // epoch milliseconds.
        last_seen_vel = data_root_ref.child("Users").child(user_id).child("LastSeen").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    String ls = snapshot.getValue().toString();
                    if (ls.equals("o")) {
                        // user_last_seen remembers which kind of value arrived, so the typing
                        // listener can restore the right text when typing stops.
                        user_last_seen = "o";
                        last_seen.setText("Online");
                    } else {
                        user_last_seen = "time";
                        // For example, a value an hour old gives a relative phrase from
                        // GetTimeAgo, shown after "Last seen".
                        String show_time = GetTimeAgo.getTimeAgo(Long.parseLong(ls), Messaging.this);
                        last_seen.setText("Last seen " + show_time);
                    }
                } catch (Exception e) {
                    // A missing or unparseable value clears the line, and the last-seen watcher
                    // then hides the view.
                    user_last_seen = "exception";
                    last_seen.setText("");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void listenIfAmInGroup() {
        // Watches this user's InGroup flag. Its removal, made by leaving the group or by the group
        // side, adds one removed_from_group row and makes the screen read-only.
        listen_if_am_in_group_vel = data_root_ref.child("Users").child(UserInfo.userId).child("Groups").child(chat_id).child("InGroup").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // Throws when this user is no longer in the group
                    snapshot.getValue().toString();
                } catch (Exception e) {
                    user_has_disconnected = true;
                    MessagesList.TypeList.add("removed_from_group");
                    MessagesList.KeyList.add(".");
                    MessagesList.FromList.add(".");
                    MessagesList.MessageList.add(".");
                    MessagesList.TimestampList.add("0");
                    MessagesList.VoiceMessageLengthList.add("default");
                    removeAllListeners();
                    message.setEnabled(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void listenIfUserIsTyping() {
        // Watches the other user's entry under Status. This user's own entry is written by the
        // text watcher and removed on blank input and in onPause.
        typing_vel = data_root_ref.child(chat_location).child(chat_id).child("Status").child(user_id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    String typing = snapshot.getValue().toString();
                    // Only "T" changes the text. Any other value leaves the current line as it is.
                    if (typing.equals("T")) {
                        last_seen.setText("typing...");
                    }

                } catch (Exception e) {
                    // A missing entry means the other user stopped typing, so the line returns to
                    // "Online" or to blank depending on the last-seen state.
                    if (user_last_seen.equals("o")) {
                        last_seen.setText("Online");
                    } else {
                        last_seen.setText("");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Rebuilds the full download URL from the storage base, the user's id and the stored token. It
     * first asks Picasso for a cached copy only, and on a miss loads from the network with the
     * same placeholder.
     */
    private void loadProfilePic(String download_url_token) {

        try {
            String to_download_pic = AppInfo.getBaseStorageUrl() + "UsersProfilePicture%2F" + user_id + ".jpg?alt=media&token=" + download_url_token;
            Picasso my_picasso = Picasso.get();
            my_picasso.setLoggingEnabled(false);
            my_picasso.setIndicatorsEnabled(false);
            // NetworkPolicy.OFFLINE forbids the network for this first attempt, so a cold cache
            // always reaches onError.
            my_picasso
                    .load(to_download_pic)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.img_default_profile_light).into(civ, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    Picasso my_picasso_1 = Picasso.get();
                    my_picasso_1.setLoggingEnabled(false);
                    my_picasso_1.setIndicatorsEnabled(false);
                    my_picasso_1
                            .load(to_download_pic)
                            .placeholder(R.drawable.img_default_profile_light).into(civ);
                }
            });
        } catch (Exception e) {
        }

    }

    private void merlinInitialize(){
        // Both instances are built from this activity and used only by this screen.
        merlinsBeard = new MerlinsBeard.Builder().build(this);
        networkStatusDisplayer = new NetworkStatusDisplayer(getResources(), merlinsBeard);
        merlin = new Merlin.Builder().build(this);
    }

    private void openAppSettings() {
        // Opens this app's system details page, where the user can turn the microphone permission
        // back on.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void playVoiceMessage(Context context, String from, String ml, String url) {
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.bsl_1003);

        ImageButton close, play, pause;
        ProgressBar progressBar;
        Chronometer chronometer;
        SeekBar seekBar;
        TextView sent_by, end;

        close = (ImageButton) dialog.findViewById(R.id.BSL_1003_CLOSE);
        play = (ImageButton) dialog.findViewById(R.id.BSL_1003_PLAY);
        pause = (ImageButton) dialog.findViewById(R.id.BSL_1003_PAUSE);
        progressBar = (ProgressBar) dialog.findViewById(R.id.BSL_1003_PROGRESS);
        chronometer = (Chronometer) dialog.findViewById(R.id.BSL_1003_CHRONOMETER);
        end = (TextView) dialog.findViewById(R.id.BSL_1003_TOTAL_TIME);
        seekBar = (SeekBar) dialog.findViewById(R.id.BSL_1003_SEEK_BAR);
        sent_by = (TextView) dialog.findViewById(R.id.BSL_1003_SENT_BY);

        // A new player per sheet. It is released in the dismiss listener, which every way of
        // closing the sheet reaches.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Reset for each sheet because the field is static and shared.
        pausePosition = 0;

        try {
            mediaPlayer.setDataSource(url);
            // Preparing asynchronously keeps the UI responsive. The spinner stays visible and both
            // buttons hidden until onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        chronometer.setBase(SystemClock.elapsedRealtime());

        play.setVisibility(View.GONE);
        pause.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The bar's maximum is the duration in milliseconds, so the progress poll can pass
                // getCurrentPosition straight through.
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                progressBar.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
            }
        };
        mediaPlayer.setOnPreparedListener(onPreparedListener);


        sent_by.setText(from);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Integer division gives whole seconds, so "12500" is labelled as 12 s.
        end.setText(AppInfo.secondsToString(Integer.parseInt(ml) / 1000));

        View.OnClickListener play_message_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.start();
                // Shifts the base by the paused interval. Example: base 1,000 and pause at 5,000
                // shows 4 s; resuming at 8,000 gives base 1,000 + 8,000 − 5,000 = 4,000, which
                // again shows 4 s.
                chronometer.setBase(chronometer.getBase() + SystemClock.elapsedRealtime() - pausePosition);
                chronometer.start();
                progressBar.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
            }
        };

        play.setOnClickListener(play_message_listener);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.pause();
                // Records when the pause began so the play handler can shift the chronometer base
                // by the paused time.
                pausePosition = SystemClock.elapsedRealtime();
                chronometer.stop();
                pause.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
        });

        try {
            // Reposts itself every 100 ms to move the bar. The dismiss listener removes it;
            // otherwise it would keep polling a released player.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    progressHandler.postDelayed(progressRunnable, 100);
                }
            };
            // The first run happens straight away, before the player is prepared, and later runs
            // come from the handler.
            progressRunnable.run();
        } catch (Exception e) {
        }

        // Returning true consumes every touch, so the bar only displays progress and cannot be
        // dragged.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The poll is stopped before the player is released, so no queued run reads the
                // released player.
                progressHandler.removeCallbacks(progressRunnable);
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                }
                mediaPlayer.release();
                chronometer.stop();
                dialog.dismiss();
            }
        });

        // On natural completion the sheet is dismissed, and the dismiss listener then releases the
        // player and stops the poll.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                }
                chronometer.stop();
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Tapping outside also dismisses the sheet, going through the same cleanup.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Built once, before the incoming-request listener starts. That listener shows it each time
     * this user's Requested value becomes "true".
     */
    private void prepareFriendRequestDialog() {
        dialog_friend_request = new Dialog(Messaging.this);
        dialog_friend_request.setContentView(R.layout.dialog_layout_1000);

        TextView title, description, neg, pos;

        title = (TextView) dialog_friend_request.findViewById(R.id.D_TEMPLATE_1000_TITLE);
        description = (TextView) dialog_friend_request.findViewById(R.id.D_TEMPLATE_1000_DESCRIPTION);
        neg = (TextView) dialog_friend_request.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        pos = (TextView) dialog_friend_request.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        title.setText("Friend Request");
        description.setText("You have received friend request");
        neg.setText("Reject");
        pos.setText("Accept");
        pos.setTextColor(getResources().getColor(R.color.Tele_Green));

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The requester's sent-request listener watches this same node, since it listens
                // under the other user's id, and shows its rejection toast.
                data_root_ref.child(chat_location).child(chat_id).child("FriendRequests").child(UserInfo.userId).child("Requested").setValue("rejected");
                dialog_friend_request.dismiss();
            }
        });

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // If this user is already listed as a non-friend, their cached files are moved
                    // from the old chat id to this chat id, and both the list row and the database
                    // record now point at this chat.
                    int f_in = FriendsList.UserIdList.indexOf(user_id);
                    if (f_in > -1) {
                        if (FriendsList.IsFriendList.get(f_in).equals("N")) {

                            internalStorageFile.deleteThisFile("Friends_" + FriendsList.ChatIdList.get(f_in) + "_Timestamp.txt", Messaging.this);
                            internalStorageFile.deleteThisFile("Friends_" + FriendsList.ChatIdList.get(f_in) + "_UserId.txt", Messaging.this);

                            internalStorageFile.writeInFile("Friends_" + chat_id + "_Timestamp.txt", Messaging.this, String.valueOf(FriendsList.TimestampList.get(f_in)));
                            internalStorageFile.writeInFile("Friends_" + chat_id + "_UserId.txt", Messaging.this, user_id);

                            FriendsList.ChatIdList.set(f_in, chat_id);

                            data_root_ref.child("Users").child(UserInfo.userId).child("Friends").child(user_id).child("ChatId").setValue(chat_id);
                        }
                    }
                } catch (Exception e) {
                }

                // Both users' Friends entries get the same map, so each side sees the friendship,
                // this chat id and IsChatting "Y".
                DatabaseReference reference1, reference2;
                reference1 = data_root_ref.child("Users").child(user_id).child("Friends").child(UserInfo.userId);
                reference2 = data_root_ref.child("Users").child(UserInfo.userId).child("Friends").child(user_id);

                Map<String, Object> chatInfo = new HashMap<String, Object>();
                chatInfo.put("ChatId", chat_id);
                chatInfo.put("Created", ServerValue.TIMESTAMP);
                chatInfo.put("IsFriend", "Y");
                chatInfo.put("IsChatting", "Y");

                // updateChildren merges into an existing entry. The setValue fallback runs only if
                // that call throws.
                try {
                    reference1.updateChildren(chatInfo);
                } catch (Exception e) {
                    reference1.setValue(chatInfo);
                }
                try {
                    reference2.updateChildren(chatInfo);
                } catch (Exception e) {
                    reference2.setValue(chatInfo);
                }

                Toast friend_updated = Toast.makeText(Messaging.this, "Friend added", Toast.LENGTH_SHORT);
                friend_updated.setGravity(Gravity.CENTER, 0, 0);
                friend_updated.show();

                // Writing "accepted" fires the requester's listener, which marks the friendship
                // and shows its confirmation.
                data_root_ref.child(chat_location).child(chat_id).child("FriendRequests").child(UserInfo.userId).child("Requested").setValue("accepted");

                dialog_friend_request.dismiss();
            }
        });

        dialog_friend_request.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only the two buttons close the dialog.
        dialog_friend_request.setCanceledOnTouchOutside(false);
    }

    /**
     * Detaches every listener this screen may have attached. Each removal is tried alone so one
     * missing listener does not stop the rest. Each path repeats the one used when the listener
     * was added, because removal must name the same query.
     */
    private void removeAllListeners() {
        try {
            data_root_ref.child(chat_location).child(chat_id).child("Messages").removeEventListener(set_adapter_cel);
        } catch (Exception e) {
        }

        try {
            // The fetch listener was added on a startAt query, so it is removed from that same
            // query, rebuilt from last_key_to_remove_cel. The plain path is tried next.
            data_root_ref.child(chat_location).child(chat_id).child("Messages").orderByKey().startAt(last_key_to_remove_cel).removeEventListener(fetch_new_messages_cel);
        } catch (Exception e) {
        }

        try {
            data_root_ref.child(chat_location).child(chat_id).child("Messages").removeEventListener(fetch_new_messages_cel);
        } catch (Exception e) {
        }

        try {
            data_root_ref.child(chat_location).child(chat_id).child("FriendRequests").child(UserInfo.userId).child("Requested").removeEventListener(friend_request_received_vel);
        } catch (Exception e) {
        }
        try {
            data_root_ref.child(chat_location).child(chat_id).child("FriendRequests").child(user_id).child("Requested").removeEventListener(friend_request_sent_vel);
        } catch (Exception e) {
        }
        try {
            data_root_ref.child(chat_location).child(chat_id).child("Status").child(user_id).removeEventListener(typing_vel);
        } catch (Exception e) {
        }
        try {
            data_root_ref.child("Users").child(user_id).child("LastSeen").removeEventListener(last_seen_vel);
        } catch (Exception e) {
        }
        try {
            data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("IsChatting").removeEventListener(listen_for_chat_is_chatting_vel);
        } catch (Exception e) {
        }
        try {
            data_root_ref.child("Users").child(UserInfo.userId).child("Groups").child(chat_id).child("InGroup").removeEventListener(listen_if_am_in_group_vel);
        } catch (Exception e) {
        }
        try {
            data_root_ref.child(chat_location).child(chat_id).child("Participants").removeEventListener(get_all_participants_cel);
        } catch (Exception e) {
        }

        try {
            data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("Invited").removeEventListener(invite_vel);
        } catch (Exception e) {
        }


    }

    private void reportUser() {
        // Collects a free-text reason. Submit keeps reportCode at "99" and passes the trimmed text
        // to setReportDetails, which dismisses this dialog after writing.
        reportDialog = new Dialog(this);
        reportDialog.setContentView(R.layout.dialog_layout_1001);

        reportInput = (EditText) reportDialog.findViewById(R.id.D_T_1001_DIRECT_INPUT);
        TextView submit, cancel;

        submit = (TextView) reportDialog.findViewById(R.id.D_T_1001_BUTTON_RIGHT);
        cancel = (TextView) reportDialog.findViewById(R.id.D_T_1001_BUTTON_LEFT);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportCode = "99";

                // Blank or whitespace-only input only shows a hint and keeps the dialog open.
                if (reportInput.getText().toString().trim().isEmpty() || reportInput.getText().toString().trim().equals("")) {
                    Toast.makeText(Messaging.this, "Mention your reason to report this user.", Toast.LENGTH_SHORT).show();
                } else {
                    reportData = reportInput.getText().toString().trim();
                    setReportDetails();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
            }
        });

        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        reportDialog.setCanceledOnTouchOutside(false);

        reportDialog.show();

        // Sized to the full screen width and height.
        reportDialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(Messaging.this) * 1), (int) (AppInfo.getScreenHeight(Messaging.this) * 1));
    }

    private void setAdapter() {
        // Used when no LastMessageFetched marker exists yet. It delivers the last ten messages and
        // then each new one. Unlike fetchNewMessages, it appends every delivered message to
        // history, since nothing was stored for this chat before.
        set_adapter_cel = data_root_ref.child(chat_location).child(chat_id).child("Messages").limitToLast(10).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
                String a_key = snapshot.getKey();

                // After the first delivery the marker exists, so the next visit takes the
                // history-plus-fetch path in onStart.
                internalStorageFile.writeInFile("Chats_" + chat_id + "_LastMessageFetched.txt", Messaging.this, a_key);

                int message_injected_here = -1;

                try{
                    // As in fetchNewMessages, a hit means this device sent the message and its
                    // pending copy is used.
                    message_injected_here = MessagesSentList.KeyList.indexOf(a_key);
                }catch (Exception e){}

                if (message_injected_here > -1){
                    MessagesList.FromList.add(my_short_user_id);
                    MessagesList.MessageList.add(MessagesSentList.MessageList.get(message_injected_here));
                    MessagesList.TimestampList.add(MessagesSentList.TimestampList.get(message_injected_here));
                    MessagesList.TypeList.add(MessagesSentList.TypeList.get(message_injected_here));
                    MessagesList.VoiceMessageLengthList.add(MessagesSentList.VoiceMessageLengthList.get(message_injected_here));
                    MessagesList.KeyList.add(a_key);

                    int chat_index = -1;
                    if (!is_group.equals("true")) {
                        try{
                            chat_index = ChatsList.ChatIdList.indexOf(chat_id);
                        }catch (Exception e){}

                        if (chat_index > -1){
                            ChatsList.TimestampList.set(chat_index, Long.parseLong(MessagesSentList.TimestampList.get(message_injected_here)));
                            ChatsList.TypeList.set(chat_index, MessagesSentList.TypeList.get(message_injected_here));
                            ChatsList.MessageList.set(chat_index, MessagesSentList.MessageList.get(message_injected_here));
                        }
                    } else {
                        try{
                            chat_index = GroupsList.GroupIdList.indexOf(chat_id);
                        }catch (Exception e){}

                        if (chat_index > -1){
                            GroupsList.TimestampList.set(chat_index, Long.parseLong(MessagesSentList.TimestampList.get(message_injected_here)));
                            GroupsList.TypeList.set(chat_index, MessagesSentList.TypeList.get(message_injected_here));
                            GroupsList.MessageList.set(chat_index, MessagesSentList.MessageList.get(message_injected_here));
                        }
                    }

                    internalStorageFile.writeInFile("Chats_" + chat_id + "_LastMsgKey.txt", Messaging.this, a_key);
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Timestamp.txt", Messaging.this, MessagesSentList.TimestampList.get(message_injected_here));
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Type.txt", Messaging.this, MessagesSentList.TypeList.get(message_injected_here));
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Message.txt", Messaging.this, MessagesSentList.MessageList.get(message_injected_here));


                    //Add to internal storage as well
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_FromList.txt", Messaging.this, my_short_user_id, false);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_MessageList.txt", Messaging.this, MessagesSentList.MessageList.get(message_injected_here), true);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_TimestampList.txt", Messaging.this, MessagesSentList.TimestampList.get(message_injected_here), false);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_TypeList.txt", Messaging.this, MessagesSentList.TypeList.get(message_injected_here), false);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_VoiceMessageLengthList.txt", Messaging.this, MessagesSentList.VoiceMessageLengthList.get(message_injected_here), false);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_KeyList.txt", Messaging.this, a_key, false);

                    MessagesSentList.KeyList.remove(message_injected_here);
                    MessagesSentList.MessageList.remove(message_injected_here);
                    MessagesSentList.TimestampList.remove(message_injected_here);
                    MessagesSentList.TypeList.remove(message_injected_here);
                    MessagesSentList.VoiceMessageLengthList.remove(message_injected_here);

                } else {
                    String from = "", message = "", timestamp = "", type = "", vml = "default";

                    from = snapshot.child("From").getValue(String.class);
                    message = snapshot.child("Message").getValue(String.class);
                    timestamp = snapshot.child("Timestamp").getValue().toString();
                    type = snapshot.child("Type").getValue(String.class);

                    // Only audio messages carry Vml. Other types keep "default".
                    if ("a".equals(type)) {
                        vml = snapshot.child("Vml").getValue(String.class);
                    }


                    MessagesList.VoiceMessageLengthList.add(vml);
                    MessagesList.FromList.add(from);
                    MessagesList.MessageList.add(message);
                    MessagesList.TimestampList.add(timestamp);
                    MessagesList.TypeList.add(type);
                    MessagesList.KeyList.add(a_key);


                    // The list-screen row is updated only when this chat id is found in ChatsList.
                    int chat_index = -1;
                    try{
                        chat_index = ChatsList.ChatIdList.indexOf(chat_id);
                    }catch (Exception e){}

                    if (chat_index > -1){
                        ChatsList.TimestampList.set(chat_index, Long.parseLong(timestamp));
                        ChatsList.TypeList.set(chat_index, type);
                        ChatsList.MessageList.set(chat_index, message);
                    }

                    internalStorageFile.writeInFile("Chats_" + chat_id + "_LastMsgKey.txt", Messaging.this, a_key);
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Timestamp.txt", Messaging.this, timestamp);
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Type.txt", Messaging.this, type);
                    internalStorageFile.writeInFile("Chats_" + chat_id + "_Message.txt", Messaging.this, message);


                    //Add to internal storage as well
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_FromList.txt", Messaging.this, from, false);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_MessageList.txt", Messaging.this, message, true);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_TimestampList.txt", Messaging.this, timestamp, false);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_TypeList.txt", Messaging.this, type, false);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_VoiceMessageLengthList.txt", Messaging.this, vml, false);
                    internalStorageFile.appendInFile("ChatsHistory_" + chat_id + "_KeyList.txt", Messaging.this, a_key, false);

                }

                // Redraws and scrolls to the newest row after each delivered message.
                messagingAdapter.notifyDataSetChanged();
                messages_recycler.scrollToPosition(MessagesList.MessageList.size() - 1);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void setLastSeenTextChangeListener() {
        // Hides the last-seen view whenever its text becomes blank, so the header has no empty
        // line.
        last_seen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty() || editable.toString().trim().equals("")) {
                    last_seen.setVisibility(View.GONE);
                } else {
                    last_seen.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setMessageTextChangeListener() {
        // Switches the send button between microphone and send mode as the input changes, and
        // drives this user's typing status. It does nothing once the chat is disconnected.
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!user_has_disconnected) {
                    if (editable.toString().isEmpty() || editable.toString().trim().length() == 0) {
                        send_or_microphone.setImageResource(R.drawable.ic_microphone_outline);
                        send_or_microphone.setColorFilter(ContextCompat.getColor(Messaging.this, R.color.Tele_Icons_Light));
                        gallery.setVisibility(View.VISIBLE);
                        sm_choice = 0;
                        // Blank input removes this user's Status entry, which the other side reads
                        // as not typing. can_set_typing is reset so the next keystroke writes "T"
                        // again.
                        data_root_ref.child(chat_location).child(chat_id).child("Status").child(UserInfo.userId).removeValue();
                        can_set_typing = true;
                    } else {
                        send_or_microphone.setImageResource(R.drawable.ic_send);
                        send_or_microphone.setColorFilter(ContextCompat.getColor(Messaging.this, R.color.F_Dark_Blue));
                        gallery.setVisibility(View.GONE);
                        sm_choice = 1;
                        // Only the first non-blank change after a reset writes "T", so typing does
                        // not cause one database write per keystroke.
                        if (can_set_typing) {
                            data_root_ref.child(chat_location).child(chat_id).child("Status").child(UserInfo.userId).setValue("T");
                            can_set_typing = false;
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setOnMicrophoneTouch() {
        // Handles the microphone only in mode 0 on a live chat. In send mode it returns false so
        // the click listener receives the tap.
        send_or_microphone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (sm_choice == 0 && !user_has_disconnected) {

                    // Returning true on the press keeps the release coming to this listener and
                    // stops a click from firing.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // This flag tells the deferred permission check whether the button is
                        // still held.
                        AppInfo.hold_for_recording_audio = 1;
                        onMicrophoneActionDown();
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        AppInfo.hold_for_recording_audio = 0;
                        // A release always clears the hold flag. doStoppingStuff then acts only if
                        // recording had started.
                        doStoppingStuff();
                    }

                }

                return false;
            }
        });
    }

    private void setOnSendClick() {
        // Sends the input as a text message in send mode on a live chat.
        send_or_microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!user_has_disconnected) {
                    if (sm_choice == 1) {
                        // Worked out again on each send: for a one-to-one chat whose other user is
                        // a friend with IsChatting "N", the completion handler rewrites their
                        // Chats entry.
                        needsChatRecreate = false;

                        if (!activity.equals("GROUPS")) {
                            if (chat_location.equals("Chats")) {
                                try {
                                    int f_in = FriendsList.UserIdList.indexOf(user_id);
                                    if (f_in > -1) {
                                        if (FriendsList.IsFriendList.get(f_in).equals("Y")) {
                                            if (FriendsList.IsChattingList.get(f_in).equals("N")) {
                                                needsChatRecreate = true;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        String t_m_text = message.getText().toString().trim();

                        // push creates the key on the device before anything is written, so the
                        // pending copy and the database write share it.
                        DatabaseReference temp = data_root_ref.child(chat_location).child(chat_id).child("Messages").push();
                        t_m_id = temp.getKey();

                        //Check contact information
                        StringFilter stringFilter = new StringFilter();
                        text_message = stringFilter.filterPotentialPhoneNumbers(t_m_text);

                        // When the filter changed the text, the user is warned and the unfiltered
                        // text is stored under SelfReport with the same key. The filtered text is
                        // what gets sent.
                        if (!text_message.equals(t_m_text)){
                            try {
                                showPhoneNumberSelfReportDialog();
                                Map<String, Object> map = new HashMap<>();
                                map.put("Message", t_m_text);
                                map.put("Timestamp", ServerValue.TIMESTAMP);
                                data_root_ref.child("SelfReport").child(UserInfo.userId).child(t_m_id).setValue(map);
                            }catch (Exception e){}
                        }

                        // The filtered text passes through TEMP.txt and formatString, and that
                        // result is both the pending copy and the stored message.
                        internalStorageFile.writeInFile("TEMP.txt", Messaging.this, text_message);
                        text_message = internalStorageFile.formatString("TEMP.txt", Messaging.this);

                        if (inject_sent_message) {
                            inject_sent_message = false;
                            // The pending copy is added before the write, so the echo delivered to
                            // the message listener finds it.
                            MessagesSentList.KeyList.add(t_m_id);
                            MessagesSentList.MessageList.add(text_message);
                            MessagesSentList.TimestampList.add(String.valueOf(System.currentTimeMillis()));
                            MessagesSentList.TypeList.add("t");
                            MessagesSentList.VoiceMessageLengthList.add("default");
                            inject_sent_message = true;
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("From", my_short_user_id);
                        map.put("Message", text_message);
                        map.put("Timestamp", ServerValue.TIMESTAMP);
                        map.put("Type", "t");

                        // Clearing the input fires the text watcher, which removes the typing
                        // status and returns to microphone mode.
                        message.setText("");

                        // The completion handler below runs whether or not the write reported an
                        // error.
                        data_root_ref.child(chat_location).child(chat_id).child("Messages").child(t_m_id).updateChildren(map, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                                Map<String, Object> chat_info = new HashMap<>();

                                if (!is_group.equals("true")) {
                                    chat_info.put("Created", ServerValue.TIMESTAMP);
                                }

                                chat_info.put("LastMessage", t_m_id);
                                chat_info.put("HasMessages", "Y");

                                // setValue replaces the whole MetaData node. Groups leave out
                                // Created.
                                data_root_ref.child(chat_location).child(chat_id).child("MetaData").setValue(chat_info);

                                if (needsChatRecreate) {
                                    Map<String, Object> chat_map_0 = new HashMap<>();

                                    chat_map_0.put("Created", ServerValue.TIMESTAMP);
                                    chat_map_0.put("UserId", UserInfo.userId);
                                    chat_map_0.put("IsChatting", "Y");
                                    chat_map_0.put("IsRecreated", "Y");

                                    //Adding to the chats list of friend whose chat was deleted
                                    data_root_ref.child("Users").child(user_id).child("Chats").child(chat_id).setValue(chat_map_0);
                                    data_root_ref.child("Users").child(UserInfo.userId).child("Friends").child(user_id).child("IsChatting").setValue("Y");
                                }

                                if (add_this_chat_again_yourself) {

                                    Map<String, Object> chat_map_ = new HashMap<>();

                                    chat_map_.put("Created", ServerValue.TIMESTAMP);
                                    chat_map_.put("UserId", user_id);
                                    chat_map_.put("IsChatting", "Y");

                                    // Restores this user's own Chats entry for a chat opened from
                                    // the friends list. The flag is cleared so later sends skip
                                    // this.
                                    data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).setValue(chat_map_);
                                    data_root_ref.child("Users").child(user_id).child("Friends").child(UserInfo.userId).child("IsChatting").setValue("Y");

                                    add_this_chat_again_yourself = false;
                                }

                                if (!is_group.equals("true")) {
                                    // notificationSent stays true for the rest of this screen's
                                    // life, so only the first message sent here creates a
                                    // notification entry, under a fresh push key.
                                    if (!notificationSent) {
                                        try {

                                            String sender_name = UserInfo.name;

                                            // Digits are filtered out of the sender name before it
                                            // goes into the notification.
                                            sender_name = StringFilter.filterOutDigits(sender_name);

                                            Map<String, Object> send_notification = new HashMap<>();
                                            send_notification.put("SenderName", sender_name);
                                            send_notification.put("Message", text_message);
                                            String notification_key = data_root_ref.child("Notifications").child("Chat").child(user_id).push().getKey();
                                            data_root_ref.child("Notifications").child("Chat").child(user_id).child(notification_key).updateChildren(send_notification);

                                            notificationSent = true;
                                        } catch (Exception e) {
                                            notificationSent = false;
                                        }
                                    }
                                }

                                if (!is_group.equals("true")) {
                                    if (!updated_invite) {
                                        // When the stored Invited value is this user's id, the
                                        // first completed send sets both users' flags to "T". The
                                        // other side's invitation listener then reopens its input.
                                        if (invite_value.equals(UserInfo.userId)) {
                                            data_root_ref.child("Users").child(user_id).child("Chats").child(chat_id).child("Invited").setValue("T");
                                            data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("Invited").setValue("T");

                                            updated_invite = true;
                                        }
                                    }
                                }

                            }
                        });

                    }
                }
            }
        });
    }

    private void setOptionMenuFunctionality() {
        // Builds the option menu on each tap from the current state: the group menu, the friend
        // menu for the friendship chat, or the chat menu otherwise.
        optionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (is_group.equals("true")) {

                    popupMenu = new PopupMenu(Messaging.this, optionMenuButton);
                    popupMenu.inflate(R.menu.messaging_group_option_menu);
                    menuOpts = popupMenu.getMenu();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.M_G_OM_GROUP_INFO:
                                    Intent i = new Intent(Messaging.this, GroupInfo.class);
                                    i.putExtra("GROUP_ID", chat_id);
                                    // Passes the group name from GroupsList at this chat's index.
                                    i.putExtra("GROUP_NAME", GroupsList.GroupNameList.get(GroupsList.GroupIdList.indexOf(chat_id)));
                                    startActivity(i);
                                    break;
                                case R.id.M_G_OM_EXIT_GROUP:
                                    showDialogExitGroup();
                                    break;
                            }
                            return false;
                        }
                    });

                } else {
                    int f_in = -1;

                    try {
                        f_in = FriendsList.UserIdList.indexOf(user_id);
                    } catch (Exception e) {
                    }

                    if (f_in > -1) {
                        // Friendship status is read again on every tap, so a request accepted
                        // meanwhile changes which menu opens.
                        is_friend = FriendsList.IsFriendList.get(f_in).equals("Y") ? true : false;
                        is_friend_chat_id = FriendsList.ChatIdList.get(f_in);
                    } else {
                        is_friend = false;
                    }

                    if (is_friend) {
                        // A friend met in a different chat gets the chat menu. There the
                        // friend-request item only shows a toast and writes nothing.
                        if (!chat_id.equals(is_friend_chat_id)) {
                            popupMenu = new PopupMenu(Messaging.this, optionMenuButton);
                            popupMenu.inflate(R.menu.messaging_chat_option_menu);
                            menuOpts = popupMenu.getMenu();

                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    switch (menuItem.getItemId()) {
                                        case R.id.M_C_OM_LEAVE:
                                            showDialogLeaveChat();
                                            break;
                                        case R.id.M_C_OM_REPORT_USER:
                                            reportUser();
                                            break;
                                        case R.id.M_C_OM_SEND_FRIEND_REQUEST:
                                            if (!user_has_disconnected) {
                                                if (UserInfo.friends < AppInfo.maxChatsAndFriends) {
                                                    Toast.makeText(Messaging.this,"You are friends",Toast.LENGTH_SHORT).show();
                                                } else {
                                                    try {
                                                        Toast.makeText(Messaging.this, "You can only have " + AppInfo.maxChatsAndFriends + " friends", Toast.LENGTH_SHORT).show();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                    return false;
                                }
                            });
                        } else {
                            popupMenu = new PopupMenu(Messaging.this, optionMenuButton);
                            popupMenu.inflate(R.menu.messaging_friend_option_menu);
                            menuOpts = popupMenu.getMenu();

                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    switch (menuItem.getItemId()) {
                                        case R.id.M_F_OM_LEAVE:
                                            showDialogLeaveChatFriend();
                                            break;
                                        case R.id.M_F_OM_REMOVE_FRIEND:
                                            showDialogRemoveFriend();
                                            break;
                                        case R.id.M_F_OM_REPORT_USER:
                                            reportUser();
                                            break;
                                    }
                                    return false;
                                }
                            });
                        }
                    } else {

                        popupMenu = new PopupMenu(Messaging.this, optionMenuButton);
                        popupMenu.inflate(R.menu.messaging_chat_option_menu);
                        menuOpts = popupMenu.getMenu();

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.M_C_OM_LEAVE:
                                        showDialogLeaveChat();
                                        break;
                                    case R.id.M_C_OM_SEND_FRIEND_REQUEST:
                                        if (!user_has_disconnected) {
                                            if (UserInfo.friends < AppInfo.maxChatsAndFriends) {
                                                try {

                                                    int f_in = FriendsList.UserIdList.indexOf(user_id);
                                                    // If this user is listed as a non-friend, their
                                                    // cached files and friend record are moved to this
                                                    // chat id before the request is sent.
                                                    if (f_in > -1) {
                                                        if (FriendsList.IsFriendList.get(f_in).equals("N")) {

                                                            internalStorageFile.deleteThisFile("Friends_" + FriendsList.ChatIdList.get(f_in) + "_Timestamp.txt", Messaging.this);
                                                            internalStorageFile.deleteThisFile("Friends_" + FriendsList.ChatIdList.get(f_in) + "_UserId.txt", Messaging.this);

                                                            internalStorageFile.writeInFile("Friends_" + chat_id + "_Timestamp.txt", Messaging.this, String.valueOf(FriendsList.TimestampList.get(f_in)));
                                                            internalStorageFile.writeInFile("Friends_" + chat_id + "_UserId.txt", Messaging.this, user_id);

                                                            FriendsList.ChatIdList.set(f_in, chat_id);

                                                            data_root_ref.child("Users").child(UserInfo.userId).child("Friends").child(user_id).child("ChatId").setValue(chat_id);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }

                                                // Writes "true" under the other user's id. Their
                                                // incoming-request listener then shows the accept or
                                                // reject dialog.
                                                data_root_ref.child(chat_location).child(chat_id).child("FriendRequests").child(user_id).child("Requested").setValue("true");
                                                // Only when this is set does the sent-request
                                                // listener show accepted or rejected toasts.
                                                have_sent_friend_request = true;

                                                Toast.makeText(Messaging.this, "Sent friend request", Toast.LENGTH_SHORT).show();
                                            } else {
                                                try {
                                                    Toast.makeText(Messaging.this, "You can only have " + AppInfo.maxChatsAndFriends + " friends", Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        break;
                                    case R.id.M_C_OM_REPORT_USER:
                                        reportUser();
                                        break;
                                }
                                return false;
                            }
                        });
                    }

                }

                // Each branch above creates popupMenu, so it always holds the menu built on this
                // tap.
                popupMenu.show();
            }
        });
    }

    private void setReportDetails() {
        // Each reporter has one slot per reported user at ReportUsers/<reported>/<reporter>, so a
        // new report replaces the earlier one.
        Map<String, Object> report_map = new HashMap<>();
        report_map.put("Code", reportCode);
        report_map.put("Data", reportData);
        report_map.put("Timestamp", ServerValue.TIMESTAMP);

        data_root_ref.child("ReportUsers").child(user_id).child(UserInfo.userId).setValue(report_map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Toast report_user = Toast.makeText(Messaging.this, "Thanks for reporting and keeping the community safe for all.", Toast.LENGTH_SHORT);
                report_user.setGravity(Gravity.CENTER, 0, 0);
                report_user.show();
            }
        });

        // The dialog is dismissed straight away, and the thank-you toast appears when the write
        // completes.
        reportDialog.dismiss();
    }

    private void setVoiceMessageFunctionality() {
        // The button's own text, "PLAY" or "STOP", holds the preview state.
        voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (voice_play.getText().equals("PLAY")) {
                    voice_play.setText("STOP");
                    audio_is_playing = true;
                    chronometer_.setBase(SystemClock.elapsedRealtime());
                    chronometer_.start();
                    startPlayingRecordedAudio();

                } else if (voice_play.getText().equals("STOP")) {
                    voice_play.setText("PLAY");
                    audio_is_playing = false;
                    chronometer_.stop();
                    // Setting the base to now minus recording_length shows the whole clip length
                    // again, for example 12.5 s for a 12,500 ms recording.
                    chronometer_.setBase(SystemClock.elapsedRealtime() - recording_length);
                    stopPlayingRecordedAudio();
                }
            }
        });

        voice_discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audio_is_playing) {
                    voice_play.setText("PLAY");
                    audio_is_playing = false;
                    chronometer_.stop();
                    chronometer_.setBase(SystemClock.elapsedRealtime() - recording_length);
                    stopPlayingRecordedAudio();
                }
                // Discarding only restores the input row. The cache file stays and is overwritten
                // by the next recording.
                voice_layout.setVisibility(View.GONE);
                message_scroll.setVisibility(View.VISIBLE);
                gallery.setVisibility(View.VISIBLE);
                send_or_microphone.setEnabled(true);
            }
        });

        voice_send.setOnClickListener(new View.OnClickListener() {
            // Stops any preview, restores the input row, then uploads the cache file and sends its
            // token as an audio message.
            @Override
            public void onClick(View view) {
                if (audio_is_playing) {
                    voice_play.setText("PLAY");
                    audio_is_playing = false;
                    chronometer_.stop();
                    chronometer_.setBase(SystemClock.elapsedRealtime() - recording_length);
                    stopPlayingRecordedAudio();
                }
                voice_layout.setVisibility(View.GONE);
                message_scroll.setVisibility(View.VISIBLE);
                gallery.setVisibility(View.VISIBLE);
                send_or_microphone.setEnabled(true);


                if (!user_has_disconnected) {

                    DatabaseReference temp = data_root_ref.child(chat_location).child(chat_id).child("Messages").push();
                    a_m_id = temp.getKey();

                    // The clip is stored as <message key>.3gp under the chat location folder. The
                    // message is written only after the upload succeeds and the URL is known.
                    str_root_ref.child(chat_location).child(a_m_id + ".3gp").putFile(Uri.fromFile(new File(voice_temp_file))).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                            if (task.isSuccessful()) {
                                str_root_ref.child(chat_location).child(a_m_id + ".3gp").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        needsChatRecreate = false;

                                        // Worked out on each send, as in the text path.
                                        if (!activity.equals("GROUPS")) {
                                            if (chat_location.equals("Chats")) {
                                                try {
                                                    int f_in = FriendsList.UserIdList.indexOf(user_id);
                                                    if (f_in > -1) {
                                                        if (FriendsList.IsFriendList.get(f_in).equals("Y")) {
                                                            if (FriendsList.IsChattingList.get(f_in).equals("N")) {
                                                                needsChatRecreate = true;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }

                                        audio_download_url = uri.toString();

                                        // Cuts the known prefix (storage base, folder, "%2F", key
                                        // and ".3gp?alt=media&token=") off the URL, so only the
                                        // token remains. For example, with a prefix of length 120,
                                        // the token starts at index 120.
                                        String put_download_token = AppInfo.getBaseStorageUrl() + chat_location + "%2F" + a_m_id + ".3gp?alt=media&token=";
                                        audio_download_url = audio_download_url.substring(put_download_token.length());

                                        // The pending copy is added before the message write, so
                                        // the echo finds it.
                                        if (inject_sent_message) {
                                            inject_sent_message = false;
                                            MessagesSentList.KeyList.add(a_m_id);
                                            MessagesSentList.MessageList.add(audio_download_url);
                                            MessagesSentList.TimestampList.add(String.valueOf(System.currentTimeMillis()));
                                            MessagesSentList.TypeList.add("a");
                                            MessagesSentList.VoiceMessageLengthList.add(audio_length);
                                            inject_sent_message = true;
                                        }

                                        Map<String, Object> a_map = new HashMap<>();
                                        a_map.put("From", my_short_user_id);
                                        a_map.put("Message", audio_download_url);
                                        a_map.put("Timestamp", ServerValue.TIMESTAMP);
                                        a_map.put("Type", "a");
                                        a_map.put("Vml", audio_length);

                                        data_root_ref.child(chat_location).child(chat_id).child("Messages").child(a_m_id).updateChildren(a_map, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                                                // Unlike the text path, the follow-up writes run
                                                // only when the message write succeeded.
                                                if (error == null) {
                                                    Map<String, Object> chat_info = new HashMap<>();

                                                    if (!is_group.equals("true")) {
                                                        chat_info.put("Created", ServerValue.TIMESTAMP);
                                                    }

                                                    chat_info.put("LastMessage", a_m_id);
                                                    chat_info.put("HasMessages", "Y");

                                                    data_root_ref.child(chat_location).child(chat_id).child("MetaData").setValue(chat_info);

                                                    Toast sent_audio = Toast.makeText(Messaging.this, "Audio sent", Toast.LENGTH_SHORT);
                                                    sent_audio.setGravity(Gravity.CENTER, 0, 0);
                                                    sent_audio.show();

                                                    if (needsChatRecreate) {
                                                        Map<String, Object> chat_map_0 = new HashMap<>();

                                                        chat_map_0.put("Created", ServerValue.TIMESTAMP);
                                                        chat_map_0.put("UserId", UserInfo.userId);
                                                        chat_map_0.put("IsChatting", "Y");
                                                        chat_map_0.put("IsRecreated", "Y");

                                                        //Adding to the chats list of friend whose chat was deleted
                                                        data_root_ref.child("Users").child(user_id).child("Chats").child(chat_id).setValue(chat_map_0);
                                                        data_root_ref.child("Users").child(UserInfo.userId).child("Friends").child(user_id).child("IsChatting").setValue("Y");
                                                    }

                                                    if (add_this_chat_again_yourself) {

                                                        Map<String, Object> chat_map_ = new HashMap<>();

                                                        chat_map_.put("Created", ServerValue.TIMESTAMP);
                                                        chat_map_.put("UserId", user_id);
                                                        chat_map_.put("IsChatting", "Y");

                                                        data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).setValue(chat_map_);
                                                        data_root_ref.child("Users").child(user_id).child("Friends").child(UserInfo.userId).child("IsChatting").setValue("Y");

                                                        add_this_chat_again_yourself = false;
                                                    }

                                                    if (!is_group.equals("true")) {
                                                        if (!notificationSent) {
                                                            try {

                                                                String sender_name = UserInfo.name;

                                                                sender_name = StringFilter.filterOutDigits(sender_name);

                                                                Map<String, Object> send_notification = new HashMap<>();
                                                                send_notification.put("SenderName", sender_name);
                                                                // Audio notifications carry a fixed label instead of
                                                                // a URL.
                                                                send_notification.put("Message", "VOICE MESSAGE");
                                                                String notification_key = data_root_ref.child("Notifications").child("Chat").child(user_id).push().getKey();
                                                                data_root_ref.child("Notifications").child("Chat").child(user_id).child(notification_key).updateChildren(send_notification);

                                                                notificationSent = true;
                                                            } catch (Exception e) {
                                                                notificationSent = false;
                                                            }
                                                        }
                                                    }

                                                    if (!is_group.equals("true")) {
                                                        if (!updated_invite) {
                                                            if (invite_value.equals(UserInfo.userId)) {
                                                                data_root_ref.child("Users").child(user_id).child("Chats").child(chat_id).child("Invited").setValue("T");
                                                                data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("Invited").setValue("T");

                                                                updated_invite = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        });


                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Static so other code can open it. It reports the chat's other participant, held in the
     * static user_id, and sizes the window using this_activity.
     */
    public static void showChatReportThisMessageDialog(String message, Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_layout_1002);

        TextView mtr;
        TextView submit, cancel;

        mtr = (TextView) dialog.findViewById(R.id.D_T_1002_MTR);
        submit = (TextView) dialog.findViewById(R.id.D_T_1002_BUTTON_RIGHT);
        cancel = (TextView) dialog.findViewById(R.id.D_T_1002_BUTTON_LEFT);

        mtr.setText(message);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> report_map = new HashMap<>();
                report_map.put("Code", "00");
                // The report code is "00", and the data starts with "c~t~" for a chat message; the
                // group version uses "g~t~".
                report_map.put("Data", "c~t~" + message);
                report_map.put("Timestamp", ServerValue.TIMESTAMP);

                // Written to the same per-reporter slot as reportUser, so it replaces any earlier
                // report of this user.
                FirebaseDatabase.getInstance().getReference().child("ReportUsers").child(user_id).child(UserInfo.userId).setValue(report_map);

                Toast report_message = Toast.makeText(context, "Thanks for reporting and keeping the community safe for all.", Toast.LENGTH_SHORT);
                report_message.setGravity(Gravity.CENTER, 0, 0);
                report_message.show();

                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(this_activity) * 1), (int) (AppInfo.getScreenHeight(this_activity) * 1));
    }

    /**
     * Confirming removes this user from the group's Participants and the group from this user's
     * list, then closes the screen.
     */
    private void showDialogExitGroup() {

        Dialog dialog = new Dialog(Messaging.this);
        dialog.setContentView(R.layout.dialog_layout_1000);

        TextView title, description, neg, pos;
        title = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_TITLE);
        description = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_DESCRIPTION);
        neg = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        pos = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        title.setText("Exit group");
        description.setText("Are you sure you want to leave this group ?");
        neg.setText("Cancel");
        pos.setText("Confirm");

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, nothing is removed, but the screen still closes after the toast.
                if (merlinsBeard.isConnected()) {
                    try {
                        data_root_ref.child("Groups").child(chat_id).child("Participants").child(UserInfo.userId).removeValue();
                    } catch (Exception e) {
                    }

                    try {
                        data_root_ref.child("Users").child(UserInfo.userId).child("Groups").child(chat_id).removeValue();
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(Messaging.this, "Poor or no internet connection", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
                finish();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(Messaging.this) * 1), (int) (AppInfo.getScreenHeight(Messaging.this) * 1));
    }

    private void showDialogLeaveChat() {

        Dialog dialog = new Dialog(Messaging.this);
        dialog.setContentView(R.layout.dialog_layout_1000);

        TextView title, description, neg, pos;
        title = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_TITLE);
        description = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_DESCRIPTION);
        neg = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        pos = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        title.setText("Leave");
        description.setText("Are you sure you want to leave this chat ?");
        neg.setText("Cancel");
        pos.setText("Confirm");

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merlinsBeard.isConnected()) {
                    try {
                        data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("IsChatting").removeEventListener(listen_for_chat_is_chatting_vel);
                    } catch (Exception e) {
                    }
                    try {
                        data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).removeValue();
                    } catch (Exception e) {
                    }
                    try {
                        // Removing their flag fires the other user's IsChatting listener, which
                        // ends the chat on their side.
                        data_root_ref.child("Users").child(user_id).child("Chats").child(chat_id).child("IsChatting").removeValue();
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(Messaging.this, "Poor or no internet connection", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
                finish();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(Messaging.this) * 1), (int) (AppInfo.getScreenHeight(Messaging.this) * 1));

    }

    private void showDialogLeaveChatFriend() {

        Dialog dialog = new Dialog(Messaging.this);
        dialog.setContentView(R.layout.dialog_layout_1000);

        TextView title, description, neg, pos;
        title = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_TITLE);
        description = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_DESCRIPTION);
        neg = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        pos = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        title.setText("Leave");
        description.setText("Are you sure you want to leave this chat ?");
        neg.setText("Cancel");
        pos.setText("Confirm");

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merlinsBeard.isConnected()) {
                    try {
                        data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("IsChatting").removeEventListener(listen_for_chat_is_chatting_vel);
                    } catch (Exception e) {
                    }
                    try {
                        data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).removeValue();
                    } catch (Exception e) {
                    }
                    try {
                        data_root_ref.child("Users").child(user_id).child("Friends").child(UserInfo.userId).child("IsChatting").removeValue();
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(Messaging.this, "Poor or no internet connection", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
                finish();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(Messaging.this) * 1), (int) (AppInfo.getScreenHeight(Messaging.this) * 1));

    }

    private void showDialogRemoveFriend() {

        Dialog dialog = new Dialog(Messaging.this);
        dialog.setContentView(R.layout.dialog_layout_1000);

        TextView title, description, neg, pos;
        title = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_TITLE);
        description = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_DESCRIPTION);
        neg = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        pos = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        title.setText("Remove Friend");
        description.setText("Are you sure you want to remove this user ?");
        neg.setText("Cancel");
        pos.setText("Confirm");

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merlinsBeard.isConnected()) {
                    int chats_index = -1;

                    try {
                        // If the other user has no separate entry in ChatsList, their IsChatting
                        // for this chat is removed as well.
                        chats_index = ChatsList.UserIdList.indexOf(user_id);
                    } catch (Exception e) {
                    }

                    if (chats_index == -1) {
                        try {
                            data_root_ref.child("Users").child(user_id).child("Chats").child(chat_id).child("IsChatting").removeValue();
                        } catch (Exception e) {
                        }
                    }

                    try {
                        data_root_ref.child("Users").child(UserInfo.userId).child("Friends").child(user_id).removeValue();
                    } catch (Exception e) {
                    }

                    try {
                        data_root_ref.child("Users").child(user_id).child("Friends").child(UserInfo.userId).child("IsFriend").removeValue();
                    } catch (Exception e) {
                    }

                    try {
                        data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("IsRecreated").removeValue();
                    } catch (Exception e) {
                    }


                } else {
                    Toast.makeText(Messaging.this, "Poor or no internet connection", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(Messaging.this) * 1), (int) (AppInfo.getScreenHeight(Messaging.this) * 1));

    }

    /**
     * Group version of the message report. The reported member's id is passed in, since a group
     * has no single other user.
     */
    public static void showGroupReportThisMessageDialog(String message, String reported_user_id, Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_layout_1002);

        TextView mtr;
        TextView submit, cancel;

        mtr = (TextView) dialog.findViewById(R.id.D_T_1002_MTR);
        submit = (TextView) dialog.findViewById(R.id.D_T_1002_BUTTON_RIGHT);
        cancel = (TextView) dialog.findViewById(R.id.D_T_1002_BUTTON_LEFT);

        mtr.setText(message);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> report_map = new HashMap<>();
                report_map.put("Code", "00");
                report_map.put("Data", "g~t~" + message);
                report_map.put("Timestamp", ServerValue.TIMESTAMP);

                FirebaseDatabase.getInstance().getReference().child("ReportUsers").child(reported_user_id).child(UserInfo.userId).setValue(report_map);

                Toast report_message = Toast.makeText(context, "Thanks for reporting and keeping the community safe for all.", Toast.LENGTH_SHORT);
                report_message.setGravity(Gravity.CENTER, 0, 0);
                report_message.show();

                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(this_activity) * 1), (int) (AppInfo.getScreenHeight(this_activity) * 1));
    }

    private void showImportantNote(){
        // Shows the notice once per chat: the slide-in and 7,000 ms hide run only while the marker
        // file cannot be read, and writing the marker stops later showings.
        try {
            if (internalStorageFile.readFromFile("Chats_" + chat_id + "_ImportantMessageShown.txt", Messaging.this).replace("\n", "").equals("---------exception---------")) {

                Transition transition = new Slide(Gravity.TOP);
                // The slide takes 600 ms and is limited to the notice layout.
                transition.setDuration(600);
                transition.addTarget(R.id.A_M_NOTICE_LAYOUT);

                TransitionManager.beginDelayedTransition(rootLayout, transition);

                noticeLayout.setVisibility(View.VISIBLE);
                noticeHandler = new Handler();
                noticeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noticeLayout.setVisibility(View.GONE);
                    }
                },7000);

                internalStorageFile.overwriteFile("Chats_" + chat_id + "_ImportantMessageShown.txt",Messaging.this,"true");
            }
        }catch (Exception e){}


    }

    private void showMicPermissionDialog(){
        // Explains the microphone request, then asks through Dexter.
        Dialog dialog = new Dialog(Messaging.this);
        dialog.setContentView(R.layout.dialog_layout_1000);

        TextView title, description, neg, pos;

        title = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_TITLE);
        description = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_DESCRIPTION);
        neg = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        pos = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        title.setText("Mic Permission");
        description.setText("To record a Voice Message, allow Random Chat access to your microphone.");
        neg.setText("Not Now");
        pos.setText("Continue");
        neg.setTextColor(getResources().getColor(R.color.F_Light_Blue));
        pos.setTextColor(getResources().getColor(R.color.F_Light_Blue));

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(Messaging.this)
                        .withPermission(Manifest.permission.RECORD_AUDIO)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A denial is counted, so a later press with no rationale to show
                                // goes to the settings dialog instead.
                                spPermissions.setAudioCount(1);
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing the token lets the system prompt appear even when a
                                // rationale is due.
                                token.continuePermissionRequest();
                            }
                        }).check();

                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(Messaging.this) * 1), (int) (AppInfo.getScreenHeight(Messaging.this) * 1));
    }

    private void showPermissionRequiredDialog(){
        // Shown after an earlier denial when the system will not show a rationale. It sends the
        // user to the app's settings page.
        Dialog dialog = new Dialog(Messaging.this);
        dialog.setContentView(R.layout.dialog_layout_1000);

        TextView title, description, neg, pos;

        title = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_TITLE);
        description = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_DESCRIPTION);
        neg = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        pos = (TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        title.setText("Permission Required");
        description.setText("To record a Voice Message, allow Random Chat access to your microphone." +
                "Tap Settings > Permissions, and turn Microphone on.");
        neg.setText("Not Now");
        pos.setText("Settings");
        neg.setTextColor(getResources().getColor(R.color.F_Light_Blue));
        pos.setTextColor(getResources().getColor(R.color.F_Light_Blue));

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppSettings();
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(Messaging.this) * 1), (int) (AppInfo.getScreenHeight(Messaging.this) * 1));
    }

    private void showPhoneNumberSelfReportDialog() {

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_layout_1003);

        TextView warning;
        TextView confirm;

        warning = (TextView) dialog.findViewById(R.id.D_T_1003_DISPLAY_DATA);
        confirm = (TextView) dialog.findViewById(R.id.D_T_1003_BUTTON_RIGHT);

        warning.setText("Warning : Its been detected that you are trying to share contact information to others which is a serious violation of our community guidelines. You will be automatically reported and banned from the app if you will try to do it again. Please read our community guidelines for more information.");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.getWindow().setLayout((int) (AppInfo.getScreenWidth(this) * 1), (int) (AppInfo.getScreenHeight(this) * 1));

    }

    private void startListeningFriendRequestData() {
        // The dialog is built first because the incoming listener can fire at once with an
        // existing "true" value.
        prepareFriendRequestDialog();
        friend_request_received_vel = data_root_ref.child(chat_location).child(chat_id).child("FriendRequests").child(UserInfo.userId).child("Requested").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                String rcvd = snapshot.getValue(String.class);

                if (rcvd != null) {
                    if (rcvd.equals("true")) {
                        // Below the friend limit the dialog is shown full screen. At the limit the
                        // request is answered "rejected" automatically.
                        if (UserInfo.friends < AppInfo.maxChatsAndFriends) {
                            dialog_friend_request.show();
                            dialog_friend_request.getWindow().setLayout((int) (AppInfo.getScreenWidth(Messaging.this) * 1), (int) (AppInfo.getScreenHeight(Messaging.this) * 1));
                        } else {
                            try {
                                Toast friends_limit = Toast.makeText(Messaging.this, "You can only have " + AppInfo.maxChatsAndFriends + " friends", Toast.LENGTH_SHORT);
                                friends_limit.setGravity(Gravity.CENTER, 0, 0);
                                friends_limit.show();
                                data_root_ref.child(chat_location).child(chat_id).child("FriendRequests").child(UserInfo.userId).child("Requested").setValue("rejected");
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Watches the request this user sent, stored under the other user's id, and reacts to the
        // answer written there.
        friend_request_sent_vel = data_root_ref.child(chat_location).child(chat_id).child("FriendRequests").child(user_id).child("Requested").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                String ft_sent = snapshot.getValue(String.class);

                if (ft_sent != null) {
                    if (ft_sent.equals("accepted")) {
                        // Acceptance makes this chat the friendship chat, whether or not the
                        // request was sent during this visit.
                        is_friend = true;
                        is_friend_chat_id = chat_id;
                        if (have_sent_friend_request) {
                            Toast ft_added = Toast.makeText(Messaging.this, "You made a new friend.", Toast.LENGTH_SHORT);
                            ft_added.setGravity(Gravity.CENTER, 0, 0);
                            ft_added.show();
                        }
                    } else if (ft_sent.equals("rejected")) {
                        if (have_sent_friend_request) {
                            Toast ft_rejected = Toast.makeText(Messaging.this, "Your request got rejected.", Toast.LENGTH_SHORT);
                            ft_rejected.setGravity(Gravity.CENTER, 0, 0);
                            ft_rejected.show();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Replaces any existing player with a new one for the recorded file, so only one preview
     * plays.
     */
    private void startPlayingRecordedAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(voice_temp_file);
            // Preparation is synchronous, which is quick for the local cache file. Failures are
            // swallowed, so the preview simply does not play.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }

        // Natural completion restores the PLAY label and the full-length chronometer, like a
        // manual stop.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                voice_play.setText("PLAY");
                audio_is_playing = false;
                chronometer_.stop();
                chronometer_.setBase(SystemClock.elapsedRealtime() - recording_length);
            }
        });
    }

    private void startRecording() {
        // Writes microphone audio as 3GP with AMR narrowband to the single cache file, replacing
        // the previous recording.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(voice_temp_file);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
        }

        mediaRecorder.start();
    }

    private void stopPlayingRecordedAudio() {
        mediaPlayer.release();
        mediaPlayer = null;

    }

    private void stopRecording() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded yet (a brief tap): the file holds no audio
            new File(voice_temp_file).delete();
        }
        // The recorder is released in both outcomes and cleared so each recording starts from a
        // fresh instance.
        mediaRecorder.release();
        mediaRecorder = null;

    }

    /**
     * Measures a picked image in bytes. content URIs are read to the end through an 8,192-byte
     * buffer, file URIs use the file length, and any other scheme or error gives 0, which the
     * caller treats as an error.
     */
    public long giveImageSize(Uri uri) {
        long file_size = 0;

        String uriString = uri.toString();
        File file_;

        String scheme = uri.getScheme();

        if (scheme.equals("content")) {
            try (InputStream i_s = getApplicationContext().getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = i_s.read(buffer)) != -1; ) {
                    file_size += read;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        } else if (scheme.equals("file")) {
            try {
                file_ = new File(new URI(uriString));
                file_size = file_.length();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        } else {
            return 0;
        }

        return file_size;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == choose_from_gallery && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();

            Long file_size = giveImageSize(imageUri);
            long appropriate_size = 5000000;

            // Accepts 1 to 5,000,000 bytes. For example, 4,800,000 goes to cropping and 5,200,000
            // shows the too-large toast; 0 means the size could not be read.
            if (file_size > 0 && file_size <= appropriate_size) {
                CropImage.activity(imageUri)
                        .start(Messaging.this);
            } else {
                if (file_size > appropriate_size) {
                    Toast too_large_toast = Toast.makeText(Messaging.this, "Image is too large", Toast.LENGTH_SHORT);
                    too_large_toast.setGravity(Gravity.CENTER, 0, 0);
                    too_large_toast.show();
                } else {
                    Toast error_toast = Toast.makeText(Messaging.this, "An unexpected error occurred", Toast.LENGTH_SHORT);
                    error_toast.setGravity(Gravity.CENTER, 0, 0);
                    error_toast.show();
                }
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                compressed_without_error = 0;

                byte[] resized_img_byte = null;
                try {
                    File file0 = new File(resultUri.getPath());

                    // Compressor runs at quality 20 and the result is encoded again as JPEG at 25.
                    // Those bytes are what gets uploaded.
                    Compressor compressor = new Compressor(this);
                    compressor.setMaxWidth(0);
                    compressor.setQuality(20);

                    Bitmap bitmap = compressor.compressToBitmap(file0);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream);
                    resized_img_byte = byteArrayOutputStream.toByteArray();

                    image_bitmap = bitmap;

                    image_byte = resized_img_byte;
                } catch (Exception e) {
                    compressed_without_error = 1;
                    Toast error_toast = Toast.makeText(Messaging.this, "An error occurred", Toast.LENGTH_SHORT);
                    error_toast.setGravity(Gravity.CENTER, 0, 0);
                    error_toast.show();
                }

                if (compressed_without_error == 0) {

                    // The message key is created first so the image can be stored as <key>.jpg and
                    // the message child given the same key.
                    DatabaseReference temp = data_root_ref.child(chat_location).child(chat_id).child("Messages").push();
                    i_m_id = temp.getKey();

                    str_root_ref.child(chat_location).child(i_m_id + ".jpg").putBytes(image_byte).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                            if (task.isSuccessful()) {
                                str_root_ref.child(chat_location).child(i_m_id + ".jpg").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        needsChatRecreate = false;
                                        if (!activity.equals("GROUPS")) {
                                            if (chat_location.equals("Chats")) {
                                                try {
                                                    int f_in = FriendsList.UserIdList.indexOf(user_id);
                                                    if (f_in > -1) {
                                                        if (FriendsList.IsFriendList.get(f_in).equals("Y")) {
                                                            if (FriendsList.IsChattingList.get(f_in).equals("N")) {
                                                                needsChatRecreate = true;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }

                                        image_download_url = uri.toString();

                                        // Cuts off the known prefix up to "token=", as in the
                                        // audio path, so only the token is stored.
                                        String put_big_download_token_ = AppInfo.getBaseStorageUrl() + chat_location + "%2F" + i_m_id + ".jpg?alt=media&token=";
                                        image_download_url = image_download_url.substring(put_big_download_token_.length());


                                        // The pending copy is added before the message write, so
                                        // the echo finds it.
                                        if (inject_sent_message) {
                                            inject_sent_message = false;
                                            MessagesSentList.KeyList.add(i_m_id);
                                            MessagesSentList.MessageList.add(image_download_url);
                                            MessagesSentList.TimestampList.add(String.valueOf(System.currentTimeMillis()));
                                            MessagesSentList.TypeList.add("i");
                                            MessagesSentList.VoiceMessageLengthList.add("default");
                                            inject_sent_message = true;
                                        }

                                        Map<String, Object> map = new HashMap<>();
                                        map.put("From", my_short_user_id);
                                        map.put("Message", image_download_url);
                                        map.put("Timestamp", ServerValue.TIMESTAMP);
                                        map.put("Type", "i");

                                        data_root_ref.child(chat_location).child(chat_id).child("Messages").child(i_m_id).updateChildren(map, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {

                                                // The follow-up metadata, recreation, notification
                                                // and invitation writes run only when the message
                                                // write succeeded.
                                                if (error == null) {

                                                    Map<String, Object> chat_info = new HashMap<>();

                                                    if (!is_group.equals("true")) {
                                                        chat_info.put("Created", ServerValue.TIMESTAMP);
                                                    }

                                                    chat_info.put("LastMessage", i_m_id);
                                                    chat_info.put("HasMessages", "Y");

                                                    data_root_ref.child(chat_location).child(chat_id).child("MetaData").setValue(chat_info);

                                                    Toast sent_image = Toast.makeText(Messaging.this, "Image Sent", Toast.LENGTH_SHORT);
                                                    sent_image.setGravity(Gravity.CENTER, 0, 0);
                                                    sent_image.show();

                                                    if (needsChatRecreate) {
                                                        Map<String, Object> chat_map_0 = new HashMap<>();

                                                        chat_map_0.put("Created", ServerValue.TIMESTAMP);
                                                        chat_map_0.put("UserId", UserInfo.userId);
                                                        chat_map_0.put("IsChatting", "Y");
                                                        chat_map_0.put("IsRecreated", "Y");

                                                        //Adding to the chats list of friend whose chat was deleted
                                                        data_root_ref.child("Users").child(user_id).child("Chats").child(chat_id).setValue(chat_map_0);
                                                        data_root_ref.child("Users").child(UserInfo.userId).child("Friends").child(user_id).child("IsChatting").setValue("Y");
                                                    }

                                                    if (add_this_chat_again_yourself) {

                                                        Map<String, Object> chat_map_ = new HashMap<>();

                                                        chat_map_.put("Created", ServerValue.TIMESTAMP);
                                                        chat_map_.put("UserId", user_id);
                                                        chat_map_.put("IsChatting", "Y");

                                                        data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).setValue(chat_map_);
                                                        data_root_ref.child("Users").child(user_id).child("Friends").child(UserInfo.userId).child("IsChatting").setValue("Y");

                                                        add_this_chat_again_yourself = false;
                                                    }

                                                    if (!is_group.equals("true")) {
                                                        if (!notificationSent) {
                                                            try {

                                                                String sender_name = UserInfo.name;

                                                                sender_name = StringFilter.filterOutDigits(sender_name);

                                                                Map<String, Object> send_notification = new HashMap<>();
                                                                send_notification.put("SenderName", sender_name);
                                                                send_notification.put("Message", "PHOTO");
                                                                String notification_key = data_root_ref.child("Notifications").child("Chat").child(user_id).push().getKey();
                                                                data_root_ref.child("Notifications").child("Chat").child(user_id).child(notification_key).updateChildren(send_notification);

                                                                notificationSent = true;
                                                            } catch (Exception e) {
                                                                notificationSent = false;
                                                            }
                                                        }
                                                    }

                                                    if (!is_group.equals("true")) {
                                                        if (!updated_invite) {
                                                            if (invite_value.equals(UserInfo.userId)) {
                                                                data_root_ref.child("Users").child(user_id).child("Chats").child(chat_id).child("Invited").setValue("T");

                                                                data_root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chat_id).child("Invited").setValue("T");

                                                                updated_invite = true;
                                                            }
                                                        }
                                                    }


                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                Toast error_toast = Toast.makeText(Messaging.this, "An unexpected error occurred", Toast.LENGTH_SHORT);
                                error_toast.setGravity(Gravity.CENTER, 0, 0);
                                error_toast.show();
                            }
                        }
                    });

                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The cropper's error is read but only a general toast is shown.
                Exception error = result.getError();
                Toast error_toast = Toast.makeText(Messaging.this, "An unexpected error occurred", Toast.LENGTH_SHORT);
                error_toast.setGravity(Gravity.CENTER, 0, 0);
                error_toast.show();
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if(interstitialAd != null) {
            interstitialAd.destroy();
        }

        try {
            // noticeHandler exists only if the notice was shown. Otherwise this throws and is
            // caught.
            noticeHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){}

        removeAllListeners();

        GroupMembersList.UserIdList.clear();
        GroupMembersList.ShortUserIdList.clear();
        GroupMembersList.StatusList.clear();
        GroupMembersList.NameList.clear();
        GroupMembersList.ColorList.clear();



        try {
            merlin.unbind();
        }catch (Exception e){}

        super.onDestroy();

        try{
            networkStatusDisplayer = null;
        }catch (Exception e){}

    }

    /**
     * Binds the views, clears all shared static message, history and member lists, reads the
     * extras and loads the ads. Everything that fills those lists later relies on starting from
     * empty here.
     */
    private void initialize_variables(){
        randomColors = new RandomColors();
        bottom_bar = (AppBarLayout) findViewById(R.id.A_M_BOTTOM_LAYOUT);
        invited_layout = (TextView) findViewById(R.id.A_M_INVITED_LAYOUT);
        spPermissions = new SpPermissions(this);
        back = (ImageButton) findViewById(R.id.A_M_BACK);
        civ = (CircleImageView) findViewById(R.id.A_M_CIV);
        name = (TextView) findViewById(R.id.A_M_NAME);
        last_seen = (TextView) findViewById(R.id.A_M_LAST_SEEN);
        optionMenuButton = (TextView) findViewById(R.id.A_M_OM);
        messages_recycler = (RecyclerView) findViewById(R.id.A_M_RECYCLER_VIEW);
        send_or_microphone = (ImageButton) findViewById(R.id.A_M_SEND_OR_MICROPHONE);
        gallery = (ImageButton) findViewById(R.id.A_M_OPEN_GALLERY);
        message_scroll = (ScrollView) findViewById(R.id.A_M_Message_Scroll_In_Edit_Text);
        message = (EditText) findViewById(R.id.A_M_MESSAGE);

        voice_layout = (ConstraintLayout) findViewById(R.id.A_M_VOICE_MESSAGE_RECORDING_LAYOUT);
        chronometer_ = (Chronometer) findViewById(R.id.A_M_CHRONOMETER);
        release_to_stop = (TextView) findViewById(R.id.A_M_RELEASE_TO_STOP_TEXT);
        vr_op = (LinearLayout) findViewById(R.id.A_M_VR_OP);
        voice_play = (TextView) findViewById(R.id.A_M_VM_PLAY);
        voice_send = (TextView) findViewById(R.id.A_M_VM_SEND);
        voice_discard = (TextView) findViewById(R.id.A_M_VM_DISCARD);

        loading = (AVLoadingIndicatorView) findViewById(R.id.A_M_PROGRESS_BAR);
        loading.setVisibility(View.GONE);

        merlinInitialize();

        // Computed with the same arguments used for group members, so this device's From value
        // matches its own member entry.
        my_short_user_id = randomGenerator.getShortUserId(UserInfo.userId, 5, 10);

        MessagesSentList.KeyList.clear();
        MessagesSentList.MessageList.clear();
        MessagesSentList.TimestampList.clear();
        MessagesSentList.TypeList.clear();
        MessagesSentList.VoiceMessageLengthList.clear();

        MessagesList.FromList.clear();
        MessagesList.KeyList.clear();
        MessagesList.MessageList.clear();
        MessagesList.TimestampList.clear();
        MessagesList.TypeList.clear();
        MessagesList.VoiceMessageLengthList.clear();

        ChatMessagesHistoryList.TempFromList.clear();
        ChatMessagesHistoryList.TempKeyList.clear();
        ChatMessagesHistoryList.TempMessageList.clear();
        ChatMessagesHistoryList.TempTimestampList.clear();
        ChatMessagesHistoryList.TempTypeList.clear();
        ChatMessagesHistoryList.TempVoiceMessageLengthList.clear();

        GroupMembersList.UserIdList.clear();
        GroupMembersList.ShortUserIdList.clear();
        GroupMembersList.StatusList.clear();
        GroupMembersList.NameList.clear();
        GroupMembersList.ColorList.clear();

        // A new screen starts able to write its first "T".
        can_set_typing = true;

        last_seen.setVisibility(View.GONE);

        Intent data = getIntent();

        chat_id = data.getStringExtra("CHAT_ID");
        user_id = data.getStringExtra("USER_ID");
        is_group = data.getStringExtra("IS_GROUP");
        activity = data.getStringExtra("ACTIVITY");
        // Shares the open chat's other user with the rest of the app through AppInfo.
        AppInfo.current_chat_user_id = user_id;

        this_activity = Messaging.this;

        rootLayout = findViewById(R.id.A_M_ROOT_LAYOUT);
        noticeLayout = findViewById(R.id.A_M_NOTICE_LAYOUT);

        noticeLayout.setVisibility(View.GONE);

        showImportantNote();

        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.A_M_AD);

        adContainer.addView(adView);

        adView.loadAd();

        if (AdsInfo.facebook_Interstitial_Id.equals("*")) {
            //No interstitial placement id configured, so no interstitial ad
        } else {
            // The interstitial loads only once adTimer has passed since the last one was
            // displayed. For example, last display at 1,000,000 and a timer of 300,000 allow it
            // from 1,300,000 on.
            if (System.currentTimeMillis() >= AdsInfo.last_ad_displayed + AdsInfo.adTimer) {
                this.interstitialAd = new InterstitialAd(this, AdsInfo.facebook_Interstitial_Id);

                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                        Log.e(AD_TAG, "Interstitial ad displayed.");

                        AdsInfo.last_ad_displayed = System.currentTimeMillis();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        Log.e(AD_TAG, "Interstitial ad dismissed.");
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.e(AD_TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    }


                    // The ad is shown as soon as it loads. Its display callback records the time
                    // used by the check above.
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

                // load the ad
                interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build());
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            merlin.unbind();
        }catch (Exception e){}

        // Leaving while the button is held would never deliver the release, so the stop sequence
        // runs here.
        if (AppInfo.hold_for_recording_audio == 1) {
            doStoppingStuff();
        }

        if (audio_is_playing) {
            voice_play.setText("PLAY");
            audio_is_playing = false;
            chronometer_.stop();
            chronometer_.setBase(SystemClock.elapsedRealtime() - recording_length);
            stopPlayingRecordedAudio();
        }

        super.onPause();

        try{
            networkStatusDisplayer.reset();
        }catch (Exception e){}

        try {
            data_root_ref.child(chat_location).child(chat_id).child("Status").child(UserInfo.userId).removeValue();
        } catch (Exception e) {
        }
    }

    /**
     * Posts the check with no delay, so it runs after the current touch event. The hold flag is
     * checked again, so a release that already happened prevents recording.
     */
    public void onMicrophoneActionDown() {
        voice_note_handler = new Handler();
        voice_note_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(Messaging.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        if (AppInfo.hold_for_recording_audio == 1) {
                            doRecordingStuff();
                        }
                    } else {
                        int audio_count = spPermissions.loadAudioCount();
                        // With no rationale to show and an earlier denial counted, the system
                        // prompt would not appear, so the settings dialog is shown. Otherwise the
                        // explanation dialog asks again.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            if (audio_count != 0) {
                                showPermissionRequiredDialog();
                                return;
                            }
                        }
                        showMicPermissionDialog();
                    }
                } else {
                    // Below Android M the permission is granted at install, so recording starts
                    // directly.
                    if (AppInfo.hold_for_recording_audio == 1) {
                        doRecordingStuff();
                    }
                }
            }
        }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            merlin.bind();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {

        ExperienceUtils.startMiningExperience(AppInfo.home_context);

        super.onStart();
        on_start_executed++;

        last_seen.setText("");

        if (on_start_executed == 1) {
            voice_play.setText("PLAY");

            // The cache file path is set before any recording or preview can use it.
            voice_temp_file = getExternalCacheDir().getAbsolutePath();
            voice_temp_file += "/temp_voice_message.3gp";

            // A player with a completion handler is ready before any preview.
            // startPlayingRecordedAudio later replaces it.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    voice_play.setText("PLAY");
                    audio_is_playing = false;
                    chronometer_.stop();
                    chronometer_.setBase(SystemClock.elapsedRealtime() - recording_length);
                }
            });

            messages_recycler.setHasFixedSize(true);
            messages_recycler.setLayoutManager(new LinearLayoutManager(this));

            try {
                messagingAdapter = new MessagingAdapter(Messaging.this, is_group);
                messages_recycler.setAdapter(messagingAdapter);
            } catch (Exception e) {
            }

            messages_recycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // The fourth value is the new bottom and the last is the old one. A smaller
                    // bottom means the list shrank, for example when the keyboard opens, so the
                    // last row is scrolled back into view after 7 ms.
                    if (i3 < i7){
                        messages_recycler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    messages_recycler.smoothScrollToPosition(messages_recycler.getAdapter().getItemCount() - 1);
                                }catch (Exception e){}
                            }
                        },7);

                    }
                }
            });


            if (is_group.equals("true")) {
                // Groups set chat_location before any listener is attached, watch this user's
                // membership while still in the group, and collect the member list.
                chat_location = "Groups";
                GroupMembersList.UserIdList.clear();
                GroupMembersList.StatusList.clear();
                GroupMembersList.ColorList.clear();
                GroupMembersList.NameList.clear();

                if (!user_has_disconnected) {
                    listenIfAmInGroup();
                }
                getAllParticipants();

                // Without a stored group name, a short form of the group id is shown.
                if (internalStorageFile.readFromFile("Groups_" + chat_id + "_GroupName.txt", Messaging.this).replace("\n", "").equals("---------exception---------")) {
                    //No stored group name: show a short form of the group id
                    String temp_name = randomGenerator.getShortUserId(chat_id, 0, 10);
                    name.setText(temp_name);
                } else {
                    String u_n = internalStorageFile.readFromFile("Groups_" + chat_id + "_GroupName.txt", Messaging.this).replace("\n", "");
                    name.setText(u_n);
                }
                civ.setImageResource(R.drawable.img_default_group_light);
            } else {
                chat_location = "Chats";

                // For ACTIVITY "MNP", this user's Chats entry for this chat is written on open,
                // with IsChatting "Y".
                if (activity.equals("MNP")) {
                    try {
                        Map<String, Object> chat_map = new HashMap<>();

                        chat_map.put("Created", ServerValue.TIMESTAMP);
                        chat_map.put("UserId", user_id);
                        chat_map.put("IsChatting", "Y");

                        data_root_ref.child("Users").child(UserInfo.userId).child(chat_location).child(chat_id).setValue(chat_map);
                    } catch (Exception e) {
                    }
                }

                if (!user_has_disconnected) {
                    startListeningFriendRequestData();
                }

                // The other user's name and profile picture come from cached files. The database
                // is read once only when a file is missing, and the result is then cached.
                if (internalStorageFile.readFromFile("Users_" + user_id + "_Name.txt", Messaging.this).replace("\n", "").equals("---------exception---------")) {
                    data_root_ref.child("Users").child(user_id).child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                String user_name = snapshot.getValue().toString();
                                name.setText(user_name);
                                internalStorageFile.writeInFile("Users_" + user_id + "_Name.txt", Messaging.this, user_name);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                } else {
                    String u_n = internalStorageFile.readFromFile("Users_" + user_id + "_Name.txt", Messaging.this).replace("\n", "");
                    name.setText(u_n);
                }

                if (internalStorageFile.readFromFile("Users_" + user_id + "_ProfilePicUrl.txt", Messaging.this).replace("\n", "").equals("---------exception---------")) {
                    data_root_ref.child("Users").child(user_id).child("ProfilePicUrl").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                String profile_pic_url = snapshot.getValue().toString();
                                loadProfilePic(profile_pic_url);
                                internalStorageFile.writeInFile("Users_" + user_id + "_ProfilePicUrl.txt", Messaging.this, profile_pic_url);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                } else {
                    String pp_url = internalStorageFile.readFromFile("Users_" + user_id + "_ProfilePicUrl.txt", Messaging.this).replace("\n", "");
                    loadProfilePic(pp_url);
                }
            }


            if (!user_has_disconnected) {
                setMessageTextChangeListener();
            }

            if (!user_has_disconnected) {
                setLastSeenTextChangeListener();
            }
            if (!is_group.equals("true")) {
                if (!user_has_disconnected) {
                    listenIfUserIsTyping();
                }
                if (!user_has_disconnected) {
                    listenForUserLastSeen();
                }
            }

            // Without a LastMessageFetched marker the last ten messages are streamed. With one,
            // stored history is loaded and streaming resumes from the marker key.
            if (internalStorageFile.readFromFile("Chats_" + chat_id + "_LastMessageFetched.txt", Messaging.this).replace("\n", "").equals("---------exception---------")) {
                setAdapter();
            } else {
                String temp_key = internalStorageFile.readFromFile("Chats_" + chat_id + "_LastMessageFetched.txt", Messaging.this).replace("\n", "");
                loading.setVisibility(View.VISIBLE);
                loading.animate();
                loading.show();

                // Kept so removeAllListeners can rebuild the same startAt query.
                last_key_to_remove_cel = temp_key;

                // hasMessages starts the history load, and fetchNewMessages attaches right after
                // it, so live messages and history can arrive in either order; history is always
                // inserted at the front.
                hasMessages();

                fetchNewMessages(temp_key);
            }

            // Send, record and voice-panel handlers are attached once, on this first start.
            setOnSendClick();
            setOnMicrophoneTouch();
            setVoiceMessageFunctionality();

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            setOptionMenuFunctionality();

            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!user_has_disconnected) {
                        // Opens an image chooser, handled in onActivityResult under
                        // choose_from_gallery.
                        Intent gallery = new Intent();
                        gallery.setType("image/*");
                        gallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(gallery, "Select an image"), choose_from_gallery);
                    }
                }
            });

            // Only one-to-one chats watch IsChatting, and only while still connected.
            if (!is_group.equals("true")) {
                if (!user_has_disconnected) {
                    listenForChatIsChatting();
                }
            }
        }
    }

    /**
     * Reads the chat's six history files on a pool thread, lines them up newest-first, optionally
     * drops the newest entry, and puts them in front of the shown lists on the main thread.
     */
    private class LoadOldMessages extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Each file holds one value per message in sending order. Index i of every list
                // must describe the same message.
                for (String key__ : internalStorageFile.readFileByLines("ChatsHistory_" + chat_id + "_KeyList.txt", Messaging.this)) {
                    ChatMessagesHistoryList.TempKeyList.add(key__);
                }
                for (String from__ : internalStorageFile.readFileByLines("ChatsHistory_" + chat_id + "_FromList.txt", Messaging.this)) {
                    ChatMessagesHistoryList.TempFromList.add(from__);
                }
                // Message text uses readFileByLineBreaks, matching the way it was appended.
                for (String message__ : internalStorageFile.readFileByLineBreaks("ChatsHistory_" + chat_id + "_MessageList.txt", Messaging.this)) {
                    ChatMessagesHistoryList.TempMessageList.add(message__);
                }
                for (String timestamp__ : internalStorageFile.readFileByLines("ChatsHistory_" + chat_id + "_TimestampList.txt", Messaging.this)) {
                    ChatMessagesHistoryList.TempTimestampList.add(timestamp__);
                }
                for (String type__ : internalStorageFile.readFileByLines("ChatsHistory_" + chat_id + "_TypeList.txt", Messaging.this)) {
                    ChatMessagesHistoryList.TempTypeList.add(type__);
                }
                for (String vml__ : internalStorageFile.readFileByLines("ChatsHistory_" + chat_id + "_VoiceMessageLengthList.txt", Messaging.this)) {
                    ChatMessagesHistoryList.TempVoiceMessageLengthList.add(vml__);
                }

                // Reversing makes index 0 the newest entry, which is the one dropped when the
                // fetch listener will deliver it again.
                Collections.reverse(ChatMessagesHistoryList.TempKeyList);
                Collections.reverse(ChatMessagesHistoryList.TempFromList);
                Collections.reverse(ChatMessagesHistoryList.TempMessageList);
                Collections.reverse(ChatMessagesHistoryList.TempTimestampList);
                Collections.reverse(ChatMessagesHistoryList.TempTypeList);
                Collections.reverse(ChatMessagesHistoryList.TempVoiceMessageLengthList);

                if (have_to_remove_last_message) {
                    ChatMessagesHistoryList.TempKeyList.remove(0);
                    ChatMessagesHistoryList.TempFromList.remove(0);
                    ChatMessagesHistoryList.TempMessageList.remove(0);
                    ChatMessagesHistoryList.TempTimestampList.remove(0);
                    ChatMessagesHistoryList.TempTypeList.remove(0);
                    ChatMessagesHistoryList.TempVoiceMessageLengthList.remove(0);
                }

                // The message listener adds to the shown lists on the main thread, so the history joins them there too
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inserting each entry at index 0 brings back chronological order ahead of
                        // live messages. Example: files m1, m2, m3 reversed give m3, m2, m1;
                        // dropping m3 leaves m2, m1; inserting m2 and then m1 at 0 gives m1, m2
                        // followed by live messages.
                        if (!ChatMessagesHistoryList.TempKeyList.isEmpty()) {
                            int max = ChatMessagesHistoryList.TempKeyList.size();
                            for (int i = 0; i < max; i++) {
                                try {
                                    MessagesList.KeyList.add(0, ChatMessagesHistoryList.TempKeyList.get(i));
                                    MessagesList.FromList.add(0, ChatMessagesHistoryList.TempFromList.get(i));
                                    MessagesList.MessageList.add(0, ChatMessagesHistoryList.TempMessageList.get(i));
                                    MessagesList.TimestampList.add(0, ChatMessagesHistoryList.TempTimestampList.get(i));
                                    MessagesList.TypeList.add(0, ChatMessagesHistoryList.TempTypeList.get(i));
                                    MessagesList.VoiceMessageLengthList.add(0, ChatMessagesHistoryList.TempVoiceMessageLengthList.get(i));
                                } catch (Exception e) {
                                    // A failure while merging closes the screen instead of leaving
                                    // the lists misaligned.
                                    finish();
                                }
                            }
                        }
                    }
                });

                return "nothing";

            } catch (Exception e) {
                // A failure while reading the files also closes the screen.
                finish();
                return "nothing";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The merge runnable was queued on the main thread before this result, so the redraw
            // and scroll see the merged lists.
            messagingAdapter.notifyDataSetChanged();
            messages_recycler.scrollToPosition(MessagesList.MessageList.size() - 1);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
