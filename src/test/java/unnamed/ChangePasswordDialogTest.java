package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.veldefen.start.AppStart;
import com.veldefen.start.SignedIn;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The change-password dialog that a sign-in with an expired password shows on the current screen (the splash, for a
 * stored sign-in), when that screen is rotated.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogTest {

    @Test
    public void aRotatedScreenClosesTheDialogItCannotReportFromInsteadOfCrashing() throws Exception {
        // the app's start (splash, configuration and skin), then a screen that keeps its fragments over a rotation
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("start").toFile())
                .run(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ChangePasswordDialog dialog = new ChangePasswordDialog(null, "demo@localhost", "old", Boolean.TRUE);
        dialog.setClickListener((d, which) -> { });
        dialog.show(screen.get().getSupportFragmentManager(), "ChangePasswordFragment");
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }
}
