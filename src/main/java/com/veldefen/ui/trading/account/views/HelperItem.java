/*
 * Adapts a terms controller into a step. The controller supplies the view and checked state and
 * reports changes through onChecked, which is forwarded to the step listener.
 */
package com.veldefen.ui.trading.account.views;

import android.content.Context;
import android.view.View;

import unnamed.StringRes;
import unnamed.TermsDisclaimerController;

public class HelperItem extends ViewItem implements TermsDisclaimerController.CheckedListener {

    public final TermsDisclaimerController presenter;

    public HelperItem(Context context, OnChangeListener listener) {
        super(context, listener);
        presenter = new TermsDisclaimerController(context, this);
    }

    @Override
    public void onChecked(boolean isAccepted) {
        // Passes the controller's value on unchanged, with this item as the source.
        if(listener!=null) listener.onStateChanged(this, isAccepted);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(StringRes.termsTitle);
    }

    @Override
    public View createView() {
        return presenter.getView();
    }

    @Override
    public boolean isAccepted() {
        return presenter.isChecked();
    }

    public void refresh(){

        // Delegates entirely to the controller.
        presenter.submitAgreement();

    }

}
