/*
 * Starts the app through its splash screen, shows a ShareTemplateDialogFragment holding one user
 * name and a template id, then recreates the hosting activity. The test passes only if the
 * fragment comes back under its tag with its dialog showing and still lists that user.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.veldefen.start.AppStart;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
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
import org.robolectric.android.controller.ActivityController;

/**
 * The dialog in which an alert template is shared with users, when the screen that shows it is rotated.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class ShareTemplateDialogFragmentTest {

    @Test
    public void aRotatedScreenShowsTheDialogAgainWithTheTemplatesUsers() throws Exception {
        // Runs the app start from the splash screen with its output discarded and a fresh
        // temporary directory, before any screen or dialog is built.
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("start").toFile())
                .run(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        // setup drives the plain FragmentActivity to its resumed state so a dialog can be shown on
        // it.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Bundle args = new Bundle();
        // The arguments carry the user names and template id the dialog shows; after recreation
        // the dialog must still show this name.
        args.putStringArrayList("templateUserNames", new ArrayList<>(List.of("demo@localhost")));
        args.putInt("templateId", 7);
        new ShareTemplateDialogFragment(screen.get(), args).show(screen.get().getSupportFragmentManager(), "ShareTemplateDialog");
        // Idling the main looper lets the pending fragment transaction run so the dialog is
        // actually on screen before the rotation.
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating the activity stands in for a rotation; the lookup below relies on the
        // restored fragment keeping the same tag.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShareTemplateDialogFragment again = (ShareTemplateDialogFragment)
                screen.get().getSupportFragmentManager().findFragmentByTag("ShareTemplateDialog");
        assertTrue(again.getDialog().isShowing());
        // Collects the texts in the dialog's view tree to find the user name given in the
        // arguments.
        assertTrue(SignedInApp.texts(again.getDialog().getWindow().getDecorView()).contains("demo@localhost"));
    }
}
