/*
 * Binds the static FriendsList entries to RecyclerView rows, one row per index. onBindViewHolder
 * reads each friend's cached display name and picture token from internal storage files named
 * after the user id, loads the picture through Picasso, and toggles the "removed you" controls
 * from IsFriendList. Tapping a row opens Messaging for that chat and finishes the host, while the
 * remove icon deletes the friend entry from the Firebase Realtime Database. ChatIdList, UserIdList
 * and IsFriendList are read at the same index, so they must be filled in the same length and
 * order.
 */
package com.drarero.randomchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.Friends;
import com.drarero.randomchat.activities.Messaging;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.FriendsList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.RandomGenerator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendsViewHolder> {

    private Context context;
    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    private RandomGenerator randomGenerator = new RandomGenerator();
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();

    /**
     * Passed to Messaging as the string extra IS_GROUP; GroupsAdapter sends "true" under the same
     * key.
     */
    private String is_group = "false";

    public FriendsAdapter(Context context) {
        this.context = context;
    }

    private String secondsToString(int pTime) {
        return String.format("%02d:%02d", pTime / 60, pTime % 60);
    }

    @Override
    public int getItemCount() {
        // The row count comes from ChatIdList alone, yet UserIdList and IsFriendList are read at
        // the same position, so each needs at least as many entries.
        return FriendsList.ChatIdList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final FriendsViewHolder holder, final int position) {

        // The name file is read once to test and again to display; when the read returns the
        // marker text, a short form of the user id built by RandomGenerator with 5 and 10 is shown
        // instead.
        if (!internalStorageFile.readFromFile("Users_" + FriendsList.UserIdList.get(position) + "_Name.txt", context).replace("\n", "").equals("---------exception---------")) {
            holder.name.setText(internalStorageFile.readFromFile("Users_" + FriendsList.UserIdList.get(position) + "_Name.txt", context).replace("\n", ""));

        } else {
            holder.name.setText(randomGenerator.getShortUserId(FriendsList.UserIdList.get(position), 5, 10));
        }

        // The cached token is appended to the storage base URL, so user id abc gives a link ending
        // in UsersProfilePicture%2Fabc.jpg?alt=media&token= followed by the cached text.
        if (!internalStorageFile.readFromFile("Users_" + FriendsList.UserIdList.get(position) + "_ProfilePicUrl.txt", context).replace("\n", "").equals("---------exception---------")) {
            try {
                final String url = AppInfo.getBaseStorageUrl() + "UsersProfilePicture%2F" + FriendsList.UserIdList.get(position) + ".jpg?alt=media&token=" + internalStorageFile.readFromFile("Users_" + FriendsList.UserIdList.get(position) + "_ProfilePicUrl.txt", context).replace("\n", "");

                Picasso.get().setLoggingEnabled(false);
                Picasso.get().setIndicatorsEnabled(false);
                // The first attempt is cache-only through NetworkPolicy.OFFLINE; only when it
                // fails does onError repeat the load over the network, so cached pictures show
                // without a request.
                Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.img_default_profile_light).into(holder.profilePic, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().setLoggingEnabled(false);
                        Picasso.get().setIndicatorsEnabled(false);
                        Picasso.get().load(url).placeholder(R.drawable.img_default_profile_light).into(holder.profilePic);
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            // Setting the default explicitly clears any picture a recycled holder still shows from
            // an earlier friend.
            holder.profilePic.setImageResource(R.drawable.img_default_profile_light);
        }

        // "Y" marks a current friend and hides the removal controls; "N" shows the "removed you"
        // banner together with the remove icon.
        if (FriendsList.IsFriendList.get(position).equals("Y")) {

            holder.removedYouLayout.setVisibility(View.GONE);
            holder.removeFriend.setVisibility(View.GONE);

        } else if (FriendsList.IsFriendList.get(position).equals("N")) {

            holder.removedYouLayout.setVisibility(View.VISIBLE);
            holder.removeFriend.setVisibility(View.VISIBLE);
        }

        holder.removeFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removal is attempted only when the connectivity check on Friends reports a
                // connection; otherwise a toast is shown and nothing is written.
                if (Friends.merlinsBeard.isConnected()) {
                    try {
                        // Deletes the node Users/<own id>/Friends/<friend id>; this method does
                        // not edit FriendsList itself.
                        root_ref.child("Users").child(UserInfo.userId).child("Friends").child(FriendsList.UserIdList.get(position)).removeValue();
                    } catch (Exception ignored) {
                    }
                } else {
                    Toast.makeText(context, "Poor or no internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only rows marked "Y" open a chat; tapping a row marked "N" does nothing.
                if (FriendsList.IsFriendList.get(position).equals("Y")) {
                    Intent messaging = new Intent(context, Messaging.class);
                    messaging.putExtra("CHAT_ID", FriendsList.ChatIdList.get(position));
                    messaging.putExtra("USER_ID", FriendsList.UserIdList.get(position));
                    messaging.putExtra("IS_GROUP", is_group);
                    messaging.putExtra("ACTIVITY", "FRIENDS");
                    // After Messaging starts, the context is cast to Activity and finished, so the
                    // adapter must be built with an Activity context or the cast fails.
                    context.startActivity(messaging);
                    ((Activity) context).finish();
                }
            }
        });

    }

    @NonNull
    @Override
    public FriendsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_single_friend, parent, false);
        return new FriendsViewHolder(view);
    }

    /**
     * Looks up the row's views once when the row is inflated, so each bind reuses the same
     * references.
     */
    class FriendsViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView profilePic;
        protected TextView name;
        protected LinearLayout removedYouLayout;
        protected ImageView removeFriend;
        protected RelativeLayout friendLayout;

        public FriendsViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.L_SF_CIV);
            name = itemView.findViewById(R.id.L_SF_NAME);
            removedYouLayout = itemView.findViewById(R.id.L_SF_REMOVED_YOU_LAYOUT);
            removeFriend = itemView.findViewById(R.id.L_SF_REMOVE_FRIEND);
            friendLayout = itemView.findViewById(R.id.L_SF_LAYOUT);
        }
    }

}
