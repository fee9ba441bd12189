/*
 * Shows the user's groups from the static GroupsList as chat rows, one row per GroupIdList entry.
 * Each bind takes the name from a cached file or a shortened group id, then picks the preview text
 * and icon from the membership flag and the last message type. That preview is replaced with
 * "Group expired" when the cached creation time plus the anonymous group lifetime falls before the
 * user's last activity. The last message time is shown in 12-hour form, and tapping any row opens
 * Messaging with the group id. NewMessageIndicatorList, InGroupList, TypeList, MessageList and
 * TimestampList are all read at the same position as GroupIdList.
 */
package com.drarero.randomchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.Messaging;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.GroupsList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.RandomGenerator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupsViewHolder> {

    private Context context;
    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    private RandomGenerator randomGenerator = new RandomGenerator();

    /**
     * Sent to Messaging as the string extra IS_GROUP, the counterpart of "false" in
     * FriendsAdapter.
     */
    private String is_group = "true";

    public GroupsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return GroupsList.GroupIdList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupsViewHolder holder, final int position) {

        // The shared chat-row layout contains an invitation marker, and group rows always hide it.
        holder.invitationLayout.setVisibility(View.GONE);

        // When the name file read returns the marker text, the row shows a short form of the group
        // id built with 5 and 10.
        if (!internalStorageFile.readFromFile("Groups_" + GroupsList.GroupIdList.get(position) + "_GroupName.txt", context).replace("\n", "").equals("---------exception---------")) {
            holder.name.setText(internalStorageFile.readFromFile("Groups_" + GroupsList.GroupIdList.get(position) + "_GroupName.txt", context).replace("\n", ""));

        } else {
            holder.name.setText(randomGenerator.getShortUserId(GroupsList.GroupIdList.get(position), 5, 10));
        }

        // Only the exact text "false" hides the new-message badge; any other value shows it.
        if (GroupsList.NewMessageIndicatorList.get(position).equals("false")) {
            holder.newMessages.setVisibility(View.GONE);
        } else {
            holder.newMessages.setVisibility(View.VISIBLE);
        }

        // Groups always show the default group drawable; no picture is loaded.
        holder.profilePic.setImageResource(R.drawable.img_default_group_light);

        if (GroupsList.InGroupList.get(position).equals("Y")) {

            // Type "t" shows the message text, or "Connected" with a bolt icon when the text is
            // empty; "i" shows "Photo" and "a" shows "Voice Message", each with its own icon.
            if (GroupsList.TypeList.get(position).equals("t")) {

                if (!GroupsList.MessageList.get(position).equals("")) {

                    holder.message.setText(GroupsList.MessageList.get(position));
                    holder.messageSymbol.setVisibility(View.GONE);

                } else {

                    holder.message.setText("Connected");
                    holder.messageSymbol.setVisibility(View.VISIBLE);
                    holder.messageSymbol.setImageResource(R.drawable.ic_lightning_bolt);

                }

            } else if (GroupsList.TypeList.get(position).equals("i")) {

                holder.message.setText("Photo");
                holder.messageSymbol.setVisibility(View.VISIBLE);
                holder.messageSymbol.setImageResource(R.drawable.ic_camera);

            } else if (GroupsList.TypeList.get(position).equals("a")) {

                holder.message.setText("Voice Message");
                holder.messageSymbol.setVisibility(View.VISIBLE);
                holder.messageSymbol.setImageResource(R.drawable.ic_headphones);

            }

        } else if (GroupsList.InGroupList.get(position).equals("N")) {

            // A member who was removed sees "Removed you" and never the new-message badge.
            holder.message.setText("Removed you");
            holder.messageSymbol.setVisibility(View.VISIBLE);
            holder.messageSymbol.setImageResource(R.drawable.ic_alert_circle_outline);
            holder.newMessages.setVisibility(View.GONE);

        }

        // The expiry check runs after the preview is chosen so that it can replace it, which also
        // hides the badge.
        if (!internalStorageFile.readFromFile("Groups_" + GroupsList.GroupIdList.get(position) + "_GroupCreated.txt", context).replace("\n", "").equals("---------exception---------")) {

            // The cached text must be a plain decimal number, or Long.parseLong throws
            // NumberFormatException.
            long group_created = Long.parseLong(internalStorageFile.readFromFile("Groups_" + GroupsList.GroupIdList.get(position) + "_GroupCreated.txt", context).replace("\n", ""));
            // The lifetime is multiplied by 60*60*1000, so a lifetime of 24 adds 86,400,000 ms. A
            // group created at 1,000,000 then counts as expired once UserInfo.last_active passes
            // 87,400,000; the comparison uses last_active, not the current clock.
            if (UserInfo.last_active > (group_created + AppInfo.anonymous_group_lifetime * 60 * 60 * 1000)) {

                holder.message.setText("Group expired");
                holder.messageSymbol.setVisibility(View.VISIBLE);
                holder.messageSymbol.setImageResource(R.drawable.ic_alert_circle_outline);
                holder.newMessages.setVisibility(View.GONE);

            }
        }

        long timestamp = GroupsList.TimestampList.get(position);
        // The pattern "hh:mm a" gives 12-hour time with an AM/PM marker in the default locale and
        // time zone, so a message at 14:05 local time shows 02:05 PM, with no date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        Date time = new Date(timestamp);
        String formattedTime = dateFormat.format(time);
        holder.time.setText(formattedTime);
        holder.time.setVisibility(View.VISIBLE);

        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // USER_ID is the fixed text "group", and the current activity is not finished, so
                // it stays on the back stack beneath Messaging.
                Intent messaging = new Intent(context, Messaging.class);
                messaging.putExtra("CHAT_ID", GroupsList.GroupIdList.get(position));
                messaging.putExtra("USER_ID", "group");
                messaging.putExtra("IS_GROUP", is_group);
                messaging.putExtra("ACTIVITY", "GROUPS");
                context.startActivity(messaging);
            }
        });
    }

    @NonNull
    @Override
    public GroupsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the single-chat row layout, which is why the invitation marker exists and is
        // hidden on each bind.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_single_chat, parent, false);
        return new GroupsViewHolder(view);
    }

    class GroupsViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView profilePic;
        protected TextView name;
        protected TextView message;
        protected ImageView messageSymbol;
        protected TextView newMessages;
        protected TextView time;
        protected RelativeLayout chatLayout;
        protected RelativeLayout invitationLayout;

        public GroupsViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.L_SC_PROFILE_PIC);
            name = itemView.findViewById(R.id.L_SC_NAME);
            message = itemView.findViewById(R.id.L_SC_MESSAGE);
            newMessages = itemView.findViewById(R.id.L_SC_NEW_MESSAGES);
            time = itemView.findViewById(R.id.L_SC_TIME);
            chatLayout = itemView.findViewById(R.id.L_SC_LAYOUT);
            messageSymbol = itemView.findViewById(R.id.L_SC_MESSAGE_SYMBOL);
            invitationLayout = itemView.findViewById(R.id.L_SC_PARENT_INVITATION_SYMBOL);
        }
    }

}
