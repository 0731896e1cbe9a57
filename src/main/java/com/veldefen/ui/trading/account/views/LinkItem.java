/*
 * Shows an account summary with a button that opens the stored URL in another app, and always
 * counts as accepted. The summary view is built lazily and cached. Building it reads account, so
 * setAccount must run before createView, and also before getTitle. Later setAccount calls rewrite
 * the summary text in place. setUrl only replaces the field, and the button reads the current URL
 * at click time.
 */
package com.veldefen.ui.trading.account.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.AccountCallback;
import unnamed.AppNavigation;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class LinkItem extends ViewItem {
    public AccountCallback account;
    public SummaryView contentView;
    public String url;

    public LinkItem(Context context, String url, OnChangeListener listener) {
        super(context, listener);
        this.url = url;
    }

    @Override
    public String getTitle() {
        // account must be non-null here.
        return context.getResources().getString(StringRes.linkItemTitle, account.getProvider().getDisplayName());
    }

    @Override
    public boolean isAccepted() {
        return true;
    }

    @Override
    public SummaryView createView() {
        // Built once and reused; padding is 5 dp in pixels.
        if(contentView == null){
            contentView = new SummaryView(context);
            int padding = (int)(5*AbstractBaseApplication.density);
            contentView.setPadding(padding, padding, padding, padding);
        }
        return contentView;
    }

    public void setAccount(AccountCallback account) {
        this.account = account;
        if(contentView!=null){
            Resources resources = context.getResources();
            // Same format and arguments as in buildLayout, so a refresh matches the first
            // rendering.
            String text = resources.getString(StringRes.accountSummary, account.getAccountName(), resources.getString(StringRes.accountLabel),
                    this.account.getProvider().getDisplayName());
            contentView.summaryText.setText(text);
        }
    }

    public void setUrl(String url){
        this.url = url;
    }

    public final void openLink(){
        try {
            // A null or blank URL shows a toast instead of starting an activity.
            if(!StringUtils3.isBlank(url)){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Throws ActivityNotFoundException when no app handles the URI, which the catch
                // below turns into a toast.
                context.startActivity(intent);
            }else{
                Toast.makeText(context, StringRes.linkMissing, Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, StringRes.noBrowserFound, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public class SummaryView extends RelativeLayout {

        public TextView summaryText;

        public SummaryView(Context context) {
            super(context);
            buildLayout();
        }

        public final void buildLayout() {
            // With this as root, the inflated layout is attached under this view, and
            // getChildAt(0) gets its top container.
            ViewGroup rootView = (ViewGroup) View.inflate(context, ResourceIds4.linkSummaryLayout, this);
            ViewGroup contentView = (ViewGroup) rootView.getChildAt(0);

            View linkFeedbackBtn = contentView.findViewById(ViewIds.linkButton);
            linkFeedbackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the enclosing item's openLink, so a URL set later is used.
                    openLink();
                }
            });

            {
                summaryText = (TextView) contentView.findViewById(ViewIds.summaryText);
                Resources resources = getResources();
                String summaryStr = resources.getString(StringRes.accountSummary, account.getAccountName(), resources.getString(StringRes.accountLabel),
                        account.getProvider().getDisplayName());
                summaryText.setText(summaryStr);

                String feedbackButtonLabel = resources.getString(StringRes.openLinkLabel, account.getProvider().getDisplayName());
                ((TextView)contentView.findViewById(ViewIds.linkButton)).setText(feedbackButtonLabel);
                ((TextView)contentView.findViewById(ViewIds.linkButton)).setTextColor(AppNavigation.getAppState().getAccentColor());

                // The account label is reused as the argument of the hint text.
                String appId = resources.getString(StringRes.accountLabel);
                TextView appIdTextView = (TextView) contentView.findViewById(ViewIds.hintText);
                appIdTextView.setText(resources.getString(StringRes.accountHint, appId));
            }

            // Only direct children whose class is exactly TextView get the theme; subclasses such
            // as Button, and nested views, are skipped because equals compares exact classes.
            int count = contentView.getChildCount();
            for(int i = 0; i < count; i++){
                View child = contentView.getChildAt(i);
                Class<?> cls = child.getClass();
                if (cls.equals(TextView.class)) {
                    TextView textView = (TextView) child;
                    ViewStyles.applyDefaultTheme(textView);
                }
            }
        }
    }
}
