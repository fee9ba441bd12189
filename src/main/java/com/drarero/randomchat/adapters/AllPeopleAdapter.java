package com.drarero.randomchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.drarero.randomchat.R;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.temp.AllPeopleList;
import com.drarero.randomchat.temp.GroupMembersList;
import com.drarero.randomchat.temp.SelectedPeopleList;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.RandomGenerator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class AllPeopleAdapter extends RecyclerView.Adapter<AllPeopleAdapter.AllPeopleViewHolder> {

    private InternalStorageFile internalStorageFile = new InternalStorageFile();
    private RandomGenerator randomGenerator = new RandomGenerator();

    private Context context;
    private String activity;
    private int max_group_members;

    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();

    public AllPeopleAdapter(Context context, String activity, int max_group_members) {
        this.context = context;
        this.activity = activity;
        this.max_group_members = max_group_members;
    }

    @Override
    public int getItemCount() {
        return AllPeopleList.UserIdList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AllPeopleViewHolder holder, int position) {

        if(!internalStorageFile.readFromFile("Users_"+AllPeopleList.UserIdList.get(position)+"_Name.txt",context).replace("\n","").equals("---------exception---------")) {
            holder.nameText.setText(internalStorageFile.readFromFile("Users_"+AllPeopleList.UserIdList.get(position)+"_Name.txt",context).replace("\n",""));
        }
        else {
            holder.nameText.setText(randomGenerator.getShortUserId(AllPeopleList.UserIdList.get(position),5,10));
        }

        if(!internalStorageFile.readFromFile("Users_"+AllPeopleList.UserIdList.get(position)+"_ProfilePicUrl.txt",context).replace("\n","").equals("---------exception---------")) {
            try {
                String url = AppInfo.getBaseStorageUrl() + "UsersProfilePicture%2F" + AllPeopleList.UserIdList.get(position) + ".jpg?alt=media&token=" + internalStorageFile.readFromFile("Users_" + AllPeopleList.UserIdList.get(position) + "_ProfilePicUrl.txt", context).replace("\n", "");

                Picasso picasso = Picasso.get();
                picasso.setLoggingEnabled(false);
                picasso.setIndicatorsEnabled(false);
                picasso.load(url).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.img_default_profile_light)
                        .into(holder.profilePic, new Callback() {
                            @Override
                            public void onSuccess() {}

                            @Override
                            public void onError(Exception e) {
                                Picasso picasso2 = Picasso.get();
                                picasso2.setLoggingEnabled(false);
                                picasso2.setIndicatorsEnabled(false);
                                picasso2.load(url).placeholder(R.drawable.img_default_profile_light).into(holder.profilePic);
                            }
                        });
            } catch (Exception e) {}
        }
        else {
            holder.profilePic.setImageResource(R.drawable.img_default_profile_light);
        }

        holder.labelText.setVisibility(View.GONE);

        if(activity.equals("GROUPS_FRAGMENT")) {
            holder.infoText.setVisibility(View.GONE);
        }
        else if(activity.equals("GROUP_INFO")) {
            int index = -1;
            try { index = GroupMembersList.UserIdList.indexOf(AllPeopleList.UserIdList.get(position)); }
            catch (Exception e) {}

            if(index > -1) {
                holder.infoText.setVisibility(View.VISIBLE);
            }
            else {
                holder.infoText.setVisibility(View.GONE);
            }
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index_ = SelectedPeopleList.UserIdList.indexOf(AllPeopleList.UserIdList.get(position));
                int index2_ = GroupMembersList.UserIdList.indexOf(AllPeopleList.UserIdList.get(position));
                if(index_ == -1 && index2_ == -1) {
                    int selected_list_size = SelectedPeopleList.UserIdList.size();
                    if(selected_list_size < max_group_members) {
                        SelectedPeopleList.UserIdList.add(AllPeopleList.UserIdList.get(position));
                        AppInfo.selectedPeopleAdapter.notifyDataSetChanged();
                        ((LinearLayout)((Activity)context).findViewById(R.id.A_PE_SELECTED_PEOPLE_LL)).setVisibility(View.VISIBLE);
                    }
                    else {
                        Toast.makeText(context, "You can only add " + max_group_members + " participants in a group", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public AllPeopleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_single_person,parent,false);
        return new AllPeopleViewHolder(view);
    }

    class AllPeopleViewHolder extends RecyclerView.ViewHolder  {
        CircleImageView profilePic;
        TextView nameText, infoText, labelText;
        RelativeLayout itemLayout;

        public AllPeopleViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.L_SP_CIV);
            nameText = itemView.findViewById(R.id.L_SP_NAME);
            infoText = itemView.findViewById(R.id.L_SP_INFO);
            itemLayout = itemView.findViewById(R.id.L_SP_LAYOUT);
            labelText = itemView.findViewById(R.id.L_SP_LABEL);
        }
    }
}
