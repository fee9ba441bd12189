/*
 * Shows the signed-in user's chat list and keeps it in step with the Firebase Realtime Database
 * and a per-chat file cache in internal storage. A child listener on the user's Chats node adds,
 * updates or removes rows across the parallel static lists in ChatsList, and every list must keep
 * the same length and order. Each added chat then gets its last-message preview from
 * fetchLastMessage. The static adapter in AppInfo is redrawn after each change, so onCreateView
 * must run before the listeners fire.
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

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.MeetNewPeople;
import com.drarero.randomchat.adapters.ChatsAdapter;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.ChatsList;
import com.drarero.randomchat.temp.FriendsList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;

import java.util.Collections;

/**
 * A chats tab whose rows live in static ChatsList lists, not in the fragment, so they survive the
 * fragment being recreated.
 */
public class Chats extends Fragment {

    /**
     * Root database reference from which every path in this fragment is built.
     */
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Reads, writes and deletes the small text files that cache each chat's fields between runs.
     */
    private InternalStorageFile internalStorageFile = new InternalStorageFile();

    private RecyclerView recyclerView;

    /**
     * Updates one chat's row with its newest message, using one read of MetaData/LastMessage. If
     * that key matches the cached key, the row comes from cached files; otherwise the message is
     * read from the database and the cache is rewritten. Nothing changes when chatId is not in
     * ChatsList.ChatIdList.
     */
    private void fetchLastMessage(final String chatId, final Context context_){
        try {
            root_ref.child("Chats").child(chatId).child("MetaData").child("LastMessage").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Stays empty when LastMessage has no value, because getValue() then fails
                    // inside the try; the empty key is then handled like an unchanged key.
                    String messageKey = "";
                    try {
                        messageKey = dataSnapshot.getValue().toString();
                    }catch (Exception ignore){}
                    // Line breaks are stripped because the cached value is compared whole against
                    // the database key.
                    String msgKeySrc = internalStorageFile.readFromFile("Chats_"+chatId+"_LastMsgKey.txt", context_).replace("\n", "");
                    // Cache hit: the preview and unread flag are restored from files without
                    // reading the message itself.
                    if(messageKey.equals(msgKeySrc) || messageKey.equals("")){
                        int index = -1;
                        try {
                            index = ChatsList.ChatIdList.indexOf(chatId);
                        } catch (Exception ignore) {
                        }
                        String message = internalStorageFile.readFromFile("Chats_"+chatId+"_Message.txt", context_).replace("\n","");
                        String type = internalStorageFile.readFromFile("Chats_"+chatId+"_Type.txt", context_).replace("\n","");
                        String timestamp = internalStorageFile.readFromFile("Chats_"+chatId+"_Timestamp.txt", context_).replace("\n","");
                        // The chat may have been removed from the list while the read was in
                        // flight, so rows are touched only when the id is still found.
                        if (index > -1) {
                            ChatsList.TimestampList.set(index, Long.parseLong(timestamp));
                            ChatsList.TypeList.set(index, type);
                            ChatsList.MessageList.set(index, message);
                            String newmsgseen = internalStorageFile.readFromFile("Chats_"+chatId+"_NewestMsgSeen.txt", context_).replace("\n","");
                            // The indicator is the inverse of the stored "seen" flag: a file
                            // holding "false" shows the new-message mark, and any other content,
                            // including a missing file, hides it.
                            if (newmsgseen.equals("false")) {
                                ChatsList.NewMessageIndicatorList.set(index, "true");
                            } else {
                                ChatsList.NewMessageIndicatorList.set(index, "false");
                            }
                            AppInfo.chatsAdapter.notifyDataSetChanged();
                        }
                    }
                    else{
                        try {
                            final String lastMsgKey = messageKey;
                            // Cache miss: the message under the new key is read so its type, time
                            // and text can be shown and cached.
                            root_ref.child("Chats").child(chatId).child("Messages").child(messageKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    try {
                                        String type = dataSnapshot.child("Type").getValue().toString();
                                        String timestamp = dataSnapshot.child("Timestamp").getValue().toString();
                                        String message = "";
                                        // Text is kept only for type "t"; any other type leaves
                                        // the preview empty and the adapter can go by TypeList
                                        // instead.
                                        if(type.equals("t")){
                                            message = dataSnapshot.child("Message").getValue(String.class);
                                        }
                                        int index = -1;
                                        try {
                                            index = ChatsList.ChatIdList.indexOf(chatId);
                                        } catch (Exception ignore) {
                                        }
                                        if (index > -1) {
                                            ChatsList.TimestampList.set(index, Long.parseLong(timestamp));
                                            ChatsList.TypeList.set(index, type);
                                            ChatsList.MessageList.set(index, message);
                                            // A newly fetched key always counts as unread, and
                                            // NewestMsgSeen is set to "false" so a later cache hit
                                            // keeps the mark.
                                            ChatsList.NewMessageIndicatorList.set(index, "true");
                                            internalStorageFile.writeInFile("Chats_"+chatId+"_NewestMsgSeen.txt",context_,"false");
                                            AppInfo.chatsAdapter.notifyDataSetChanged();
                                            // The key is written with its fields so the next call
                                            // with the same key takes the cache branch.
                                            internalStorageFile.writeInFile("Chats_"+chatId+"_LastMsgKey.txt",context_,lastMsgKey);
                                            internalStorageFile.writeInFile("Chats_"+chatId+"_Timestamp.txt",context_,timestamp);
                                            internalStorageFile.writeInFile("Chats_"+chatId+"_Type.txt",context_,type);
                                            internalStorageFile.writeInFile("Chats_"+chatId+"_Message.txt",context_,message);
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });
                        }catch (Exception ignore){}
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
        catch (Exception ignore){}
    }

    /**
     * Registers the one child listener on Users/<userId>/Chats and keeps its handle in
     * AppInfo.chats_cel, which onStart checks so it is not registered twice. Each child key is a
     * chat id.
     */
    private void setAdapter(final Context context_){
        AppInfo.chats_cel = root_ref.child("Users").child(UserInfo.userId).child("Chats").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                try {
                    // Counts every added child; only the first one clears the AllChats_* files, so
                    // they are wiped once per listener and not once per chat.
                    AppInfo.chats_loaded_from_memory++;
                    if(AppInfo.chats_loaded_from_memory==1){
                        internalStorageFile.deleteThisFile("AllChats_Created.txt",context_);
                        internalStorageFile.deleteThisFile("AllChats_ChatId.txt",context_);
                        internalStorageFile.deleteThisFile("AllChats_UserId.txt",context_);
                        internalStorageFile.deleteThisFile("AllChats_Timestamp.txt",context_);
                        internalStorageFile.deleteThisFile("AllChats_IsChatting.txt",context_);
                        internalStorageFile.deleteThisFile("AllChats_Type.txt",context_);
                        internalStorageFile.deleteThisFile("AllChats_Message.txt",context_);
                        internalStorageFile.deleteThisFile("AllChats_NewMessageIndicator.txt",context_);
                        internalStorageFile.deleteThisFile("AllChats_Name.txt",context_);
                    }
                    String chatid = dataSnapshot.getKey();
                    // Defaults "N" for IsChatting and "F" for Invited are used when the child
                    // lacks those fields.
                    String chatting = "N";
                    try {
                        chatting = dataSnapshot.child("IsChatting").getValue().toString();
                    } catch (Exception ignore) {
                    }
                    String invited = "F";
                    try {
                        invited = dataSnapshot.child("Invited").getValue().toString();
                    } catch (Exception ignore) {
                    }
                    int index = -1;
                    try {
                        index = ChatsList.ChatIdList.indexOf(chatid);
                    } catch (Exception ignore) {
                    }
                    boolean createObject = true;
                    // A known chat only refreshes its IsChatting value; its other fields stay as
                    // they are.
                    if (index > -1) {
                        ChatsList.IsChattingList.set(index, chatting);
                        AppInfo.chatsAdapter.notifyDataSetChanged();
                    } else {
                        String isRecreated = "N";
                        try {
                            isRecreated = dataSnapshot.child("IsRecreated").getValue().toString();
                        } catch (Exception ignore) {
                        }
                        // IsRecreated decides whether a new row is made: missing or "N" creates
                        // it, "Y" creates it only when the chat id is in FriendsList.ChatIdList,
                        // and any other value creates it.
                        if (!isRecreated.equals("N")){
                            if(isRecreated.equals("Y")){
                                int friendsListIndex = -1;
                                try {
                                    friendsListIndex = FriendsList.ChatIdList.indexOf(chatid);
                                } catch (Exception ignore) {
                                }
                                if(friendsListIndex>-1) {
                                    createObject = true;
                                }
                                else{
                                    createObject = false;
                                }
                            }
                            else{
                                createObject = true;
                            }
                        }
                        if(createObject) {
                            // Without a UserId in the snapshot or in the cache the row cannot be
                            // built, so this child is skipped and nothing is added to any list.
                            if (!dataSnapshot.child("UserId").exists() && internalStorageFile.readFromFile("Chats_"+chatid+"_UserId.txt", context_).replace("\n","").equals("---------exception---------")) {
                                return;
                            }
                            int position;
                            // The row's position comes from its Created time: it is added to
                            // CreatedList, sorted newest first, and then looked up. Example: [300,
                            // 100] plus 200 sorts to [300, 200, 100], so position is 1. With equal
                            // Created values indexOf gives the first match.
                            String created = internalStorageFile.readFromFile("Chats_"+chatid+"_Created.txt", context_).replace("\n","");
                            if (created.equals("---------exception---------")) {
                                long new_created = Long.parseLong(dataSnapshot.child("Created").getValue().toString());
                                ChatsList.CreatedList.add(new_created);
                                Collections.sort(ChatsList.CreatedList, Collections.reverseOrder());
                                position = ChatsList.CreatedList.indexOf(new_created);
                                internalStorageFile.writeInFile("Chats_"+chatid+"_Created.txt",context_,String.valueOf(new_created));
                            } else {
                                long new_created = Long.parseLong(internalStorageFile.readFromFile("Chats_"+chatid+"_Created.txt", context_).replace("\n",""));
                                ChatsList.CreatedList.add(new_created);
                                Collections.sort(ChatsList.CreatedList, Collections.reverseOrder());
                                position = ChatsList.CreatedList.indexOf(new_created);
                            }
                            // A chat with no cached Timestamp uses its Created time, and that
                            // value is cached too.
                            String timestamp = internalStorageFile.readFromFile("Chats_"+chatid+"_Timestamp.txt",context_).replace("\n","");
                            if(timestamp.equals("---------exception---------")){
                                // All other lists are inserted at the same position, which keeps
                                // them in line with the already-sorted CreatedList. Every list had
                                // the same size, so position is never past the end.
                                ChatsList.TimestampList.add(position,ChatsList.CreatedList.get(position));
                                internalStorageFile.writeInFile("Chats_"+chatid+"_Timestamp.txt",context_,String.valueOf(ChatsList.CreatedList.get(position)));
                            }
                            else{
                                timestamp = internalStorageFile.readFromFile("Chats_"+chatid+"_Timestamp.txt",context_).replace("\n","");
                                ChatsList.TimestampList.add(position,Long.parseLong(timestamp));
                            }
                            String userId_ = internalStorageFile.readFromFile("Chats_"+chatid+"_UserId.txt", context_).replace("\n","");
                            if (userId_.equals("---------exception---------")) {
                                userId_ = dataSnapshot.child("UserId").getValue().toString();
                                ChatsList.UserIdList.add(position, userId_);
                                internalStorageFile.writeInFile("Chats_"+chatid+"_UserId.txt",context_,userId_);
                            } else {
                                userId_ = internalStorageFile.readFromFile("Chats_"+chatid+"_UserId.txt",context_).replace("\n","");
                                ChatsList.UserIdList.add(position, userId_);
                            }
                            // The user id is read back from the list so the name lookup uses the
                            // value just inserted, whether it came from the cache or the snapshot.
                            userId_ = ChatsList.UserIdList.get(position);
                            String name = internalStorageFile.readFromFile("Users_"+userId_+"_Name.txt",context_).replace("\n","");
                            if(name.equals("---------exception---------")){
                                ChatsList.NameList.add(position, "");
                            }
                            else{
                                name = internalStorageFile.readFromFile("Users_"+userId_+"_Name.txt",context_).replace("\n","");
                                ChatsList.NameList.add(position,name);
                            }
                            // With no cached message the preview starts empty as a text-type
                            // message, and both files are written so later reads find them.
                            String message = internalStorageFile.readFromFile("Chats_"+chatid+"_Message.txt",context_).replace("\n","");
                            if(message.equals("---------exception---------")){
                                ChatsList.MessageList.add(position,"");
                                ChatsList.TypeList.add(position,"t");
                                internalStorageFile.writeInFile("Chats_"+chatid+"_Type.txt",context_,"t");
                                internalStorageFile.writeInFile("Chats_"+chatid+"_Message.txt",context_,"");
                            }
                            else{
                                message = internalStorageFile.readFromFile("Chats_"+chatid+"_Message.txt",context_).replace("\n","");
                                ChatsList.MessageList.add(position,message);
                                String type = internalStorageFile.readFromFile("Chats_"+chatid+"_Type.txt",context_).replace("\n","");
                                ChatsList.TypeList.add(position,type);
                            }
                            // ChatIdList is filled only after the other fields are set, so
                            // fetchLastMessage and onChildChanged find this chat only once its row
                            // is complete.
                            ChatsList.ChatIdList.add(position, chatid);
                            ChatsList.IsChattingList.add(position, chatting);
                            ChatsList.InvitedList.add(position, invited);
                            ChatsList.NewMessageIndicatorList.add(position, "false");
                            ChatsList.ProfilePicSetList.add(position, "false");
                            // Every flag is reset to "false", not only the new one, because the
                            // inserted row moves all rows after it down by one.
                            int poss = 0;
                            for (String str_ : ChatsList.ProfilePicSetList) {
                                ChatsList.ProfilePicSetList.set(poss, "false");
                                poss++;
                            }
                            // UserInfo.chats is the count checked against
                            // AppInfo.maxChatsAndFriends before new people can be met.
                            UserInfo.chats = UserInfo.chats + 1;
                            AppInfo.chatsAdapter.notifyDataSetChanged();
                            // The row was built from cached values, so the latest message is then
                            // checked against the database.
                            fetchLastMessage(chatid, getContext());
                        }
                        else{
                            // A rejected chat is deleted from the user's node; the resulting
                            // removal event finds no row and does nothing.
                            root_ref.child("Users").child(UserInfo.userId).child("Chats").child(chatid).removeValue();
                        }
                    }
                } catch (Exception ignore) {
                }
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                try {
                    String chatId = dataSnapshot.getKey();
                    // Changes to chats with no row are ignored; onChildAdded builds rows, not this
                    // method.
                    int index = ChatsList.ChatIdList.indexOf(chatId);
                    if (index > -1) {
                        String chatting = "N";
                        try {
                            chatting = dataSnapshot.child("IsChatting").getValue().toString();
                        } catch (Exception ignore) {
                        }
                        String invited = "F";
                        try {
                            invited = dataSnapshot.child("Invited").getValue().toString();
                        } catch (Exception ignore) {
                        }
                        // Only IsChatting and Invited are refreshed; the other fields come from
                        // onChildAdded or fetchLastMessage.
                        ChatsList.IsChattingList.set(index, chatting);
                        ChatsList.InvitedList.set(index, invited);
                        AppInfo.chatsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignore) {
                }
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                try {
                    String chatId = dataSnapshot.getKey();
                    int index = ChatsList.ChatIdList.indexOf(chatId);
                    if (index > -1) {
                        // The user id is saved before the lists shrink, because it is needed to
                        // decide whether that user's cached files can go.
                        String userIdOfChat = ChatsList.UserIdList.get(index);
                        // The same index is removed from all eleven lists to keep them parallel.
                        ChatsList.CreatedList.remove(index);
                        ChatsList.UserIdList.remove(index);
                        ChatsList.ChatIdList.remove(index);
                        ChatsList.TimestampList.remove(index);
                        ChatsList.IsChattingList.remove(index);
                        ChatsList.TypeList.remove(index);
                        ChatsList.MessageList.remove(index);
                        ChatsList.NameList.remove(index);
                        ChatsList.NewMessageIndicatorList.remove(index);
                        ChatsList.ProfilePicSetList.remove(index);
                        ChatsList.InvitedList.remove(index);
                        // Rows after the removed one move up by one, so every profile-picture flag
                        // is reset.
                        int ii = 0;
                        for (String str_ : ChatsList.ProfilePicSetList) {
                            ChatsList.ProfilePicSetList.set(ii, "false");
                            ii++;
                        }
                        UserInfo.chats = UserInfo.chats - 1;
                        AppInfo.chatsAdapter.notifyDataSetChanged();

                        // Deletes this chat's cached row fields, so a chat with the same id added
                        // later is rebuilt from the database.
                        internalStorageFile.deleteThisFile("Chats_"+chatId+"_NewestMsgSeen.txt",context_);
                        internalStorageFile.deleteThisFile("Chats_"+chatId+"_Type.txt",context_);
                        internalStorageFile.deleteThisFile("Chats_"+chatId+"_Message.txt",context_);
                        internalStorageFile.deleteThisFile("Chats_"+chatId+"_Created.txt",context_);
                        internalStorageFile.deleteThisFile("Chats_"+chatId+"_Timestamp.txt",context_);
                        internalStorageFile.deleteThisFile("Chats_"+chatId+"_UserId.txt",context_);
                        internalStorageFile.deleteThisFile("Chats_"+chatId+"_LastMessageFetched.txt",context_);
                        internalStorageFile.deleteThisFile("Chats_"+chatId+"_ImportantMessageShown.txt",context_);

                        int FriendsListIndex = -1;
                        int ChatsListIndex = -1;
                        try {
                            FriendsListIndex = FriendsList.UserIdList.indexOf(userIdOfChat);
                            ChatsListIndex = ChatsList.UserIdList.indexOf(userIdOfChat);
                        }catch(Exception ignore){}
                        // The user's cached name and picture URL are kept while any friend or
                        // remaining chat still points to the same user id.
                        if(FriendsListIndex==-1 && ChatsListIndex==-1){
                            internalStorageFile.deleteThisFile("Users_"+userIdOfChat+"_Name.txt",context_);
                            internalStorageFile.deleteThisFile("Users_"+userIdOfChat+"_ProfilePicUrl.txt",context_);
                        }

                        // The chat's cached message history files go too.
                        internalStorageFile.deleteThisFile("ChatsHistory_"+chatId+"_KeyList.txt",context_);
                        internalStorageFile.deleteThisFile("ChatsHistory_"+chatId+"_FromList.txt",context_);
                        internalStorageFile.deleteThisFile("ChatsHistory_"+chatId+"_MessageList.txt",context_);
                        internalStorageFile.deleteThisFile("ChatsHistory_"+chatId+"_TimestampList.txt",context_);
                        internalStorageFile.deleteThisFile("ChatsHistory_"+chatId+"_TypeList.txt",context_);
                        internalStorageFile.deleteThisFile("ChatsHistory_"+chatId+"_VoiceMessageLengthList.txt",context_);
                    }
                } catch (Exception ignore) {
                }
            }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();
        // Counts starts; the first start gets previews from onChildAdded, and later starts refresh
        // them here.
        AppInfo.chats_set++;
        // The handle is static, so the listener is registered once and outlives this fragment
        // instance.
        if(AppInfo.chats_cel==null){
            try {
                setAdapter(getContext());
            } catch (Exception ignore) {
            }
        }
        if(AppInfo.chats_set>1) {
            // Each chat then does one single-value read of its last-message key.
            for (String chat_id_ : ChatsList.ChatIdList) {
                fetchLastMessage(chat_id_, getContext());
            }
        }
        // Redraws rows that may have changed while the fragment was stopped; this needs the
        // adapter made in onCreateView.
        AppInfo.chatsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);

        MaterialCardView F_C_MNP = view.findViewById(R.id.F_C_MNP);
        F_C_MNP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the matchmaking screen is blocked once the chat count reaches
                // AppInfo.maxChatsAndFriends; a toast says why.
                if(UserInfo.chats<AppInfo.maxChatsAndFriends) {
                    Intent meetNewPeople = new Intent(getActivity(), MeetNewPeople.class);
                    startActivity(meetNewPeople);
                }
                else{
                    Toast.makeText(getContext(), "You can have only "+AppInfo.maxChatsAndFriends+" chats. Please remove the chats which aren't of your interest anymore to connect to new people.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView = view.findViewById(R.id.F_C_RV);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is kept in AppInfo so the database callbacks can redraw it; each new view
        // replaces it with a fresh instance.
        AppInfo.chatsAdapter = new ChatsAdapter(getActivity());
        recyclerView.setAdapter(AppInfo.chatsAdapter);
        // Profile-picture flags are cleared for the new adapter, so each row's picture is set
        // again.
        int i = 0;
        for (String str_ : ChatsList.ProfilePicSetList) {
            ChatsList.ProfilePicSetList.set(i, "false");
            i++;
        }
        return view;
    }
}
