/*
 * Shows the user ids in the static SelectedPeopleList.UserIdList as rows, each with a name and a
 * round profile picture, both read from per-user text files in internal storage. The adapter keeps
 * no copy of that list: counting and binding read it directly, so any change to the list must be
 * followed by a notifyDataSetChanged. The activity string given to the constructor decides whether
 * rows can be removed. For "CREATE_GROUP" the remove button is hidden and taps do nothing. In any
 * other mode, tapping a picture drops that user, and the selected-people strip is hidden once the
 * list is empty.
 */
package com.drarero.randomchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarero.randomchat.R;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.SelectedPeopleList;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.RandomGenerator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectedPeopleAdapter extends RecyclerView.Adapter<SelectedPeopleAdapter.SelectedPeopleViewHolder> {

    private Context context;
    /**
     * Mode string, compared against "CREATE_GROUP" both when binding and again inside each click
     * listener.
     */
    private String activity;
    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    private RandomGenerator randomGenerator = new RandomGenerator();

    public SelectedPeopleAdapter(Context contextParam, String activityParam) {
        context = contextParam;
        activity = activityParam;
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared static list on every call, so it tracks removals made
        // by the click handler below.
        return SelectedPeopleList.UserIdList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectedPeopleViewHolder viewHolder, final int position) {

        // The name file is read twice, once to test it and once to display it, with newlines
        // stripped each time. When the read returns the exception marker, a shortened user id from
        // getShortUserId(id, 5, 10) is shown instead.
        if (!internalStorageFile.readFromFile("Users_"+SelectedPeopleList.UserIdList.get(position)+"_Name.txt",context).replace("\n","").equals("---------exception---------")){
            viewHolder.nameText.setText(internalStorageFile.readFromFile("Users_"+SelectedPeopleList.UserIdList.get(position)+"_Name.txt",context).replace("\n",""));
        }
        else{
            viewHolder.nameText.setText(randomGenerator.getShortUserId(SelectedPeopleList.UserIdList.get(position),5,10));
        }

        // The ProfilePicUrl file holds the token that is appended to the storage URL. Without it
        // the default image is set explicitly, so a recycled row never keeps the previous user's
        // picture.
        if (!internalStorageFile.readFromFile("Users_"+SelectedPeopleList.UserIdList.get(position)+"_ProfilePicUrl.txt",context).replace("\n","").equals("---------exception---------")){
            try {
                // For id abc and token t, the URL is the base URL followed by
                // "UsersProfilePicture%2Fabc.jpg?alt=media&token=t"; %2F is the encoded slash in
                // the storage path.
                final String imageUrl = AppInfo.getBaseStorageUrl()+"UsersProfilePicture%2F"+SelectedPeopleList.UserIdList.get(position)+".jpg?alt=media&token="+internalStorageFile.readFromFile("Users_"+SelectedPeopleList.UserIdList.get(position)+"_ProfilePicUrl.txt",context).replace("\n","");

                Picasso.get().setLoggingEnabled(false);
                Picasso.get().setIndicatorsEnabled(false);

                // The first attempt uses NetworkPolicy.OFFLINE, which only hits Picasso's cache.
                // If the image is not cached, onError retries with a normal load that can use the
                // network.
                Picasso.get()
                        .load(imageUrl)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.img_default_profile_light)
                        .into(viewHolder.profileImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                Picasso.get().setLoggingEnabled(false);
                                Picasso.get().setIndicatorsEnabled(false);

                                Picasso.get()
                                        .load(imageUrl)
                                        .placeholder(R.drawable.img_default_profile_light)
                                        .into(viewHolder.profileImage);
                            }
                        });
            }
            catch (Exception e){

            }
        }
        else{
            viewHolder.profileImage.setImageResource(R.drawable.img_default_profile_light);
        }

        // Visibility is set in both branches because row views are recycled between positions.
        if (this.activity.equals("CREATE_GROUP")){
            viewHolder.removeButton.setVisibility(View.GONE);
        }
        else{
            viewHolder.removeButton.setVisibility(View.VISIBLE);
        }

        viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.equals("CREATE_GROUP")){

                    // The id at this position is removed by value; since the argument is a String,
                    // List.remove(Object) drops the first matching id. Afterwards the adapter held
                    // in AppInfo.selectedPeopleAdapter is refreshed.
                    SelectedPeopleList.UserIdList.remove(SelectedPeopleList.UserIdList.get(position));
                    AppInfo.selectedPeopleAdapter.notifyDataSetChanged();

                    // When the last id is gone, the whole selected-people layout in the host
                    // screen is hidden, which requires context to be an Activity for this cast.
                    if (SelectedPeopleList.UserIdList.size()==0){
                        ((LinearLayout) ((Activity)context).findViewById(R.id.A_PE_SELECTED_PEOPLE_LL)).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public SelectedPeopleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_participant_selected, parent, false);
        return new SelectedPeopleViewHolder(view);
    }

    /**
     * Caches the three child views of layout_for_participant_selected so binding does no
     * findViewById lookups.
     */
    class SelectedPeopleViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        CircleImageView profileImage;
        FloatingActionButton removeButton;

        public SelectedPeopleViewHolder(@NonNull View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.L_PS_CIV);
            nameText = itemView.findViewById(R.id.L_PS_NAME);
            removeButton = itemView.findViewById(R.id.L_PS_REMOVE_SELECTED_PARTICIPANT);
        }
    }
}
