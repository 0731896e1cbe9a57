/*
 * Tests the e-mail policy screen against the policy server started with the app's configuration.
 * The splash must run first, because only then can the PolicyApiClient be taken from the app's
 * disclaimer policies. A first user ticks one box and submits; the test then fetches the account
 * again and expects the first policy accepted and the second declined. A second user, given an
 * earlier answer by a direct request, flips both boxes. The test polls the server until the first
 * answer reads FALSE, then expects exactly one new dialog.
 */
package com.veldefen.ui.emailpolicy;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer;
import com.veldefen.start.AppStart;
import com.veldefen.ui.AbstractBaseApplication;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.PolicyAcceptanceRequest;
import unnamed.PolicyApiClient;
import unnamed.StringRes;
import unnamed.ViewIds;

/**
 * The e-mail policy screen lists the user's policies with their texts from the policy server, and the boxes the
 * user ticks are sent to the server and saved there for the user.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailPolicyJobTest {

    @Test
    public void tickedPolicyIsSavedOnTheServer() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // the splash loads the configuration, which names the policy server
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("policy").toFile())
                .run(new Intent().setClassName(app, "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        PolicyApiClient service = app.getDisclaimerPolicies().getService();
        // These policies are both handed to the screen and used as the expected row count; the
        // later checks on indexes 0 and 1 need at least two policies.
        EmailPolicyDisclaimer[] policies = service.fetchAccount("policy-user", app.getAppId(), null)
                .getEmailPolicy().getPolicies();

        // as EmailPolicyManager.launchPolicyActivity opens the screen
        Intent intent = new Intent(app, EmailPolicyActivity.class).putExtra("uid", "policy-user")
                .putExtra("notification_message", 0).putExtra("policies", policies);
        EmailPolicyActivity screen = Robolectric.buildActivity(EmailPolicyActivity.class, intent).setup().get();
        LinearLayout list = screen.findViewById(ViewIds.email_policy_list);
        // waitFor polls until the list holds one row per policy or 15 seconds pass, and returns
        // whether the condition was met.
        assertTrue("timed out", SignedInApp.waitFor(() -> list.getChildCount() == policies.length, 15000));
        assertTrue(((CheckBox) list.getChildAt(0)).getText().length() > 0);

        ((CheckBox) list.getChildAt(0)).setChecked(true);
        screen.findViewById(ViewIds.email_policy_submit).performClick();
        // The screen finishing marks that the submit has been handled, so the fetch below can see
        // the result.
        assertTrue("timed out", SignedInApp.waitFor(screen::isFinishing, 15000));

        EmailPolicyDisclaimer[] saved = service.fetchAccount("policy-user", app.getAppId(), null)
                .getEmailPolicy().getPolicies();
        // Compared against Boolean objects, so a null answer fails: the unticked second box must
        // come back explicitly FALSE, not unanswered.
        assertEquals(Boolean.TRUE, saved[0].getAccepted());
        assertEquals(Boolean.FALSE, saved[1].getAccepted());

        // a user who answered the first policy before, and not the second, revokes the first and
        // grants the second: two requests, reported once
        service.sendRequest(new PolicyAcceptanceRequest("mixed-user", app.getAppId(), new PolicyAcceptanceRequest.PolicyAcceptance[] {
                new PolicyAcceptanceRequest.PolicyAcceptance(true, policies[0].getDisclaimerId())}), false, null);
        // Fetched after the direct request, so the screen opens with the first policy already
        // accepted for this user.
        EmailPolicyDisclaimer[] mixed = service.fetchAccount("mixed-user", app.getAppId(), null).getEmailPolicy().getPolicies();
        EmailPolicyActivity second = Robolectric.buildActivity(EmailPolicyActivity.class, new Intent(app, EmailPolicyActivity.class)
                .putExtra("uid", "mixed-user").putExtra("notification_message", StringRes.email_policy_saved).putExtra("policies", mixed)).setup().get();
        LinearLayout boxes = second.findViewById(ViewIds.email_policy_list);
        assertTrue("timed out", SignedInApp.waitFor(() -> boxes.getChildCount() == mixed.length, 15000));
        ((CheckBox) boxes.getChildAt(0)).setChecked(false);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        // The dialog count is taken before submitting, so only dialogs raised by this submit are
        // counted below.
        int shown = ShadowDialog.getShownDialogs().size();
        second.findViewById(ViewIds.email_policy_submit).performClick();
        // both answers reach the server before the screen's looper runs
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !Boolean.FALSE.equals(
                service.fetchAccount("mixed-user", app.getAppId(), null).getEmailPolicy().getPolicies()[0].getAccepted()); ) {
            // Polls every 50 ms for up to 15 seconds, stopping once the server reports the first
            // policy as declined.
            Thread.sleep(50);
        }
        SignedInApp.settle(1000);
        // Exactly one more dialog: the two requests are reported together once.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
