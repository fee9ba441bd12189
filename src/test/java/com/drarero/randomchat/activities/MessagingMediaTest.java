package com.drarero.randomchat.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messaging, one to one: images from the gallery and voice messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagingMediaTest {

    private static final String OTHER = "otherUserUidForMessaging01", CID = "ChatIdForMedia1";
    private static final String BASE = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/";
    private String me;

    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signOut();
        resetDatabase();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
                @Override
                public boolean canHandleRequest(Request data) {
                    return "https".equals(data.uri.getScheme());
                }

                @Override
                public Result load(Request request, int networkPolicy) {
                    return new Result(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
        }
        signInAnonymously("Bob");
        me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        write("Users/" + OTHER + "/Name", "Amy");
        write("Users/" + OTHER + "/Chats/" + CID, chat(me));
        write("Users/" + me + "/Chats/" + CID, chat(OTHER));
    }

    private static Map<String, Object> chat(String userId) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("Created", 1700000000000L);
        chat.put("UserId", userId);
        chat.put("IsChatting", "Y");
        return chat;
    }

    /** Opens the chat as a tap on the Chats tab does. */
    private Messaging open() {
        Messaging messaging = launch(Messaging.class, new Intent(RuntimeEnvironment.getApplication(), Messaging.class)
                .putExtra("CHAT_ID", CID).putExtra("USER_ID", OTHER).putExtra("IS_GROUP", "false").putExtra("ACTIVITY", "CHATS"));
        while (shadowOf(messaging).getNextStartedActivityForResult() != null) ; // forget the screens started before
        return messaging;
    }

    /** The only message of the chat, as written in the database. */
    private Map<?, ?> onlyMessage() {
        Map<?, ?> messages = (Map<?, ?>) read("Chats/" + CID + "/Messages");
        assertEquals(1, messages.size());
        return (Map<?, ?>) messages.values().iterator().next();
    }

    private String onlyMessageKey() {
        return (String) ((Map<?, ?>) read("Chats/" + CID + "/Messages")).keySet().iterator().next();
    }

    /** The view of the message at the position in the list. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.A_M_RECYCLER_VIEW);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A JPEG file of the given size in bytes at least, as the gallery gives it. */
    private static Uri picture(int minBytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + minBytes + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (file.length() < minBytes) out.write(new byte[(int) (minBytes - file.length())]);
        }
        return Uri.fromFile(file);
    }

    /** Picks the picture in the gallery and, if the app sends it to the cropper, crops it (losing the cropped file if asked). */
    private boolean pick(Messaging messaging, Uri picture, boolean loseCroppedFile) {
        click(messaging, R.id.A_M_OPEN_GALLERY);
        Intent chooser = shadowOf(messaging).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(messaging).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(messaging).getNextStartedActivityForResult();
        if (crop == null) return false;
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent result = shadowOf(cropper).getResultIntent();
        if (loseCroppedFile) assertTrue(new File(((Uri) result.getParcelableExtra("CROP_IMAGE_EXTRA_URI")).getPath()).delete());
        shadowOf(messaging).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        idle();
        return true;
    }

    @Test
    public void pickedImageIsSentAndOpensFullScreen() throws Exception {
        Messaging messaging = open();
        pick(messaging, picture(0), false);

        Map<?, ?> message = onlyMessage();
        String key = onlyMessageKey();
        assertEquals("i", message.get("Type"));
        assertEquals(me.substring(5, 10), message.get("From"));
        assertEquals("Image Sent", ShadowToast.getTextOfLatestToast());
        assertEquals(key, read("Chats/" + CID + "/MetaData/LastMessage"));

        row(messaging, 0).findViewById(R.id.L_SM_IMAGE_SENT_IMAGE).performClick();
        Intent full = nextStarted();
        assertEquals(ViewImageFullScreen.class.getName(), full.getComponent().getClassName());
        assertEquals(BASE + "Chats%2F" + key + ".jpg?alt=media&token=" + message.get("Message"), full.getStringExtra("IMAGE_URL"));
    }

    @Test
    public void tooLargePictureIsRefusedBeforeCropping() throws Exception {
        Messaging messaging = open();
        assertFalse(pick(messaging, picture(7_000_001), false));
        assertEquals("Image is too large", ShadowToast.getTextOfLatestToast());
        assertNull(read("Chats/" + CID + "/Messages"));
    }

    @Test
    public void afterAFailedCompressionTheNextPictureIsStillSent() throws Exception {
        Messaging messaging = open();
        pick(messaging, picture(0), true);
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
        assertNull(read("Chats/" + CID + "/Messages"));

        pick(messaging, picture(0), false);
        assertEquals("i", onlyMessage().get("Type"));
        assertEquals("Image Sent", ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle();
    }

    /** Holds the microphone button for a second while the recorder writes its file. */
    private static void record(Messaging messaging) throws Exception {
        View mic = messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE);
        touch(mic, MotionEvent.ACTION_DOWN);
        assertTrue(messaging.findViewById(R.id.A_M_RELEASE_TO_STOP_TEXT).isShown());
        Thread.sleep(1000); // the app measures the length with the wall clock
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

        Map<?, ?> message = onlyMessage();
        String key = onlyMessageKey();
        assertEquals("a", message.get("Type"));
        int length = Integer.parseInt((String) message.get("Vml"));
        assertTrue(length >= 1000);
        String mmss = String.format("%02d:%02d", length / 60000, length / 1000 % 60);
        assertEquals("Audio sent", ShadowToast.getTextOfLatestToast());
        View row = row(messaging, 0);
        assertEquals(mmss, ((TextView) row.findViewById(R.id.L_SM_AUDIO_SENT_TOTAL_TIME)).getText().toString());

        String url = BASE + "Chats%2F" + key + ".3gp?alt=media&token=" + message.get("Message");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(length, 0));
        row.findViewById(R.id.L_SM_AUDIO_SENT_PLAY).performClick();
        idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertEquals("You", ((TextView) player.findViewById(R.id.BSL_1003_SENT_BY)).getText().toString());
        assertEquals(mmss, ((TextView) player.findViewById(R.id.BSL_1003_TOTAL_TIME)).getText().toString());
        assertTrue(player.findViewById(R.id.BSL_1003_PAUSE).isShown());
    }

    @Test
    public void discardedRecordingIsNotSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messaging messaging = open();
        record(messaging);
        assertFalse(messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE).isEnabled());
        click(messaging, R.id.A_M_VM_DISCARD);
        idle();
        assertFalse(messaging.findViewById(R.id.A_M_VOICE_MESSAGE_RECORDING_LAYOUT).isShown());
        assertTrue(messaging.findViewById(R.id.A_M_MESSAGE).isShown());
        assertTrue(messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE).isEnabled());
        assertNull(read("Chats/" + CID + "/Messages"));
    }

    @Test
    public void microphoneAsksForPermissionAndAfterADenialPointsToSettings() throws Exception {
        Messaging messaging = open();
        View mic = messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE);
        touch(mic, MotionEvent.ACTION_DOWN);
        assertFalse(messaging.findViewById(R.id.A_M_VOICE_MESSAGE_RECORDING_LAYOUT).isShown());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Mic Permission", ((TextView) ask.findViewById(R.id.D_TEMPLATE_1000_TITLE)).getText().toString());
        ask.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT).performClick();
        idle();
        Activity dexter = Robolectric.buildActivity(Class.forName(nextStarted().getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
        idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(dexter).getLastRequestedPermission().requestedPermissions[0]);
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        touch(mic, MotionEvent.ACTION_UP);

        touch(mic, MotionEvent.ACTION_DOWN);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("Permission Required", ((TextView) settings.findViewById(R.id.D_TEMPLATE_1000_TITLE)).getText().toString());
        settings.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void voiceMessageFromTheOtherUserShowsItsLengthAndPlaysWithTheirName() throws Exception {
        Messaging messaging = open();
        Map<String, Object> voice = new HashMap<>();
        voice.put("From", OTHER.substring(5, 10));
        voice.put("Message", "tok3n");
        voice.put("Timestamp", 1700000000000L);
        voice.put("Type", "a");
        voice.put("Vml", "65000");
        write("Chats/" + CID + "/Messages/-Mvoice1", voice);
        View row = row(messaging, 0);
        assertEquals("01:05", ((TextView) row.findViewById(R.id.L_SM_AUDIO_RECEIVED_TOTAL_TIME)).getText().toString());

        String url = BASE + "Chats%2F-Mvoice1.3gp?alt=media&token=tok3n";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        row.findViewById(R.id.L_SM_AUDIO_RECEIVED_PLAY).performClick();
        idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("Amy", ((TextView) player.findViewById(R.id.BSL_1003_SENT_BY)).getText().toString());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.BSL_1003_TOTAL_TIME)).getText().toString());
    }
}
