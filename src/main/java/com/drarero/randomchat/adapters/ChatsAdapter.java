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
import com.drarero.randomchat.temp.ChatsList;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.RandomGenerator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatsViewHolder> {

    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    private RandomGenerator randomGenerator = new RandomGenerator();

    private Context context;
    private String is_group = "false";

    public ChatsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return ChatsList.ChatIdList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatsViewHolder holder, int position) {

        if(ChatsList.InvitedList.get(position).equals("F")) {
            holder.invitationSymbol.setVisibility(View.GONE);
        }
        else {
            holder.invitationSymbol.setVisibility(View.VISIBLE);
        }

        if(!internalStorageFile.readFromFile("Users_"+ChatsList.UserIdList.get(position)+"_Name.txt",context).replace("\n","").equals("---------exception---------")) {
            holder.nameText.setText(internalStorageFile.readFromFile("Users_"+ChatsList.UserIdList.get(position)+"_Name.txt",context).replace("\n",""));
        }
        else {
            holder.nameText.setText(randomGenerator.getShortUserId(ChatsList.UserIdList.get(position),5,10));
        }

        if(ChatsList.NewMessageIndicatorList.get(position).equals("false")) {
            holder.newMessagesText.setVisibility(View.GONE);
        }
        else {
            holder.newMessagesText.setVisibility(View.VISIBLE);
        }

        if(ChatsList.IsChattingList.get(position).equals("Y")) {
            if(ChatsList.TypeList.get(position).equals("t")) {
                if(!ChatsList.MessageList.get(position).equals("")) {
                    holder.messageText.setText(ChatsList.MessageList.get(position));
                    holder.messageSymbol.setVisibility(View.GONE);
                }
                else {
                    holder.messageText.setText("Connected");
                    holder.messageSymbol.setVisibility(View.VISIBLE);
                    holder.messageSymbol.setImageResource(R.drawable.ic_lightning_bolt);
                }
            }
            else if(ChatsList.TypeList.get(position).equals("i")) {
                holder.messageText.setText("Photo");
                holder.messageSymbol.setVisibility(View.VISIBLE);
                holder.messageSymbol.setImageResource(R.drawable.ic_camera);
            }
            else if(ChatsList.TypeList.get(position).equals("a")) {
                holder.messageText.setText("Voice Message");
                holder.messageSymbol.setVisibility(View.VISIBLE);
                holder.messageSymbol.setImageResource(R.drawable.ic_headphones);
            }
        }
        else if(ChatsList.IsChattingList.get(position).equals("N")) {
            holder.messageText.setText("User Disconnected");
            holder.messageSymbol.setVisibility(View.VISIBLE);
            holder.messageSymbol.setImageResource(R.drawable.ic_alert_circle_outline);
        }

        long last_updated_milis = ChatsList.TimestampList.get(position);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        String last_updated_time = formatter.format(new Date(last_updated_milis));
        holder.timeText.setText(last_updated_time);
        holder.timeText.setVisibility(View.VISIBLE);

        if(ChatsList.ProfilePicSetList.get(position).equals("false") || !ChatsList.UserIdList.get(position).equals(holder.profilePic.getTag())) {
            holder.profilePic.setTag(ChatsList.UserIdList.get(position));
            if(!internalStorageFile.readFromFile("Users_"+ChatsList.UserIdList.get(position)+"_ProfilePicUrl.txt",context).replace("\n","").equals("---------exception---------")) {
                try {
                    String url = AppInfo.getBaseStorageUrl() + "UsersProfilePicture%2F" + ChatsList.UserIdList.get(position) + ".jpg?alt=media&token=" + internalStorageFile.readFromFile("Users_" + ChatsList.UserIdList.get(position) + "_ProfilePicUrl.txt", context).replace("\n", "");
                    Picasso picasso = Picasso.get();
                    picasso.setLoggingEnabled(false);
                    picasso.setIndicatorsEnabled(false);
                    picasso.load(url).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.img_default_profile_light)
                            .into(holder.profilePic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    ChatsList.ProfilePicSetList.set(position, "true");
                                }

                                @Override
                                public void onError(Exception e) {
                                    Picasso picasso2 = Picasso.get();
                                    picasso2.setLoggingEnabled(false);
                                    picasso2.setIndicatorsEnabled(false);
                                    picasso2.load(url).placeholder(R.drawable.img_default_profile_light).into(holder.profilePic);
                                }
                            });
                } catch (Exception e) {
                }
            }
            else {
                holder.profilePic.setImageResource(R.drawable.img_default_profile_light);
            }
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Messaging.class);
                intent.putExtra("CHAT_ID", ChatsList.ChatIdList.get(position));
                intent.putExtra("USER_ID", ChatsList.UserIdList.get(position));
                intent.putExtra("IS_GROUP", is_group);
                intent.putExtra("ACTIVITY", "CHATS");
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ChatsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_for_single_chat,parent,false);
        return new ChatsViewHolder(v);
    }

    class ChatsViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profilePic;
        TextView nameText, messageText, newMessagesText, timeText;
        RelativeLayout itemLayout;
        ImageView messageSymbol;
        RelativeLayout invitationSymbol;

        public ChatsViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.L_SC_PROFILE_PIC);
            nameText = itemView.findViewById(R.id.L_SC_NAME);
            messageText = itemView.findViewById(R.id.L_SC_MESSAGE);
            newMessagesText = itemView.findViewById(R.id.L_SC_NEW_MESSAGES);
            timeText = itemView.findViewById(R.id.L_SC_TIME);
            itemLayout = itemView.findViewById(R.id.L_SC_LAYOUT);
            messageSymbol = itemView.findViewById(R.id.L_SC_MESSAGE_SYMBOL);
            invitationSymbol = itemView.findViewById(R.id.L_SC_PARENT_INVITATION_SYMBOL);
        }
    }

}
