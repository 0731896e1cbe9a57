/*
 * Opens ConditionEditorDialog on a LoginActivity after running the app's start from the splash
 * activity, then checks the dialog's visible texts. The start must run first so that the screen
 * and dialog have what they need. The main looper is idled so that the dialog is shown and laid
 * out before its texts are read.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.veldefen.start.AppStart;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dialog in which the alert editor adds a condition (where a phone opens AddAlertConditionActivity). */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class ConditionEditorDialogTest {

    @After
    public void spinnersAsBefore() {
        // Clearing the property returns spinners to Robolectric's default for the tests that
        // follow.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void opensWithTheConditionEditor() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // spinners report selections after layout
        // Log output is discarded, and each run gets its own new temporary directory.
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("start").toFile())
                .run(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Bundle args = new Bundle();
        // isEdit false opens the dialog for adding a condition, not for editing one.
        args.putBoolean("isEdit", false);
        ConditionEditorDialog dialog = new ConditionEditorDialog(screen, null, args);
        dialog.show(screen.getSupportFragmentManager(), "AddAlertDialog");
        // Runs the pending fragment transaction and layout so that getDialog and its view tree are
        // filled in.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = SignedInApp.texts(dialog.getDialog().getWindow().getDecorView());
        // The whole text list goes in the failure message, so a failing run shows what the dialog
        // did contain.
        assertTrue(texts.toString(), texts.contains("Joined to the other conditions by") && texts.contains("Confirm"));
    }
}
