/*
 * Shows the signed-in user's groups in a list and keeps that list in step with the Realtime
 * Database entries under Users/<userId>/Groups. A child listener, attached once from onStart,
 * inserts, updates or removes each group across the shared parallel lists in GroupsList. All of
 * these lists hold a group at the same index and are ordered newest-created first. After each
 * change the shared adapter is refreshed. Per-group values are cached in internal storage files,
 * so rows can be filled before the network answers, and fetchGroupMetaData and fetchLastMessage
 * fill in or refresh them asynchronously.
 */
package com.drarero.randomchat.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.People;
import com.drarero.randomchat.adapters.GroupsAdapter;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.GroupsList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;

import java.util.Collections;

/**
 * Hosts the groups list and the create-group button. Its Firebase callbacks write into static
 * state in GroupsList, AppInfo and UserInfo, which outlives any one instance of this fragment.
 */
public class Groups extends Fragment {

    /**
     * Root of the Realtime Database; every path used here, such as Groups/<id>/... and
     * Users/<userId>/Groups, is built from it.
     */
    private DatabaseReference root_ref;

    /**
     * Reads, writes and deletes the per-group cache files. A read result equal to
     * "---------exception---------" is treated below as a file that is not there yet.
     */
    private InternalStorageFile internalStorageFile;

    /**
     * Set up in onCreateView, so that onStart can attach a fresh adapter to it.
     */
    private RecyclerView rv;

    /**
     * Both helpers are built here, so they exist before onCreateView or any database callback
     * runs.
     */
    public Groups() {
        // Required empty public constructor
        root_ref = FirebaseDatabase.getInstance().getReference();
        internalStorageFile = new InternalStorageFile();
    }

    /**
     * Reads Groups/<groupId>/GroupMetaData once, caches the creation time and the name in two
     * Groups_<groupId>_ files, and puts the name into this group's row. onChildAdded calls it only
     * when no GroupCreated file exists, after inserting an empty name as a placeholder. Writing
     * that file makes later loads read the name from storage instead of calling here again.
     */
    private void fetchGroupMetaData(String groupId, Context context){
        try{
            root_ref.child("Groups").child(groupId).child("GroupMetaData").addListenerForSingleValueEvent(new ValueEventListener(){
                // A failed or denied read writes no cache file and leaves the empty name, so a
                // later load of this group tries again.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    //nothing there
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    try{

                        // Defaults for missing fields: a missing child makes getValue() null and
                        // toString() throw, and the inner catch keeps the default, so an absent
                        // name is cached as "" and an absent time as "0".
                        String groupName = "";
                        String created = "0";

                        try{
                            created = snapshot.child("Created").getValue().toString();
                        }catch(Exception e){
                            //nothing there
                        }

                        try{
                            groupName = snapshot.child("GroupName").getValue().toString();
                        }catch(Exception e){
                            //nothing there
                        }

                        // The files are written even when the defaults were kept, so a group
                        // without metadata is not fetched again on later loads.
                        internalStorageFile.writeInFile("Groups_" + groupId + "_GroupCreated.txt", context, created);
                        internalStorageFile.writeInFile("Groups_" + groupId + "_GroupName.txt", context, groupName);

                        // The group may have been removed before this reply arrived; then index
                        // stays -1 and only the files are updated.
                        int index = -1;
                        try{ index = GroupsList.GroupIdList.indexOf(groupId); }catch(Exception e){}

                        if(index>-1) GroupsList.GroupNameList.set(index, groupName);

                        // Notifies whichever adapter onStart installed last, so the row redraws
                        // even after the fragment was restarted.
                        AppInfo.groupsAdapter.notifyDataSetChanged();

                    }catch(Exception e){
                        //nothing there
                    }

                }
            });
        }catch(Exception e){
            //nothing there
        }
    }

    /**
     * Brings one group's last-message preview up to date from the key stored at
     * Groups/<groupId>/MetaData/LastMessage. When that key is non-empty and differs from the
     * cached LastMsgKey, it loads that message, shows it with the indicator on and caches it.
     * Otherwise it shows the cached preview and sets the indicator from the saved seen flag.
     * Called for each new group from onChildAdded and for every listed group on each start after
     * the first.
     */
    private void fetchLastMessage(String groupId, Context context){

        try{

            root_ref.child("Groups").child(groupId).child("MetaData").child("LastMessage").addListenerForSingleValueEvent(new ValueEventListener(){
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    //nothing there
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // Stays "" when LastMessage is absent, because getValue() is then null and
                    // toString() throws; an empty key always takes the cached branch.
                    String lastMsgKey_fromfirebase = "", NewestMsgSeen, Type, Timestamp, Message;
                    try{
                        lastMsgKey_fromfirebase =
                                snapshot.getValue().toString();
                    }catch(Exception e){}

                    try{
                        // Example: a cached key k1 and a Firebase key k2 cause message k2 to be
                        // fetched, while a Firebase key of k1 again, or no key at all, shows the
                        // cached preview.
                        if(!(lastMsgKey_fromfirebase.equals(internalStorageFile.readFromFile("Chats_" + groupId + "_LastMsgKey.txt", context).replace("\n", ""))
                                || (lastMsgKey_fromfirebase.equals("")))) {
                            // Copied into a final local so the inner listener can save it to the
                            // key cache.
                            final String lastMsgKey = lastMsgKey_fromfirebase;
                            root_ref.child("Groups").child(groupId).child("Messages").child(lastMsgKey_fromfirebase).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    //nothing there
                                }

                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    // These shadow the outer variables of the same names; the
                                    // outer ones are used only in the cached branch.
                                    String Type = "", Timestamp = "", Message = "";
                                    boolean exception_occured = false;

                                    try{
                                        Type = snapshot.child("Type").getValue().toString();
                                        Timestamp = snapshot.child("Timestamp").getValue().toString();
                                        Message = "";
                                        // Only text messages ("t") carry a preview string; for any
                                        // other type Message stays "" and the row has only Type to
                                        // go on.
                                        if(Type.equals("t")) Message = snapshot.child("Message").getValue(String.class);
                                    }catch(Exception e){
                                        // A missing Type or Timestamp cancels the whole update, so
                                        // the lists and files keep the previous message and the
                                        // key is not saved, and the next call tries this message
                                        // again.
                                        exception_occured = true;
                                    }

                                    if(!(exception_occured)){

                                        try{

                                            int index = -1;
                                            try { index = GroupsList.GroupIdList.indexOf(groupId); } catch (Exception e) {}

                                            // The group may have been removed while the read was
                                            // in flight; in that case nothing is shown or cached.
                                            if (index > -1) {

                                                // parseLong runs before any set, so a Timestamp that
                                                // is not a number changes nothing and the catch
                                                // leaves the row as it was.
                                                GroupsList.TimestampList.set(index, Long.parseLong(Timestamp));
                                                GroupsList.TypeList.set(index, Type);
                                                GroupsList.MessageList.set(index, Message);

                                                // A freshly fetched message is always marked unseen,
                                                // both in the list and in the NewestMsgSeen file
                                                // that the cached branch reads back later.
                                                GroupsList.NewMessageIndicatorList.set(index, "true");
                                                internalStorageFile.writeInFile("Chats_" + groupId + "_NewestMsgSeen.txt", context, "false"); //false means the user has not yet seen the newest message

                                                AppInfo.groupsAdapter.notifyDataSetChanged();

                                                // Saving the key is what sends later calls to the
                                                // cached branch, and the timestamp, type and message
                                                // files saved next are what that branch reads.
                                                internalStorageFile.writeInFile("Chats_" + groupId + "_LastMsgKey.txt", context, lastMsgKey);
                                                internalStorageFile.writeInFile("Chats_" + groupId + "_Timestamp.txt", context, Timestamp);
                                                internalStorageFile.writeInFile("Chats_" + groupId + "_Type.txt", context, Type);
                                                internalStorageFile.writeInFile("Chats_" + groupId + "_Message.txt", context, Message);

                                            }

                                        }catch(Exception e){}

                                    }

                                }
                            });

                        }else{

                            // else previous message is displayed

                            int index = -1;
                            try{ index = GroupsList.GroupIdList.indexOf(groupId); }catch(Exception e){}

                            try{
                                // Reads the preview saved by an earlier fetch or by onChildAdded;
                                // if the saved timestamp is not a number, parseLong throws and the
                                // catch leaves the row untouched.
                                Message = internalStorageFile.readFromFile(
                                        "Chats_" + groupId + "_Message.txt",
                                        context).replace("\n", "");
                                Type = internalStorageFile.readFromFile(
                                        "Chats_" + groupId + "_Type.txt",
                                        context).replace("\n", "");
                                Timestamp = internalStorageFile.readFromFile(
                                        "Chats_" + groupId + "_Timestamp.txt",
                                        context).replace("\n", "");

                                if(index>-1){
                                    GroupsList.TimestampList.set(index, Long.parseLong(Timestamp));
                                    GroupsList.TypeList.set(index, Type);
                                    GroupsList.MessageList.set(index, Message);

                                    NewestMsgSeen = internalStorageFile.readFromFile(
                                            "Chats_" + groupId + "_NewestMsgSeen.txt",
                                            context).replace("\n", "");
                                    // Only the exact text "false" turns the indicator on, so a
                                    // missing or different seen flag shows the group as read.
                                    if(NewestMsgSeen.equals("false")) GroupsList.NewMessageIndicatorList.set(index, "true"); else GroupsList.NewMessageIndicatorList.set(index, "false");
                                    AppInfo.groupsAdapter.notifyDataSetChanged();
                                }

                            }catch(Exception e){}
                        }

                    }catch(Exception e){}

                }
            });

        }catch(Exception e){
            //nothing there
        }

    }

    /**
     * Attaches the child listener on Users/<userId>/Groups that builds and maintains the group
     * lists, and stores its handle in AppInfo.groups_cel; onStart calls this only while that
     * handle is null. The callbacks use the context passed here, except fetchLastMessage in
     * onChildAdded, which gets getContext().
     */
    private void setAdapter(Context context){

        AppInfo.groups_cel = root_ref.child("Users").child(UserInfo.userId).child("Groups").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                try{

                    // Counts onChildAdded calls; when the counter goes from 0 to 1, the
                    // AllGroups_* cache files are deleted.
                    AppInfo.groups_loaded_from_memory++;
                    if(AppInfo.groups_loaded_from_memory == 1){
                        internalStorageFile.deleteThisFile("AllGroups_Created.txt", context);
                        internalStorageFile.deleteThisFile("AllGroups_GroupId.txt", context);
                        internalStorageFile.deleteThisFile("AllGroups_Timestamp.txt", context);
                        internalStorageFile.deleteThisFile("AllGroups_InGroup.txt", context);
                        internalStorageFile.deleteThisFile("AllGroups_Type.txt", context);
                        internalStorageFile.deleteThisFile("AllGroups_Message.txt", context);
                        internalStorageFile.deleteThisFile("AllGroups_NewMessageIndicator.txt", context);
                        internalStorageFile.deleteThisFile("AllGroups_GroupName.txt", context);
                    }

                    int index;
                    // InGroup falls back to "N" when the child has no InGroup value.
                    String GroupId = "", InGroup = "N";
                    long Created, Timestamp = 0;
                    GroupId = snapshot.getKey();

                    try{ InGroup = snapshot.child("InGroup").getValue().toString(); }catch(Exception e){}

                    index = -1;
                    try{ index = GroupsList.GroupIdList.indexOf(GroupId); }catch(Exception e){}

                    // A group that is already listed only has its InGroup flag refreshed, so no
                    // row is added twice.
                    if(index>-1){

                        GroupsList.InGroupList.set(index, InGroup);
                        AppInfo.groupsAdapter.notifyDataSetChanged();

                    }else{

                        // The creation time comes from Chats_<id>_Created.txt when cached;
                        // otherwise it comes from the Created child and is then cached. A group
                        // with no Created value throws inside this lookup, and the outer catch
                        // skips it before any list is touched.
                        String fromInternalStroage = internalStorageFile.readFromFile("Chats_" + GroupId + "_Created.txt", context).replace("\n", "");
                        if (fromInternalStroage.equals("---------exception---------")) {
                            //Group was not there on the device
                            Created = Long.parseLong(snapshot.child("Created").getValue().toString());
                            GroupsList.CreatedList.add(Created);
                            // CreatedList stays in descending order, and the position the new time
                            // takes becomes the index at which every other list inserts this
                            // group. Example: [300, 100] plus 200 sorts to [300, 200, 100], so
                            // index is 1 and every list inserts at 1. With an equal time already
                            // present, indexOf returns the first equal entry, which still lines up
                            // because those entries are identical.
                            Collections.sort(GroupsList.CreatedList, Collections.reverseOrder());
                            index = GroupsList.CreatedList.indexOf(Created);
                            internalStorageFile.writeInFile("Chats_" + GroupId + "_Created.txt", context, String.valueOf(Created));

                        } else {

                            //Group was there already in the device

                            Created = Long.parseLong(internalStorageFile.readFromFile("Chats_" + GroupId + "_Created.txt", context).replace("\n", ""));
                            GroupsList.CreatedList.add(Created);
                            Collections.sort(GroupsList.CreatedList, Collections.reverseOrder());
                            index = GroupsList.CreatedList.indexOf(Created);
                        }

                        // Without a cached timestamp, the row's timestamp starts as its creation
                        // time, so a group with no messages still has a time to show.
                        fromInternalStroage = internalStorageFile.readFromFile("Chats_" + GroupId + "_Timestamp.txt", context).replace("\n", "");
                        if (fromInternalStroage.equals("---------exception---------")) {

                            //Group was not there on the device

                            GroupsList.TimestampList.add(index, GroupsList.CreatedList.get(index));
                            internalStorageFile.writeInFile("Chats_" + GroupId + "_Timestamp.txt", context, String.valueOf(GroupsList.CreatedList.get(index)));

                        } else {


                            //Group was there already in the device

                            String Timestamp_fromInternalStorage = internalStorageFile.readFromFile("Chats_" + GroupId + "_Timestamp.txt", context).replace("\n", "");
                            Timestamp = Long.parseLong(Timestamp_fromInternalStorage);
                            GroupsList.TimestampList.add(index, Timestamp);
                        }

                        fromInternalStroage = internalStorageFile.readFromFile("Chats_" + GroupId + "_Message.txt", context).replace("\n", "");
                        // Without a cached message, the preview starts as an empty text-type
                        // message, and both values are cached.
                        if (fromInternalStroage.equals("---------exception---------")) {

                            String msg = "",
                                    type = "t";

                            //Group was not there on the device

                            GroupsList.MessageList.add(index, msg);
                            GroupsList.TypeList.add(index, type);

                            internalStorageFile.writeInFile("Chats_" + GroupId + "_Type.txt", context, type);
                            internalStorageFile.writeInFile("Chats_" + GroupId + "_Message.txt", context, msg);

                        }
                        else {

                            //Group was there already in the device

                            String MessageFromInternalStorage, TypeFromInternalStorage;

                            MessageFromInternalStorage = internalStorageFile.readFromFile("Chats_" + GroupId + "_Message.txt", context).replace("\n", "");
                            GroupsList.MessageList.add(index, MessageFromInternalStorage);

                            TypeFromInternalStorage = internalStorageFile.readFromFile("Chats_" + GroupId + "_Type.txt", context).replace("\n", "");
                            GroupsList.TypeList.add(index, TypeFromInternalStorage);

                        }

                        fromInternalStroage = internalStorageFile.readFromFile("Groups_" + GroupId + "_GroupCreated.txt", context).replace("\n", "");
                        // A missing GroupCreated cache means the name is unknown: an empty name
                        // holds the slot until fetchGroupMetaData finds this group by id and
                        // replaces it.
                        if (fromInternalStroage.equals("---------exception---------")) {
                            //Group was not there on the device
                            GroupsList.GroupNameList.add(index, "");
                            fetchGroupMetaData(GroupId, context);
                        }else{
                            String groupName = internalStorageFile.readFromFile("Groups_" + GroupId + "_GroupName.txt", context).replace("\n", "");
                            GroupsList.GroupNameList.add(index, groupName);
                        }

                        // GroupIdList is filled after the other lists it is aligned with. The
                        // asynchronous fetches started here find the group through it, and
                        // Firebase delivers their replies on the main thread after this callback
                        // returns.
                        GroupsList.GroupIdList.add(index, GroupId);
                        GroupsList.InGroupList.add(index, InGroup);
                        // A new row starts without the new-message indicator; fetchLastMessage
                        // turns it on if a newer message exists or the seen flag says so.
                        GroupsList.NewMessageIndicatorList.add(index, "false");

                        // UserInfo.groups counts the listed groups and is checked against
                        // AppInfo.maxGroups by the create-group button.
                        UserInfo.groups++;
                        AppInfo.groupsAdapter.notifyDataSetChanged();

                        fetchLastMessage(GroupId, getContext());
                    }

                }catch(Exception e){
                    //nothing there
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                try{
                    //change in InGroup list
                    int index;

                    String GroupId = "", InGroup = "N";
                    GroupId = snapshot.getKey();

                    // Only groups that are already listed react; a change for an unknown key is
                    // ignored.
                    index = GroupsList.GroupIdList.indexOf(GroupId);

                    if(index>-1){
                        // The InGroup value is read again, and a missing value resets it to "N".
                        try{ InGroup = snapshot.child("InGroup").getValue().toString(); }catch(Exception e){}
                        GroupsList.InGroupList.set(index, InGroup);
                        AppInfo.groupsAdapter.notifyDataSetChanged();
                    }

                }catch(Exception e){
                    //nothing there
                }


            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                try{

                    //remove the group's entry from each list
                    String GroupId = "";

                    GroupId = snapshot.getKey();
                    // index is an int, so each remove below uses the remove(int) overload and
                    // drops the same position from all eight lists, which keeps them aligned.
                    int index = GroupsList.GroupIdList.indexOf(GroupId);

                    if (index>-1){

                        GroupsList.CreatedList.remove(index);
                        GroupsList.GroupIdList.remove(index);
                        GroupsList.TimestampList.remove(index);
                        GroupsList.InGroupList.remove(index);
                        GroupsList.TypeList.remove(index);
                        GroupsList.MessageList.remove(index);
                        GroupsList.GroupNameList.remove(index);
                        GroupsList.NewMessageIndicatorList.remove(index);

                        // Keeps the count that the create-group limit checks in step with the
                        // lists.
                        UserInfo.groups--;
                        AppInfo.groupsAdapter.notifyDataSetChanged();

                        //remove all files created for this group
                        internalStorageFile.deleteThisFile("Groups_" + GroupId + "_GroupCreated.txt", context);
                        internalStorageFile.deleteThisFile("Groups_" + GroupId + "_GroupName.txt", context);

                        internalStorageFile.deleteThisFile("Chats_" + GroupId + "_NewestMsgSeen.txt", context); // whether the user saw the newest msg in a chat for the indicator
                        internalStorageFile.deleteThisFile("Chats_" + GroupId + "_Type.txt", context); // the type of the last msg
                        internalStorageFile.deleteThisFile("Chats_" + GroupId + "_Message.txt", context); // the last msg
                        internalStorageFile.deleteThisFile("Chats_" + GroupId + "_Created.txt", context);
                        internalStorageFile.deleteThisFile("Chats_" + GroupId + "_Timestamp.txt", context);
                        internalStorageFile.deleteThisFile("Chats_" + GroupId + "_LastMsgKey.txt", context);
                        internalStorageFile.deleteThisFile("Chats_" + GroupId + "_LastMessageFetched.txt", context);
                        internalStorageFile.deleteThisFile("Chats_" + GroupId + "_ImportantMessageShown.txt", context);

                        internalStorageFile.deleteThisFile("ChatsHistory_" + GroupId + "_KeyList.txt", context);
                        internalStorageFile.deleteThisFile("ChatsHistory_" + GroupId + "_FromList.txt", context);
                        internalStorageFile.deleteThisFile("ChatsHistory_" + GroupId + "_MessageList.txt", context);
                        internalStorageFile.deleteThisFile("ChatsHistory_" + GroupId + "_TimestampList.txt", context);
                        internalStorageFile.deleteThisFile("ChatsHistory_" + GroupId + "_TypeList.txt", context);
                        internalStorageFile.deleteThisFile("ChatsHistory_" + GroupId + "_VoiceMessageLengthList.txt", context);

                    }

                }catch(Exception e){
                    //nothing there
                }

            }

            // Row order comes from CreatedList, so moves reported by the database are ignored.
            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }

            // A cancelled listener leaves the lists as they are, and AppInfo.groups_cel stays set,
            // so onStart does not attach it again.
            @Override
            public void onCancelled(@NonNull DatabaseError error) { }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);

        ((FloatingActionButton)view.findViewById(R.id.F_G_CNG)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens People to choose members only while the user is below the group limit;
                // otherwise a toast explains the limit.
                if(UserInfo.groups < AppInfo.maxGroups) {
                    Intent intent = new Intent(getActivity(), People.class);
                    intent.putExtra("ACTIVITY", "GROUPS_FRAGMENT");
                    intent.putExtra("TOTAL_PARTICIPANTS", AppInfo.maxGroupMembers - 1);
                    intent.putExtra("GROUP_ID", "group");
                    startActivity(intent);
                }else
                    Toast.makeText(getContext(), "You can have only " + AppInfo.maxGroups + " groups. Please remove the groups which aren't of your interest anymore to create a new group.", Toast.LENGTH_SHORT).show();

            }
        });

        rv = view.findViewById(R.id.F_G_RV);
        rv.setNestedScrollingEnabled(false);
        // Tells RecyclerView that content changes do not alter its own size, so item updates don't
        // force a relayout of the view.
        rv.setHasFixedSize(true);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Counts the starts of this fragment across the process; the count decides below whether
        // this is the first start.
        AppInfo.groups_set++;

        try{
            // A new adapter is made on every start and published through AppInfo.groupsAdapter,
            // which every callback here notifies, so updates reach the list now on screen.
            GroupsAdapter adapter = new GroupsAdapter(getActivity());
            AppInfo.groupsAdapter = adapter;
            rv.setAdapter(adapter);
            // The database listener is attached only while AppInfo.groups_cel is null, so the
            // lists are not filled twice across restarts.
            if(AppInfo.groups_cel == null) setAdapter(getContext());
        }catch(Exception e){
            //nothing there
        }

        // On the first start, onChildAdded already fetches each group's last message; later starts
        // refresh every listed group, because messages may have arrived in the meantime.
        if(AppInfo.groups_set > 1){
            for(String groupId : GroupsList.GroupIdList) fetchLastMessage(groupId, getContext());
        }
        // Redraws from the lists already in memory, so on a restart the rows appear before any
        // fetch completes.
        AppInfo.groupsAdapter.notifyDataSetChanged();
    }

}
