/*
 * Deletes expired records from a Firebase Realtime Database, gated by a timestamp stored in the
 * database so the full cleanup runs at most once per interval. doCleaning reads
 * Apps/<app_path>/ServerCleanUp/MetaData/LastCleanUp. When UserInfo.last_active is at least
 * AppInfo.server_clean_up_interval minutes past that value, it starts four sweeps over
 * People/Global, Chats, Groups and Invitation/Global, then writes the server time back. Each sweep
 * reads its whole node once. It removes each child whose creation time plus its lifetime in
 * minutes is at or before UserInfo.last_active, or whose time cannot be read. Times are compared
 * in milliseconds against UserInfo.last_active, which serves as the current time.
 */
package com.drarero.randomchat.utils;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.drarero.randomchat.user.UserInfo;

public class ServerCleanUp
{
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Holds the LastCleanUp value from the most recent read; it is only set inside the doCleaning
     * callback.
     */
    private long last_cleanup;

    public void doCleaning()
    {
        //check if it's time to clean up or not
        root_ref.child("Apps").child(AppInfo.app_path).child("ServerCleanUp").child("MetaData").child("LastCleanUp").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                try
                {
                    // If LastCleanUp is absent, getValue() returns null and toString() throws, as
                    // does a non-numeric value; the catch below swallows it, so no cleanup runs
                    // and the timestamp is not written.
                    last_cleanup = Long.parseLong(snapshot.getValue().toString());
                    // The interval is in minutes: with 60, cleanup needs last_active to be at
                    // least 3,600,000 ms after the stored time.
                    if(UserInfo.last_active >= last_cleanup + AppInfo.server_clean_up_interval*60*1000)
                    {
                        //do clean up
                        removeOldPeople();
                        removeOldChats();
                        removeOldGroups();
                        removeOldInvitations();

                        //set the current time for last clean up
                        root_ref.child("Apps").child(AppInfo.app_path).child("ServerCleanUp").child("MetaData").child("LastCleanUp").setValue(ServerValue.TIMESTAMP);
                    }
                }catch (Exception e)
                {
                    //do nothing
                }
            }

            // Read failures are ignored, so a cancelled or denied read simply leaves the cleanup
            // for a later call.
            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        });
    }

    /**
     * Public and not gated by LastCleanUp, so calling it directly sweeps Chats at once.
     */
    public void removeOldChats()
    {
        root_ref.child("Chats").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                for(DataSnapshot d:snapshot.getChildren())
                {
                    // The outer try keeps one failing child from ending the loop over the rest.
                    try
                    {
                        String node_key = d.getKey();
                        try
                        {
                            // Age comes from MetaData/Created: with Created = 1,000,000 and
                            // chats_lifetime = 30, the cutoff is 1,000,000 + 1,800,000 =
                            // 2,800,000, so a last_active of 2,800,000 or more deletes the chat.
                            long chat_created = Long.parseLong(d.child("MetaData").child("Created").getValue().toString());
                            if(UserInfo.last_active >= chat_created + AppInfo.chats_lifetime*60*1000)
                            {
                                root_ref.child("Chats").child(node_key).removeValue();
                            }
                        }catch (Exception e)
                        {
                            //it means that metadata doesn't exist. therefore delete
                            root_ref.child("Chats").child(node_key).removeValue();
                        }
                    }catch (Exception e)
                    {
                        //do nothing
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        });
    }

    public void removeOldGroups()
    {
        root_ref.child("Groups").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                for(DataSnapshot d:snapshot.getChildren())
                {
                    try
                    {
                        String node_key = d.getKey();
                        try
                        {
                            // The rule is the same as for chats, but the time is read from
                            // GroupMetaData/Created with groups_lifetime minutes; a missing or
                            // non-numeric value deletes the group.
                            long group_created = Long.parseLong(d.child("GroupMetaData").child("Created").getValue().toString());
                            if(UserInfo.last_active >= group_created + AppInfo.groups_lifetime*60*1000)
                            {
                                root_ref.child("Groups").child(node_key).removeValue();
                            }
                        }catch (Exception e)
                        {
                            //it means that metadata doesn't exist. therefore delete
                            root_ref.child("Groups").child(node_key).removeValue();
                        }
                    }catch (Exception e)
                    {
                        //do nothing
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        });
    }

    public void removeOldInvitations()
    {
        root_ref.child("Invitation").child("Global").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                for(DataSnapshot d:snapshot.getChildren())
                {
                    try
                    {
                        String node_key = d.getKey();
                        try
                        {
                            // Invitations keep their time directly under Timestamp and expire
                            // after invitation_lifetime minutes.
                            long invitation_created = Long.parseLong(d.child("Timestamp").getValue().toString());
                            if(UserInfo.last_active >= invitation_created + AppInfo.invitation_lifetime*60*1000)
                            {
                                root_ref.child("Invitation").child("Global").child(node_key).removeValue();
                            }
                        }catch (Exception e)
                        {
                            //it means that metadata doesn't exist. therefore delete
                            root_ref.child("Invitation").child("Global").child(node_key).removeValue();
                        }
                    }catch (Exception e)
                    {
                        //do nothing
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        });
    }

    public void removeOldPeople()
    {
        root_ref.child("People").child("Global").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                for(DataSnapshot d:snapshot.getChildren())
                {
                    try
                    {
                        String node_key = d.getKey();
                        try
                        {
                            // People keep their time directly under Created and expire after
                            // people_lifetime minutes; entries with no readable Created are
                            // removed, as in the other sweeps.
                            long people_created = Long.parseLong(d.child("Created").getValue().toString());
                            if(UserInfo.last_active >= people_created + AppInfo.people_lifetime*60*1000)
                            {
                                root_ref.child("People").child("Global").child(node_key).removeValue();
                            }
                        }catch (Exception e)
                        {
                            //it means that metadata doesn't exist. therefore delete
                            root_ref.child("People").child("Global").child(node_key).removeValue();
                        }
                    }catch (Exception e)
                    {
                        //do nothing
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        });
    }
}
