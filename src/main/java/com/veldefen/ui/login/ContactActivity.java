/*
 * Shows a contact screen built from the active config's theme options. The subtitle text is split
 * on "<br />" into lines, and the last email address found in them becomes a clickable span. The
 * hint and tooltip texts are rendered as HTML in their own views. Tapping the address lists the
 * installed apps that handle a plain-text ACTION_SEND and whose label contains "mail", then
 * launches the chosen one with the address and a subject already filled in. The screen closes at
 * once when the theme has no title.
 */
package com.veldefen.ui.login;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import unnamed.AppNavigation;
import unnamed.ArrayUtils;
import unnamed.ChartStyle;
import unnamed.PairAdapter;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.TextOptions;
import unnamed.ThemedAlertDialog;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class ContactActivity extends BaseActivity {

    private boolean isEmailAddress(String token) {
        final Matcher matcher = AbstractRegistrationActivity.EMAIL_PATTERN.matcher(token);
        return matcher.find();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so none of the view lookups below run on this path.
        if (!canProceed()) {
            return;
        }

        setContentView(ResourceIds4.activityContact);

        View root = findViewById(ViewIds.contactRoot);
        ChartStyle as = AppNavigation.getAppState();
        root.setBackgroundColor(as.getDecimals());
        setupActionBarDelegate();

        TextView cnTView = (TextView) findViewById(ViewIds.contactHeader);
        ViewStyles.applyDefaultTheme(cnTView);
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            cnTView.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }

        // A missing title ends the screen before any text view is filled.
        final TextOptions o = getAppInstance().getActiveConfig().getTheme();
        if (o.getTitle() == null) {
            finish();
            return;
        }

        String publishDate = o.getHint();
        final String subtitle = o.getTooltip();

        final StringBuilder builder = new StringBuilder();
        // Splits on this exact tag only, so "<br>" or "<br/>" stay inside a token. Each piece is
        // trimmed and written on its own line.
        final String tokens[] = o.getSubtitle().split("<br />");
        String tmpMail = "";
        for (int i = 0; i < tokens.length; i++) {
            String trimmed = tokens[i].trim();
            builder.append(trimmed);
            builder.append("\n");
            // Every token that holds an address overwrites tmpMail, so the last address wins.
            // group() keeps only the matched part, so surrounding words are dropped.
            if (isEmailAddress(trimmed)) {
                final Matcher matcher = AbstractRegistrationActivity.EMAIL_PATTERN.matcher(trimmed);
                matcher.find();
                tmpMail = matcher.group();
            }
        }

        final SpannableString s = new SpannableString(builder.toString());
        // Copied into a final local so that the anonymous span can capture it.
        final String email = tmpMail;
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                final PackageManager pm = getPackageManager();
                // Queried before the extras are added, which does not matter because only the
                // action and type decide which activities resolve.
                final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AbstractBaseApplication.resources.getString(StringRes.contactEmailSubject));
                // keep only apps whose label mentions mail
                for (int i = matches.size() - 1; i >= 0; i--) {
                    // Walking backwards keeps a removal from shifting entries not yet visited. The
                    // check ignores case, so a label with only "Mail" is kept.
                    String label = matches.get(i).loadLabel(pm).toString();
                    if (!label.toLowerCase(Locale.ROOT).contains("mail")) {
                        matches.remove(i);
                    }
                }
                ArrayUtils.removeNulls(matches);
                List<Pair<String, Drawable>> labelAndIcons = new ArrayList<>();
                // labelAndIcons is built in the same order as matches, so a row index picked in
                // the dialog is also an index into matches.
                for (ResolveInfo info : matches) {
                    Pair<String, Drawable> pair = new Pair<>(info.loadLabel(pm).toString(), info.loadIcon(pm));
                    labelAndIcons.add(pair);
                }
                AlertDialog.Builder appBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ContactActivity.this, ThemedAlertDialog.getThemeResId()));
                appBuilder.setTitle(StringRes.contact);

                PairAdapter adapter = new PairAdapter(ContactActivity.this, ResourceIds4.itemPairRow, labelAndIcons);
                // -1 shows the list with no row preselected.
                int selectedItem = -1;
                appBuilder.setSingleChoiceItems(adapter, selectedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final String className = matches.get(which).activityInfo.name;
                                final String pkgName = matches.get(which).activityInfo.packageName;
                                // Naming the component sends the intent straight to the chosen
                                // activity instead of the system chooser.
                                emailIntent.setComponent(new ComponentName(pkgName, className));
                                startActivity(emailIntent);
                                dialog.dismiss();
                            }
                        });
                AlertDialog ad = appBuilder.create();
                ad.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link look first, and the colour set afterwards
                // replaces its link colour.
                super.updateDrawState(ds);
                final ChartStyle as = AppNavigation.getAppState();
                ds.setColor(as.getSizeConfigG());
            }
        };
        final int emailIndex = builder.toString().indexOf(email);
        s.setSpan(clickableSpan, emailIndex, emailIndex + email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView contactTextView = (TextView) findViewById(ViewIds.contactText);
        ViewStyles.applyDefaultTheme(contactTextView);
        contactTextView.setText(s);
        // LinkMovementMethod is what passes taps on the TextView to the clickable span.
        contactTextView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView emailTextView = (TextView) findViewById(ViewIds.emailLabel);
        ViewStyles.applyDefaultStyle(emailTextView);
        emailTextView.setText(AbstractBaseApplication.resources.getString(StringRes.email) + ":");

        TextView publishDateTextView = (TextView) findViewById(ViewIds.publishDateText);
        ViewStyles.applyDefaultTheme(publishDateTextView);
        // The theme's hint is shown here as HTML, so any tags in it become formatting.
        publishDateTextView.setText(Html.fromHtml(publishDate));

        TextView titleTextView = (TextView) findViewById(ViewIds.titleLabel);
        ViewStyles.applyDefaultStyle(titleTextView);
        titleTextView.setText(AbstractBaseApplication.resources.getString(StringRes.contact) + ":");

        TextView bodyTitleView = (TextView) findViewById(ViewIds.bodyTitleText);
        ViewStyles.applyDefaultTheme(bodyTitleView);
        bodyTitleView.setText(AbstractBaseApplication.resources.getString(StringRes.contactBody));

        TextView subtitleTextView = (TextView) findViewById(ViewIds.subtitleLabel);
        ViewStyles.applyDefaultStyle(subtitleTextView);
        subtitleTextView.setText(AbstractBaseApplication.resources.getString(StringRes.subtitle) + ":");

        TextView subtitleBodyTextView = (TextView) findViewById(ViewIds.subtitleText);
        ViewStyles.applyDefaultTheme(subtitleBodyTextView);
        subtitleBodyTextView.setText(Html.fromHtml(subtitle));

    }


}
