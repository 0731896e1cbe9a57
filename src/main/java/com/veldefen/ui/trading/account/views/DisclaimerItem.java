/*
 * Runs a disclaimer-acceptance step. The constructor starts an asynchronous notice load. The
 * result callback stores the disclaimer and the accepted flag, then posts the view updates to the
 * main handler. The inner layout stacks an intro text, a web view, a loading panel and a checkbox.
 * The load result and checkbox clicks both reach the listener through setAccepted. Loading can
 * finish before or after createView, so the callback must cope with a null layout, and the layout
 * reads an already loaded disclaimer when it is built and attached.
 */
package com.veldefen.ui.trading.account.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.util.LinkifyCompat;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.login.DisclaimerWebView;
import com.veldefen.ui.login.ScrollBridge;
import com.veldefen.ui.views.CustomCheckableItemView;

import unnamed.AppNavigation;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.TradingNoticeHelper;
import unnamed.ViewStyles;

public class DisclaimerItem extends ViewItem {
    public DisclaimerLayout layout;
    public Disclaimer disclaimer;

    public String label;
    public boolean accepted;

    public DisclaimerItem(Context context, String label, OnChangeListener listener) {
        super(context, listener);
        this.label = label;
        // Runs before any layout exists, so the loading panel shows through its initial visibility
        // in setupViews, not through showLoading.
        loadDisclaimer();
    }

    @Override
    public String getTitle() {
        // Fixed literal, unlike the other items' resource titles.
        return "Disclaimer";
    }

    @Override
    public View createView() {
        if(layout==null){
            layout = new DisclaimerLayout(context);
            int padding = (int)(5*AbstractBaseApplication.density);
            layout.setPadding(padding, padding, padding, padding);
        }
        return layout;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    public final void setAccepted(boolean isAccepted){
        accepted = isAccepted;
        // The listener gets isAccepted(), so it always matches the field just set.
        if(listener!=null) listener.onStateChanged(this, isAccepted());

    }

    public Disclaimer getDisclaimer(){
        return disclaimer;
    }

    public final void loadDisclaimer(){
        if(layout!=null) layout.showLoading();
        TradingNoticeHelper.DisclaimerCallback disclaimerCallback = new TradingNoticeHelper.DisclaimerCallback() {
            @Override
            public void onResult(Disclaimer disclaimer, boolean accepted) {
                // A null disclaimer changes nothing, so the loading panel stays visible and the
                // step is not accepted.
                if(disclaimer!=null){
                    if(accepted){
                        acceptDisclaimer(disclaimer);
                    }else{
                        rejectDisclaimer(disclaimer);
                    }

                }
            }
        };
        new TradingNoticeHelper().loadNoticeAsync(context, disclaimerCallback);
    }

    public final void acceptDisclaimer(final Disclaimer disclaimer){
        // Fields change at once, while view changes are posted to mainHandler so the layout is
        // only touched from the main thread.
        accepted = true;
        this.disclaimer = disclaimer;
        {
            AbstractBaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(layout!=null){
                        layout.textView.setText(Html.fromHtml(layout.getDisclaimerText()));
                        layout.hideLoading();
                        layout.webView.loadDisclaimer(DisclaimerItem.this.disclaimer, layout);
                        layout.updateCheckBox();
                    }
                    // Runs even without a layout, so the listener learns the result before
                    // createView is ever called.
                    setAccepted(true);
                }
            });
        }
    }

    public final void rejectDisclaimer(final Disclaimer disclaimer){
        this.disclaimer = disclaimer;
        accepted = false;
        {
            AbstractBaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(layout!=null){
                        // Rejected text is the intro followed by the not-accepted notice.
                        layout.textView.setText(Html.fromHtml(layout.getFullText()));
                        layout.hideLoading();
                        layout.webView.loadDisclaimer(disclaimer, layout);
                        layout.updateCheckBox();
                    }
                    setAccepted(false);
                }
            });
        }
    }

    /**
     * Lays out its views by RelativeLayout rules keyed to the ids 1 to 4. It reads the enclosing
     * item's disclaimer, accepted flag and setAccepted.
     */
    public class DisclaimerLayout extends RelativeLayout implements ScrollBridge.ScrollListener {

        public TextView textView;
        public DisclaimerWebView webView;
        public CustomCheckableItemView checkBox;
        public View loadingView;

        public DisclaimerLayout(Context context) {
            super(context);
            setupViews();
        }

        public final void setupViews(){

            // Plain text at first; a later load result replaces it with HTML parsed by
            // Html.fromHtml.
            String disclaimerStr = getDisclaimerText();
            {
                textView = new TextView(getContext());
                textView.setLinksClickable(true);
                textView.setText(disclaimerStr);
                LinkifyCompat.addLinks(textView, Linkify.WEB_URLS);
                textView.setLinkTextColor(AppNavigation.getAppState().getLinkColor());
                textView.setClickable(true);
                // fixed ids referenced by the layout rules below
                textView.setId(1);
                ViewStyles.applyDefaultTheme(textView);
            }

            {
                loadingView = inflate(context, ResourceIds4.loadingLayout, null);
                loadingView.setId(2);
                // Hidden from the start only if the load finished before this layout was built.
                loadingView.setVisibility(getDisclaimer() == null ? VISIBLE : GONE);
            }

            {
                webView = new DisclaimerWebView(getContext());
                webView.setId(3);
                webView.setThemeEnabled(true);
            }

            {
                TextView textView = new TextView(getContext());
                textView.setText(AbstractBaseApplication.resources.getString(StringRes.disclaimerAcceptLabel));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                ViewStyles.applyDefaultTheme(textView);

                checkBox = new CustomCheckableItemView(getContext());
                checkBox.setContent(textView);
                checkBox.setId(4);
                // Toggles first, then reports the new state, so unchecking makes the step not
                // accepted.
                checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.toggle();
                        setAccepted(checkBox.isChecked());
                    }
                });
                // checkBox must already be assigned, because updateCheckBox reads it and the
                // current accepted flag.
                updateCheckBox();
            }

            {
                // The web view fills the space between the intro text and the checkbox.
                LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(ABOVE, checkBox.getId());
                layoutParams2.addRule(BELOW, textView.getId());
                webView.setLayoutParams(layoutParams2);
            }

            {
                RelativeLayout.LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams3.addRule(ALIGN_PARENT_BOTTOM);
                checkBox.setLayoutParams(layoutParams3);
            }

            {
                // A fixed 150 dp panel in the web view's slot; at density 3.0 it is 450 px tall.
                int dimen2 = (int) (150 * AbstractBaseApplication.density);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dimen2);
                params.addRule(ABOVE, checkBox.getId());
                params.addRule(BELOW, textView.getId());
                loadingView.setLayoutParams(params);
            }

            addView(textView);
            addView(webView);

            addView(checkBox);
            // Added last, so it is drawn over the web view that shares its slot.
            addView(loadingView);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Loads the web content on each attach when a disclaimer is already known, which
            // covers a load that finished before the view existed.
            if(getDisclaimer()!=null){
                webView.loadDisclaimer(getDisclaimer(), this);
            }
        }


        public final String getDisclaimerText(){
            Resources res = AbstractBaseApplication.resources;
            String name = label;
            String disclaimer = "";
            // The intro resource is formatted with a fixed name argument and is the only text
            // returned.
            disclaimer += res.getString(StringRes.disclaimerIntro, "Acmetrade");
            return disclaimer;
        }

        public final String getFullText(){
            String disclaimerStr = getDisclaimerText();
            // The empty HTML paragraphs add blank space between the intro and the notice once
            // parsed.
            disclaimerStr += "<p/> <p/> <p/>"+context.getResources().getString(StringRes.disclaimerNotAccepted);
            return  disclaimerStr;
        }


        public void showLoading() {
            loadingView.setVisibility(VISIBLE);
        }

        public void hideLoading(){
            loadingView.setVisibility(GONE);
        }

        public void updateCheckBox(){
            checkBox.setChecked(isAccepted());
            // Shown on every update, whatever the accepted state.
            checkBox.setVisibility(VISIBLE);
        }

        @Override
        public void onScrollEnd() {

        }
    }
}
