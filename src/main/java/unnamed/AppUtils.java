/*
 * Static helpers used across the app's screens. They build and show themed alert, confirm and
 * input dialogs, and parse short duration strings such as "3d" into milliseconds, a scale value or
 * a display label. They also hash strings, read streams into text, and run small checks against
 * the trading session and AppEnvironment2's singleton. The class keeps no state of its own apart
 * from the two static fields. Per-user choices live in SharedPreferences fetched through
 * UserWorkspaceStore for the session's settings. Each dialog helper creates a new dialog and shows
 * it straight away, so every call gives a separate window.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.bridge.Alert;
import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.WebPageActivity;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.utils.Pair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import veldefen.alerts.map.Fields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AppUtils {

    /**
     * Read once, when the class is first loaded, so AbstractBaseApplication.resources must already
     * be set before any member of AppUtils is touched.
     */
    public static String appLabel = AbstractBaseApplication.resources.getString(StringRes.appLabel);
    /**
     * A single factory created at class load and shared by every caller, instead of one created
     * per parse.
     */
    public static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    /**
     * True only when the app config has status info, that info asks for the interests page, and
     * the per-user flag "user_interest_page_shown" is still unset. This method never sets the
     * flag, so it keeps returning true until other code stores it.
     */
    public static boolean needsInterestPage(Context context, BaseTradingSession currentSession) {
        if (currentSession.getAppConfig().getContext().getStatusInfo() == null) {
            return false;
        }

        if (!currentSession.getAppConfig().getContext().getStatusInfo().isShowInterestsPage()) {
            return false;
        }

        SharedPreferences userPrefs = UserWorkspaceStore.getUserPreferences(context, currentSession.getSettings());
        return !userPrefs.getBoolean("user_interest_page_shown", false);
    }

    /**
     * A title id of 0 means no title is set. The message is always looked up from the application
     * resources, not from the given context.
     */
    public static void showMessageDialog(Context context, int titleResId, int messageResId) {

        ThemedAlertDialog dialog = new ThemedAlertDialog(context);

        if (titleResId != 0) {
            dialog.setTitle(titleResId);
        }

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setMessage(AbstractBaseApplication.resources.getString(messageResId));

        dialog.show();

    }

    /**
     * A null context returns without showing anything. A null or empty title leaves the dialog
     * untitled, and the message may be any styled CharSequence.
     */
    public static void showTitledDialog(Context context, String title, CharSequence message) {

        if (context == null) {
            return;
        }
        ThemedAlertDialog dialog = new ThemedAlertDialog(context);

        if (title != null && !"".equals(title)) {
            dialog.setTitle(title);
        }

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dismiss listener is deliberately empty, so dismissing has no side effect beyond
        // closing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //Do nothing
            }
        });

        dialog.setMessage(message);

        dialog.show();
    }

    /**
     * Inside a BaseActivity the dialog is managed by the activity through dialog id 1, with the
     * title and message passed as bundle extras. Empty values are left out of the bundle, so the
     * activity sees no key for them. Any other context falls back to showTitledDialog, which also
     * copes with a null context.
     */
    public static void showDialogWithBundle(Context context, String title, String message) {

        if (context instanceof BaseActivity) {
            Bundle dialogBundle = new Bundle();

            if (title != null && !"".equals(title)) {
                dialogBundle.putString("com.veldefen.extra_dialog_title", title);
            }

            if (message != null && !"".equals(message)) {
                dialogBundle.putString("com.veldefen.extra_dialog_message", message);
            }

            ((BaseActivity) context).showDialog(1, dialogBundle);

        } else {
            showTitledDialog(context, title, message);
        }
    }

    /**
     * Trading is offered for a workspace that belongs to a trading account, and only while the
     * user's settings allow trading.
     */
    public static boolean isTradingEnabled(AccountRecord details, BaseTradingSession session) {
        return details != null && details.getAccount() != null && session != null
                && session.getSettings().isTradingEnabled();
    }

    /**
     * A workspace is the active one when the current session holds it under its title.
     */
    public static boolean isActiveWorkspace(Workspace ws, BaseTradingSession session) {
        // Compares by reference, so a different Workspace object with the same title does not
        // count as active. ws must be non-null because its title is read before the session check
        // can help.
        return session != null && session.findWorkspace(ws.getTitle()) == ws;
    }

    /**
     * Starts a new NftaSubscriptionTask only when the workspace has NFTA enabled and the session
     * exists and reports ready. The result tells the caller whether a task was launched, and each
     * qualifying call launches another one.
     */
    public static boolean runAsyncIfEnabled(Workspace ws, BaseTradingSession currentSession) {
        boolean nftaEnabled;
        
        nftaEnabled = ws != null && ws.getBasicWorkspace().isNftaEnabled() && currentSession != null && currentSession.isReady();
        
        if (nftaEnabled) {
            new NftaSubscriptionTask(currentSession).execute();
        }

        return nftaEnabled;

    }

    /**
     * Only the positive button reaches the listener, which runs before the dialog is dismissed.
     * The negative button just closes the dialog.
     */
    public static void showConfirmDialog(Context context, int titleResId, int messageResId, int positiveButtonResId, int negativeButtonResId,
                                         final DialogInterface.OnClickListener listener) {

        ThemedAlertDialog dialog = new ThemedAlertDialog(context);

        if (titleResId != 0) {
            dialog.setTitle(titleResId);
        }

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(positiveButtonResId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(negativeButtonResId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setMessage(AbstractBaseApplication.resources.getString(messageResId));

        dialog.show();

    }

    /**
     * Unlike showConfirmDialog, both buttons forward to the listener with their own button id, so
     * the listener must tell BUTTON_POSITIVE from BUTTON_NEGATIVE itself. The cancelable flag
     * controls both back-press and outside-touch cancelling, and cancelling that way never
     * notifies the listener.
     */
    public static void showCancelableConfirmDialog(Context context, int titleResId, int messageResId, int positiveButtonResId, int negativeButtonResId, boolean cancelable, final DialogInterface.OnClickListener listener) {

        ThemedAlertDialog dialog = new ThemedAlertDialog(context);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);

        if (titleResId != 0) {
            dialog.setTitle(titleResId);
        }

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(positiveButtonResId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(negativeButtonResId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        dialog.setMessage(AbstractBaseApplication.resources.getString(messageResId));

        dialog.show();

    }

    /**
     * Offers a single button, and the listener always receives BUTTON_POSITIVE regardless of the
     * id Android passes in.
     */
    public static void showOptionDialog(Context context, int titleResId, int messageResId, int confirmButtonResId, boolean cancelable, final DialogInterface.OnClickListener listener) {

        ThemedAlertDialog dialog = new ThemedAlertDialog(context);

        if (titleResId != 0) {
            dialog.setTitle(titleResId);
        }

        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(confirmButtonResId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        dialog.setMessage(AbstractBaseApplication.resources.getString(messageResId));

        dialog.show();

    }

    /**
     * Same as showOptionDialog but the button is labelled with the standard OK string and the
     * dialog stays cancelable by default.
     */
    public static void showSimpleConfirmDialog(Context context, int titleResId, int messageResId, final DialogInterface.OnClickListener listener) {

        ThemedAlertDialog dialog = new ThemedAlertDialog(context);

        if (titleResId != 0) {
            dialog.setTitle(titleResId);
        }

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        dialog.setMessage(AbstractBaseApplication.resources.getString(messageResId));

        dialog.show();

    }

    /**
     * Despite the name, this shows an InputDialog whose text input is limited to 100 characters,
     * with the given hint. Only the positive button notifies the listener, which receives the
     * dialog so it can read the entered text before it is dismissed.
     */
    public static void showProgressDialog(Context context, String title, String hintString, String message, int positiveButtonResId, int negativeButtonResId, boolean cancelable, final DialogInterface.OnClickListener listener) {

        InputDialog dialog = new InputDialog(context);

        dialog.setInputLength(100);
        dialog.setHint(hintString);

        dialog.setTitle(title);

        dialog.setMessage(message);

        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(positiveButtonResId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(negativeButtonResId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Delegates to a DialogHelper built from the activity's application, its service locator and
     * user config, which decides how the two message ids and the URL are used.
     */
    public static void openDetailPage(String url, int confirmMessageId, int noConfirmMessageId, BaseActivity baseActivity) {

        AbstractBaseApplication appInstance = baseActivity.getAppInstance();

        AppEnvironment2 appEnv = appInstance.getServiceLocator();

        DialogHelper dialogHelper = new DialogHelper(baseActivity, appEnv, appInstance.getUserConfig());

        dialogHelper.showConfirmDialog(url, confirmMessageId, noConfirmMessageId);
    }

    /**
     * Must be called while the parser sits on a START_TAG, otherwise IllegalStateException is
     * thrown. Depth counting returns only after the END_TAG that matches the starting element, so
     * nested children are skipped too, and the parser is left positioned on that END_TAG.
     */
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Skip until the matching end tag
        int depth = 1;
        while (depth != 0) {
            int next = parser.next();
            if (next == XmlPullParser.START_TAG) {
                depth++;
            } else if (next == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /**
     * Returns false when there is no user or no group. Otherwise the group's platform is compared
     * with the broker host through isHostDifferent.
     */
    public static boolean hasDomainMismatch() {
        UserAccount userGroup = AppEnvironment2.getInstance().getCallback();
        BrokerInfo2 brokerInfo = AppEnvironment2.getInstance().getAuthInfo();

        if (userGroup == null || userGroup.getGroup() == null) {
            return false;
        }

        final String groupPlatform = userGroup.getGroup().getPlatform();
        final String brokerPlatform = brokerInfo.getHost();

        return isHostDifferent(groupPlatform, brokerPlatform);
    }

    public static boolean isHostDifferent(final String groupPlatform, final String brokerPlatform) {
        boolean result = false;

        if (!StringUtils3.isBlank(groupPlatform) && !StringUtils3.isBlank(brokerPlatform)) {
            String myGroupPlatform = groupPlatform.startsWith("www.") ? groupPlatform.substring(4) : groupPlatform;
            result = !myGroupPlatform.equals(brokerPlatform);
        }
        return result;
    }

    /**
     * Uses ACTION_SENDTO with a mailto URI so only mail apps match. When no app can handle it,
     * nothing happens and the caller gets no signal.
     */
    public static void sendEmail(Activity activity, String email, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(emailIntent);
        }
    }

    /**
     * Returns null when a chart fragment is present or the basic quote is shown, and an empty
     * LinearLayout when the app should not start on launch. Otherwise the spinner opens at the
     * saved position.
     */
    public static View createQuoteSpinner(Object chartFragment, boolean showBasicQuote, final ResumeAware quotePage, final Activity activity, UserAccount currentUser, final List items) {

        if (chartFragment != null || showBasicQuote) {
            return null;
        }

        if (activity instanceof BaseActivity) {
            if (!((BaseActivity)activity).getAppInstance().shouldStartOnLaunch()) {
                return new LinearLayout(activity);
            }
        }

        final SharedPreferences sharedPreferences = UserWorkspaceStore.getUserPreferences(activity, currentUser);
        final String quoteSpinnerMode;
        int spinnerPosition;
        // More than two items is treated as the trading variant, which keeps its own saved
        // position under a separate key so the two lists don't overwrite each other.
        if (items.size() > 2) { // Trading.
            quoteSpinnerMode = "quoteSpinnerModeTrading";
            spinnerPosition = sharedPreferences.getInt(quoteSpinnerMode, 0);
        } else {
            quoteSpinnerMode = "quoteSpinnerMode";
            spinnerPosition = sharedPreferences.getInt(quoteSpinnerMode, 0);
        }

        AdapterView.OnItemSelectedListener onQuoteModeSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {
                // The size check repeats the one above so the selection is saved under the same
                // key it was read from. commit() writes the preference synchronously.
                if (items.size() > 2) { // Trading.
                    sharedPreferences.edit().putInt("quoteSpinnerModeTrading", itemIndex).commit();
                } else {
                    sharedPreferences.edit().putInt("quoteSpinnerMode", itemIndex).commit();
                }
                // The display mode is chosen by comparing the selected item with the localized
                // mode labels. An item that matches none of the three labels is saved but does not
                // change the mode.
                if (adapterView.getItemAtPosition(itemIndex).equals(activity.getString(StringRes.quoteModeBasic))) {
                    quotePage.onDisplayModeChanged(Workspace.DisplayMode.Basic);
                } else if (adapterView.getItemAtPosition(itemIndex).equals(activity.getString(StringRes.quoteModeTable))) {
                    quotePage.onDisplayModeChanged(Workspace.DisplayMode.Table);
                } else if (adapterView.getItemAtPosition(itemIndex).equals(activity.getString(StringRes.quoteModeTrade))) {
                    quotePage.onDisplayModeChanged(Workspace.DisplayMode.Trade);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {/* NOT USED */}
        };

        HoloSpinner.SpinnerAlignment alignment = HoloSpinner.SpinnerAlignment.CENTER;
        // A stored index can exceed the current list, for example 2 saved from a three-item list
        // that now has two items, so it falls back to 0.
        return HoloSpinner.bindSpinner(activity, items, onQuoteModeSelectedListener, null, spinnerPosition < items.size() ? spinnerPosition : 0, alignment);
    }

    public static ConfirmDialog createSelectionDialog(Activity activity, String portfolio, ConfirmDialog.ConfirmListener confirmListener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setInitialText(portfolio);
        confirmDialog.setTitle(AbstractBaseApplication.resources.getString(StringRes.selectionDialogTitle));
        // isEnabled always returns true here, so the checkbox is always shown.
        if (AppUtils.isEnabled()) {
            confirmDialog.setShowCheckBox(true);
        } else {
            confirmDialog.setShowCheckBox(false);
        }
        confirmDialog.setListener(confirmListener);
        return confirmDialog;
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Clears every notification this app has posted, not only those from one feature.
     */
    public static void cancelNotifications(Context context) {
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Copies the elements in iteration order into a new ArrayList, so later changes to the source
     * are not reflected.
     */
    public static Collection toCollection(Iterable iterable) {
        Collection result = new ArrayList();
        for (Object object : iterable) {
            result.add(object);
        }
        return result;
    }

    /**
     * Returns true once an activity has been started for the URL. When no app can open it, a long
     * toast names the URL's file extension and false is returned. Other exceptions from parsing or
     * starting propagate to the caller.
     */
    public static boolean openUrl(Context context, String itemUrl) {
        boolean success = false;
        try {
            Uri webpage = Uri.parse(itemUrl);
    
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            context.startActivity(myIntent);
            success = true;
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(
                context,
                context.getString(StringRes.noAppForFileType, MimeTypeMap.getFileExtensionFromUrl(itemUrl)),
                Toast.LENGTH_LONG
            ).show();
        }
        return success;
    }

    /**
     * Drops the last character and parses the rest, so "15m" gives 15. An empty string makes
     * substring throw, and a non-numeric prefix throws NumberFormatException.
     */
    public static int parseIntWithoutSuffix(String val) {
        return Integer.parseInt(val.substring(0, val.length()-1));
    }

    /**
     * The do/while(false) block is used only so each case can break out early to the single
     * return. Null or empty input, or an unknown unit letter, gives 0.
     */
    public static long parseDurationMillis(String duration) {
        long result = 0;

        do{
            if (duration == null || duration.isEmpty()){
                break;
            }
            // The unit letter is matched case-insensitively. The number must be a plain integer,
            // so "1.5h" throws NumberFormatException.
            int num = Integer.parseInt(duration.substring(0, duration.length()-1));
            char period = duration.toLowerCase().charAt(duration.length()-1);
            if (period == 'h'){
                // The multiplication is done in long because the constant is a long literal, so
                // "12h" gives 12 × 3600000 = 43200000 without int overflow.
                result = num * 3600000L;
                break;
            }
            if (period == 'd'){
                result = num * 86400000L;
                break;
            }
            if (period == 'm'){
                result = num * 2629746000L;
                break;
            }
            if (period == 'y'){
                result = num * 31556926000L;
                break;
            }

        }while (false);

        return result;
    }

    /**
     * Converts a duration into a scale value, defaulting to 1 for null, empty or unrecognized
     * input.
     */
    public static long durationToPercent(String duration) {
        long result = 1;

        do{
            if (duration == null || duration.isEmpty()){
                break;
            }
            int num = Integer.parseInt(duration.substring(0, duration.length()-1));
            char period = duration.toLowerCase().charAt(duration.length()-1);
            if (period == 'h'){
                // Integer division truncates, so "168h" gives 16800/672 = 25 and "1h" gives 0.
                result = num * 100/672;
                break;
            }
            if (period == 'd'){
                // "14d" gives 1400/31 = 45. Months pass through unchanged, so "6m" gives 6, and
                // years scale by 12, so "2y" gives 24.
                result = num * 100/31;
                break;
            }
            if (period == 'm'){
                result = num;
                break;
            }
            if (period == 'y'){
                result = num * 12;
                break;
            }

        }while (false);

        return result;
    }

    /**
     * Decodes the stream as UTF-8 one char at a time through a buffered reader. try-with-resources
     * closes the reader, and with it the stream. An IOException is swallowed, so the caller gets
     * whatever text was read before the failure.
     */
    public static String readStreamAsString(InputStream inputStream) {
        StringBuilder builder = new StringBuilder();
        try (Reader reader = new BufferedReader(
                new InputStreamReader(inputStream, Charset.forName(StandardCharsets.UTF_8.name())))) {
            int c = 0;
            while ((c = reader.read()) != -1) {
                builder.append((char) c);
            }
        } catch (IOException ignored) {

        }
        return builder.toString();
    }

    /**
     * The copy gets a new WorkspaceInstrument with the same full key and source but the given
     * study engine. Only display name, description, period, layout and index are copied across, so
     * any other state of the source quote is not carried over.
     */
    public static Quote2 cloneWorkspaceWith(final Quote2 src, final StudyEngine studyEngine) {

        Quote2 quote = new Quote2(new WorkspaceInstrument(src.getBasicQuote().getFullKey(), src.getBasicQuote().getSource(), studyEngine));
        quote.getBasicQuote().setDisplayName(src.getBasicQuote().getDisplayName());
        quote.getBasicQuote().setDescription(src.getBasicQuote().getDescription());
        quote.getBasicQuote().setPeriod(src.getBasicQuote().getPeriod());
        quote.getBasicQuote().setLayout(src.getBasicQuote().getLayout());
        quote.getBasicQuote().setIndex(src.getBasicQuote().getIndex());

        return quote;
    }

    /**
     * Formats the terms label from two localized link texts and turns each into a clickable span.
     * The format string must yield both texts verbatim, because each span's bounds come from
     * indexOf on the formatted label.
     */
    public static TextView setupTermsLinks(int color, final Context context, View parentView) {

        TextView tvTerms = (TextView) parentView.findViewById(ViewIds.termsText);

        // set text size and color
        ViewStyles.applyDefaultTheme(tvTerms);
        // The size is derived from the screen density, so a density of 2.0 gives a text size of 8.
        tvTerms.setTextSize(AbstractBaseApplication.density * 4);
        tvTerms.setTextColor(color);
        
        final String terms = context.getString(StringRes.termsOfUse);
        final String privacy = context.getString(StringRes.privacyPolicy);
        String termsLabel = String.format(context.getString(StringRes.termsLabelFormat), terms, privacy);

        SpannableString ss = new SpannableString(termsLabel);

        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is read at click time, not when the view is built, so a config loaded
                // later is still used. Without a configured URL the click does nothing.
                String sUrl = AppEnvironment2.getInstance().getConfig().getLegalLinks().getTermsUrl();
                if (sUrl != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, WebPageActivity.class);
                    intent.putExtra("URL", sUrl);
                    context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the span's underline and other default link styling from super, but
                // overrides its colour with the app state's link colour.
                ds.setColor(AppNavigation.getAppState().getLinkColor());
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The disclaimer is stored Base64-serialized in user preferences under
                // "disclaimer". If none is stored, the click does nothing, and otherwise the page
                // is opened with its text passed as DATA rather than a URL.
                Disclaimer disclaimer = (Disclaimer) StringUtils3.deserializeFromBase64(UserConfigStorage.getPreferences(context).getString("disclaimer", null));

                if (disclaimer != null) {
                    String content = disclaimer.getDisclaimerText();

                    Intent intent = new Intent();
                    intent.setClass(context, WebPageActivity.class);
                    intent.putExtra("DATA", content);
                    context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(AppNavigation.getAppState().getLinkColor());
            }
        };

        // Only the first occurrence is linked, so a label that repeats the terms text links only
        // its first appearance.
        int termIndex = termsLabel.indexOf(terms);

        ss.setSpan(termsSpan, termIndex, termIndex + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyIndex = termsLabel.indexOf(privacy);

        ss.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setText(ss);

        return tvTerms;
    }

    /**
     * Produces an uppercase hex digest, padding each byte to two digits. For example, byte 0x0a
     * becomes "0A". The string is encoded with the platform default charset, and null is returned
     * if MD5 is unavailable.
     */
    public static String md5Hex(String message) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] hash = md.digest();
            //converting byte array to Hexadecimal String
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                while (hex.length() < 2){
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            digest = sb.toString().toUpperCase();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return digest;
    }

    /**
     * Appends a fixed suffix before hashing, so the result differs from a plain SHA-256 of the
     * input.
     */
    public static String sha256Hex(String s) {

        // add salt to string
        s += "SALT_PLACEHOLDER";

        String hex = null;
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            crypt.reset();
            crypt.update(s.getBytes());
            byte[] hash = crypt.digest();

            //converting byte array to Hexadecimal String
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                // %02x on a byte prints two lowercase hex digits even for negative values, so -1
                // becomes "ff". The result is 64 characters, in lowercase, unlike md5Hex.
                sb.append(String.format("%02x", hash[i]));
            }
            hex = sb.toString();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return hex;
    }

    /**
     * Fetches the orders of the trading client's active account and passes them on, so the alert
     * decision depends on whether that account has orders.
     */
    public static void checkAlerts(final BaseTradingSession session) {

        sendAlertIfNeeded(session, session.getTradingClientOf().getOrders(session.getTradingClientOf().getCore().getActiveAccount()));
    }

    /**
     * Nothing is sent without a trading account key. Premium filter sets, accounts without orders
     * and TERMINAL feature types take the first branch, which uses the minutes and seconds
     * offsets. All other cases use the hours and millis offsets.
     */
    public static void sendAlertIfNeeded(final BaseTradingSession session, List orderList) {

        String authToken = session.getSettings().getTradingAccountKey();

        if (authToken == null || authToken.isEmpty()) {
            return;
        }

        SubscriptionManager2 accountFilterSet = session.getFilterSet();
        boolean hasOrders = !ListUtils2.isEmpty(orderList);

        final AlertSettings as = AppEnvironment2.getInstance().getNetworkConfig().getContext().getFeed();

        if (accountFilterSet.isPremium() || !hasOrders || session.getSettings().getFeatureType().contains(FeatureTypeEnum.TERMINAL.toString())) {
            // The first branch skips the request when the stored account type already equals the
            // minutes offset. The second branch has no such check and sends on every call.
            if (session.getSettings().getAccountType() != as.getMinutesOffset()) {
                UserInfoRequest userInfoRequest0 = new UserInfoRequest(session.getSettings().getUserId(), authToken, "", as.getMinutesOffset(), as.getSecondsOffset());
                Alert.sendRequest(userInfoRequest0, new FilteredSignal.FilterListener() {

                    @Override
                    public boolean acceptEvent(MapObjectResponse mapObjectResponse) {

                        // The error-code field is read with -1 as the default, and only a result
                        // of -1 counts as success. On success the offset that was sent is recorded
                        // as the account type.
                        int errorCode = mapObjectResponse.getData().getByte(Fields.ERROR_CODE.ordinal(), (byte) -1);

                        if (errorCode == -1) {

                            session.getSettings().setAccountType(as.getMinutesOffset());
                        }
                        // Returning false from acceptEvent is how this listener answers every
                        // event, regardless of the outcome.
                        return false;
                    }

                    @Override
                    public boolean acceptByte(int tag, byte value) {
                        // UNUSED
                        return false;
                    }
                });
            }

        } else {
            UserInfoRequest userInfoRequest1 = new UserInfoRequest(session.getSettings().getUserId(), authToken, "", as.getHoursOffset(), as.getMillisOffset());
            Alert.sendRequest(userInfoRequest1, new FilteredSignal.FilterListener() {

                @Override
                public boolean acceptEvent(MapObjectResponse mapObjectResponse) {

                    int errorCode = mapObjectResponse.getData().getByte(Fields.ERROR_CODE.ordinal(), (byte) -1);

                    if (errorCode == -1) {

                        session.getSettings().setAccountType(as.getHoursOffset());
                    }
                    return false;
                }

                @Override
                public boolean acceptByte(int tag, byte value) {
                    // UNUSED
                    return false;
                }
            });
        }

    }

    /**
     * Two fixed labels map straight to known strings. Purely numeric names return 0. Any other
     * name is lowercased and stripped of non-word characters before lookup, so "Price Alerts!" is
     * looked up as "pricealerts", and getIdentifier returns 0 when no such string exists.
     */
    public static int getStringResourceId(String name, String packageName) {
		
		if (name.equals("Alert Manager")) {
			return StringRes.alertManager;
		}
		if (name.equals("Sign Out")) {
			return StringRes.signOut;
		}

        try {
            Integer.parseInt(name);
            return 0;
        } catch (Exception e) {
            // not a number
            return AbstractBaseApplication.resources.getIdentifier(name.toLowerCase(Locale.US).replaceAll("\\W", ""), "string", packageName);
        }
    }

    /**
     * Looks up an analyses entry for the quote's default provider and falls back to
     * "Veldefen_General". The result is true when either lookup finds one.
     */
    public static boolean hasConfigEntry(Quote2 quote, BaseTradingSession tradingSession) {

        AnalysesConfig analysesList = tradingSession.getThemeProvider().getEntry(AnalysisUtils.getDefaultProviderName(quote));

        if (analysesList == null) {
            analysesList = tradingSession.getThemeProvider().getEntry("Veldefen_General");
        }

        return analysesList != null;
    }

    /**
     * True only for strings Integer.parseInt accepts. "-12" passes, while "1.5", values beyond int
     * range and null all give false.
     */
    public static boolean isInteger(String itemId) {
        boolean returnValue = false;
        try {
            Integer.parseInt(itemId);
            returnValue = true;
        } catch (NumberFormatException nfe) {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Accepts text that parses as a JSON object or as a JSON array, so "[1,2]" is true while a
     * bare value such as "42" is false.
     */
    public static boolean isJson(String str) {
        try {
            new JSONObject(str);
        } catch (JSONException ex) {
            try {
                new JSONArray(str);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the count and a localized unit label, for example "3d" gives (3, plural days text).
     * Counts of 0 and 1 use the singular form, and an unknown unit letter gives an empty label.
     * Null or empty input returns (0, "").
     */
    public static Pair formatDuration(Resources resources, String duration) {
        int num = 0;
        String period = "";
        if (duration == null || duration.isEmpty()) {
            return Pair.of(0, "");
        }
        num = Integer.parseInt(duration.substring(0, duration.length() - 1));
        boolean pluralize = num > 1;
        period = duration.toLowerCase().charAt(duration.length() - 1) + "";

        //default values
        int resurceId = 0;

        if (period.equals("h")) {
            if (pluralize) {
                resurceId = StringRes.durationHours;
            } else {
                resurceId = StringRes.durationHour;
            }
        } else if (period.equals("d")) {
            if (pluralize) {
                resurceId = StringRes.durationDays;
            } else {
                resurceId = StringRes.durationDay;
            }
        } else if (period.equals("m")) {
            if (pluralize) {
                resurceId = StringRes.durationMonths;
            } else {
                resurceId = StringRes.durationMonth;
            }
        } else if (period.equals("y")) {
            if (pluralize) {
                resurceId = StringRes.durationYears;
            } else {
                resurceId = StringRes.durationYear;
            }
        }

        return Pair.of(num, resurceId == 0 ? "" : resources.getString(resurceId));
    }

    /**
     * Reads raw bytes in 1024-byte chunks and decodes them with the platform default charset. The
     * input stream is closed only when reading succeeds, and on IOException the bytes read so far
     * are returned.
     */
    public static String readStreamToString(InputStream stream) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int read = 0;
        try {
            while ((read = stream.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            baos.close();
            stream.close();
        } catch (IOException e) {
        }

        return baos.toString();
    }

    /**
     * Removes everything held under the given id, in order: the study from the app config, its
     * tab, and the stored workspace. All remaining workspaces are then saved so the deletion is
     * persisted. A current session must exist.
     */
    public static void applyUserSettings(AbstractBaseApplication app, String userId) throws IOException {
        
        BaseTradingSession currentSession = app.getCurrentSession();
        WorkspaceModel workspaceModel = currentSession.getAppConfig();
        Context context = app.getApplicationContext();
        workspaceModel.removeStudy(userId);
        TabManager userConfigManager = currentSession.getProviderRegistry();
        userConfigManager.removeTab(userId, app.getExecutor(), context);
        UserWorkspaceStore userConfigStore = new UserWorkspaceStore(context, currentSession.getSettings());
        userConfigStore.deleteWorkspace(workspaceModel, userId);
        userConfigStore.saveWorkspaces(workspaceModel, false, app.getSubscriptionManager());
    }

    /**
     * Returns its argument unchanged and throws a NullPointerException without a message when it
     * is null.
     */
    public static Object requireNonNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }
}
