package com.drarero.randomchat.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.drarero.randomchat.R;
import com.drarero.randomchat.sharedPrefs.SpUser;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AdsInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import de.hdodenhof.circleimageview.CircleImageView;
import id.zelory.compressor.Compressor;

/**
 * Shows the user's name, about text, join date and picture. Lets the user save a new about text,
 * or pick, crop, compress and upload a new picture.
 */
public class Profile extends AppCompatActivity
{
    /**
     * Request code for the gallery chooser. It must differ from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, because both results arrive in onActivityResult.
     */
    private static final int choose_from_gallery = 1;
    private DatabaseReference data_root_ref = FirebaseDatabase.getInstance().getReference();
    private StorageReference str_root_ref = FirebaseStorage.getInstance().getReference();
    private AdView adView;
    private SpUser spUser;

    CircleImageView profilePic;
    EditText aboutInput;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        //initializing ads
        adView = new AdView(this, AdsInfo.facebook_Banner_Id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.A_P_AD);
        adContainer.addView(adView);
        adView.loadAd();

        spUser = new SpUser(this);

        ImageButton backButton = (ImageButton) findViewById(R.id.A_P_BACK);
        profilePic = (CircleImageView) findViewById(R.id.A_P_PIC);
        TextView changePicButton = (TextView) findViewById(R.id.A_P_CHANGE_PIC);
        TextView nameText = (TextView) findViewById(R.id.A_P_NAME);
        aboutInput = (EditText) findViewById(R.id.A_P_ABOUT);
        TextView saveAboutButton = (TextView) findViewById(R.id.A_P_SAVE_ABOUT);
        TextView dojText = (TextView) findViewById(R.id.A_P_DOJ);

        nameText.setText(UserInfo.name);
        aboutInput.setText(UserInfo.about);
        // UserInfo.doj is read as epoch milliseconds. The pattern gives day, short month name and
        // four-digit year in the default locale.
        dojText.setText("Joined on " + new SimpleDateFormat("dd MMM yyyy").format(new Date(UserInfo.doj)));
        loadProfilePic();

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        changePicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent gallery = new Intent();
                gallery.setType("image/*");
                gallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(gallery, "Select an image"), choose_from_gallery);
            }
        });

        saveAboutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String about = aboutInput.getText().toString().trim();
                // The text is trimmed first, so whitespace alone counts as empty.
                if (about.equals("")) {
                    Toast.makeText(Profile.this, "About can't be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The database write is not awaited. The in-memory and stored copies change and
                // the toast shows at once.
                data_root_ref.child("Users").child(UserInfo.userId).child("About").setValue(about);
                UserInfo.about = about;
                spUser.setAbout(about);
                Toast.makeText(Profile.this, "About updated", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadProfilePic()
    {
        try {
            // Any exception from Picasso is ignored. The placeholder shows until the image loads.
            Picasso.get().load(UserInfo.pp_url).placeholder(R.drawable.img_default_profile_dark).into(profilePic);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked image goes to the cropper, whose result comes back to this method under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == choose_from_gallery && resultCode == RESULT_OK) {
            CropImage.activity(data.getData())
                    .start(Profile.this);
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                byte[] image_byte;
                try {
                    // Scales to at most 300 by 300 pixels. The bitmap is then encoded again as
                    // JPEG at quality 50.
                    Compressor compressor = new Compressor(this);
                    compressor.setMaxWidth(300);
                    compressor.setMaxHeight(300);
                    compressor.setQuality(50);

                    Bitmap bitmap = compressor.compressToBitmap(new File(result.getUri().getPath()));

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    image_byte = byteArrayOutputStream.toByteArray();
                } catch (Exception e) {
                    Toast error_toast = Toast.makeText(Profile.this, "An error occurred", Toast.LENGTH_SHORT);
                    error_toast.setGravity(Gravity.CENTER, 0, 0);
                    error_toast.show();
                    return;
                }

                // One file name per user, so each upload overwrites the previous picture.
                final StorageReference pic_ref = str_root_ref.child("UsersProfilePicture").child(UserInfo.userId + ".jpg");
                pic_ref.putBytes(image_byte).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (task.isSuccessful()) {
                            pic_ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String url = uri.toString();
                                    // Only the part of the download URL after this prefix, the
                                    // token, goes to the database. For a URL of prefix plus "abc",
                                    // "abc" is stored. substring cuts by length only, so the URL
                                    // must begin with exactly this prefix.
                                    String token_prefix = AppInfo.getBaseStorageUrl() + "UsersProfilePicture%2F" + UserInfo.userId + ".jpg?alt=media&token=";

                                    data_root_ref.child("Users").child(UserInfo.userId).child("ProfilePicUrl").setValue(url.substring(token_prefix.length()));
                                    // Memory and preferences keep the full URL, unlike the
                                    // database.
                                    UserInfo.pp_url = url;
                                    spUser.setPpUrl(url);
                                    // Reloads from the new URL so the new picture shows at once.
                                    loadProfilePic();

                                    Toast done = Toast.makeText(Profile.this, "Profile picture updated", Toast.LENGTH_SHORT);
                                    done.setGravity(Gravity.CENTER, 0, 0);
                                    done.show();
                                }
                            });
                        } else {
                            Toast error_toast = Toast.makeText(Profile.this, "An unexpected error occurred", Toast.LENGTH_SHORT);
                            error_toast.setGravity(Gravity.CENTER, 0, 0);
                            error_toast.show();
                        }
                    }
                });

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast error_toast = Toast.makeText(Profile.this, "An unexpected error occurred", Toast.LENGTH_SHORT);
                error_toast.setGravity(Gravity.CENTER, 0, 0);
                error_toast.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        // Runs before super.onStart on every start, with AppInfo.home_context rather than this
        // activity.
        ExperienceUtils.startMiningExperience(AppInfo.home_context);
        super.onStart();
    }
}
