/*
 * Supplies an account step showing one padded text view with the account's name or a login
 * message, and always counts as accepted. setAccount may run before createView, so the stored
 * account fills the text when the view is built, or after it, so the built view is updated at
 * once.
 */
package com.veldefen.ui.trading.account.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.AccountCallback;
import unnamed.StringRes;
import unnamed.ViewStyles;

public class AccountItem extends ViewItem {
    public AccountCallback account;
    public TextView textView;

    public AccountItem(Context context, OnChangeListener listener) {
        super(context, listener);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(StringRes.accountLabel);
    }

    @Override
    public View createView() {
        // Built once and cached, so each call returns the same view.
        if(textView == null){
            textView = new TextView(context);
            ViewStyles.applyDefaultTheme(textView);
            // Five density-independent units in pixels; at density 2.0 this is 10 px.
            int padding = (int)(5*AbstractBaseApplication.density);
            textView.setPadding(padding, padding, padding, padding);
            if(account!=null){
                textView.setText(context.getResources().getString(StringRes.accountDetails, account.getAccountName()));
            }
        }
        return textView;
    }

    @Override
    public boolean isAccepted() {
        return true;
    }

    public void setAccount(AccountCallback account, boolean isLogin) {
        this.account = account;
        if(textView!=null){
            if(isLogin){
                textView.setText(context.getResources().getString(StringRes.accountLoginMessage));
            }else{
                // When isLogin is false, account must be non-null because its name is read here.
                textView.setText(context.getResources().getString(StringRes.accountDetails, account.getAccountName()));
            }
        }
    }
}
