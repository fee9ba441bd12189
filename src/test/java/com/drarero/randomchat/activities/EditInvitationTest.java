package com.drarero.randomchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.utils.InvitationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditInvitationTest {

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    /** Home → Discover's create button → CreateInvitation → its edit button. */
    private EditInvitation openEditor(Activity home) throws Exception {
        // Runs two seconds of the main looper's clock, so Home's delayed posts run before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(home, R.id.F_D_CAI_BUTTON);
        click(follow(CreateInvitation.class), R.id.A_CI_EDIT);
        return follow(EditInvitation.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a picker, checks its n-th option (1-based) and presses the given button. */
    private static void pick(Activity editor, int editButton, String prefix, int n, String button) {
        click(editor, editButton);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Option ids are 1-based: n = 1 is "RG_radio_button_1".
        sheet.findViewById(id(prefix + "RG_radio_button_" + n)).performClick();
        sheet.findViewById(id(prefix + button)).performClick();
        idle();
    }

    private static int id(String name) {
        try {
            // Looks the id up by name; an unknown name fails with that name.
            return R.id.class.getField(name).getInt(null);
        } catch (Exception e) {
            throw new AssertionError(name);
        }
    }

    @Test
    public void pickedOptionsNameAndMessageComeBackAfterARestart() throws Exception {
        EditInvitation editor = openEditor(signInAnonymously("Ann1e"));
        pick(editor, R.id.A_EI_EDIT_STATUS, "BSL_IPS_", 2, "SAVE");
        pick(editor, R.id.A_EI_EDIT_ZODIAC, "BSL_IPZ_", 6, "SAVE");
        pick(editor, R.id.A_EI_EDIT_PURPOSE, "BSL_IPP_", 3, "SAVE");
        pick(editor, R.id.A_EI_EDIT_AVAILABLE, "BSL_IPA_", 4, "SAVE");
        pick(editor, R.id.A_EI_EDIT_AGES, "BSL_IPAG_", 2, "SAVE");
        pick(editor, R.id.A_EI_EDIT_LANGUAGE, "BSL_IPL_", 14, "SAVE");
        // Cancelled, so status must stay at option 2, "Single".
        pick(editor, R.id.A_EI_EDIT_STATUS, "BSL_IPS_", 3, "CANCEL");
        click(editor, R.id.A_EI_CREATE_NEW_NAME);
        String name = text(editor, R.id.A_EI_NAME);
        // A generated name is two words separated by one space.
        assertTrue(name.matches("\\w+ \\w+"));
        type(editor, R.id.A_EI_MESSAGE, "Anyone up for chess?");
        click(editor, R.id.A_EI_SAVE);
        assertTrue(editor.isFinishing());

        // With the statics cleared, every value checked below has to come back from storage.
        newProcess();
        // Already signed in, the splash screen goes straight to Home.
        launch(SplashScreen.class);
        editor = openEditor(follow(Home.class));
        assertEquals(name, text(editor, R.id.A_EI_NAME));
        assertEquals("Single", text(editor, R.id.A_EI_STATUS));
        assertEquals("Leo", text(editor, R.id.A_EI_ZODIAC));
        assertEquals("Dating", text(editor, R.id.A_EI_PURPOSE));
        assertEquals("This week", text(editor, R.id.A_EI_AVAILABLE));
        assertEquals("Ages 18 - 24", text(editor, R.id.A_EI_AGES));
        assertEquals("Spanish", text(editor, R.id.A_EI_LANGUAGE));
        assertEquals("Anyone up for chess?", text(editor, R.id.A_EI_MESSAGE));
    }

    @Test
    public void leavingWithoutTouchingTheMessageKeepsIt() throws Exception {
        EditInvitation editor = openEditor(signInAnonymously("Ann1e"));
        type(editor, R.id.A_EI_MESSAGE, "Line one\nline two");
        // Leaving by back without saving still has to keep the typed message.
        editor.onBackPressed();

        editor = openEditor(launch(Home.class));
        assertEquals("Line one\nline two", text(editor, R.id.A_EI_MESSAGE));
        click(editor, R.id.A_EI_BACK);
        // Leaving through the back button also writes the message into the static.
        assertEquals("Line one\nline two", InvitationUtils.i_message);
    }

    @Test
    public void everyPickerOffersTheLabelsThatTheEditorShows() throws Exception {
        EditInvitation editor = openEditor(signInAnonymously("Ann1e"));
        InvitationUtils labels = new InvitationUtils(editor);
        String[] prefixes = {"BSL_IPS_", "BSL_IPZ_", "BSL_IPP_", "BSL_IPA_", "BSL_IPAG_", "BSL_IPL_"};
        int[] buttons = {R.id.A_EI_EDIT_STATUS, R.id.A_EI_EDIT_ZODIAC, R.id.A_EI_EDIT_PURPOSE, R.id.A_EI_EDIT_AVAILABLE, R.id.A_EI_EDIT_AGES, R.id.A_EI_EDIT_LANGUAGE};
        // Option counts per picker, in the same order as prefixes.
        int[] sizes = {3, 13, 8, 4, 5, 17};
        for (int p = 0; p < prefixes.length; p++) {
            click(editor, buttons[p]);
            RadioGroup group = ShadowDialog.getLatestDialog().findViewById(id(prefixes[p] + "RADIO_GROUP"));
            assertEquals(prefixes[p], sizes[p], group.getChildCount());
            for (int i = 0; i < sizes[p]; i++) {
                // Labels are decoded from the 0-based i; the matching button is i + 1.
                String label = p == 0 ? labels.partialDecodeStatus(i) : p == 1 ? labels.partialDecodeZodiac(i) : p == 2 ? labels.partialDecodePurpose(i)
                        : p == 3 ? labels.partialDecodeAvailable(i) : p == 4 ? labels.partialDecodeAges(i) : labels.partialDecodeLanguage(i);
                assertEquals(label, ((RadioButton) group.findViewById(id(prefixes[p] + "RG_radio_button_" + (i + 1)))).getText().toString());
            }
            // Closes this sheet before the next picker opens.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
