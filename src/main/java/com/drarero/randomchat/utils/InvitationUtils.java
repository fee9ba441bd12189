package com.drarero.randomchat.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarero.randomchat.sharedPrefs.SpInvitation;
import com.drarero.randomchat.user.UserInfo;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

// The invitation template, its labels and the invitation-ban state
public class InvitationUtils {
    // the template
    public static String i_name = "", i_message = "";
    public static int i_status, i_zodiac, i_purpose, i_available, i_ages, i_language = 3, i_background;

    // the ban state
    public static boolean invitation_ban_checked, invite_layout_set, invite_permanent_banned, invite_temp_banned;
    public static String invite_temp_ban_message = "";
    public static long invite_bans_count;

    // the invitations list
    public static ChildEventListener add_invitation_child_listener, remove_invitation_child_listener;
    public static boolean flag_reached_end, invitation_adapter_set;
    public static long previous_invitation_added_timestamp;
    public static int total_invitations_added;

    // Reports that ban, as Discover's info dialog tells the user
    private static final int BAN_REPORTS = 20;
    // Length of the first ban; when it ends with the reports still there, the ban is permanent
    private static final long TEMP_BAN_MILLIS = 24 * 60 * 60 * 1000L;

    private static final String[] STATUS = {"None", "Single", "Taken"};
    private static final String[] ZODIAC = {"None", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    private static final String[] PURPOSE = {"None", "Friendship", "Dating", "Chatting", "Love", "Flirting", "Gaming", "Advice"};
    private static final String[] AVAILABLE = {"Anytime", "Now", "Today", "This week"};
    private static final String[] AGES = {"Any age", "Ages 18 - 24", "Ages 25 - 34", "Ages 35 - 44", "Ages 45+"};
    private static final String[] LANGUAGE = {"Arabic", "Bengali", "Chinese", "English", "French", "German", "Hindi", "Indonesian", "Italian", "Japanese", "Korean", "Portuguese", "Russian", "Spanish", "Turkish", "Urdu", "Vietnamese"};
    private static final int BACKGROUNDS = 5;

    private static final String[] NAME_FIRST = {"Happy", "Quiet", "Curious", "Brave", "Sleepy", "Lucky", "Gentle", "Witty", "Sunny", "Cosmic"};
    private static final String[] NAME_SECOND = {"Panda", "Fox", "Owl", "Otter", "Tiger", "Koala", "Falcon", "Dolphin", "Wolf", "Penguin"};

    private SpInvitation spInvitation;

    public InvitationUtils(Context context) {
        spInvitation = new SpInvitation(context);
    }

    public void getNickname() {
        i_name = spInvitation.loadName();
    }

    public void getMessage() {
        i_message = spInvitation.loadMessage();
    }

    public void getStatus() {
        i_status = spInvitation.loadStatus();
    }

    public void getZodiac() {
        i_zodiac = spInvitation.loadZodiac();
    }

    public void getPurpose() {
        i_purpose = spInvitation.loadPurpose();
    }

    public void getAvailable() {
        i_available = spInvitation.loadAvailable();
    }

    public void getAges() {
        i_ages = spInvitation.loadAges();
    }

    public void getLanguage() {
        i_language = spInvitation.loadLanguage();
    }

    public void getBackground() {
        i_background = spInvitation.loadBackground();
    }

    public void setNickname() {
        spInvitation.setName(i_name);
    }

    public void setMessage() {
        spInvitation.setMessage(i_message);
    }

    public void setStatus() {
        spInvitation.setStatus(i_status);
    }

    public void setZodiac() {
        spInvitation.setZodiac(i_zodiac);
    }

    public void setPurpose() {
        spInvitation.setPurpose(i_purpose);
    }

    public void setAvailable() {
        spInvitation.setAvailable(i_available);
    }

    public void setAges() {
        spInvitation.setAges(i_ages);
    }

    public void setLanguage() {
        spInvitation.setLanguage(i_language);
    }

    public String createRandomName() {
        Random random = new Random();
        return NAME_FIRST[random.nextInt(NAME_FIRST.length)] + " " + NAME_SECOND[random.nextInt(NAME_SECOND.length)];
    }

    // An option's label; a value the pickers don't offer reads as the first option
    private static String label(String[] labels, int option) {
        return labels[option >= 0 && option < labels.length ? option : 0];
    }

    // Labels for the editor
    public String partialDecodeStatus(int status) {
        return label(STATUS, status);
    }

    public String partialDecodeZodiac(int zodiac) {
        return label(ZODIAC, zodiac);
    }

    public String partialDecodePurpose(int purpose) {
        return label(PURPOSE, purpose);
    }

    public String partialDecodeAvailable(int available) {
        return label(AVAILABLE, available);
    }

    public String partialDecodeAges(int ages) {
        return label(AGES, ages);
    }

    public String partialDecodeLanguage(int language) {
        return LANGUAGE[language >= 0 && language < LANGUAGE.length ? language : 3];
    }

    // Labels for the invitation card; "None" hides the line
    public String decodeStatus(int status) {
        return label(STATUS, status);
    }

    public String decodeZodiac(int zodiac) {
        return label(ZODIAC, zodiac);
    }

    public String decodePurpose(int purpose) {
        String label = label(PURPOSE, purpose);
        return label.equals("None") ? label : "Here for " + label.toLowerCase();
    }

    public String decodeAvailable(int available) {
        return "Available " + label(AVAILABLE, available).toLowerCase();
    }

    public String decodeAges(int ages) {
        return "Prefers " + label(AGES, ages).toLowerCase();
    }

    public String decodeLanguage(int language) {
        return "Speaks " + partialDecodeLanguage(language);
    }

    // Name of the card's background drawable
    public String decodeBackground(int background) {
        return "bg_invitation_" + (background >= 0 && background < BACKGROUNDS ? background : 0);
    }

    // Counts the users who reported this device or e-mail (OpenInvitation's report) and sets the ban state
    public void checkIfAmSuspendedFromInvites(Context context) {
        final DatabaseReference bansReference = FirebaseDatabase.getInstance().getReference().child("InvitesBanned");
        final Set<String> reporters = new HashSet<>();
        final String email = UserInfo.email;

        bansReference.child("DeviceBanned").child(AppInfo.getSuspensionToken(context)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                addReporters(snapshot, reporters);
                if (email == null || email.equals("") || email.equals("_") || email.equals("anonymous")) {
                    applyBanRule(reporters.size());
                    return;
                }
                bansReference.child("EmailBanned").child(AppInfo.makeStringFirebaseSafe(email)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        addReporters(snapshot, reporters);
                        applyBanRule(reporters.size());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // not checked: Home checks again when LastActive changes
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // not checked: Home checks again when LastActive changes
            }
        });
    }

    private static void addReporters(DataSnapshot snapshot, Set<String> reporters) {
        for (DataSnapshot reporter : snapshot.child("ReportsCount").getChildren()) {
            reporters.add(reporter.getKey());
        }
    }

    // 20 reports ban for a day the first time; once that ban is over, 20 reports ban for good
    private void applyBanRule(long reports) {
        long now = System.currentTimeMillis();
        invite_bans_count = reports;

        if (reports >= BAN_REPORTS && spInvitation.loadInviteTotalBans() == 0) {
            spInvitation.setInviteTotalBans(1);
            spInvitation.setInviteUnBanTimestamp(now + TEMP_BAN_MILLIS);
        }
        long unBanTimestamp = spInvitation.loadInviteUnBanTimestamp();

        invite_temp_banned = now < unBanTimestamp;
        invite_permanent_banned = !invite_temp_banned && reports >= BAN_REPORTS;
        invite_temp_ban_message = invite_temp_banned ? "Your invitations got reported " + BAN_REPORTS + " times, so you can't create invitations until "
                + new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(unBanTimestamp)) + "." : "";
        invitation_ban_checked = true;
    }
}
