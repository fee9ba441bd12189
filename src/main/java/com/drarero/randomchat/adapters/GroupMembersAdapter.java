/*
 * Fills a RecyclerView with group members from the static GroupMembersList, one row per entry of
 * UserIdList. Each row shows the name from NameList and a profile picture chosen in this order: a
 * cached storage token, then the current user's own picture URL, then a default drawable. An extra
 * label appears when the member's status is "a". Rows are display-only, because every bind hides
 * the info text and makes the row non-clickable. NameList and StatusList are read at the same
 * position as UserIdList, so all three must be filled in step.
 */
package com.drarero.randomchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.drarero.randomchat.R;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.GroupMembersList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.RandomGenerator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.GroupMembersViewHolder> {

    private Context context;
    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    private RandomGenerator randomGenerator = new RandomGenerator();
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();

    public GroupMembersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count follows UserIdList; NameList and StatusList must hold at least as many
        // entries.
        return GroupMembersList.UserIdList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupMembersViewHolder holder, final int position) {
        holder.name.setText(GroupMembersList.NameList.get(position));

        // With a cached token, the URL is built as in FriendsAdapter and loaded from cache first,
        // falling back to the network in onError.
        if (!internalStorageFile.readFromFile("Users_" + GroupMembersList.UserIdList.get(position) + "_ProfilePicUrl.txt", context).replace("\n", "").equals("---------exception---------")) {
            try {
                final String url = AppInfo.getBaseStorageUrl() + "UsersProfilePicture%2F" + GroupMembersList.UserIdList.get(position) + ".jpg?alt=media&token=" + internalStorageFile.readFromFile("Users_" + GroupMembersList.UserIdList.get(position) + "_ProfilePicUrl.txt", context).replace("\n", "");

                Picasso.get().setLoggingEnabled(false);
                Picasso.get().setIndicatorsEnabled(false);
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
            // Without a cached token, the current user's own row uses UserInfo.pp_url, which is
            // taken as a complete URL rather than a token.
            if (GroupMembersList.UserIdList.get(position).equals(UserInfo.userId)) {
                try {
                    final String url = UserInfo.pp_url;
                    Picasso.get().setLoggingEnabled(false);
                    Picasso.get().setIndicatorsEnabled(false);
                    // The same cache-only first attempt applies, with a network reload only if the
                    // cache misses.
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
                // Other members without a token get the default image, which also replaces any
                // picture left on a recycled holder.
                holder.profilePic.setImageResource(R.drawable.img_default_profile_light);
            }
        }

        // Both settings are applied on every bind, so a recycled row never becomes clickable or
        // shows info text.
        holder.info.setVisibility(View.GONE);
        holder.layout.setClickable(false);

        // Status "a" shows the label and any other value hides it, so each bind sets the label
        // either way.
        if (GroupMembersList.StatusList.get(position).equals("a")) {
            holder.label.setVisibility(View.VISIBLE);
        } else {
            holder.label.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public GroupMembersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the single-person row layout, and attachToRoot stays false so RecyclerView attaches
        // the row.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_single_person, parent, false);
        return new GroupMembersViewHolder(view);
    }

    class GroupMembersViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView profilePic;
        protected TextView name;
        protected TextView info;
        protected RelativeLayout layout;
        protected TextView label;

        public GroupMembersViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.L_SP_CIV);
            name = itemView.findViewById(R.id.L_SP_NAME);
            info = itemView.findViewById(R.id.L_SP_INFO);
            layout = itemView.findViewById(R.id.L_SP_LAYOUT);
            label = itemView.findViewById(R.id.L_SP_LABEL);

        }
    }
}
