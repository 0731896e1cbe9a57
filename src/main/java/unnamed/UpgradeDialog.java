/*
 * Builds a two-button alert from a title and string resources. The user's feature type and whether
 * credentials are stored pick both the positive button's label and the screen it starts. The
 * choice is made once, when the dialog is built.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.inapppurchase.NewVeldefenPurchaseActivity;

/**
 * Tells the user a feature is not part of the account and offers the way to it: free users with
 * credentials go to the purchase screen, users without credentials to login. Cancel only closes.
 */
public class UpgradeDialog {
    private final Activity activity;
    private final UserAccount services;
    private final UserAccount settings;

    public UpgradeDialog(Activity activity, UserAccount services, UserAccount settings) {
        this.activity = activity;
        this.services = services;
        this.settings = settings;
    }

    public void show(String title, int messageRes, int buttonRes) {
        // settings wins when both are given; one of the two must be non-null, because the feature
        // type is read from it below.
        final UserAccount user = settings != null ? settings : services;
        ThemedAlertDialog alert = new ThemedAlertDialog(activity);
        alert.setTitle(title);
        alert.setMessage(activity.getResources().getString(messageRes));
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(StringRes.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The feature type is compared as text with FREE's name; any other type, or a free user
        // without credentials, gets the login label and target instead of buttonRes.
        final boolean canPurchase = FeatureTypeEnum.FREE.toString().equals(user.getFeatureType()) && user.isCredentialsSet();
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                activity.getResources().getString(canPurchase ? buttonRes : StringRes.login),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target comes from canPurchase as computed when the dialog was built;
                        // the account is not checked again at click time.
                        activity.startActivity(new Intent(activity,
                                canPurchase ? NewVeldefenPurchaseActivity.class : LoginActivity.class));
                    }
                });
        alert.show();
    }
}
