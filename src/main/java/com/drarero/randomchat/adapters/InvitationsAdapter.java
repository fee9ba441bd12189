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

/**
 * Binds invitation rows from the parallel static lists in InvitationsList. A null key marks a
 * loading placeholder row. Every list must be at least as long as the key list, because all are
 * read by the same position.
 */
public class InvitationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    boolean loading;
    int totalItemCount, lastVisiblePosition;
    LoadMoreInvitations loadMoreListener;
    InvitationUtils invitationUtils;
    int scrollCount = 0, loadMoreCount = 0;

    /**
     * The RecyclerView must already have a LinearLayoutManager (or a subclass) set. The cast
     * happens here, and a null manager would fail on the first scroll.
     */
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
                    // Set even when no listener is registered, so no request fires until
                    // setLoaded() is called. This keeps repeated scroll events at the top from
                    // sending duplicate load requests.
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
        // Only these two view types are ever produced, so onCreateViewHolder never falls through
        // to its null return.
        return InvitationsList.InvitationKeyList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof InvitationsViewHolder) {

            InvitationsViewHolder holder = (InvitationsViewHolder) viewHolder;
            holder.nameView.setText(InvitationsList.InvitationNameList.get(position));

            // Holders are recycled, so both branches set the text and size. Otherwise a row could
            // keep the styling of the invitation it showed before.
            if (SettingsUtils.show_invite_message) {
                holder.messageView.setText(InvitationsList.InvitationMessageList.get(position));
                holder.messageView.setTextSize(18);
                holder.messageView.setMaxLines(2);
            } else {
                holder.messageView.setText("* The invite message is hidden. If you want you can change the setting to display the user's message. *");
                holder.messageView.setSingleLine(false);
                holder.messageView.setTextSize(12);
            }

            // The stored codes are numeric strings. A non-numeric or null entry throws here and
            // aborts the bind.
            int number_status = Integer.parseInt(InvitationsList.InvitationStatusList.get(position));
            String status = invitationUtils.decodeStatus(number_status);

            // The decoders return "None" for an unset field. Visibility is set in both branches so
            // a recycled row does not keep a view hidden or shown from its previous entry.
            if (status.equals("None")) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(status);
            }

            int number_zodiac = Integer.parseInt(InvitationsList.InvitationZodiacList.get(position));
            String zodiac = invitationUtils.decodeZodiac(number_zodiac);

            if (zodiac.equals("None")) {
                holder.zodiacView.setVisibility(View.GONE);
                // The divider only separates the zodiac label, so it is hidden together with it.
                holder.zodiacDivider.setVisibility(View.GONE);
            } else {
                holder.zodiacView.setVisibility(View.VISIBLE);
                holder.zodiacDivider.setVisibility(View.VISIBLE);
                holder.zodiacView.setText(zodiac);
            }

            int number_purpose = Integer.parseInt(InvitationsList.InvitationPurposeList.get(position));
            String purpose = invitationUtils.decodePurpose(number_purpose);

            if (purpose.equals("None")) {
                holder.purposeView.setVisibility(View.GONE);
            } else {
                holder.purposeView.setVisibility(View.VISIBLE);
                holder.purposeView.setText(purpose);
            }

            int number_available = Integer.parseInt(InvitationsList.InvitationAvailableList.get(position));
            String available = invitationUtils.decodeAvailable(number_available);
            holder.availableView.setText(available);

            int number_ages = Integer.parseInt(InvitationsList.InvitationAgesList.get(position));
            String ages = invitationUtils.decodeAges(number_ages);
            holder.agesView.setText(ages);

            int number_language = Integer.parseInt(InvitationsList.InvitationLanguageList.get(position));
            String language = invitationUtils.decodeLanguage(number_language);
            holder.languageView.setText(language);

            String timestamp = InvitationsList.InvitationTimestampList.get(position);
            long timestamp_number = Long.parseLong(timestamp);

            String time_ago = GetTimeAgo.getTimeAgo(timestamp_number, context);
            holder.timeView.setText(time_ago);

            int number_background = Integer.parseInt(InvitationsList.InvitationBackgroundList.get(position));
            String background = invitationUtils.decodeBackground(number_background);

            // The decoded value is looked up as a drawable name. getIdentifier returns 0 when no
            // drawable of that name exists.
            holder.backgroundView.setImageResource(context.getResources().getIdentifier(background, "drawable", context.getPackageName()));

            holder.cardView.setOnClickListener(new View.OnClickListener() {

                // The position is captured at bind time. The lists must not be reordered or
                // shifted without notifying the adapter, or the click reads whatever entry now
                // sits at that index.
                public void onClick(View v) {
                    // Strict less-than, so once the chat count reaches the limit, no invitation
                    // can be opened. For example, with a limit of 10, a user with 10 chats only
                    // gets the toast.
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

        MaterialCardView cardView;
        ImageView backgroundView;
        TextView nameView;
        TextView availableView;
        TextView statusView;
        TextView purposeView;
        TextView agesView;
        TextView zodiacView;
        TextView languageView;
        ImageView zodiacDivider;
        TextView timeView;
        TextView messageView;

        public InvitationsViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.L_I_CARD);
            backgroundView = itemView.findViewById(R.id.L_I_CARD_BACKGROUND);
            nameView = itemView.findViewById(R.id.L_I_NAME);
            availableView = itemView.findViewById(R.id.L_I_AVAILABLE);
            statusView = itemView.findViewById(R.id.L_I_STATUS);
            purposeView = itemView.findViewById(R.id.L_I_PURPOSE);
            agesView = itemView.findViewById(R.id.L_I_PREFERENCE);
            zodiacView = itemView.findViewById(R.id.L_I_ZODIAC);
            languageView = itemView.findViewById(R.id.L_I_LANGUAGE);
            zodiacDivider = itemView.findViewById(R.id.L_I_DOT_ZODIAC_DIVIDER);
            timeView = itemView.findViewById(R.id.L_I_TIME);
            messageView = itemView.findViewById(R.id.L_I_MESSAGE);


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

    /**
     * Must be called after each load finishes. The scroll listener stops requesting more
     * invitations until this flag is cleared.
     */
    public void setLoaded() {
        loading = false;
    }
}
