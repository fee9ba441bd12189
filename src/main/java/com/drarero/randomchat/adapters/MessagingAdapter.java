/*
 * Turns the shared, position-indexed message lists into chat rows for a RecyclerView. Each row
 * inflates one layout that holds every variant (text, image, voice, notice) and hides all but the
 * matching one. The row count comes from MessagesList.KeyList, and onBindViewHolder reads
 * TypeList, FromList, MessageList, TimestampList and VoiceMessageLengthList at the same index, so
 * these lists must stay aligned and be at least as long as KeyList. A row is drawn as sent when
 * its sender equals the short id derived from the current user, otherwise as received; in groups a
 * received row gets a colored name tag from GroupMembersList. Image and voice URLs are built from
 * the storage base URL, the chat folder, the message key and the token held in MessageList, and
 * taps open the full-screen viewer, play a voice message or offer a report dialog.
 */
package com.drarero.randomchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.Messaging;
import com.drarero.randomchat.activities.ViewImageFullScreen;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.GroupMembersList;
import com.drarero.randomchat.temp.MessagesList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.RandomGenerator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * One adapter instance serves one conversation: its chat or group mode and its storage folder are
 * set in the constructor, and nothing in this class changes them afterwards.
 */
public class MessagingAdapter extends RecyclerView.Adapter<MessagingAdapter.MessagingViewHolder> {

    /**
     * Used only by the received-voice play handler, to read the stored partner name in one-to-one
     * chats.
     */
    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    private RandomGenerator randomGenerator = new RandomGenerator();
    /**
     * Computed once when the adapter is built, so UserInfo.userId must already be set by then.
     * Every row compares its FromList entry with this value to choose the sent or received card.
     */
    private String myShortUserId = randomGenerator.getShortUserId(UserInfo.userId, 5, 10);
    /**
     * Held as the string "true" or "false". Binding tests for "true" and the play handler tests
     * for "false", so only these two values give consistent behavior.
     */
    private String isGroup;
    private Context context;
    /**
     * Storage folder segment, either Groups or Chats, inserted into every image and voice URL.
     */
    private String chatLocation;

    /**
     * isGroup must be non-null, because equals is called on it right away.
     */
    public MessagingAdapter(Context context, String isGroup) {
        this.context = context;
        this.isGroup = isGroup;
        // Any value other than exactly "true" selects the Chats folder.
        chatLocation = isGroup.equals("true") ? "Groups" : "Chats";
    }

    /**
     * Formats whole seconds as zero-padded minutes and seconds. For example, 125 gives 2 minutes
     * and 5 seconds, printed as 02:05. 3600 prints 60:00, because minutes are not wrapped into
     * hours.
     */
    private String secondsToString(int pTime) {
        return String.format("%02d:%02d", pTime / 60, pTime % 60);
    }

    @Override
    public int getItemCount() {
        // KeyList alone decides how many rows exist; the other lists are read at the same index
        // during binding.
        return MessagesList.KeyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MessagingViewHolder holder, final int position) {
        // Any exception below, such as an index past the end of a shorter list or an unparsable
        // timestamp, silently ends the rest of this bind.
        try {
            // Type t is a text message. Only the text section stays visible, then the sent or
            // received card inside it is chosen.
            if (MessagesList.TypeList.get(position).equals("t")) {

                holder.imageLayout.setVisibility(View.GONE);
                holder.audioMessageLayout.setVisibility(View.GONE);
                holder.additionalInfoLayout.setVisibility(View.GONE);

                // Sent versus received is decided purely by comparing the sender's short id with
                // this device's short id.
                if (MessagesList.FromList.get(position).equals(myShortUserId)) {
                    holder.textLayout.setVisibility(View.VISIBLE);
                    holder.receivedTextCard.setVisibility(View.GONE);
                    holder.sentTextCard.setVisibility(View.VISIBLE);
                    holder.sentTextMessage.setText(MessagesList.MessageList.get(position));
                    // Timestamps are epoch milliseconds, as Date(long) expects, shown on a 12-hour
                    // clock with AM/PM. For example, 13:05 local time displays as 01:05 PM.
                    long timestamp = Long.parseLong(MessagesList.TimestampList.get(position));
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    holder.sentTextTime.setText(sdf.format(new Date(timestamp)));
                } else {
                    // The name tag is hidden first so a reused row does not keep another sender's
                    // name. It is shown again only when the group lookup below finds the sender.
                    holder.receivedTextNameTag.setVisibility(View.GONE);
                    holder.textLayout.setVisibility(View.VISIBLE);
                    holder.sentTextCard.setVisibility(View.GONE);
                    holder.receivedTextCard.setVisibility(View.VISIBLE);
                    holder.receivedTextMessage.setText(MessagesList.MessageList.get(position));
                    long timestamp = Long.parseLong(MessagesList.TimestampList.get(position));
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    holder.receivedTextTime.setText(sdf.format(new Date(timestamp)));
                    if (isGroup.equals("true")) {
                        int foundIndex;
                        try {
                            // Group rows map the sender's short id to a position in
                            // GroupMembersList. A lookup that throws counts as not found, leaving
                            // the tag hidden.
                            foundIndex = GroupMembersList.ShortUserIdList.indexOf(MessagesList.FromList.get(position));
                        } catch (Exception e) {
                            foundIndex = -1;
                        }
                        // NameList and ColorList are read at the same index as ShortUserIdList,
                        // and the color entry is passed to setTextColor as a color int.
                        if (foundIndex > -1) {
                            try {
                                holder.receivedTextNameTag.setVisibility(View.VISIBLE);
                                holder.receivedTextNameTag.setText(GroupMembersList.NameList.get(foundIndex));
                                holder.receivedTextNameTag.setTextColor(GroupMembersList.ColorList.get(foundIndex));
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        holder.receivedTextNameTag.setVisibility(View.GONE);
                    }
                }

            } else if (MessagesList.TypeList.get(position).equals("i")) {

                holder.textLayout.setVisibility(View.GONE);
                holder.audioMessageLayout.setVisibility(View.GONE);
                holder.additionalInfoLayout.setVisibility(View.GONE);

                // For image messages, MessageList holds the access token appended to the URL, not
                // displayable text.
                holder.imageLayout.setVisibility(View.VISIBLE);

                // Same sent/received split as for text, but with the image cards and a timestamp
                // only.
                if (MessagesList.FromList.get(position).equals(myShortUserId)) {
                    holder.receivedImageCard.setVisibility(View.GONE);
                    holder.sentImageCard.setVisibility(View.VISIBLE);
                    long timestamp = Long.parseLong(MessagesList.TimestampList.get(position));
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    holder.sentImageTime.setText(sdf.format(new Date(timestamp)));

                    Picasso picassoInstReload = Picasso.get();
                    picassoInstReload.setLoggingEnabled(false);
                    picassoInstReload.setIndicatorsEnabled(false);
                    // The URL is base plus folder plus %2F plus key plus .jpg. %2F is the
                    // percent-encoded slash, so folder and key travel as one path segment. The
                    // first attempt uses NetworkPolicy.OFFLINE, so an image that is already cached
                    // shows without a network request.
                    picassoInstReload
                            .load(AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".jpg?alt=media&token=" + MessagesList.MessageList.get(position))
                            .transform(new BlurTransformation(context, 15, 2))
                            .networkPolicy(NetworkPolicy.OFFLINE).into(holder.sentImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception ex) {
                            // Not in the offline cache, load it from the network
                            Picasso picassoInst = Picasso.get();
                            picassoInst.setLoggingEnabled(false);
                            picassoInst.setIndicatorsEnabled(false);
                            // The fallback repeats the same URL and blur, so the picture looks the
                            // same whichever path loads it. No callback is attached, so a network
                            // failure simply leaves the view as it is.
                            picassoInst
                                    .load(AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".jpg?alt=media&token=" + MessagesList.MessageList.get(position))
                                    .transform(new BlurTransformation(context, 15, 2))
                                    .into(holder.sentImage);
                        }
                    });

                } else {
                    // Received images mirror the sent path with the other card and image view,
                    // then add the group name tag.
                    holder.receivedImageNameTag.setVisibility(View.GONE);
                    holder.sentImageCard.setVisibility(View.GONE);
                    holder.receivedImageCard.setVisibility(View.VISIBLE);
                    long timestamp = Long.parseLong(MessagesList.TimestampList.get(position));
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    holder.receivedImageTime.setText(sdf.format(new Date(timestamp)));

                    Picasso picassoInstReload = Picasso.get();
                    picassoInstReload.setLoggingEnabled(false);
                    picassoInstReload.setIndicatorsEnabled(false);
                    picassoInstReload
                            .load(AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".jpg?alt=media&token=" + MessagesList.MessageList.get(position))
                            .transform(new BlurTransformation(context, 15, 2))
                            .networkPolicy(NetworkPolicy.OFFLINE).into(holder.receivedImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception ex) {
                            // Not in the offline cache, load it from the network
                            Picasso picassoInst = Picasso.get();
                            picassoInst.setLoggingEnabled(false);
                            picassoInst.setIndicatorsEnabled(false);
                            picassoInst
                                    .load(AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".jpg?alt=media&token=" + MessagesList.MessageList.get(position))
                                    .transform(new BlurTransformation(context, 15, 2))
                                    .into(holder.receivedImage);
                        }
                    });


                    // Same sender lookup as for text rows, applied to the image name tag.
                    if (isGroup.equals("true")) {
                        int foundIndex;
                        try {
                            foundIndex = GroupMembersList.ShortUserIdList.indexOf(MessagesList.FromList.get(position));
                        } catch (Exception e) {
                            foundIndex = -1;
                        }
                        if (foundIndex > -1) {
                            try {
                                holder.receivedImageNameTag.setVisibility(View.VISIBLE);
                                holder.receivedImageNameTag.setText(GroupMembersList.NameList.get(foundIndex));
                                holder.receivedImageNameTag.setTextColor(GroupMembersList.ColorList.get(foundIndex));
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        holder.receivedImageNameTag.setVisibility(View.GONE);
                    }
                }

            } else if (MessagesList.TypeList.get(position).equals("a")) {

                // Type a is a voice message, so only the audio section is shown.
                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
                holder.additionalInfoLayout.setVisibility(View.GONE);

                holder.audioMessageLayout.setVisibility(View.VISIBLE);

                // Sent audio rows show only time and total length; playback is wired by the
                // listener set after the type branches.
                if (MessagesList.FromList.get(position).equals(myShortUserId)) {
                    holder.receivedAudioCard.setVisibility(View.GONE);
                    holder.sentAudioCard.setVisibility(View.VISIBLE);
                    long timestamp = Long.parseLong(MessagesList.TimestampList.get(position));
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    holder.sentAudioTime.setText(sdf.format(new Date(timestamp)));

                    try {
                        // VoiceMessageLengthList holds a length in milliseconds, divided down to
                        // whole seconds. For example, 65400 becomes 65 and prints 01:05.
                        holder.sentAudioTotalTime.setText(secondsToString(Integer.parseInt(MessagesList.VoiceMessageLengthList.get(position)) / 1000));

                    } catch (Exception e) {
                        // A missing or non-numeric length only shows a short toast. The timestamp
                        // above is already set, and the rest of the bind continues.
                        Toast.makeText(context, "exception sent", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    holder.sentAudioCard.setVisibility(View.GONE);
                    holder.receivedAudioCard.setVisibility(View.VISIBLE);
                    // The tag is hidden up front, as in text rows, and the group lookup below may
                    // reveal it.
                    holder.receivedAudioNameTag.setVisibility(View.GONE);
                    long timestamp = Long.parseLong(MessagesList.TimestampList.get(position));
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    holder.receivedAudioTime.setText(sdf.format(new Date(timestamp)));

                    try {
                        // Same millisecond-to-minutes conversion as for sent audio.
                        holder.receivedAudioTotalTime.setText(secondsToString(Integer.parseInt(MessagesList.VoiceMessageLengthList.get(position)) / 1000));

                    } catch (Exception e) {
                        Toast.makeText(context, "exception received", Toast.LENGTH_SHORT).show();
                    }

                    if (isGroup.equals("true")) {
                        int foundIndex;
                        try {
                            foundIndex = GroupMembersList.ShortUserIdList.indexOf(MessagesList.FromList.get(position));
                        } catch (Exception e) {
                            foundIndex = -1;
                        }
                        if (foundIndex > -1) {
                            try {
                                holder.receivedAudioNameTag.setVisibility(View.VISIBLE);
                                holder.receivedAudioNameTag.setText(GroupMembersList.NameList.get(foundIndex));
                                holder.receivedAudioNameTag.setTextColor(GroupMembersList.ColorList.get(foundIndex));
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        holder.receivedAudioNameTag.setVisibility(View.GONE);
                    }
                }

            } else if (MessagesList.TypeList.get(position).equals("user_disconnected")) {

                // Notice rows hide all message sections and show one fixed title. They carry no
                // sender, so no sent or received choice is made.
                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
                holder.audioMessageLayout.setVisibility(View.GONE);

                holder.additionalInfoLayout.setVisibility(View.VISIBLE);
                holder.additionalInfoTitle.setText("User Disconnected");

            } else if (MessagesList.TypeList.get(position).equals("removed_from_group")) {

                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
                holder.audioMessageLayout.setVisibility(View.GONE);

                holder.additionalInfoLayout.setVisibility(View.VISIBLE);
                holder.additionalInfoTitle.setText("Removed You");

            } else if (MessagesList.TypeList.get(position).equals("group_expired")) {

                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
                holder.audioMessageLayout.setVisibility(View.GONE);

                holder.additionalInfoLayout.setVisibility(View.VISIBLE);
                holder.additionalInfoTitle.setText("Group Expired");

            } else {

                // Unknown types hide every section, leaving an empty row.
                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
                holder.additionalInfoLayout.setVisibility(View.GONE);
                holder.audioMessageLayout.setVisibility(View.GONE);

            }

            // Listeners are attached on every bind, whatever the row type. They capture position
            // and read the lists again at click time. The voice URL follows the image URL pattern
            // but with the .3gp extension, and sent messages are labeled You for the player.
            holder.sentAudioPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Messaging.playVoiceMessage(context, "You", MessagesList.VoiceMessageLengthList.get(position), AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".3gp?alt=media&token=" + MessagesList.MessageList.get(position));
                }
            });

            holder.receivedAudioPlayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In one-to-one chats the sender name comes from a locally stored file keyed
                    // by the current chat partner's id, with newlines removed. The marker text is
                    // treated as a failed read and replaced by an empty name. The file is read
                    // twice, once for the check and once for the value.
                    if (isGroup.equals("false")) {
                        String fileReceivedName = (!internalStorageFile.readFromFile("Users_" + AppInfo.current_chat_user_id + "_Name.txt", context).replace("\n", "").equals("---------exception---------")) ? internalStorageFile.readFromFile("Users_" + AppInfo.current_chat_user_id + "_Name.txt", context).replace("\n", "") : "";
                        Messaging.playVoiceMessage(context, fileReceivedName, MessagesList.VoiceMessageLengthList.get(position), AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".3gp?alt=media&token=" + MessagesList.MessageList.get(position));
                    } else {
                        int foundIndex;
                        try {
                            foundIndex = GroupMembersList.ShortUserIdList.indexOf(MessagesList.FromList.get(position));
                        } catch (Exception e) {
                            foundIndex = -1;
                        }
                        // In groups the message plays only when the sender is still in the member
                        // list; otherwise the tap does nothing.
                        if (foundIndex > -1) {
                            String fileReceivedName = GroupMembersList.NameList.get(foundIndex);
                            Messaging.playVoiceMessage(context, fileReceivedName, MessagesList.VoiceMessageLengthList.get(position), AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".3gp?alt=media&token=" + MessagesList.MessageList.get(position));
                        }
                    }

                }
            });


            // Both image views open the full-screen viewer with the same URL used to load the
            // thumbnail, passed as the IMAGE_URL extra.
            holder.receivedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewImageFullScreen.class);
                    intent.putExtra( "IMAGE_URL", AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".jpg?alt=media&token=" + MessagesList.MessageList.get(position) );
                    context.startActivity(intent);
                }
            });

            holder.sentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewImageFullScreen.class);
                    intent.putExtra( "IMAGE_URL", AppInfo.getBaseStorageUrl() + chatLocation + "%2F" + MessagesList.KeyList.get(position) + ".jpg?alt=media&token=" + MessagesList.MessageList.get(position) );
                    context.startActivity(intent);
                }
            });

            // A long press on a received text opens a report dialog. Group reports also need the
            // sender's full user id, taken from UserIdList at the matching member index. A sender
            // who is not found gets no dialog.
            holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only text messages consume the long click
                    boolean handled = false;
                    try {
                        if (MessagesList.TypeList.get(position).equals("t")) {
                            if (!MessagesList.FromList.get(position).equals(myShortUserId)) {
                                if (isGroup.equals("true")) {
                                    int fromIndex = GroupMembersList.ShortUserIdList.indexOf(MessagesList.FromList.get(position));
                                    if (fromIndex > -1) {
                                        String userIdFrom = GroupMembersList.UserIdList.get(fromIndex);
                                        Messaging.showGroupReportThisMessageDialog(MessagesList.MessageList.get(position), userIdFrom, context);
                                    }
                                } else {
                                    Messaging.showChatReportThisMessageDialog(MessagesList.MessageList.get(position), context);
                                }
                            }
                            // Own text messages are consumed too, even though no dialog opens. For
                            // every other type, false lets the long click pass on, as does any
                            // exception in the lookup.
                            handled = true;
                        }
                    } catch (Exception e) {
                    }
                    return handled;
                }
            });

        } catch (Exception e) {
        }
    }

    @NonNull
    @Override
    public MessagingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row inflates the same layout containing all variants, so there is one view type
        // and binding only toggles visibility. The adapter's stored context is used for inflation
        // rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_single_message, viewGroup, false);
        return new MessagingViewHolder(view);
    }

    /**
     * Holds every sub-view of the combined row layout, looked up once per inflated row, so binding
     * does not repeat findViewById.
     */
    class MessagingViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout textLayout, imageLayout, audioMessageLayout, additionalInfoLayout;
        TextView additionalInfoTitle;
        MaterialCardView receivedTextCard, sentTextCard, receivedImageCard, sentImageCard, receivedAudioCard, sentAudioCard;
        TextView receivedTextNameTag, receivedImageNameTag, receivedAudioNameTag, receivedTextMessage, sentTextMessage, receivedTextTime, sentTextTime, receivedImageTime, sentImageTime, receivedAudioTime, sentAudioTime;
        RoundedImageView receivedImage, sentImage;
        FloatingActionButton receivedAudioPlayButton, sentAudioPlayButton;
        TextView receivedAudioTotalTime, sentAudioTotalTime;
        RelativeLayout rootLayout;

        /**
         * Each field is bound to one id from layout_for_single_message. The root layout carries
         * the long-click listener, while the image views and play buttons carry the tap listeners
         * set during binding.
         */
        public MessagingViewHolder(@NonNull View itemView) {
            super(itemView);
            textLayout = itemView.findViewById(R.id.L_SM_TEXT_LAYOUT);
            imageLayout = itemView.findViewById(R.id.L_SM_IMAGE_LAYOUT);
            audioMessageLayout = itemView.findViewById(R.id.L_SM_AUDIO_MESSAGE_LAYOUT);
            additionalInfoLayout = itemView.findViewById(R.id.L_SM_ADDITIONAL_INFO_LAYOUT);
            additionalInfoTitle = itemView.findViewById(R.id.L_SM_AIL_TITLE);
            receivedTextCard = itemView.findViewById(R.id.L_SM_TEXT_MESSAGE_RECEIVED_LAYOUT);
            sentTextCard = itemView.findViewById(R.id.L_SM_TEXT_MESSAGE_SENT_LAYOUT);
            receivedImageCard = itemView.findViewById(R.id.L_SM_IMAGE_MESSAGE_RECEIVED_LAYOUT);
            sentImageCard = itemView.findViewById(R.id.L_SM_IMAGE_MESSAGE_SENT_LAYOUT);
            receivedAudioCard = itemView.findViewById(R.id.L_SM_AUDIO_MESSAGE_RECEIVED_LAYOUT);
            sentAudioCard = itemView.findViewById(R.id.L_SM_AUDIO_MESSAGE_SENT_LAYOUT);
            receivedTextNameTag = itemView.findViewById(R.id.L_SM_TEXT_RECEIVED_NAME_TAG);
            receivedImageNameTag = itemView.findViewById(R.id.L_SM_IMAGE_RECEIVED_NAME_TAG);
            receivedAudioNameTag = itemView.findViewById(R.id.L_SM_AUDIO_RECEIVED_NAME_TAG);
            receivedTextMessage = itemView.findViewById(R.id.L_SM_TEXT_RECEIVED_MESSAGE);
            sentTextMessage = itemView.findViewById(R.id.L_SM_TEXT_SENT_MESSAGE);
            receivedTextTime = itemView.findViewById(R.id.L_SM_TEXT_RECEIVED_TIME);
            sentTextTime = itemView.findViewById(R.id.L_SM_TEXT_SENT_TIME);
            receivedImageTime = itemView.findViewById(R.id.L_SM_IMAGE_RECEIVED_TIME);
            sentImageTime = itemView.findViewById(R.id.L_SM_IMAGE_SENT_TIME);
            receivedAudioTime = itemView.findViewById(R.id.L_SM_AUDIO_RECEIVED_TIME);
            sentAudioTime = itemView.findViewById(R.id.L_SM_AUDIO_SENT_TIME);
            receivedImage = itemView.findViewById(R.id.L_SM_IMAGE_RECEIVED_IMAGE);
            sentImage = itemView.findViewById(R.id.L_SM_IMAGE_SENT_IMAGE);
            receivedAudioPlayButton = itemView.findViewById(R.id.L_SM_AUDIO_RECEIVED_PLAY);
            sentAudioPlayButton = itemView.findViewById(R.id.L_SM_AUDIO_SENT_PLAY);
            receivedAudioTotalTime = itemView.findViewById(R.id.L_SM_AUDIO_RECEIVED_TOTAL_TIME);
            sentAudioTotalTime = itemView.findViewById(R.id.L_SM_AUDIO_SENT_TOTAL_TIME);
            rootLayout = itemView.findViewById(R.id.L_SM_ROOT_LAYOUT);
        }
    }

}
