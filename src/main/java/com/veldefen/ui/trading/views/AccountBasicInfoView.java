/*
 * Horizontally scrollable strip that shows one trading account's summary in a row of cells. The
 * row holds an info cell, an optional currency cell, equity, margin, margin level, available
 * funds, open profit/loss and an optional day profit/loss cell. initViews builds the row once and
 * fills it with placeholders, and updateAccountInfo later rewrites every cell from AccountData and
 * the account. setDetailView swaps the row for another view, and the next updateAccountInfo call
 * puts the row back. Labels get the theme's label color through createLabelSpan, and profit/loss
 * values are tinted by sign through createColoredValue. createAccountRow is a separate helper that
 * returns a 48dp row holding a label and an optional account button.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.StrokeButton;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.DimenIds;
import unnamed.Placeholders;
import unnamed.TradingUtils;
import unnamed.StringIds2;
import unnamed.DeviceUtils;
import unnamed.StyleIds2;
import unnamed.StringUtils3;
import unnamed.ThemeManager;
import unnamed.TradingOrderUtils;

public class AccountBasicInfoView extends HorizontalScrollView {
    public TextView availableView;
    /**
     * Null unless isWatchlistEnabled held when initViews ran; each use checks for null.
     */
    public TextView currencyView;
    /**
     * Null unless isTradeHistoryEnabled held when initViews ran; each use checks for null.
     */
    public TextView dayProfitLossView;
    public TextView equityView;
    /**
     * Alternate content installed by setDetailView; it and rowLayout take turns as the single
     * child of this scroll view.
     */
    public View detailView;
    public LinearLayout rowLayout;
    public TextView infoView;
    public TextView marginLevelView;
    public TextView marginView;
    public TextView profitLossView;
    /**
     * When true, updateAccountInfo puts the upper-cased account display name before the live/demo
     * label.
     */
    public boolean showUsername;


    /**
     * Receives the account bound to the button that createAccountRow builds.
     */
    public interface AccountClickListener {
        void onAccountClick(VeldeFenTradingAccount veldeFenTradingAccount);
    }

    public AccountBasicInfoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Both constructors build the row here, so the cell fields exist before any call to
        // updateAccountInfo.
        initViews();
    }

    public AccountBasicInfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }
    /**
     * Builds a standalone row 48dp high, for example 144 px at density 3, and returns it without
     * adding it to this view. A null label shows the not-available string. With a null account the
     * label alone fills the row. With an account, the label takes the chart text color and shares
     * the width equally with a button that passes that account to the listener. The context must
     * then be a BaseActivity, because it is cast to read the chart style.
     */
    public View createAccountRow(Context context, CharSequence charSequence, final VeldeFenTradingAccount veldeFenTradingAccount, final AccountClickListener accountClickListener) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (AbstractBaseApplication.density * 48.0f)));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        Resources resources = context.getResources();
        TextView textView = DeviceUtils.createLabel(context, charSequence == null ? resources.getString(StringIds2.NOT_AVAILABLE) : charSequence);
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        if (veldeFenTradingAccount != null) {
            textView.setTextColor(((BaseActivity) context).getAppInstance().getChartStyle().getTextColor());
            StrokeButton strokeButton = new StrokeButton(new ContextThemeWrapper(context, StyleIds2.STROKE_BUTTON_STYLE));
            strokeButton.setGravity(Gravity.CENTER);
            strokeButton.setText(resources.getText(StringIds2.ACTION_BUTTON));
            // 3dp of padding on every side, for example 9 px at density 3.
            int i = (int) (AbstractBaseApplication.density * 3.0f);
            strokeButton.setPadding(i, i, i, i);
            strokeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    accountClickListener.onAccountClick(veldeFenTradingAccount);
                }
            });
            ViewGroup frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // 17 is Gravity.CENTER, so the button sits centered in its half of the row.
            layoutParams.gravity = 17;
            frameLayout.addView(strokeButton, layoutParams);
            linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
        }
        return linearLayout;
    }

    public final void initViews() {
        // Stretches the row to the viewport width when its cells are narrower than the screen, so
        // tablet weights have room to spread.
        setFillViewport(true);
        this.rowLayout = new LinearLayout(getContext());
        addView(this.rowLayout);
        this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.rowLayout.setGravity(Gravity.FILL_HORIZONTAL);
        this.infoView = new TextView(getContext());
        AbstractBaseApplication appInstance = (AbstractBaseApplication) getContext().getApplicationContext();
        if (appInstance.isWatchlistEnabled()) {
            this.currencyView = new TextView(getContext());
        }
        this.equityView = new TextView(getContext());
        this.marginView = new TextView(getContext());
        this.marginLevelView = new TextView(getContext());
        this.availableView = new TextView(getContext());
        this.profitLossView = new TextView(getContext());
        if (appInstance.isTradeHistoryEnabled()) {
            this.dayProfitLossView = new TextView(getContext());
        }
        styleTextView(this.infoView);
        // This must come after styleTextView, which caps every cell at two lines; the info text
        // can reach three lines (account type, username, connect-to account).
        this.infoView.setMaxLines(3);
        if (this.currencyView != null) {
            styleTextView(this.currencyView);
        }
        styleTextView(this.equityView);
        styleTextView(this.marginView);
        styleTextView(this.marginLevelView);
        styleTextView(this.availableView);
        styleTextView(this.profitLossView);
        if (this.dayProfitLossView != null) {
            styleTextView(this.dayProfitLossView);
        }
        this.rowLayout.addView(this.infoView);
        if (this.currencyView != null) {
            this.rowLayout.addView(this.currencyView);
        }
        this.rowLayout.addView(this.equityView);
        // On tablets these three cells get weight 1.5, against the 1.2 that styleTextView gives
        // the other cells, so they come out wider. On phones every cell wraps its content and the
        // strip scrolls instead.
        if (AbstractBaseApplication.isTablet) {
            this.rowLayout.addView(this.marginView, new LinearLayout.LayoutParams(0, -1, 1.5f));
            this.rowLayout.addView(this.marginLevelView, new LinearLayout.LayoutParams(0, -1, 1.5f));
            this.rowLayout.addView(this.availableView, new LinearLayout.LayoutParams(0, -1, 1.5f));
        } else {
            this.rowLayout.addView(this.marginView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.rowLayout.addView(this.marginLevelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.rowLayout.addView(this.availableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        this.rowLayout.addView(this.profitLossView);
        if (this.dayProfitLossView != null) {
            this.rowLayout.addView(this.dayProfitLossView);
        }
        // Starts in the no-data state, so each cell shows its label over a placeholder until real
        // data arrives.
        updateAccountInfo(null, null);
    }

    /**
     * Formats v with TradingUtils.twoDecimalFormat after the label and colors only the value part.
     * A negative v gets the price style's negative color, and zero or positive gets its positive
     * color. For example, with label "P/L\n" the colored range starts at index 4 and runs to the
     * end.
     */
    public final Spannable createColoredValue(String label, double v) {
        Spannable spannable = createLabelSpan(label, TradingUtils.twoDecimalFormat.format(v));
        spannable.setSpan(new ForegroundColorSpan(v < 0.0 ? ThemeManager.getTheme().getPriceStyle().getNegativeColor() : ThemeManager.getTheme().getPriceStyle().getPositiveColor()), label.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Joins label and content, then colors only the first label.length() characters with the theme
     * label color; the content keeps the view's own text color.
     */
    public final Spannable createLabelSpan(String label, String content) {
        int labelColor = ThemeManager.getInstance().getLabelColor();
        Spannable span = new SpannableString(label + content);
        span.setSpan(new ForegroundColorSpan(labelColor), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Shared cell look: theme text color, centered text, the detail text size in pixels, at most
     * two lines, and 5dp side padding (15 px at density 3). Cells that initViews adds without
     * explicit params keep the layout params set here.
     */
    public final void styleTextView(TextView view) {
        DeviceUtils.applyDefaultTheme(view);
        view.setTextColor(ThemeManager.getInstance().getTextColor());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenIds.DETAIL_TEXT_SIZE));
        view.setMaxLines(2);
        if (AbstractBaseApplication.isTablet) {
            view.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.2f));
        } else {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        int i = (int) (AbstractBaseApplication.density * 5.0f);
        view.setPadding(i, 0, i, 0);
    }

    public void setDetailView(View detailView) {
        if (this.detailView != null) {
            // HorizontalScrollView accepts only one child, so the previous detail view and the row
            // are removed before the new view is added.
            removeView(this.detailView);
        }
        this.detailView = detailView;
        removeView(this.rowLayout);
        addView(this.detailView);
    }

    public void setShowUsername(boolean showUsername) {
        this.showUsername = showUsername;
    }

    /**
     * With null accountData every cell shows its label over a placeholder, and the info text
     * returns to the normal text color. Otherwise each cell is rebuilt from accountData, while the
     * account supplies the info text and the margin-level support check.
     */
    public void updateAccountInfo(AccountData accountData, VeldeFenTradingAccount veldeFenTradingAccount) {
        // Restores the row if setDetailView had swapped it out.
        if (this.rowLayout.getParent() == null) {
            removeView(this.detailView);
            addView(this.rowLayout);
        }
        // Margin-level text. It stays empty when margin level is not supported, and the cell is
        // then hidden.
        String str = "";
        if (accountData == null) {
            this.infoView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_ACCOUNT) + "\n", Placeholders.PLACEHOLDER));
            if (this.currencyView != null) {
                this.currencyView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_CURRENCY) + "\n", Placeholders.PLACEHOLDER));
            }
            this.equityView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_EQUITY) + "\n", Placeholders.PLACEHOLDER));
            this.marginView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_MARGIN) + "\n", Placeholders.PLACEHOLDER));
            this.marginLevelView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_MARGIN_LEVEL) + "\n", Placeholders.PLACEHOLDER));
            this.availableView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_AVAILABLE) + "\n", Placeholders.PLACEHOLDER));
            this.profitLossView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_PROFIT_LOSS) + "\n", Placeholders.PLACEHOLDER));
            if (this.dayProfitLossView != null) {
                this.dayProfitLossView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_DAY_PROFIT_LOSS) + "\n", Placeholders.PLACEHOLDER));
            }
            this.infoView.setTextColor(ThemeManager.getInstance().getTextColor());
            return;
        }
        if (veldeFenTradingAccount != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if (this.showUsername) {
                // Upper-casing with Locale.US keeps the result independent of the device locale.
                stringBuilder.append(TradingOrderUtils.buildAccountDisplayName(veldeFenTradingAccount, AbstractBaseApplication.appContext).toUpperCase(Locale.US));
                stringBuilder.append(" ");
            }
            Resources resources = AbstractBaseApplication.resources;
            int i = veldeFenTradingAccount.isLiveAccount() ? StringIds2.LABEL_LIVE_ACCOUNT : StringIds2.LABEL_DEMO_ACCOUNT;
            stringBuilder.append(resources.getString(i));
            stringBuilder.append("\n");
            stringBuilder.append(veldeFenTradingAccount.getTradingUsername());
            // The connect-to account is added as a third line only for rank above 1 and a
            // non-blank value.
            if (veldeFenTradingAccount.getRank() > 1 && !StringUtils3.isBlank(veldeFenTradingAccount.getAccountToConnect())) {
                stringBuilder.append("\n");
                stringBuilder.append(veldeFenTradingAccount.getAccountToConnect());
            }
            this.infoView.setText(stringBuilder.toString());
        } else {
            // Data with no account still fills the other cells; only the info cell falls back to
            // its placeholder.
            this.infoView.setText(AbstractBaseApplication.resources.getString(StringIds2.LABEL_ACCOUNT) + "\n" + Placeholders.PLACEHOLDER);
        }
        // With data present the info text always takes the positive price color; only the
        // null-data branch resets it to the plain text color.
        this.infoView.setTextColor(ThemeManager.getTheme().getPriceStyle().getPositiveColor());
        if (this.currencyView != null) {
            if (accountData.getAccountCurrency() != null) {
                this.currencyView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_CURRENCY) + "\n", accountData.getAccountCurrency()));
            } else {
                this.currencyView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_CURRENCY) + "\n", Placeholders.PLACEHOLDER));
            }
        }
        TextView textView = this.equityView;
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(AbstractBaseApplication.resources.getString(StringIds2.LABEL_EQUITY));
        stringBuilder2.append("\n");
        NumberFormat numberFormat = TradingUtils.twoDecimalFormat;
        textView.setText(createLabelSpan(stringBuilder2.toString(), numberFormat.format(accountData.getEquity())));
        // A NaN margin ratio shows "0.0" for margin and leaves the margin-level cell's text and
        // visibility as an earlier call left them.
        if (Double.isNaN(accountData.getMarginRatio())) {
            String str2 = AbstractBaseApplication.resources.getString(StringIds2.LABEL_MARGIN) + "\n";
            this.marginView.setText(createLabelSpan(str2, "0.0"));
        } else {
            StringBuilder stringBuilder3 = new StringBuilder();
            // The margin cell reads used margin followed by the ratio in parentheses, for example
            // used U and ratio R give "U (R%)".
            stringBuilder3.append(TradingUtils.getDecimalFormat(2).format(accountData.getMarginUsed()));
            stringBuilder3.append(" (");
            stringBuilder3.append(numberFormat.format(accountData.getMarginRatio()));
            stringBuilder3.append("%)");
            String str3 = stringBuilder3.toString();
            // Margin-level support is checked per account through the current session's trading
            // client each time data arrives.
            if (((BaseApplication) AbstractBaseApplication.appContext.getApplicationContext()).getCurrentSession().getTradingClientOf().getTradingSettings(veldeFenTradingAccount).isMarginLevelSupported()) {
                this.marginLevelView.setVisibility(View.VISIBLE);
                // With price alerts enabled the margin-level cell shows only the level ratio with
                // a percent sign; otherwise it repeats used margin with the level ratio in
                // parentheses.
                if (((BaseApplication) AbstractBaseApplication.appContext.getApplicationContext()).isPriceAlertsEnabled()) {
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append(numberFormat.format(accountData.getMarginLevelRatio()));
                    stringBuilder4.append("%");
                    str = stringBuilder4.toString();
                } else {
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append(numberFormat.format(accountData.getMarginUsed()));
                    stringBuilder5.append(" (");
                    stringBuilder5.append(numberFormat.format(accountData.getMarginLevelRatio()));
                    stringBuilder5.append("%)");
                    str = stringBuilder5.toString();
                }
            } else {
                // Hidden, but it still receives a label with an empty value below, so the text is
                // correct if a later call shows it again.
                this.marginLevelView.setVisibility(View.GONE);
            }
            this.marginView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_MARGIN) + "\n", str3));
            this.marginLevelView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_MARGIN_LEVEL) + "\n", str));
        }
        this.availableView.setText(createLabelSpan(AbstractBaseApplication.resources.getString(StringIds2.LABEL_AVAILABLE) + "\n", TradingUtils.twoDecimalFormat.format(accountData.getAvailableForTrading())));
        TextView textView2 = this.profitLossView;
        StringBuilder stringBuilder6 = new StringBuilder();
        stringBuilder6.append(AbstractBaseApplication.resources.getString(StringIds2.LABEL_PROFIT_LOSS));
        stringBuilder6.append("\n");
        // Only the two profit/loss cells go through createColoredValue, so only their values are
        // tinted by sign.
        textView2.setText(createColoredValue(stringBuilder6.toString(), accountData.getOpenProfitLoss()));
        if (this.dayProfitLossView != null) {
            TextView textView3 = this.dayProfitLossView;
            StringBuilder stringBuilder7 = new StringBuilder();
            stringBuilder7.append(AbstractBaseApplication.resources.getString(StringIds2.LABEL_DAY_PROFIT_LOSS));
            stringBuilder7.append("\n");
            textView3.setText(createColoredValue(stringBuilder7.toString(), accountData.getDayProfitLoss()));
        }
    }
}
