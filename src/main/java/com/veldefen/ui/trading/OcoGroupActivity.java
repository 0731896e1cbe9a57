/*
 * Builds, entirely in code, a screen for creating an OCO or a contingency order group. onCreate
 * checks canProceed and the zoom setting, then lays out a RelativeLayout with a frame (id 2) that
 * holds the OcoOrderDialogFragment above a bottom button bar (id 55). The account comes from the
 * provider id and username extras, and an optional array of contingency ids both feeds the
 * fragment and chooses the title. Confirm calls submitOrder on the fragment and then finishes,
 * while cancel only finishes.
 */
package com.veldefen.ui.trading;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.HoloButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.OcoOrderDialogFragment;
import unnamed.StringRes;
import unnamed.StyleIds2;

/**
 * Activity for creating a group of OCO orders.
 */
public class OcoGroupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!canProceed()) {
            return;
        }

        // A zoom of -1 sends the user to the app's splash activity and ends this one before any
        // layout is built.
        if(getUserSession().getAppConfig().getZoom() == -1) {
            startActivity(new Intent().setClass(this, getAppInstance().getSplashActivityClass()));
            finish();
            return;
        }

        final RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ids are fixed by hand: 1 for the root, 2 for the fragment container used in the
        // transaction below, and 55 for the button bar.
        rl.setId(1);
        rl.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        setContentView(rl);

        actionBar.setDisplayOptions(14);

        //embedded fragment
        final OcoOrderDialogFragment fragment;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The frame is placed above view 55, the button bar added later; RelativeLayout resolves
        // the rule at layout time, so the order in which they are added does not matter.
        params.addRule(RelativeLayout.ABOVE, 55);
        frameLayout.setLayoutParams(params);
        rl.addView(frameLayout);

        final String accountId;
        final String userId;
        final List<String> ids = new ArrayList<String>();

        //create the fragment that holds the OCO form details
        {
            accountId = getIntent().getStringExtra("tradingProviderId");
            userId = getIntent().getStringExtra("tradingProviderUsername");
            VeldeFenTradingAccount refAccount = getUserSession().getTradingClientOf().findAccount(accountId, userId);

            // Without the extra, ids stays empty and the screen is treated as a plain OCO group.
            if (getIntent().hasExtra("contingencyIdsArray")) {
                String[] ids_temp = getIntent().getStringArrayExtra("contingencyIdsArray");
                Collections.addAll(ids, ids_temp);
            }

            // A missing account stops here with a toast, so no fragment and no buttons are
            // created.
            if(refAccount == null) {
                Toast.makeText(this, AbstractBaseApplication.resources.getString(StringRes.accountNotFound), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            boolean contingiencyOrder = !ids.isEmpty();
            // The display options set earlier are overwritten now that an account is known.
            actionBar.setDisplayOptions(12);
            if (contingiencyOrder) {
                actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.contingencyOrdersTitle));
            } else {
                actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.ocoOrdersTitle));
            }

            // The fragment receives the contingency ids, the account and the trading client, with
            // two null arguments.
            fragment = new OcoOrderDialogFragment(ids, refAccount, null, null, getUserSession().getTradingClientOf());
            // The fragment goes into container 2 under the tag "OCO".
            getSupportFragmentManager().beginTransaction().add(2, fragment, "OCO").commit();
        }


        //create button bar
        {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ll.setLayoutParams(params);
            ll.setId(55);
            // A weight sum of 2, with each button at width 0 and weight 1, gives each button half
            // of the bar.
            ll.setWeightSum(2);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            rl.addView(ll);


            // The themed context applies the holo button style to both buttons created from it.
            ContextThemeWrapper context = new ContextThemeWrapper(this, StyleIds2.HOLO_BUTTON_STYLE);
            HoloButton button;

            button = new HoloButton(context);
            button.setText(AbstractBaseApplication.resources.getString(StringRes.submitOco));
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            final HoloButton confirmButton = button;

            button = new HoloButton(context);
            button.setText(AbstractBaseApplication.resources.getString(StringRes.cancel));
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            final HoloButton cancelButton = button;

            // Confirm is added first, so it sits on the left and cancel on the right.
            ll.addView(confirmButton);
            ll.addView(cancelButton);


            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity finishes right after submitOrder returns; nothing here waits
                    // for the outcome of the submission.
                    fragment.submitOrder();
                    finish();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }
}
