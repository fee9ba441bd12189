/*
 * Gathers app-wide limits, lifetimes and shared mutable state (adapters, database listeners,
 * counters) in static members. It also holds text helpers for database-safe keys and device
 * tokens, and screen-size lookups. Its largest part keeps the current user's friend list in step
 * with Users/<userId>/Friends. setListenerForFriends attaches one child listener, stored in
 * friends_cel, that fills FriendsList's parallel lists, caches per-chat values in internal storage
 * files and refreshes friendsAdapter. removeListenerForFriend detaches it and clears the field.
 * UserInfo.userId and friendsAdapter must be set before the listener fires, and userId must stay
 * the same until the listener is removed.
 */
package com.drarero.randomchat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.drarero.randomchat.adapters.ChatsAdapter;
import com.drarero.randomchat.adapters.FriendsAdapter;
import com.drarero.randomchat.adapters.GroupsAdapter;
import com.drarero.randomchat.adapters.SelectedPeopleAdapter;
import com.drarero.randomchat.etc.HomeWatcher;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.ChatsList;
import com.drarero.randomchat.temp.FriendsList;
import com.drarero.randomchat.user.UserInfo;

import java.util.Collections;

public class AppInfo
{
    public static String app_name = "Random Chat";
    /**
     * Read only by getCurrentVersion.
     */
    private static int versionCode = 10;
    public static int md_version = 0;
    public static int maxChatsAndFriends = 10;
    public static int chats_set = 0, groups_set = 0;
    /**
     * Handles of the attached child listeners. null means not attached; setListenerForFriends
     * checks for that before attaching, and the remove methods restore it.
     */
    public static ChildEventListener chats_cel, friends_cel, groups_cel;
    public static int maxGroupMembers = 5;
    public static int maxGroups = 5;
    public static final String contact_support_email = "support@mail.example";
    public static final String app_pkg_name = "com.drarero.randomchat";
    public static String app_path = "RandomChat";
    private static DatabaseReference root_ref =
            FirebaseDatabase.getInstance().getReference();
    /**
     * Shared file helper for the per-chat and AllFriends_* cache files that the friends listener
     * reads, writes and deletes.
     */
    private static InternalStorageFile internalStorageFile =
            new InternalStorageFile();
    public static ChatsAdapter chatsAdapter;
    public static FriendsAdapter friendsAdapter;
    public static GroupsAdapter groupsAdapter;
    public static SelectedPeopleAdapter selectedPeopleAdapter;

    public static Context home_context = null;

    public static boolean continue_mnp_search_thread = false;
    /**
     * friends_loaded_from_memory counts onChildAdded calls on the friends listener. The call that
     * raises it to 1 deletes the AllFriends_* files before adding anything.
     */
    public static int friends_loaded_from_memory = 0,
            chats_loaded_from_memory = 0,
            groups_loaded_from_memory = 0;

    public static HomeWatcher mHomeWatcher;

    public static Activity group_info_activity_activity;

    public static Activity people_activity_activity;

    public static String current_chat_user_id = "";

    public static int chats_lifetime = 720;
    public static int groups_lifetime = 360;
    public static int people_lifetime = 2;
    public static int invitation_lifetime = 120;
    public static int server_clean_up_interval = 30;
    public static int anonymous_group_lifetime = 6;

    public static int hold_for_recording_audio = 0;

    public static int voice_recording_messaging = 0;

    public AppInfo()
    {
    }

    /**
     * Replaces each character the realtime database forbids in keys ('.', '$', '[', ']', '#', '/')
     * with '@'. For example, "a.b/c#1" becomes "a@b@c@1". Distinct inputs can map to the same
     * result, and a null msg throws.
     */
    public static String makeStringFirebaseSafe(String msg)
    {
        return msg.replace('.', '@')
                .replace('$', '@')
                .replace('[', '@')
                .replace(']', '@')
                .replace('#', '@')
                .replace('/', '@');
    }

    /**
     * Builds a device token of the form Dm-<manufacturer>~Sno-<serial>~Gsf-<id> from this device.
     * It then passes the token through makeStringFirebaseSafe so it can serve as a key.
     */
    public static String getSuspensionToken(Context context)
    {
        StringBuilder stringBuilder = new StringBuilder(128);

        stringBuilder.append("Dm-").append(UserDeviceInfo.getDeviceManufacturer());
        stringBuilder.append("~Sno-")
                .append(UserDeviceInfo.getHardwareSerialNumber(context));
        stringBuilder.append("~Gsf-").append(UserDeviceInfo.getGsfAndroidId(context));

        return makeStringFirebaseSafe(stringBuilder.toString());
    }

    /**
     * Uses the same layout and sanitizing as getSuspensionToken but takes supplied parts. A token
     * built here from a device's values therefore equals the one that device builds for itself.
     */
    public static String prepareSuspensionToken(
            String device_manufacturer, String hardware_serial_id, String android_id)
    {
        StringBuilder stringBuilder = new StringBuilder(128);

        stringBuilder.append("Dm-").append(device_manufacturer);
        stringBuilder.append("~Sno-").append(hardware_serial_id);
        stringBuilder.append("~Gsf-").append(android_id);

        return makeStringFirebaseSafe(stringBuilder.toString());
    }

    /**
     * Prefix for storage download URLs; UserInfo.setPpUrl appends an encoded object path and a
     * token to it.
     */
    public static String getBaseStorageUrl()
    {
        return "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/";
    }

    /**
     * Returns 10 while versionCode is 10, and 0 for any other value.
     */
    public static int getCurrentVersion()
    {
        if (versionCode == 10)
            return 10;

        return 0;
    }

    /**
     * True only when the application context's package name is exactly com.drarero.randomchat, the
     * same value as app_pkg_name.
     */
    public static boolean validatePackage(Context context)
    {
        String name = context.getApplicationContext().getPackageName();

        if (name.equals("com." + "drarero." + "randomchat"))
        {
            return true;
        }

        return false;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when no resource id is found. Unlike the surrounding helpers, this one needs an AppInfo
     * instance.
     */
    public int getStatusBarHeight(Activity ac)
    {
        int result = 0;
        int resourceId =
                ac.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
        {
            result = ac.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Screen height in pixels, as the default display's getSize reports it for this activity.
     */
    public static int getScreenHeight(Activity activity)
    {
        Point screen_size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        display.getSize(screen_size);

        return screen_size.y;
    }

    /**
     * Width counterpart of getScreenHeight, taken from the same getSize call.
     */
    public static int getScreenWidth(Activity activity)
    {
        Point screen_size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        display.getSize(screen_size);

        return screen_size.x;
    }

    /**
     * Formats a count of seconds as minutes:seconds with two-digit padding, e.g. 125 gives
     * "02:05". Minutes are not wrapped into hours, so 3725 gives "62:05".
     */
    public static String secondsToString(int time)
    {
        return String.format("%02d:%02d", time / 60, time % 60);
    }

    public static String app_share_link =
            "https://play.google.com/store/apps/details?id=com.drarero.randomchat \n\n";

    public static String app_review_link =
            "https://play.google.com/store/apps/details?id=com.drarero.randomchat";

    public static String tc_pp_link =
            "https://docs.example/terms-and-privacy";

    public static String cg_link =
            "https://docs.example/community-guidelines";

    public static int matching_algorithm = 2;

    //------------------- Removing listeners starts ----------------
    public static void removeListenerForFriend()
    {
        // The path must match the one the listener was attached to, so UserInfo.userId must be
        // unchanged since setListenerForFriends. If the call throws, the reset is skipped and
        // friends_cel keeps its old value.
        try
        {
            root_ref.child("Users")
                    .child(UserInfo.userId)
                    .child("Friends")
                    .removeEventListener(friends_cel);
            friends_cel = null;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Follows the same detach-and-clear pattern as removeListenerForFriend, for the Chats node and
     * chats_cel.
     */
    public static void removeListenerForChats()
    {
        try
        {
            root_ref.child("Users")
                    .child(UserInfo.userId)
                    .child("Chats")
                    .removeEventListener(chats_cel);
            chats_cel = null;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Follows the same detach-and-clear pattern as removeListenerForFriend, for the Groups node
     * and groups_cel.
     */
    public static void removeListenerForGroups()
    {
        try
        {
            root_ref.child("Users")
                    .child(UserInfo.userId)
                    .child("Groups")
                    .removeEventListener(groups_cel);
            groups_cel = null;
        }
        catch (Exception e)
        {
        }
    }
    //------------------- Removing listeners ends -----------------------

    // --------------------------- History listener for friends starts -------------------
    public static void setListenerForFriends(final Context context)
    {
        // Attaches at most once. While friends_cel holds a listener, further calls do nothing, so
        // the friend lists are not filled twice.
        if (friends_cel == null)
        {
            try
            {
                friends_cel = root_ref.child("Users")
                        .child(UserInfo.userId)
                        .child("Friends")
                        .addChildEventListener(new ChildEventListener()
                        {
                            @Override
                            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
                            {
                                try
                                {
                                    // On attach, the database delivers each existing friend
                                    // through onChildAdded, then each new one. The first of these
                                    // calls clears the on-disk AllFriends_* lists.
                                    friends_loaded_from_memory++;
                                    long Timestamp;

                                    if (friends_loaded_from_memory == 1)
                                    {
                                        internalStorageFile
                                                .deleteThisFile("AllFriends_ChatId.txt", context);

                                        internalStorageFile
                                                .deleteThisFile("AllFriends_UserId.txt", context);

                                        internalStorageFile
                                                .deleteThisFile("AllFriends_Timestamp.txt", context);

                                        internalStorageFile
                                                .deleteThisFile("AllFriends_IsChatting.txt", context);

                                        internalStorageFile
                                                .deleteThisFile("AllFriends_IsFriend.txt", context);
                                    }

                                    // ChatId is required: without it toString throws and the outer
                                    // catch drops the whole record. IsChatting and IsFriend fall
                                    // back to "N" when they are missing.
                                    String ChatId = dataSnapshot
                                            .child("ChatId")
                                            .getValue()
                                            .toString();
                                    String IsChatting = "N";
                                    String IsFriend = "N";

                                    try
                                    {
                                        IsChatting = dataSnapshot
                                                .child("IsChatting")
                                                .getValue()
                                                .toString();
                                    }
                                    catch (Exception e)
                                    { }

                                    try
                                    {
                                        IsFriend = dataSnapshot
                                                .child("IsFriend")
                                                .getValue()
                                                .toString();
                                    }
                                    catch (Exception e)
                                    { }

                                    // If the created value is null skip this record
                                    try
                                    {
                                        // If the user exists in list then don't add him again
                                        int i = -1;

                                        try
                                        {
                                            i = FriendsList.ChatIdList.indexOf(ChatId);
                                        }
                                        catch (Exception e)
                                        { }

                                        if (i > -1)
                                        {
                                            FriendsList.IsChattingList.set(i, IsChatting);
                                            FriendsList.IsFriendList.set(i, IsFriend);
                                        }
                                        else
                                        {
                                            // The friend's timestamp is cached per chat. If the
                                            // file reads back as the exception marker, Created is
                                            // parsed from the snapshot and written to the file;
                                            // otherwise the cached value is used, so the value
                                            // stays fixed on later loads.
                                            if (internalStorageFile.readFromFile(
                                                    "Friends_" + ChatId + "_Timestamp.txt",
                                                    context)
                                                    .replace("\n", "")
                                                    .equals("---------exception---------"))
                                            {
                                                Timestamp = Long
                                                        .parseLong(dataSnapshot
                                                                .child("Created")
                                                                .getValue()
                                                                .toString());

                                                FriendsList.TimestampList.add(Timestamp);

                                                // TimestampList is kept newest first, and the new
                                                // value's position after sorting becomes the index
                                                // for the matching entries in the other lists. For
                                                // example, [300, 100] plus 200 sorts to [300, 200,
                                                // 100] and gives index 1. With equal timestamps,
                                                // indexOf returns the first match.
                                                Collections.sort(FriendsList.TimestampList,
                                                        Collections.reverseOrder());

                                                i = FriendsList.TimestampList
                                                        .indexOf(Timestamp);

                                                internalStorageFile.writeInFile(
                                                        "Friends_" + ChatId +
                                                                "_Timestamp.txt", context,
                                                        String.valueOf(Timestamp));
                                            }
                                            else
                                            {
                                                Timestamp = Long.parseLong(
                                                        internalStorageFile.readFromFile(
                                                                "Friends_" + ChatId +
                                                                        "_Timestamp.txt",
                                                                context)
                                                                .replace("\n", ""));

                                                FriendsList.TimestampList.add(Timestamp);

                                                Collections.sort(FriendsList.TimestampList,
                                                        Collections.reverseOrder());

                                                i = FriendsList.TimestampList
                                                        .indexOf(Timestamp);
                                            }

                                            if (internalStorageFile.readFromFile(
                                                    "Friends_" + ChatId + "_UserId.txt",
                                                    context)
                                                    .replace("\n", "")
                                                    .equals("---------exception---------"))
                                            {
                                                // The child key is the friend's user id, which
                                                // onChildRemoved later looks up in UserIdList. It is
                                                // cached per chat like the timestamp.
                                                String UserId = dataSnapshot.getKey();
                                                FriendsList.UserIdList.add(i, UserId);
                                                internalStorageFile.writeInFile(
                                                        "Friends_" + ChatId +
                                                                "_UserId.txt", context,
                                                        UserId);
                                            }
                                            else
                                            {
                                                String UserId = internalStorageFile.readFromFile(
                                                        "Friends_" + ChatId + "_UserId.txt",
                                                        context)
                                                        .replace("\n", "");
                                                FriendsList.UserIdList.add(i, UserId);
                                            }

                                            // Inserting at the same index keeps ChatIdList,
                                            // UserIdList, IsChattingList and IsFriendList aligned
                                            // with TimestampList. Every lookup by index relies on
                                            // that alignment.
                                            FriendsList.ChatIdList.add(i, ChatId);
                                            FriendsList.IsChattingList.add(i, IsChatting);
                                            FriendsList.IsFriendList.add(i, IsFriend);

                                            // Counts only new entries: the update branch above
                                            // leaves it unchanged, and onChildRemoved decrements
                                            // it.
                                            UserInfo.friends++;
                                        }

                                        // Runs for both the update and the insert branch. If the
                                        // adapter call throws, the exception is swallowed, but the
                                        // lists have already changed.
                                        friendsAdapter.notifyDataSetChanged();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                                catch (Exception e)
                                { }
                            }

                            @Override
                            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
                            {
                                try
                                {
                                    String IsChatting = "N";
                                    String IsFriend = "N";

                                    String ChatId = dataSnapshot
                                            .child("ChatId")
                                            .getValue()
                                            .toString();

                                    // Changes are matched by ChatId, so a friend not yet in the
                                    // lists is ignored here. Flags that are absent from the
                                    // snapshot reset to "N".
                                    int i = FriendsList.ChatIdList.indexOf(ChatId);

                                    if (i > -1)
                                    {
                                        try
                                        {
                                            IsChatting = dataSnapshot
                                                    .child("IsChatting")
                                                    .getValue()
                                                    .toString();
                                        }
                                        catch (Exception e)
                                        { }

                                        try
                                        {
                                            IsFriend = dataSnapshot
                                                    .child("IsFriend")
                                                    .getValue()
                                                    .toString();
                                        }
                                        catch (Exception e)
                                        { }

                                        FriendsList.IsChattingList.set(i, IsChatting);
                                        FriendsList.IsFriendList.set(i, IsFriend);

                                        friendsAdapter.notifyDataSetChanged();
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }

                            @Override
                            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot)
                            {
                                try
                                {
                                    // Removals are matched by user id (the child key), while
                                    // changes are matched by ChatId.
                                    String RemovedUserId = dataSnapshot.getKey();

                                    int i = FriendsList.UserIdList.indexOf(RemovedUserId);

                                    if (i > -1)
                                    {
                                        // Files to delete
                                        String ChatId = FriendsList.ChatIdList.get(i);
                                        // Both ids are read before the removals below shift the
                                        // list indexes.
                                        String UserId = FriendsList.UserIdList.get(i);

                                        // Removing the same index from all five lists keeps them
                                        // aligned.
                                        FriendsList.UserIdList.remove(i);
                                        FriendsList.ChatIdList.remove(i);
                                        FriendsList.TimestampList.remove(i);
                                        FriendsList.IsChattingList.remove(i);
                                        FriendsList.IsFriendList.remove(i);

                                        UserInfo.friends--;

                                        try
                                        {
                                            friendsAdapter.notifyDataSetChanged();
                                        }
                                        catch (Exception e)
                                        {
                                        }

                                        // The per-chat cache files are deleted, so a later re-add
                                        // takes fresh values from the snapshot.
                                        internalStorageFile.deleteThisFile(
                                                "Friends_" + ChatId + "_Timestamp.txt",
                                                context);

                                        internalStorageFile.deleteThisFile(
                                                "Friends_" + ChatId + "_UserId.txt", context);

                                        i = -1;

                                        try
                                        {
                                            // See if the user exists in chats list
                                            i = ChatsList.UserIdList.indexOf(UserId);
                                        }
                                        catch (Exception e)
                                        { }

                                        // The name and picture cache files are keyed by user id
                                        // and may still be needed by the chats list. They are
                                        // deleted only when the user is absent from
                                        // ChatsList.UserIdList.
                                        if (i == -1)        // Meaning No exists in chats list
                                        {
                                            // Delete the Name and ProfilePicUrl files
                                            internalStorageFile.deleteThisFile(
                                                    "Users_" + UserId + "_Name.txt", context);

                                            internalStorageFile.deleteThisFile(
                                                    "Users_" + UserId + "_ProfilePicUrl.txt",
                                                    context);
                                        }
                                    }
                                }
                                catch (Exception e)
                                { }
                            }

                            @Override
                            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
                            {
                            }

                            // A cancelled listener stays in friends_cel, so setListenerForFriends
                            // will not attach a new one until removeListenerForFriend clears it.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError)
                            {
                            }
                        });
            }
            catch (Exception ex)
            {
            }
        }
    }
    // --------------------------------- History listener for friends ends -------------------
}
