/*
 * Holds the signed-in user's profile in static fields shared across the app, and fills them from a
 * local preference cache or, failing that, from the realtime database. Each setter reads its value
 * through SpUser. When the cached value is empty (or zero for the join date) and userId is known,
 * it starts a one-time read of Users/<userId>/<field>, and the callback later writes both the
 * static field and the cache. These reads finish asynchronously, so a field may still hold its
 * default right after its setter returns. setUserId should run first, because the other setters
 * skip the network read while userId is empty.
 */
package com.drarero.randomchat.user;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.drarero.randomchat.sharedPrefs.SpUser;
import com.drarero.randomchat.utils.AppInfo;

public class UserInfo
{
    /**
     * Root of the database tree; every lookup in this class starts from it as Users/<userId>/....
     */
    private static DatabaseReference rootRef =
            FirebaseDatabase.getInstance().getReference();
    public static String userId = "";
    public static String email = "_";
    public static String name = "";
    public static String pp_url = "";
    public static long doj;
    public static int friends, chats, groups;
    public static long last_active;
    public static String about = "";
    public static String gender = "";

    /**
     * Replaced with a fresh instance on every setter call. The callbacks read this static field
     * when they run, not the instance their own setter created.
     */
    public static SpUser spUser;

    /**
     * A non-empty cached About wins and no read happens. Otherwise the fetched value is cached, so
     * later calls get it without going to the network.
     */
    public static void setAbout(final Context context)
    {
        spUser = new SpUser(context);

        if (!spUser.loadAbout().equals(""))
        {
            about = spUser.loadAbout();
        }
        else
        {
            if (!userId.equals(""))
            {
                rootRef.child("Users")
                    .child(userId)
                    .child("About")
                    .addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            try
                            {
                                // A missing node gives a null value, so toString throws and the
                                // catch leaves about and the cache unchanged. A cancelled read is
                                // ignored in the same way.
                                about = dataSnapshot.getValue().toString();

                                spUser.setAbout(about);
                            }
                            catch (Exception e)
                            { }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        { }
                    });
            }
        }
    }

    public static void setDoj(final Context context)
    {
        spUser = new SpUser(context);

        // Zero is treated as no join date cached, which is what sends the call to the database.
        if (spUser.loadDoj() != 0)
        {
            doj = spUser.loadDoj();
        }
        else
        {
            if (!userId.equals(""))
            {
                rootRef.child("Users")
                    .child(userId)
                    .child("Doj")
                    .addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            try
                            {
                                // The stored value is read as text and then parsed, so a numeric
                                // node works; anything unparseable is dropped by the catch and doj
                                // keeps its value.
                                doj = Long.parseLong(
                                        dataSnapshot.getValue().toString());

                                spUser.setDoj(doj);
                            }
                            catch (Exception e)
                            { }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        { }
                    });
            }
        }
    }

    public static void setGender(final Context context)
    {
        spUser = new SpUser(context);

        if (!spUser.loadGender().equals(""))
        {
            gender = spUser.loadGender();
        }
        else
        {
            if (!userId.equals(""))
            {
                rootRef.child("Users")
                    .child(userId)
                    .child("Gender")
                    .addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            try
                            {
                                gender = dataSnapshot.getValue().toString();

                                spUser.setGender(gender);
                            }
                            catch (Exception e)
                            { }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        { }
                    });
            }
        }
    }

    public static void setName(final Context context)
    {
        spUser = new SpUser(context);

        if (!spUser.loadName().equals(""))
        {
            name = spUser.loadName();
        }
        else
        {
            if (!userId.equals(""))
            {
                rootRef.child("Users")
                    .child(userId)
                    .child("Name")
                    .addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            try
                            {
                                name = dataSnapshot.getValue().toString();

                                spUser.setName(name);
                            }
                            catch (Exception e)
                            { }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        { }
                    });
            }
        }
    }

    public static void setPpUrl(final Context context)
    {
        spUser = new SpUser(context);

        // Unlike the other fields, the cache holds the full download URL built below, while the
        // ProfilePicUrl node supplies only the part placed after token=.
        if (!spUser.loadPpUrl().equals(""))
        {
            pp_url = spUser.loadPpUrl();
        }
        else
        {
            if (!userId.equals(""))
            {
                try
                {
                    rootRef.child("Users")
                    .child(userId)
                    .child("ProfilePicUrl")
                    .addListenerForSingleValueEvent(new ValueEventListener()
                        {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                            {
                                try
                                {
                                    pp_url = dataSnapshot.getValue().toString();

                                    // Builds the download address from the storage base URL, the
                                    // object path with its slash encoded as %2F, and the stored
                                    // value as the token. For example, user abc with value t1
                                    // gives
                                    // <base>UsersProfilePicture%2Fabc.jpg?alt=media&token=t1.
                                    String url = AppInfo.getBaseStorageUrl() +
                                            "UsersProfilePicture%2F" +
                                            userId +
                                            ".jpg?alt=media&token=" + pp_url;
                                    spUser.setPpUrl(url);
                                    // Until this line pp_url holds the raw token read above; it
                                    // gets the full URL only after the cache write succeeds.
                                    pp_url = url;
                                }
                                catch (Exception e)
                                { }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError)
                            {
                            }
                        });
                }
                catch(Exception ex) {}
            }
        }
    }

    public static void setUserId(final Context context)
    {
        spUser = new SpUser(context);

        // A cached id takes precedence over the auth session. The current auth user's uid is read
        // and cached only when no id is cached.
        if (spUser.loadUserId().equals(""))
        {
            try
            {
                // With no signed-in user this call chain throws; the catch leaves userId as it
                // was, so it stays empty on a fresh start.
                userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                spUser.setUserId(userId);
            }
            catch (Exception e)
            { }
        }
        else
            userId = spUser.loadUserId();
    }
}
