/*
 * Opens AlertShareDialog on a large landscape screen, filled from a bundle with a title, a message
 * and one e-mail recipient, and checks what it shows and what its OK button does. Each test first
 * starts the app through its splash screen, then builds a LoginActivity to host the dialog. It
 * then runs the main looper until idle, so the dialog is laid out before its views are read. A
 * listener records the request code it gets, which lets a test tell whether anything was sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.start.AppStart;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.alert.notificationpanel.ContactWrapper;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The dialog in which an alert's share title, message and recipients are edited on a large screen (the alert editor's
 * recipients, where a phone opens AlertRecipientsActivity).
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-large-land")
public class AlertShareDialogTest {

    /**
     * A one-element array, so the listener lambda can write to it; it stays 0 until the listener
     * runs with a non-zero code.
     */
    private final int[] sent = {0};

    /** Opens the dialog, on a screen of the app, for an alert shared with {@code email}. */
    private AlertShareDialog open(String email) throws Exception {
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("start").toFile())
                .run(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("alertTitle", "EURUSD");
        args.putString("alertMessage", "EURUSD Bid < 1.04");
        List<AlertContact> recipients = new ArrayList<>();
        recipients.add(new AlertContact(ContactFields.EMAIL_ADDRESS, email));
        // The recipients go in wrapped in a ContactWrapper under "alertRecipients", beside the
        // "alertTitle" and "alertMessage" strings; these keys must match the ones the dialog
        // reads.
        args.putSerializable("alertRecipients", new ContactWrapper(recipients));
        AlertShareDialog dialog = new AlertShareDialog(screen, null, args);
        dialog.setListener((result, requestCode) -> sent[0] = requestCode);
        dialog.show(screen.getSupportFragmentManager(), "AlertRecipientsDialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void opensWithTheAlertsTitleMessageAndRecipients() throws Exception {
        // Collects every text in the dialog window's view tree; the list goes into the failure
        // message, so a miss shows what was there.
        List<String> texts = SignedInApp.texts(open("demo@example.com").getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("EURUSD") && texts.contains("EURUSD Bid < 1.04")
                && texts.contains("demo@example.com"));
    }

    @Test
    public void okWithARecipientThatFailsTheCheckKeepsTheDialogAndSendsNothing() throws Exception {
        AlertShareDialog dialog = open("demo at localhost");
        ((ThemedAlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertEquals(0, sent[0]);
    }
}
