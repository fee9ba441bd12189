package com.drarero.randomchat.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.drarero.randomchat.R;
import com.drarero.randomchat.adapters.InvitationsAdapter;
import com.drarero.randomchat.interfaces.LoadMoreInvitations;
import com.drarero.randomchat.merlinDisplay.NetworkStatusDisplayer;
import com.drarero.randomchat.temp.InvitationsList;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.drarero.randomchat.utils.InvitationUtils;
import com.drarero.randomchat.utils.StringFilter;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;

/**
 * LISTS THE GLOBAL INVITATIONS. EACH INVITATION IS SPREAD OVER TWELVE PARALLEL STATIC LISTS IN
 * InvitationsList THAT SHARE ONE INDEX, SO EVERY ADD OR REMOVE MUST TOUCH ALL TWELVE AT THE SAME
 * POSITION OR ROWS GET MIXED UP. INDEX 0 HOLDS THE OLDEST LOADED INVITATION AND THE LAST INDEX
 * HOLDS THE NEWEST.
 */
public class Invitation extends AppCompatActivity {
    //VARIABLES

    //FIREBASE
    DatabaseReference rootReference;

    //UI VIEWS
    ImageButton backButton;
    RecyclerView recyclerView;
    ShimmerFrameLayout progressLayout;

    //INVITATIONS ADAPTER
    InvitationsAdapter adapter;

    //LAYOUT MANAGER
    LinearLayoutManager layoutManager;

    //INTERNET
    public static Merlin merlin;
    /**
     * THESE ARE STATIC AND ARE REPLACED ON EVERY onCreate, SO THEY ALWAYS POINT AT THE INSTANCES
     * BUILT BY THE MOST RECENTLY CREATED SCREEN.
     */
    public static MerlinsBeard merlinsBeard;
    public static NetworkStatusDisplayer networkStatusDisplayer;

    //INVITATION SCROLL
    private String marked_invitation_key;

    //FACEBOOK ADS
    private AdView adView;

    //METHODS
    //PURPOSE - INITIALIZES THE INVITATION SCROLLING COMPONENTS
    private void fetchInvitationsAutomatically() {

        //SETTING ON LOAD MORE INVITATIONS LISTENER
        adapter.setLoadMoreInvitations(new LoadMoreInvitations() {
            @Override
            public void onLoadMore() {

                //CHECKING IF LIST SIZE LESSER THAN TARGET AND REACHED END IS FALSE
                if (InvitationsList.InvitationKeyList.size() < 50 && !InvitationUtils.flag_reached_end) {

                    //CHECKING IF USER IS CONNECTED TO INTERNET
                    if (merlinsBeard.isConnected()) {
                        //ADDING NULL PLACEHOLDERS TO THE TOP OF THE LISTS
                        InvitationsList.InvitationKeyList.add(0, null);
                        InvitationsList.InvitationTimestampList.add(0, null);
                        InvitationsList.InvitationUserIdList.add(0, null);
                        InvitationsList.InvitationMessageList.add(0, null);
                        InvitationsList.InvitationNameList.add(0, null);
                        InvitationsList.InvitationStatusList.add(0, null);
                        InvitationsList.InvitationZodiacList.add(0, null);
                        InvitationsList.InvitationPurposeList.add(0, null);
                        InvitationsList.InvitationAvailableList.add(0, null);
                        InvitationsList.InvitationAgesList.add(0, null);
                        InvitationsList.InvitationLanguageList.add(0, null);
                        InvitationsList.InvitationBackgroundList.add(0, null);
                        adapter.notifyItemInserted(0);

                        //DELAY OF 1.5 SECONDS
                        final Handler handler = new Handler();
                        // THE RUNNABLE RUNS 1500 MS LATER ON THE LOOPER OF THE THREAD THAT CALLED
                        // onLoadMore. THE CONNECTION IS CHECKED AGAIN INSIDE IT IN CASE IT DROPPED
                        // DURING THE WAIT.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //CHECKING HERE AGAIN IF USER IS CONNECTED TO INTERNET
                                if (merlinsBeard.isConnected()) {
                                    try {
                                        Query query = rootReference.child("Invitation").child("Global");
                                        // IF THE LISTS HELD NO INVITATIONS, INDEX 1 DOES NOT
                                        // EXIST. THE THROWN EXCEPTION IS HANDLED BY THE CATCH
                                        // BELOW, WHICH STILL REMOVES THE PLACEHOLDER.
                                        marked_invitation_key = InvitationsList.InvitationKeyList.get(1);
                                        // endAt IS INCLUSIVE, SO THE RESULT CAN CONTAIN THE MARKED
                                        // KEY ITSELF. ASKING FOR 11 THEREFORE YIELDS AT MOST TEN
                                        // OLDER INVITATIONS. CHILDREN ARRIVE IN ASCENDING KEY
                                        // ORDER.
                                        query.orderByKey().endAt(marked_invitation_key).limitToLast(11).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange (@NonNull DataSnapshot snapshot) {
                                                //REMOVING THE NULL VALUE ADDED EARLIER FROM LISTS
                                                InvitationsList.InvitationKeyList.remove(0);
                                                InvitationsList.InvitationTimestampList.remove(0);
                                                InvitationsList.InvitationUserIdList.remove(0);
                                                InvitationsList.InvitationMessageList.remove(0);
                                                InvitationsList.InvitationNameList.remove(0);
                                                InvitationsList.InvitationStatusList.remove(0);
                                                InvitationsList.InvitationZodiacList.remove(0);
                                                InvitationsList.InvitationPurposeList.remove(0);
                                                InvitationsList.InvitationAvailableList.remove(0);
                                                InvitationsList.InvitationAgesList.remove(0);
                                                InvitationsList.InvitationLanguageList.remove(0);
                                                InvitationsList.InvitationBackgroundList.remove(0);
                                                adapter.notifyItemRemoved(0);

                                                //GETTING ALL THE OBJECTS RELATED TO INVITATION TEMP LISTS
                                                int i = 1;
                                                for (DataSnapshot ds : snapshot.getChildren()) {
                                                    String invitation_key = ds.getKey();
                                                    if (!marked_invitation_key.equals(invitation_key)) {
                                                        String invitation_name = ds.child("Name").getValue(String.class);
                                                        String invitation_status = ds.child("Status").getValue(String.class);
                                                        String invitation_zodiac = ds.child("Zodiac").getValue(String.class);
                                                        String invitation_purpose = ds.child("Purpose").getValue(String.class);
                                                        String invitation_available = ds.child("Available").getValue(String.class);
                                                        String invitation_age = ds.child("Ages").getValue(String.class);
                                                        String invitation_language = ds.child("Language").getValue(String.class);
                                                        String invitation_background = ds.child("Background").getValue(String.class);
                                                        String invitation_timestamp = "0";
                                                        try {
                                                            // A MISSING TIMESTAMP MAKES getValue() RETURN NULL.
                                                            // THE EXCEPTION IS SWALLOWED AND THE ROW KEEPS "0".
                                                            invitation_timestamp = ds.child("Timestamp").getValue().toString();
                                                        } catch (Exception e) {

                                                        }
                                                        String invitation_message = StringFilter.filterOutWordsAndDigits(ds.child("Message").getValue(String.class));

                                                        InvitationsList.InvitationKeyList.add(i - 1, invitation_key);
                                                        InvitationsList.InvitationTimestampList.add(i - 1, invitation_timestamp);
                                                        InvitationsList.InvitationUserIdList.add(i - 1, "");
                                                        InvitationsList.InvitationMessageList.add(i - 1, invitation_message);
                                                        InvitationsList.InvitationNameList.add(i - 1, invitation_name);
                                                        InvitationsList.InvitationStatusList.add(i - 1, invitation_status);
                                                        InvitationsList.InvitationZodiacList.add(i - 1, invitation_zodiac);
                                                        InvitationsList.InvitationPurposeList.add(i - 1, invitation_purpose);
                                                        InvitationsList.InvitationAvailableList.add(i - 1, invitation_available);
                                                        InvitationsList.InvitationAgesList.add(i - 1, invitation_age);
                                                        InvitationsList.InvitationLanguageList.add(i - 1, invitation_language);
                                                        InvitationsList.InvitationBackgroundList.add(i - 1, invitation_background);

                                                    } else if (InvitationsList.InvitationKeyList.get(0).equals(invitation_key)) {
                                                        InvitationUtils.flag_reached_end = true;
                                                    }
                                                    i++;
                                                }

                                                //NOTIFYING ADAPTER ABOUT UPDATES
                                                adapter.notifyDataSetChanged();
                                                if (!InvitationUtils.flag_reached_end) {
                                                    // POSITION 9 IS THE NEWEST ROW OF A FULL PAGE OF TEN
                                                    // INSERTED ROWS. IT SITS NEXT TO THE ROW THE USER
                                                    // WAS LOOKING AT, SO THE VIEW STAYS IN PLACE INSTEAD
                                                    // OF JUMPING. A SHORTER PAGE STILL SCROLLS TO 9. ON
                                                    // REACHING THE END, THE VIEW GOES TO POSITION 0, THE
                                                    // OLDEST INVITATION.
                                                    layoutManager.scrollToPositionWithOffset(9, 0);
                                                } else {
                                                    layoutManager.scrollToPositionWithOffset(0, 0);
                                                }
                                                //SETTING RECYCLER ADAPTER TO NOT LOADING
                                                adapter.setLoaded();
                                            }

                                            @Override
                                            public void onCancelled (@NonNull DatabaseError error) {

                                                //REMOVING THE NULL VALUE ADDED EARLIER FROM LISTS
                                                InvitationsList.InvitationKeyList.remove(0);
                                                InvitationsList.InvitationTimestampList.remove(0);
                                                InvitationsList.InvitationUserIdList.remove(0);
                                                InvitationsList.InvitationMessageList.remove(0);
                                                InvitationsList.InvitationNameList.remove(0);
                                                InvitationsList.InvitationStatusList.remove(0);
                                                InvitationsList.InvitationZodiacList.remove(0);
                                                InvitationsList.InvitationPurposeList.remove(0);
                                                InvitationsList.InvitationAvailableList.remove(0);
                                                InvitationsList.InvitationAgesList.remove(0);
                                                InvitationsList.InvitationLanguageList.remove(0);
                                                InvitationsList.InvitationBackgroundList.remove(0);
                                                adapter.notifyItemRemoved(0);

                                                //SETTING RECYCLER ADAPTER TO NOT LOADING
                                                adapter.setLoaded();
                                            }
                                        });

                                    } catch (Exception e) {
                                        //REMOVING THE NULL VALUE ADDED EARLIER FROM LISTS
                                        InvitationsList.InvitationKeyList.remove(0);
                                        InvitationsList.InvitationTimestampList.remove(0);
                                        InvitationsList.InvitationUserIdList.remove(0);
                                        InvitationsList.InvitationMessageList.remove(0);
                                        InvitationsList.InvitationNameList.remove(0);
                                        InvitationsList.InvitationStatusList.remove(0);
                                        InvitationsList.InvitationZodiacList.remove(0);
                                        InvitationsList.InvitationPurposeList.remove(0);
                                        InvitationsList.InvitationAvailableList.remove(0);
                                        InvitationsList.InvitationAgesList.remove(0);
                                        InvitationsList.InvitationLanguageList.remove(0);
                                        InvitationsList.InvitationBackgroundList.remove(0);
                                        adapter.notifyItemRemoved(0);

                                        //SETTING RECYCLER ADAPTER TO NOT LOADING
                                        adapter.setLoaded();

                                    }
                                } else {
                                    //REMOVING THE NULL VALUE ADDED EARLIER FROM LISTS
                                    InvitationsList.InvitationKeyList.remove(0);
                                    InvitationsList.InvitationTimestampList.remove(0);
                                    InvitationsList.InvitationUserIdList.remove(0);
                                    InvitationsList.InvitationMessageList.remove(0);
                                    InvitationsList.InvitationNameList.remove(0);
                                    InvitationsList.InvitationStatusList.remove(0);
                                    InvitationsList.InvitationZodiacList.remove(0);
                                    InvitationsList.InvitationPurposeList.remove(0);
                                    InvitationsList.InvitationAvailableList.remove(0);
                                    InvitationsList.InvitationAgesList.remove(0);
                                    InvitationsList.InvitationLanguageList.remove(0);
                                    InvitationsList.InvitationBackgroundList.remove(0);
                                    adapter.notifyItemRemoved(0);

                                    //SETTING RECYCLER ADAPTER TO NOT LOADING
                                    adapter.setLoaded();
                                }

                            }
                        }, 1500);
                    } else {
                        //USER NOT CONNECTED SO SHOWING AN ALERT
                        Toast toast = Toast.makeText(Invitation.this, "No internet connection unable to load more invitations", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

    }


    //PURPOSE - INITIALIZES THE INTERNET COMPONENTS
    private void merlinInitialize() {
        //CREATING MERLINS BEARD
        merlinsBeard = new MerlinsBeard.Builder().build(this);

        //CREATING MERLINS NETWORK STATUS DISPLAYER
        networkStatusDisplayer = new NetworkStatusDisplayer(this.getResources(), merlinsBeard);

        //CREATING MERLIN
        merlin = new Merlin.Builder().build(this);
    }

    //PURPOSE - INITIALIZES THE ADAPTER AND LISTENERS
    private void setAdapter() {
        //ADDING CHILD EVENT LISTENER FOR INVITATION
        InvitationUtils.add_invitation_child_listener = rootReference.child("Invitation").child("Global").limitToLast(10).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded (@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // THIS LISTENER SEES ONLY THE TEN NEWEST INVITATIONS. IT IS REGISTERED AGAIN ON
                // EVERY onCreate, SO FIREBASE REPLAYS THOSE TEN EACH TIME, AND THE TIMESTAMP CHECK
                // BELOW DECIDES WHICH OF THEM ARE NEW. A MISSING TIMESTAMP LEAVES "0".
                String timestamp_string = "0";
                try {
                    timestamp_string = snapshot.child("Timestamp").getValue().toString();
                } catch (Exception e) {

                }
                // parseLong THROWS ON A NON-NUMERIC STRING, SO A STORED Timestamp MUST READ AS A
                // WHOLE NUMBER.
                long timestamp = Long.parseLong(timestamp_string);
                // previous_invitation_added_timestamp IS STATIC AND OUTLIVES THIS SCREEN, SO
                // REPLAYED CHILDREN ARE NOT APPENDED TWICE. EXAMPLE: WITH IT AT 500, REPLAYED
                // CHILDREN WITH 300, 400 AND 500 ARE SKIPPED, AND A NEW ONE WITH 600 IS APPENDED.
                // ANY CHILD WITH AN EQUAL OR SMALLER TIMESTAMP IS DROPPED.
                if (timestamp > InvitationUtils.previous_invitation_added_timestamp) {
                    String invitation_key = snapshot.getKey();
                    String invitation_name = snapshot.child("Name").getValue(String.class);
                    String invitation_status = snapshot.child("Status").getValue(String.class);
                    String invitation_zodiac = snapshot.child("Zodiac").getValue(String.class);
                    String invitation_purpose = snapshot.child("Purpose").getValue(String.class);
                    String invitation_available = snapshot.child("Available").getValue(String.class);
                    String invitation_age = snapshot.child("Ages").getValue(String.class);
                    String invitation_language = snapshot.child("Language").getValue(String.class);
                    String invitation_background = snapshot.child("Background").getValue(String.class);
                    String invitation_message = StringFilter.filterOutWordsAndDigits(snapshot.child("Message").getValue(String.class));

                    // NEW INVITATIONS GO TO THE END, WHICH KEEPS THE NEWEST AT THE LAST INDEX.
                    InvitationsList.InvitationKeyList.add(invitation_key);
                    InvitationsList.InvitationTimestampList.add(timestamp_string);
                    InvitationsList.InvitationUserIdList.add("");
                    InvitationsList.InvitationMessageList.add(invitation_message);
                    InvitationsList.InvitationNameList.add(invitation_name);
                    InvitationsList.InvitationStatusList.add(invitation_status);
                    InvitationsList.InvitationZodiacList.add(invitation_zodiac);
                    InvitationsList.InvitationPurposeList.add(invitation_purpose);
                    InvitationsList.InvitationAvailableList.add(invitation_available);
                    InvitationsList.InvitationAgesList.add(invitation_age);
                    InvitationsList.InvitationLanguageList.add(invitation_language);
                    InvitationsList.InvitationBackgroundList.add(invitation_background);

                    // THE FLAG IS STATIC, AND onCreate READS IT TO KNOW THE LISTS ARE ALREADY
                    // FILLED. WHILE NO INVITATION HAS BEEN ADDED, THE SHIMMER STAYS VISIBLE.
                    if (!InvitationUtils.invitation_adapter_set) {
                        //hiding progress bar
                        progressLayout.setVisibility(View.GONE);
                        InvitationUtils.invitation_adapter_set = true;
                    }

                    // THIS IS UPDATED ONLY AFTER THE ROW IS STORED, SO THE NEXT CHILD IS COMPARED
                    // WITH THE NEWEST STORED ONE.
                    InvitationUtils.previous_invitation_added_timestamp = timestamp;
                    adapter.notifyDataSetChanged();
                    InvitationUtils.total_invitations_added++;

                }
            }

            @Override
            public void onChildChanged (@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved (@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved (@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled (@NonNull DatabaseError error) {

            }
        });

        //ADDING CHILD EVENT LISTENER FOR REMOVED INVITATIONS
        InvitationUtils.remove_invitation_child_listener = rootReference.child("Invitation").child("Global").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded (@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildChanged (@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved (@NonNull DataSnapshot snapshot) {
                // THIS LISTENER HAS NO LIMIT, SO DELETIONS OF OLDER, PAGED-IN INVITATIONS ARE SEEN
                // TOO. A KEY THAT WAS NEVER LOADED GIVES -1 AND IS IGNORED.
                String invitation_key = snapshot.getKey();
                int index = InvitationsList.InvitationKeyList.indexOf(invitation_key);
                if (index > -1) {
                    InvitationsList.InvitationKeyList.remove(index);
                    InvitationsList.InvitationTimestampList.remove(index);
                    InvitationsList.InvitationUserIdList.remove(index);
                    InvitationsList.InvitationMessageList.remove(index);
                    InvitationsList.InvitationNameList.remove(index);
                    InvitationsList.InvitationStatusList.remove(index);
                    InvitationsList.InvitationZodiacList.remove(index);
                    InvitationsList.InvitationPurposeList.remove(index);
                    InvitationsList.InvitationAvailableList.remove(index);
                    InvitationsList.InvitationAgesList.remove(index);
                    InvitationsList.InvitationLanguageList.remove(index);
                    InvitationsList.InvitationBackgroundList.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildMoved (@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled (@NonNull DatabaseError error) {

            }
        });
    }

    //PURPOSE - CALLS ON BACK PRESSED
    @Override
    public void onBackPressed() {
        finish();
    }

    //METHODS - PURPOSE
    //ON CREATE METHOD
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        //CALLING SUPER CLASS ONCREATE METHOD
        super.onCreate(savedInstanceState);
        //HIDING THE SCREEN CONTENT FROM SCREENSHOTS AND RECENT APPS
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        //INFLATING THE XML LAYOUT AS CONTENT VIEW
        setContentView(R.layout.activity_invitation);

        //FACEBOOK AD
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.A_I_AD);
        adContainer.addView(adView);
        adView.loadAd();

        //INITIALIZING MERLIN
        merlinInitialize();

        //ADDING CENSORED WORDS TO THE LIST
        StringFilter.addAllCensoredWords();

        //CAPTURING THE FIREBASE DATABASE REFERENCE
        rootReference = FirebaseDatabase.getInstance().getReference();

        //CAPTURING THE UI VIEWS
        backButton = (ImageButton) findViewById(R.id.A_I_BACK);
        recyclerView = (RecyclerView) findViewById(R.id.A_I_RECYCLER_VIEW);
        progressLayout = (ShimmerFrameLayout) findViewById(R.id.A_I_PROGRESS_LAYOUT);

        //SETTING CLICK LISTENER FOR BACK BUTTON
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });

        //ADDING LAYOUT PROPERTIES
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // WITH REVERSE LAYOUT, POSITION 0 (THE OLDEST ROW) IS DRAWN AT THE BOTTOM AND THE LAST
        // POSITION (THE NEWEST) AT THE TOP. THE PLACEHOLDER AND OLDER PAGES THEREFORE APPEAR AT
        // THE BOTTOM.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        try {
            //INITIALIZING THE ADAPTER FOR THE RECYCLER VIEW
            adapter = new InvitationsAdapter(this, recyclerView);
            // BOTH BRANCHES BELOW REGISTER THE LISTENERS, BECAUSE onDestroy REMOVES THEM EVERY
            // TIME. ONLY THE SHIMMER DIFFERS. ANY EXCEPTION IN THIS BLOCK IS SWALLOWED.
            recyclerView.setAdapter(adapter);

            //IF ADAPTER NOT INITIALIZED BEFORE THEN
            if (!InvitationUtils.invitation_adapter_set) {
                //showing progress bar
                progressLayout.setVisibility(View.VISIBLE);

                //CALLING FUNCTION FOR INITIALIZING THE ADAPTER AND LISTENERS
                setAdapter();
            } else {
                //hiding progress bar
                progressLayout.setVisibility(View.GONE);

                //THE LISTS ARE LOADED: LISTENING AGAIN FOR THIS SCREEN'S ADAPTER
                setAdapter();
            }
        } catch (Exception e) {

        }

        //CALLING FUNCTION FOR AUTO FETCHING INVITATIONS
        fetchInvitationsAutomatically();
    }

    //ON DESTROY METHOD
    @Override

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        //REMOVING THE LISTENERS THAT HOLD THIS SCREEN'S ADAPTER
        rootReference.child("Invitation").child("Global").limitToLast(10).removeEventListener(InvitationUtils.add_invitation_child_listener);
        rootReference.child("Invitation").child("Global").removeEventListener(InvitationUtils.remove_invitation_child_listener);

        // FAILURES FROM UNBIND ARE IGNORED SO THE REST OF THE TEARDOWN STILL RUNS.
        try {
            merlin.unbind();
        } catch (Exception e) {

        }

        super.onDestroy();

        try {
            // THIS CLEARS THE STATIC REFERENCE, SO IT NO LONGER HOLDS THE RESOURCES OF THIS
            // DESTROYED SCREEN.
            networkStatusDisplayer = null;
        } catch (Exception e) {

        }
    }

    //ON PAUSE METHOD
    @Override
    protected void onPause() {
        try {
            // THIS IS PAIRED WITH bind IN onResume, SO MERLIN LISTENS ONLY WHILE THE SCREEN IS IN
            // FRONT.
            merlin.unbind();
        } catch (Exception e) {

        }

        super.onPause();
        try {
            networkStatusDisplayer.reset();
        } catch (Exception e) {

        }
    }

    //ON RESUME METHOD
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
    }
}
