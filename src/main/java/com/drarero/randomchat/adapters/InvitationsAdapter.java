package com.drarero.randomchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.OpenInvitation;
import com.drarero.randomchat.interfaces.LoadMoreInvitations;
import com.drarero.randomchat.temp.InvitationsList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.GetTimeAgo;
import com.drarero.randomchat.utils.InvitationUtils;
import com.drarero.randomchat.utils.SettingsUtils;

import org.jetbrains.annotations.NotNull;

public class InvitationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    boolean loading;
    int totalItemCount, lastVisiblePosition;
    LoadMoreInvitations loadMoreListener;
    InvitationUtils invitationUtils;
    int scrollCount = 0, loadMoreCount = 0;

    public InvitationsAdapter(Context context, RecyclerView userConnectRV)

    {
        this.context = context;
        invitationUtils = new InvitationUtils(context);
        LinearLayoutManager layoutManager = (LinearLayoutManager) userConnectRV.getLayoutManager();
        userConnectRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                layoutManager.findFirstCompletelyVisibleItemPosition();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Request more invitations once the top of the list becomes visible
                if (!loading && (firstVisiblePosition == 0)){
                    if(loadMoreListener!=null) {
                        loadMoreListener.onLoadMore();
                        loadMoreCount++;
                    }
                    loading = true;
                }
                scrollCount++;
            }
        });
    }

    @Override
    public int getItemCount() {
        return InvitationsList.InvitationKeyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return InvitationsList.InvitationKeyList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof InvitationsViewHolder) {

            InvitationsViewHolder holder = (InvitationsViewHolder) viewHolder;
            holder.r.setText(InvitationsList.InvitationNameList.get(position));

            if (SettingsUtils.show_invite_message) {
                holder.A.setText(InvitationsList.InvitationMessageList.get(position));
                holder.A.setTextSize(18);
                holder.A.setMaxLines(2);
            } else {
                holder.A.setText("* The invite message is hidden. If you want you can change the setting to display the user's message. *");
                holder.A.setSingleLine(false);
                holder.A.setTextSize(12);
            }

            int number_status = Integer.parseInt(InvitationsList.InvitationStatusList.get(position));
            String status = invitationUtils.decodeStatus(number_status);

            if (status.equals("None")) {
                holder.t.setVisibility(View.GONE);
            } else {
                holder.t.setVisibility(View.VISIBLE);
                holder.t.setText(status);
            }

            int number_zodiac = Integer.parseInt(InvitationsList.InvitationZodiacList.get(position));
            String zodiac = invitationUtils.decodeZodiac(number_zodiac);

            if (zodiac.equals("None")) {
                holder.w.setVisibility(View.GONE);
                holder.y.setVisibility(View.GONE);
            } else {
                holder.w.setVisibility(View.VISIBLE);
                holder.y.setVisibility(View.VISIBLE);
                holder.w.setText(zodiac);
            }

            int number_purpose = Integer.parseInt(InvitationsList.InvitationPurposeList.get(position));
            String purpose = invitationUtils.decodePurpose(number_purpose);

            if (purpose.equals("None")) {
                holder.u.setVisibility(View.GONE);
            } else {
                holder.u.setVisibility(View.VISIBLE);
                holder.u.setText(purpose);
            }

            int number_available = Integer.parseInt(InvitationsList.InvitationAvailableList.get(position));
            String available = invitationUtils.decodeAvailable(number_available);
            holder.s.setText(available);

            int number_ages = Integer.parseInt(InvitationsList.InvitationAgesList.get(position));
            String ages = invitationUtils.decodeAges(number_ages);
            holder.v.setText(ages);

            int number_language = Integer.parseInt(InvitationsList.InvitationLanguageList.get(position));
            String language = invitationUtils.decodeLanguage(number_language);
            holder.x.setText(language);

            String timestamp = InvitationsList.InvitationTimestampList.get(position);
            long timestamp_number = Long.parseLong(timestamp);

            String time_ago = GetTimeAgo.getTimeAgo(timestamp_number, context);
            holder.z.setText(time_ago);

            int number_background = Integer.parseInt(InvitationsList.InvitationBackgroundList.get(position));
            String background = invitationUtils.decodeBackground(number_background);

            holder.q.setImageResource(context.getResources().getIdentifier(background, "drawable", context.getPackageName()));

            holder.p.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if(UserInfo.chats<AppInfo.maxChatsAndFriends) {
                        Intent intent = new Intent(context, OpenInvitation.class);
                        intent.putExtra("Timestamp", InvitationsList.InvitationTimestampList.get(position));
                        intent.putExtra("InvitationId", InvitationsList.InvitationKeyList.get(position));
                        intent.putExtra("Name", InvitationsList.InvitationNameList.get(position));
                        intent.putExtra("Message", InvitationsList.InvitationMessageList.get(position));
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context, "You can have only "+AppInfo.maxChatsAndFriends+" chats. Please remove the chats which aren't of your interest anymore to connect to new invitations.", Toast.LENGTH_SHORT).show();
                    }
                }

            });

        } else if (viewHolder instanceof LoadingViewHolder) {

            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.item_loading_progress.setVisibility(View.VISIBLE);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_for_single_invitation, parent, false);
            return new InvitationsViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_for_single_invitation_placeholder, parent, false);
            return new LoadingViewHolder(v);
        }

        return null;
    }

    class InvitationsViewHolder extends RecyclerView.ViewHolder {

        MaterialCardView p;
        ImageView q;
        TextView r;
        TextView s;
        TextView t;
        TextView u;
        TextView v;
        TextView w;
        TextView x;
        ImageView y;
        TextView z;
        TextView A;

        public InvitationsViewHolder(View itemView) {
            super(itemView);
            p = itemView.findViewById(R.id.L_I_CARD);
            q = itemView.findViewById(R.id.L_I_CARD_BACKGROUND);
            r = itemView.findViewById(R.id.L_I_NAME);
            s = itemView.findViewById(R.id.L_I_AVAILABLE);
            t = itemView.findViewById(R.id.L_I_STATUS);
            u = itemView.findViewById(R.id.L_I_PURPOSE);
            v = itemView.findViewById(R.id.L_I_PREFERENCE);
            w = itemView.findViewById(R.id.L_I_ZODIAC);
            x = itemView.findViewById(R.id.L_I_LANGUAGE);
            y = itemView.findViewById(R.id.L_I_DOT_ZODIAC_DIVIDER);
            z = itemView.findViewById(R.id.L_I_TIME);
            A = itemView.findViewById(R.id.L_I_MESSAGE);


        }
    }


    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout item_loading_progress;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            item_loading_progress = itemView.findViewById(R.id.L_I_P_PROGRESS_LAYOUT);
        }
    }

    public void setLoadMoreInvitations(LoadMoreInvitations loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }
}
