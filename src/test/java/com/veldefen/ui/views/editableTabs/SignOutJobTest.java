package com.veldefen.ui.views.editableTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.LoginActivity;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ViewIds;

/**
 * With the White skin picked in Settings, the tab screen's "Sign out" tab signs the user out to the login screen, whose
 * title and typed user name read on the skin's page, and signing in there again opens the tab screen (the user's
 * configuration, saved when the session ends, reads back).
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class SignOutJobTest {

    @Test
    public void signOutThenSignInAgain() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().get();
        // in Settings the user picks the White skin
        SignedInApp.pickSkin("White");
        for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
            if ("Sign Out".equals(((EditableTabHost.TabSpec) spec).getTag())) {
                EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec).performClick();
            }
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what signing out starts counts
        }
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Sign out", "Do you want to sign out?", "Cancel", "Sign out"),
                SignedInApp.texts(confirm.getWindow().getDecorView()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        // on the White skin's page the title and the typed user name read
        assertReads((TextView) SignedInApp.find(login.getWindow().getDecorView(), "Sign in"));
        assertReads(login.findViewById(ViewIds.username_input));
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        SignedInApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                || shadowOf(login).peekNextStartedActivity() != null, 60000);
        Intent next = shadowOf(app).getNextStartedActivity();
        next = next != null ? next : shadowOf(login).getNextStartedActivity();
        assertNotNull("signing in again opens the next screen", next);
        assertEquals(EditableTabActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A text's colour stands out from the nearest colour behind it by a contrast of at least 3:1. */
    static void assertReads(TextView text) {
        int back = 0;
        for (ViewParent p = text.getParent(); p instanceof View && back == 0; p = p.getParent()) {
            if (((View) p).getBackground() instanceof ColorDrawable) {
                back = ((ColorDrawable) ((View) p).getBackground()).getColor();
            }
        }
        double contrast = ColorUtils.calculateContrast(text.getCurrentTextColor(), back);
        assertTrue(text.getText() + ": " + contrast, contrast >= 3);
    }
}
