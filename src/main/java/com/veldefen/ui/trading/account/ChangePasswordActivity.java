/*
 * Opens a password-change form for one trading account, identified by the "tradingProviderId" and
 * "tradingProviderUsername" extras. onCreate looks the account up through the session's trading
 * client. If the account is missing, it shows a toast and finishes. Otherwise showForm builds a
 * FrameLayout hosting a PasswordChangeDialog fragment, makes it the content view and then sets the
 * title.
 */
package com.veldefen.ui.trading.account;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.BaseActivity;

import unnamed.AppNavigation;
import unnamed.PasswordChangeDialog;
import unnamed.StringRes;

public class ChangePasswordActivity extends BaseActivity {

    private void setupTitle() {
        actionBar.setDisplayOptions(14);
        actionBar.setTitleResource(StringRes.change_password);
    }

    public final ViewGroup createFormLayout(VeldeFenTradingAccount account) {
        final FrameLayout layout = new FrameLayout(this);

        layout.setBackgroundColor(AppNavigation.getAppState().getDecimals());
        // A fixed id lets the fragment manager find the fragment in this container by id.
        layout.setId(1);

        FragmentManager groom = getSupportFragmentManager();
        // The dialog fragment is added only if the container does not already hold one, so
        // repeated calls do not stack copies.
        if (groom.findFragmentById(layout.getId()) == null) {
            FragmentTransaction transaction = groom.beginTransaction();
            transaction.add(layout.getId(), new PasswordChangeDialog(account, getUserSession().getTradingClientOf()));
            transaction.commit();
        }
        return layout;
    }

    public final void showForm(VeldeFenTradingAccount account) {
        this.setContentView(createFormLayout(account));
        setupTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setPageTitle(this.getResources().getString(StringRes.change_password));
        super.onCreate(savedInstanceState);
        if (!canProceed()) {
            return;
        }
        Bundle extras = this.getIntent().getExtras();
        String aliasToUse = extras.getString("tradingProviderUsername");
        String identifier = extras.getString("tradingProviderId");
        // The id and the username from the extras together select the account. A null result ends
        // the activity below.
        VeldeFenTradingAccount account = getUserSession().getTradingClientOf().findAccount(identifier, aliasToUse);
        if (account == null) {
            Toast.makeText(this, StringRes.account_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.showForm(account);
    }

}
