/*
 * Opens the report screen for one trading account. createIntent packs the account's trading user
 * name and provider ID into extras, and onCreate looks the account up again from those two values.
 * If the lookup finds nothing, a toast is shown and the activity finishes. Otherwise a full-screen
 * container is created in code and a ReportFragment for the account is added to it.
 */
package com.veldefen.ui.trading.account.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import unnamed.StringRes;

public class ReportActivity extends BaseActivity {
    public static Intent createIntent(VeldeFenTradingAccount veldeFenTradingAccount) {
        Intent intent = new Intent(AbstractBaseApplication.appContext, ReportActivity.class);
        intent.putExtra("account_trading_user_name", veldeFenTradingAccount.getTradingUsername());
        intent.putExtra("account_trading_provider_id", veldeFenTradingAccount.getProviderId());
        return intent;
    }

    @Override // com.veldefen.ui.BaseActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When canProceed refuses, the activity closes before reading any extras.
        if (!canProceed()) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        String string = extras.getString("account_trading_user_name");
        String string2 = extras.getString("account_trading_provider_id");
        // findAccount takes the provider ID first and the user name second, the reverse of the
        // order in which the extras are read.
        VeldeFenTradingAccount account = getUserSession().getTradingClientOf().findAccount(string2, string);
        if (account == null) {
            Toast.makeText(this, StringRes.accountNotFound, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        View frameLayout = new FrameLayout(this);
        // The fixed ID 1 lets the fragment transaction below find the container.
        frameLayout.setId(1);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
        ReportFragment reportFragment = new ReportFragment(account);
        // commitAllowingStateLoss commits even if the activity state has already been saved, so no
        // exception is thrown in that case.
        getSupportFragmentManager().beginTransaction().add(frameLayout.getId(), reportFragment, "ReportFragment").commitAllowingStateLoss();
        actionBar.setDisplayOptions(14);
        actionBar.setTitleResource(StringRes.reportTitle);
    }
}
