package com.drarero.randomchat.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messaging, one to one, second half of issue 7: images from the gallery, voice messages, and the chat's menu
 * (friend requests, reports, leaving). Each test has a new chat with a new other user.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingMediaAndMenuTest {

    /**
     * Storage download URLs start with this prefix, followed by the object path with "/" written
     * as %2F. URLs built from it must equal the data source the app gives the media player, or the
     * media info registered for that URL does not apply.
     */
    private static final String BASE = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/";
    /**
     * Static, so the count carries over the new test instance JUnit makes for each test. Run 1
     * gives "otherUserUidForChat1xyz" and "ChatIdNumber1".
     */
    private static int run;
    private String me, other, cid;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        run++;
        // A message's From field holds characters 5 to 9 of a uid, which is "UserU" here for every
        // run.
        other = "otherUserUidForChat" + run + "xyz";
        cid = "ChatIdNumber" + run;
        signInAnonymously("Bob");
        me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        write("Users/" + other + "/Name", "Amy");
        // Both sides of the chat point at each other with IsChatting "Y". The leaving tests check
        // each side separately.
        write("Users/" + other + "/Chats/" + cid, map("Created", 1700000000000L, "UserId", me, "IsChatting", "Y"));
        write("Users/" + me + "/Chats/" + cid, map("Created", 1700000000000L, "UserId", other, "IsChatting", "Y"));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException, and
        // a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Opens the chat as a tap on the Chats tab does. */
    private Messaging open() {
        Messaging messaging = launch(Messaging.class, new Intent(RuntimeEnvironment.getApplication(), Messaging.class)
                .putExtra("CHAT_ID", cid).putExtra("USER_ID", other).putExtra("IS_GROUP", "false").putExtra("ACTIVITY", "CHATS"));
        while (shadowOf(messaging).getNextStartedActivityForResult() != null) ; // forget the screens started before
        return messaging;
    }

    /** The view of the message at the position in the list. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.A_M_RECYCLER_VIEW);
        // The explicit measure and layout make the list bind its rows. findViewByPosition returns
        // null for a row that is not laid out, including rows beyond the 1920 pixel height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(Object screen, int id) {
        // Only a Dialog or a View is accepted; anything else fails the cast.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Taps a view of the dialog shown last. */
    private static Dialog tap(int id) {
        // Only the newest dialog is tapped, so call this right after the wanted dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    private static void touch(View view, int action) {
        // Only the action matters to the app, so the time and coordinates are all zero.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle();
    }

    private String messages() {
        return "Chats/" + cid + "/Messages";
    }

    /** The key of the only message of the chat in the database. */
    private String onlyMessageKey() {
        // read() gives null when the chat has no messages, and this then fails on size().
        Map<?, ?> messages = (Map<?, ?>) read(messages());
        assertEquals(1, messages.size());
        return (String) messages.keySet().iterator().next();
    }

    // ---------------------------------------- images ----------------------------------------

    /** A JPEG file of the given size in bytes at least, as the gallery gives it. */
    private static Uri picture(int minBytes) throws Exception {
        // The size is part of the name, so pictures of different sizes never share a file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + minBytes + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Zero bytes are added after the JPEG data until the file reaches minBytes. A 64 by 48
            // JPEG is far below 7,000,001 bytes, so nearly all of that file is padding.
            if (file.length() < minBytes) out.write(new byte[(int) (minBytes - file.length())]);
        }
        return Uri.fromFile(file);
    }

    /** Picks the picture in the gallery and, if the app sends it to the cropper, crops it (losing the cropped file if asked). */
    private boolean pick(Messaging messaging, Uri picture, boolean loseCroppedFile) {
        click(messaging, R.id.A_M_OPEN_GALLERY);
        // The chooser wraps the GET_CONTENT intent in EXTRA_INTENT.
        Intent chooser = shadowOf(messaging).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(messaging).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(messaging).getNextStartedActivityForResult();
        // No cropper was started, as happens when the picture is refused for its size.
        if (crop == null) return false;
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent result = shadowOf(cropper).getResultIntent();
        // Deleting the cropped output before the result arrives makes the app's compression fail.
        if (loseCroppedFile) assertTrue(new File(((Uri) result.getParcelableExtra("CROP_IMAGE_EXTRA_URI")).getPath()).delete());
        shadowOf(messaging).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        idle();
        return true;
    }

    @Test
    public void pickedImageIsSentAndOpensFullScreen() throws Exception {
        Messaging messaging = open();
        pick(messaging, picture(0), false);

        String key = onlyMessageKey();
        Map<?, ?> message = (Map<?, ?>) read(messages() + "/" + key);
        assertEquals("i", message.get("Type"));
        // The sender is stored as characters 5 to 9 of my uid.
        assertEquals(me.substring(5, 10), message.get("From"));
        assertEquals("Image Sent", ShadowToast.getTextOfLatestToast());
        assertEquals(key, read("Chats/" + cid + "/MetaData/LastMessage"));

        row(messaging, 0).findViewById(R.id.L_SM_IMAGE_SENT_IMAGE).performClick();
        Intent full = nextStarted();
        assertEquals(ViewImageFullScreen.class.getName(), full.getComponent().getClassName());
        // The image is stored under the message key, so its storage path is Chats/<key>.jpg.
        assertEquals(storageUrl("Chats/" + key + ".jpg"), full.getStringExtra("IMAGE_URL"));
    }

    @Test
    public void receivedImageOpensFullScreen() throws Exception {
        Messaging messaging = open();
        // Idling lets the upload finish, so storageUrl can read the download token.
        FirebaseStorage.getInstance().getReference().child("Chats/-Mimage1.jpg").putBytes(new byte[]{1, 2, 3}); // sent by Amy
        idle();
        String url = storageUrl("Chats/-Mimage1.jpg");
        // The Message field of an image holds only the token of the download URL.
        write(messages() + "/-Mimage1", map("From", other.substring(5, 10), "Message", Uri.parse(url).getQueryParameter("token"),
                "Timestamp", 1700000000000L, "Type", "i"));
        write("Chats/" + cid + "/MetaData", map("LastMessage", "-Mimage1", "HasMessages", "Y", "Created", 1700000000000L));

        row(messaging, 0).findViewById(R.id.L_SM_IMAGE_RECEIVED_IMAGE).performClick();
        Intent full = nextStarted();
        assertEquals(url, full.getStringExtra("IMAGE_URL"));
        assertFalse(launch(ViewImageFullScreen.class, full).isFinishing());
    }

    @Test
    public void tooLargePictureIsRefusedBeforeCropping() throws Exception {
        Messaging messaging = open();
        // 7,000,001 is one byte over 7,000,000. It is refused before the cropper starts, so pick
        // returns false.
        assertFalse(pick(messaging, picture(7_000_001), false));
        assertEquals("Image is too large", ShadowToast.getTextOfLatestToast());
        assertNull(read(messages()));
    }

    @Test
    public void afterAFailedCompressionTheNextPictureIsStillSent() throws Exception {
        Messaging messaging = open();
        // The first pick loses the cropped file. The second pick checks that the failure leaves
        // nothing behind that stops the next send.
        pick(messaging, picture(0), true);
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
        assertNull(read(messages()));

        pick(messaging, picture(0), false);
        assertEquals("i", read(messages() + "/" + onlyMessageKey() + "/Type"));
        assertEquals("Image Sent", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------- voice ----------------------------------------

    /** Holds the microphone button for a second while the recorder writes its file. */
    private static void record(Messaging messaging) throws Exception {
        View mic = messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE);
        touch(mic, MotionEvent.ACTION_DOWN);
        assertTrue(messaging.findViewById(R.id.A_M_RELEASE_TO_STOP_TEXT).isShown());
        Thread.sleep(1000); // the app measures the length with the wall clock
        // The recorder shadow writes no file, so a few bytes are written where the app records.
        // They start with the AMR header, which keeps the file non-empty.
        try (FileOutputStream out = new FileOutputStream(new File(messaging.getExternalCacheDir(), "temp_voice_message.3gp"))) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R'});
        }
        touch(mic, MotionEvent.ACTION_UP);
        assertTrue(messaging.findViewById(R.id.A_M_VR_OP).isShown());
    }

    @Test
    public void heldMicrophoneSendsVoiceMessageThatPlays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messaging messaging = open();
        record(messaging);
        click(messaging, R.id.A_M_VM_SEND);

        String key = onlyMessageKey();
        Map<?, ?> message = (Map<?, ?>) read(messages() + "/" + key);
        assertEquals("a", message.get("Type"));
        // Vml is the length in milliseconds, stored as a string. It is at least 1000 because of
        // the one second sleep.
        int length = Integer.parseInt((String) message.get("Vml"));
        assertTrue(length >= 1000);
        // 65000 gives "01:05" and 1234 gives "00:01".
        String mmss = String.format("%02d:%02d", length / 60000, length / 1000 % 60);
        assertEquals("Audio sent", ShadowToast.getTextOfLatestToast());
        View row = row(messaging, 0);
        assertEquals(mmss, text(row, R.id.L_SM_AUDIO_SENT_TOTAL_TIME));

        String url = BASE + "Chats%2F" + key + ".3gp?alt=media&token=" + message.get("Message");
        // The registered media info has a duration equal to the length and a preparation delay of
        // 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(length, 0));
        row.findViewById(R.id.L_SM_AUDIO_SENT_PLAY).performClick();
        idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("You", text(player, R.id.BSL_1003_SENT_BY));
        assertEquals(mmss, text(player, R.id.BSL_1003_TOTAL_TIME));
        // A visible pause button means playback has started.
        assertTrue(player.findViewById(R.id.BSL_1003_PAUSE).isShown());
    }

    /** A device's recorder, stopped before it has captured any audio. */
    @Implements(MediaRecorder.class)
    public static class RecorderWithNothingCaptured extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Android's MediaRecorder.stop throws RuntimeException when no valid audio was
            // captured. This shadow gives that failure on every stop.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = RecorderWithNothingCaptured.class)
    public void aBriefTapOnTheMicrophoneSendsNoVoiceMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messaging messaging = open();
        View mic = messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE);
        touch(mic, MotionEvent.ACTION_DOWN);
        File file = new File(messaging.getExternalCacheDir(), "temp_voice_message.3gp");
        // The file is created after the press, where the app's recorder would leave an empty
        // output. The release must then delete it.
        assertTrue(file.createNewFile()); // the recorder's empty output
        touch(mic, MotionEvent.ACTION_UP);
        assertFalse(file.exists());
        click(messaging, R.id.A_M_VM_SEND);
        assertNull(read(messages()));
    }

    @Test
    public void discardedRecordingIsNotSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messaging messaging = open();
        record(messaging);
        // The microphone stays disabled while a recording waits to be sent or discarded.
        assertFalse(messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE).isEnabled());
        click(messaging, R.id.A_M_VM_DISCARD);
        assertFalse(messaging.findViewById(R.id.A_M_VOICE_MESSAGE_RECORDING_LAYOUT).isShown());
        assertTrue(messaging.findViewById(R.id.A_M_MESSAGE).isShown());
        assertTrue(messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE).isEnabled());
        assertNull(read(messages()));
    }

    @Test
    public void microphoneAsksForPermissionAndAfterADenialPointsToSettings() throws Exception {
        Messaging messaging = open();
        View mic = messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE);
        touch(mic, MotionEvent.ACTION_DOWN);
        // Without the permission, a press shows a dialog instead of starting to record.
        assertFalse(messaging.findViewById(R.id.A_M_VOICE_MESSAGE_RECORDING_LAYOUT).isShown());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Mic Permission", text(ask, R.id.D_TEMPLATE_1000_TITLE));
        ask.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT).performClick();
        idle();
        // The screen started by the dialog's button is built from its intent, so that its
        // permission request can be answered here.
        Activity dexter = Robolectric.buildActivity(Class.forName(nextStarted().getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
        idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(dexter).getLastRequestedPermission().requestedPermissions[0]);
        // After this denial, the next press shows the settings dialog instead of asking again.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The release ends this press, so the next press starts fresh.
        touch(mic, MotionEvent.ACTION_UP);

        touch(mic, MotionEvent.ACTION_DOWN);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("Permission Required", text(settings, R.id.D_TEMPLATE_1000_TITLE));
        settings.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void voiceMessageFromTheOtherUserShowsItsLengthAndPlaysWithTheirName() throws Exception {
        Messaging messaging = open();
        // Vml "65000" is 65 seconds, shown as "01:05".
        write(messages() + "/-Mvoice1", map("From", other.substring(5, 10), "Message", "tok3n", "Timestamp", 1700000000000L, "Type", "a", "Vml", "65000"));
        View row = row(messaging, 0);
        assertEquals("01:05", text(row, R.id.L_SM_AUDIO_RECEIVED_TOTAL_TIME));

        String url = BASE + "Chats%2F-Mvoice1.3gp?alt=media&token=tok3n";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        row.findViewById(R.id.L_SM_AUDIO_RECEIVED_PLAY).performClick();
        idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("Amy", text(player, R.id.BSL_1003_SENT_BY));
        assertEquals("01:05", text(player, R.id.BSL_1003_TOTAL_TIME));

        player.findViewById(R.id.BSL_1003_CLOSE).performClick();
        idle();
        // The progress handler is static and outlives the dialog, so closing the dialog must
        // remove its callback.
        assertFalse(Messaging.progressHandler.hasCallbacks(Messaging.progressRunnable));
    }

    // ---------------------------------------- the menu ----------------------------------------

    /** Opens the chat's menu and taps the item. */
    private static void menu(Messaging messaging, int item) {
        click(messaging, R.id.A_M_OM);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item must be in the current menu, and that menu changes once the users are friends.
        assertNotNull(popup.getMenu().findItem(item));
        // The listener is called directly with the item, as a tap would call it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private String requestTo(String userId) {
        return "Chats/" + cid + "/FriendRequests/" + userId + "/Requested";
    }

    /** What the other user's app writes when it accepts my request. */
    private void otherAccepts() {
        // The same entry goes on both sides, and the request is marked accepted last.
        Map<String, Object> friend = map("ChatId", cid, "Created", 1700000001000L, "IsFriend", "Y", "IsChatting", "Y");
        write("Users/" + other + "/Friends/" + me, friend);
        write("Users/" + me + "/Friends/" + other, friend);
        write(requestTo(other), "accepted");
    }

    @Test
    public void sentFriendRequestAcceptedMakesAFriend() {
        Messaging messaging = open();
        menu(messaging, R.id.M_C_OM_SEND_FRIEND_REQUEST);
        assertEquals("true", read(requestTo(other)));
        assertEquals("Sent friend request", ShadowToast.getTextOfLatestToast());

        otherAccepts();
        assertEquals("You made a new friend.", ShadowToast.getTextOfLatestToast());
        // The friend's menu must hold the remove item, and menu() asserts that it does.
        menu(messaging, R.id.M_F_OM_REMOVE_FRIEND); // the friend's menu now
    }

    @Test
    public void acceptingAReceivedRequestWritesBothFriends() {
        Messaging messaging = open();
        write(requestTo(me), "true");
        assertEquals("Friend Request", text(ShadowDialog.getLatestDialog(), R.id.D_TEMPLATE_1000_TITLE));
        tap(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        for (String[] pair : new String[][]{{me, other}, {other, me}}) {
            Map<?, ?> friend = (Map<?, ?>) read("Users/" + pair[0] + "/Friends/" + pair[1]);
            assertEquals(cid, friend.get("ChatId"));
            assertEquals("Y", friend.get("IsFriend"));
            assertEquals("Y", friend.get("IsChatting"));
            assertTrue(friend.get("Created") instanceof Long);
        }
        assertEquals("accepted", read(requestTo(me)));
        assertEquals("Friend added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectionsEitherWay() {
        Messaging messaging = open();
        write(requestTo(me), "true");
        tap(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        assertEquals("rejected", read(requestTo(me)));
        assertNull(read("Users/" + me + "/Friends"));

        menu(messaging, R.id.M_C_OM_SEND_FRIEND_REQUEST);
        write(requestTo(other), "rejected");
        assertEquals("Your request got rejected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atTheFriendLimitRequestsAreRefusedBothWays() {
        for (int i = 0; i < 10; i++)
            write("Users/" + me + "/Friends/friendUid0000" + i, map("ChatId", "friendChat" + i, "Created", 1600000000000L + i, "IsFriend", "Y", "IsChatting", "Y"));
        Messaging messaging = open();
        menu(messaging, R.id.M_C_OM_SEND_FRIEND_REQUEST);
        assertEquals("You can only have 10 friends", ShadowToast.getTextOfLatestToast());
        assertNull(read(requestTo(other)));

        write(requestTo(me), "true");
        // A request received at the limit is rejected by the app itself, with no dialog shown.
        assertEquals("rejected", read(requestTo(me)));
        assertEquals("You can only have 10 friends", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportUserNeedsAReasonAndWritesIt() {
        Messaging messaging = open();
        menu(messaging, R.id.M_C_OM_REPORT_USER);
        // A blank reason is refused, and nothing is written.
        tap(R.id.D_T_1001_BUTTON_RIGHT);
        assertEquals("Mention your reason to report this user.", ShadowToast.getTextOfLatestToast());
        assertNull(read("ReportUsers/" + other));

        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.D_T_1001_DIRECT_INPUT)).setText("  rude words ");
        // The dialog closes only once a reason is written.
        assertFalse(tap(R.id.D_T_1001_BUTTON_RIGHT).isShowing());
        Map<?, ?> report = (Map<?, ?>) read("ReportUsers/" + other + "/" + me);
        // The code is "99" for a report made from the menu with a typed reason, and "00" for a
        // reported message.
        assertEquals("99", report.get("Code"));
        assertEquals("rude words", report.get("Data"));
        assertTrue(report.get("Timestamp") instanceof Long);
        assertEquals("Thanks for reporting and keeping the community safe for all.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressReportsAReceivedMessageButNotMyOwn() {
        Messaging messaging = open();
        write(messages() + "/-M1", map("From", other.substring(5, 10), "Message", "buy my stuff", "Timestamp", 1700000002000L, "Type", "t"));
        write(messages() + "/-M2", map("From", me.substring(5, 10), "Message", "no thanks", "Timestamp", 1700000003000L, "Type", "t"));

        Dialog before = ShadowDialog.getLatestDialog();
        // Row 1 is my own message, since -M2 sorts after -M1. A long press on it opens no dialog.
        row(messaging, 1).findViewById(R.id.L_SM_ROOT_LAYOUT).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        row(messaging, 0).findViewById(R.id.L_SM_ROOT_LAYOUT).performLongClick();
        assertEquals("buy my stuff", text(ShadowDialog.getLatestDialog(), R.id.D_T_1002_MTR));
        tap(R.id.D_T_1002_BUTTON_RIGHT);
        Map<?, ?> report = (Map<?, ?>) read("ReportUsers/" + other + "/" + me);
        assertEquals("00", report.get("Code"));
        // The fields are joined by "~". The message type "t" and its text come last.
        assertEquals("c~t~buy my stuff", report.get("Data"));
    }

    @Test
    public void leavingRemovesTheChatForBothAndCloses() {
        Messaging messaging = open();
        menu(messaging, R.id.M_C_OM_LEAVE);
        tap(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        // My chat entry is removed entirely.
        assertNull(read("Users/" + me + "/Chats/" + cid));
        // On the other side only IsChatting goes, and UserId still names me.
        assertNull(read("Users/" + other + "/Chats/" + cid + "/IsChatting"));
        assertEquals(me, read("Users/" + other + "/Chats/" + cid + "/UserId"));
        assertTrue(messaging.isFinishing());
    }

    @Test
    public void leavingOfflineKeepsTheChat() {
        Messaging messaging = open();
        ConnectivityManager connectivity = (ConnectivityManager) messaging.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, and leaving is then refused.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(messaging, R.id.M_C_OM_LEAVE);
        tap(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        assertEquals("Poor or no internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", read("Users/" + me + "/Chats/" + cid + "/IsChatting"));
        assertEquals("Y", read("Users/" + other + "/Chats/" + cid + "/IsChatting"));
    }

    @Test
    public void whenTheOtherUserLeavesNothingMoreCanBeSent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messaging messaging = open();
        write("Users/" + me + "/Chats/" + cid + "/IsChatting", null); // what the other user's Leave removes
        // Row 0 is the disconnect notice, shown before any message.
        assertEquals("User Disconnected", text(row(messaging, 0), R.id.L_SM_AIL_TITLE));
        assertFalse(messaging.findViewById(R.id.A_M_MESSAGE).isEnabled());

        click(messaging, R.id.A_M_OPEN_GALLERY);
        // The gallery button starts nothing.
        assertNull(shadowOf(messaging).getNextStartedActivityForResult());
        touch(messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE), MotionEvent.ACTION_DOWN);
        assertFalse(messaging.findViewById(R.id.A_M_VOICE_MESSAGE_RECORDING_LAYOUT).isShown());
        menu(messaging, R.id.M_C_OM_SEND_FRIEND_REQUEST);
        // No request is written.
        assertNull(read(requestTo(other)));
    }
}
