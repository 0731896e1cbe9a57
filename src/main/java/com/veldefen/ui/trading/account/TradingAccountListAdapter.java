/*
 * Expandable list adapter with two groups, keyed by demoGroupName and liveGroupName, each holding
 * trading accounts. setAccounts splits the accounts between the two groups by isLiveAccount, in a
 * fixed group order. An empty group reports one child, drawn as a placeholder text. In other
 * groups, each account is drawn through an AccountViewHolder, which uses the shared
 * connectingMessages map and the login-state provider to set the status text, the connect button
 * and the active badge. Each group header carries an "add account" button that passes the group's
 * name to actionListener.
 */
package com.veldefen.ui.trading.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.StrokeButton;
import com.veldefen.ui.widget.MyExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import unnamed.AppNavigation;
import unnamed.ChartStyle;
import unnamed.DrawableUtils;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.TradingAccountService;
import unnamed.TradingOrderUtils;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class TradingAccountListAdapter extends MyExpandableListAdapter {

    /**
     * Static, so they are read once when the class loads. The constructor reads them again from
     * the current resources.
     */
    public static String demoGroupName = AbstractBaseApplication.resources.getString(StringRes.demo_accounts);
    public static String liveGroupName = AbstractBaseApplication.resources.getString(StringRes.live_accounts);
    /**
     * Maps an account to an Integer string-resource id. When an entry is present, updateButtons
     * shows that message with a progress bar instead of the connect button.
     */
    public final Map connectingMessages;
    public final TradingAccountService loginStateProvider;
    public final ChartStyle themeSettings;
    public final View.OnClickListener primaryClickListener;
    public final View.OnClickListener secondaryClickListener;
    public final View.OnClickListener tertiaryClickListener;
    public final AccountsFragment.TabClickListener actionListener;

    public TradingAccountListAdapter(Context context, Map connectingMessages,
                                     ChartStyle theme,
                                     View.OnClickListener primaryClickListener,
                                     View.OnClickListener secondaryClickListener,
                                     View.OnClickListener tertiaryClickListener,
                                     AccountsFragment.TabClickListener actionListener,
                                     TradingAccountService loginStateProvider) {
        super(context);
        this.loginStateProvider = loginStateProvider;
        this.connectingMessages = connectingMessages;
        this.themeSettings = theme;
        this.primaryClickListener = primaryClickListener;
        this.secondaryClickListener = secondaryClickListener;
        this.tertiaryClickListener = tertiaryClickListener;
        this.actionListener = actionListener;
        demoGroupName = AbstractBaseApplication.resources.getString(StringRes.demo_accounts);
        liveGroupName = AbstractBaseApplication.resources.getString(StringRes.live_accounts);

    }


    /**
     * Type 0 is the empty-group placeholder and type 1 is an account row. This matches the count
     * of 2 below, so the list recycles a view only into a row of the same type.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (isEmptyGroup(groupPosition)) {
            return 0;
        } else {

            return 1;
        }
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (isEmptyGroup(groupPosition)) {
            return getEmptyView(groupPosition, childPosition, convertView, parent);
        } else {
            return getAccountView(groupPosition, childPosition, convertView, parent);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Forces at least one child so an empty group still expands to its placeholder. For
        // example, 3 accounts gives 3, and 0 accounts gives 1.
        int count = super.getChildrenCount(groupPosition);
        return (count == 0) ? 1 : count;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ExpandableHeaderHolder holder;
        // The header view, its button and its holder are built only once per view. Recycled
        // headers reuse the holder stored in the tag.
        if (convertView == null) {
            ExpandableHeaderView view = new ExpandableHeaderView(context);
            convertView = view;

            // custom view
            StrokeButton button = new StrokeButton(context);
            button.setText(context.getString(StringRes.add_account));
            button.setFocusable(false);
            // an expanded header takes the skin's selected colour, which is the accent of the button's own text: it reads in the text colour
            button.setTextColor(themeSettings.getTextColor());
            // Ten density-scaled pixels vertically and half that horizontally. At a density of 2.0
            // this gives 20 px top and bottom and 10 px on the sides.
            int padding = ((int) (AbstractBaseApplication.density * 10));
            int halfPadding = padding / 2;
            button.setPadding(halfPadding, padding, halfPadding, padding);
            view.setCustomView(button);

            holder = new ExpandableHeaderHolder(view, themeSettings);
            convertView.setTag(holder);
        } else {
            holder = (ExpandableHeaderHolder) convertView.getTag();
        }
        if (isExpanded) {
            convertView.setBackgroundColor(themeSettings.getPalette().getFillColorValue());
        }
        holder.setTitle((String) getGroup(groupPosition));
        holder.setIconExpanded(isExpanded);
        // A new listener is set on every bind, so it captures the current groupPosition rather
        // than the one the view was created for.
        holder.setCustomViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any group whose name is not demoGroupName is reported to actionListener as the
                // live group.
                if (((String) getGroup(groupPosition)).equals(demoGroupName)) {
                    actionListener.onTabClick(view, demoGroupName);
                } else {
                    actionListener.onTabClick(view, liveGroupName);
                }
            }
        });
        return convertView;
    }

    public int[] getPositions(VeldeFenTradingAccount account) {
        // Uses the same isLiveAccount-to-group mapping as setAccounts, so it looks the account up
        // in the group it was placed in. The result is {group, child}.
        int group = this.indexOfGroup(account.isLiveAccount() ? demoGroupName : liveGroupName);
        int child = this.indexOfChild(account.isLiveAccount() ? demoGroupName : liveGroupName, account);
        return new int[]{group, child};
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The placeholder row of an empty group cannot be selected.
        return !isEmptyGroup(groupPosition);
    }

    /**
     * Live-group accounts come first, followed by demo-group accounts.
     */
    public final List<VeldeFenTradingAccount> getAllAccounts() {
        List<VeldeFenTradingAccount> result = new ArrayList<VeldeFenTradingAccount>();
        result.addAll(getLiveAccounts());
        result.addAll(getDemoAccounts());
        return result;
    }

    public final List<VeldeFenTradingAccount> getLiveAccounts() {
        return super.getChildrenOf(liveGroupName);
    }

    public final List<VeldeFenTradingAccount> getDemoAccounts() {
        return super.getChildrenOf(demoGroupName);
    }

    public final boolean isEmptyGroup(int groupPosition) {
        // Uses the superclass count directly, because this class's override never returns less
        // than 1.
        return super.getChildrenCount(groupPosition) == 0;
    }

    public final View getAccountView(int groupPosition, int childPosition,
                                View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, and the holder is kept in the view's tag for reuse.
            convertView = LayoutInflater.from(context).inflate(ResourceIds4.account_list_child, null, false);
            holder = new AccountViewHolder(context, connectingMessages, themeSettings, convertView, primaryClickListener, secondaryClickListener, tertiaryClickListener, loginStateProvider);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        VeldeFenTradingAccount account = (VeldeFenTradingAccount) getChild(groupPosition, childPosition);
        AccountViewHolder.bind(holder, account);
        // The row's packed position, not its raw indices, is what updateChildBackground receives.
        long flattenedPos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        updateChildBackground(convertView, flattenedPos);

        return convertView;
    }

    /**
     * The TextView stores itself as its own tag, so a recycled convertView gives it back through
     * getTag.
     */
    public final View getEmptyView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        TextView view;
        View result;
        if (convertView == null) {
            view = new TextView(context);
            ViewStyles.applyDefaultTheme(view);
            // Left padding of 24 density-scaled pixels, for example 36 px at a density of 1.5.
            int padding = (int) (24 * AbstractBaseApplication.density);
            view.setPadding(padding, 0, 0, 0);
            view.setTag(view);
            result = view;
        } else {
            view = (TextView) convertView.getTag();
            result = convertView;
        }
        // The group name picks the message. A name that matches neither group, or a group that is
        // not empty, gets empty text.
        if (isEmptyGroup(groupPosition)) {
            if (super.getGroup(groupPosition).equals(demoGroupName)) {
                view.setText(context.getString(StringRes.no_demo_accounts));
            } else if (super.getGroup(groupPosition).equals(liveGroupName)) {
                view.setText(context.getString(StringRes.no_live_accounts));
            } else {
                view.setText("");
            }

        } else {
            view.setText("");
        }
        return result;
    }

    public final void addAccount(VeldeFenTradingAccount account) {
        String key = account.isLiveAccount() ? demoGroupName : liveGroupName;
        super.removeChild(account, key);
    }

    /**
     * Uses the same isLiveAccount test as getPositions. The group list always holds the demo name
     * first, then the live name.
     */
    public final void setAccounts(List<VeldeFenTradingAccount> accs) {
        List<VeldeFenTradingAccount> accountsDemo = new ArrayList<VeldeFenTradingAccount>();
        List<VeldeFenTradingAccount> accountsLive = new ArrayList<VeldeFenTradingAccount>();

        for (VeldeFenTradingAccount account : accs) {
            if (account.isLiveAccount()) {
                accountsDemo.add(account);
            } else {
                accountsLive.add(account);
            }
        }

        Map<String, List<VeldeFenTradingAccount>> groupMap = new HashMap<String, List<VeldeFenTradingAccount>>();
        groupMap.put(demoGroupName, accountsDemo);
        groupMap.put(liveGroupName, accountsLive);

        List<String> groupNameList = new ArrayList<String>(2);
        groupNameList.add(demoGroupName);
        groupNameList.add(liveGroupName);
        super.setData(groupNameList, groupMap);
    }

    /**
     * Caches the views of one account row and wires the three click listeners. setAccount stores
     * the bound account as the tag of the menu icon, the action button and the connect button, so
     * a listener can read which account was clicked.
     */
    public static class AccountViewHolder {
        public final TextView nameView;
        public final TextView detailView;
        public final TextView statusView;
        public final Button connectButton;
        public final ImageView menuIcon;
        public final Button actionButton;
        public final RelativeLayout progressContainer;
        public final TradingAccountService loginStateProvider;
        public boolean isRtl;
        public Resources resources;
        public ImageView badgeView;
        public ChartStyle themeSettings;
        public VeldeFenTradingAccount account;
        public final Context context;
        public final Map connectingMessages;

        public AccountViewHolder(Context context, Map connectingMessages,
                                  ChartStyle theme, View rootView, View.OnClickListener primaryClickListener, View.OnClickListener secondaryClickListener, View.OnClickListener tertiaryClickListener, TradingAccountService loginStateProvider) {

            this.loginStateProvider = loginStateProvider;
            this.connectingMessages = connectingMessages;
            this.context = context;
            isRtl = ViewStyles.isRtl();
            resources = context.getResources();

            themeSettings = theme;

            progressContainer = (RelativeLayout) rootView.findViewById(ViewIds.progress_container);
            // The progress area starts hidden and the progress bar is sized to a 40 density-scaled
            // square, for example 60 px at a density of 1.5.
            progressContainer.setVisibility(View.GONE);
            ProgressBar bar = (ProgressBar) progressContainer.findViewById(android.R.id.progress);
            ViewGroup.LayoutParams dimensions = bar.getLayoutParams();
            dimensions.height = (int) (40 * AbstractBaseApplication.density);
            dimensions.width = (int) (40 * AbstractBaseApplication.density);

            nameView = ((TextView) rootView.findViewById(ViewIds.account_name));
            ViewStyles.applyDefaultStyle(nameView);
            nameView.setTextColor(theme.getSizeConfigA());

            // A 5 density-scaled left margin is applied, and in right-to-left layouts the same
            // value is also set as the start margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            params.leftMargin = (int) (5 * AbstractBaseApplication.density);
            if (isRtl) {
                params.setMarginStart((int) (5 * AbstractBaseApplication.density));
            }

            detailView = ((TextView) rootView.findViewById(ViewIds.account_username));
            ViewStyles.applyDefaultStyle(detailView);
            detailView.setTextColor(theme.getSizeConfigA());

            statusView = (TextView) rootView.findViewById(ViewIds.account_status);
            ViewStyles.applyDefaultTheme(statusView);

            params = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
            params.leftMargin = (int) (5 * AbstractBaseApplication.density);
            if (isRtl) {
                params.setMarginStart((int) (5 * AbstractBaseApplication.density));
            }

            connectButton = (Button) rootView.findViewById(ViewIds.connect_button);
            connectButton.setOnClickListener(primaryClickListener);

            menuIcon = (ImageView) rootView.findViewById(ViewIds.account_menu);
            menuIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.icon_option_more_horizontal, AppNavigation.getAppState().getPalette().getIconColor()));
            menuIcon.setOnClickListener(secondaryClickListener);

            params = (RelativeLayout.LayoutParams) menuIcon.getLayoutParams();
            params.leftMargin = (int) (5 * AbstractBaseApplication.density);
            if (isRtl) {
                params.setMarginStart((int) (5 * AbstractBaseApplication.density));
            }

            actionButton = (Button) rootView.findViewById(ViewIds.account_action);
            actionButton.setOnClickListener(tertiaryClickListener);

            Drawable active = DrawableUtils.createTintedDrawable(ResourceIds2.icon_account_marked_default_orange, Color.parseColor("#ff7f00"));
            badgeView = (ImageView) rootView.findViewById(ViewIds.active_badge);
            badgeView.setImageDrawable(active);
        }

        public static void bind(AccountViewHolder holder, VeldeFenTradingAccount account) {
            holder.setAccount(account);
        }

        /**
         * A live account with priority 1, 2 or 4 shows its priority label. Any other account, such
         * as a live account with priority 3, shows connected or disconnected. CONNECTED and
         * AUTHENTICATED both count as connected.
         */
        public final String getStatusText() {

            if (account.isLiveAccount()) {
                switch (account.getPriority()) {
                    case 1:
                        return resources.getString(StringRes.account_primary);
                    case 2:
                        return resources.getString(StringRes.account_secondary);
                    case 4:
                        return resources.getString(StringRes.account_promotional);
                }
            }
            LoginState loginState = loginStateProvider.getLoginState(account);
            boolean logged_on = (loginState == LoginState.CONNECTED || loginState == LoginState.AUTHENTICATED);
            return logged_on ? resources.getString(StringRes.status_connected) : resources.getString(StringRes.status_disconnected);

        }

        public VeldeFenTradingAccount getAccount() {
            return account;
        }

        /**
         * If connectingMessages has an entry for the account, the message is shown with "..." and
         * the connect button turns invisible while keeping its space. Otherwise the button appears
         * only when the provider is INSTALLED or OUT_OF_DATE, with a label chosen from the login
         * state.
         */
        public final void updateButtons() {
            View actionView;
            final boolean enabled;

            final Integer connectingMessageResource = (Integer) connectingMessages.get(account);
            if (connectingMessageResource != null) {
                enabled = true;
                TextView view = (TextView) progressContainer.findViewById(ViewIds.progress_text);
                view.setText(context.getString(connectingMessageResource) + "...");
                progressContainer.setVisibility(View.VISIBLE);
                connectButton.setVisibility(View.INVISIBLE);
            } else {
                progressContainer.setVisibility(View.GONE);
                int textResource = -1;
                TradingProvider.Status status = account.getProviderStatus();
                LoginState loginState = loginStateProvider.getLoginState(account);

                boolean installed = (TradingProvider.Status.INSTALLED == status || TradingProvider.Status.OUT_OF_DATE == status);
                if (installed) {
                    connectButton.setVisibility(View.VISIBLE);
                    switch (loginState) {
                        case LOGIN_FAILED:
                            textResource = StringRes.connect;
                            break;
                        case CONNECTING:
                            textResource = StringRes.connecting;
                            break;
                        case CONNECTED:
                            textResource = StringRes.disconnect;
                            break;
                        case AUTHENTICATED:
                            textResource = StringRes.disconnect;
                            break;
                        case CONNECTION_FAILED:
                            textResource = StringRes.connect;
                            break;
                        case DISCONNECTING:
                            textResource = StringRes.disconnecting;
                            break;
                        default:
                            textResource = StringRes.connect;
                            break;
                    }
                    // The button is disabled while a connection is opening or closing, so no
                    // second request can start mid-transition.
                    enabled = (loginState != LoginState.DISCONNECTING && loginState != LoginState.CONNECTING);

                    connectButton.setText(textResource);
                    // Colours the connect or disconnect word in the button label.
                    this.highlightMatch(connectButton, context, StringRes.connect, StringRes.disconnect);


                } else {
                    connectButton.setVisibility(View.INVISIBLE);
                    enabled = true;
                }
            }
            actionView = this.actionButton;
            // The action button is always removed from layout and the menu icon always hidden,
            // whatever the account's state.
            actionView.setVisibility(View.GONE);
            actionView = menuIcon;
            actionView.setVisibility(View.INVISIBLE);

            // The status text is wrapped in the status_format resource before the connected or
            // disconnected word in it is coloured.
            statusView.setText(resources.getString(StringRes.status_format, getStatusText()));

            this.highlightMatch(statusView, context, StringRes.status_connected, StringRes.status_disconnected);
            // A live account whose priority is not 3 keeps the connect button disabled. For
            // example, a live account with priority 1 that is connected still gets a disabled
            // button.
            boolean locked = account.isLiveAccount() && account.getPriority() != 3;
            ((ViewGroup) statusView.getParent()).getChildCount();
            connectButton.setEnabled(enabled && !locked);
        }

        /**
         * The first resource text found as a whole word gets the up colour; failing that, the
         * second gets the down colour. Only the first occurrence, found by indexOf, is coloured.
         * The view's text is replaced by the trimmed, spanned text only when there is a match.
         */
        public final void highlightMatch(TextView textView, Context context, int booleanTextOne, int booleanTextZero) {
            String text = textView.getText().toString().trim();
            String booleanText1 = context.getResources().getText(booleanTextOne).toString();
            String booleanText0 = context.getResources().getText(booleanTextZero).toString();
            Spannable spannable = new SpannableString(text);

            if (Pattern.compile("\\b" + booleanText1 + "\\b").matcher(text).find()) {
                int start = text.indexOf(booleanText1);
                spannable.setSpan(new ForegroundColorSpan(themeSettings.getCurrentUpColor()), start, start + booleanText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannable);
            } else if (Pattern.compile("\\b" + booleanText0 + "\\b").matcher(text).find()) {
                int start = text.indexOf(booleanText0);
                spannable.setSpan(new ForegroundColorSpan(themeSettings.getCurrentDownColor()), start, start + booleanText0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannable);
            }
        }

        /**
         * The tags are set before updateViews, so the click listeners and the redrawn row refer to
         * the same account.
         */
        public final void setAccount(VeldeFenTradingAccount nextAccount) {
            this.account = nextAccount;
            menuIcon.setTag(account);
            actionButton.setTag(account);
            connectButton.setTag(account);
            this.updateViews();
        }

        public void updateViews() {
            String displayName = TradingOrderUtils.buildAccountDisplayName(account, context);
            nameView.setText(displayName);

            // With a rank above 1 and a non-blank account to connect, the detail line reads
            // username followed by that account in parentheses, for example "u1 (A2)". Otherwise
            // it shows the username alone.
            if (account.getRank() > 1 && !StringUtils3.isBlank(account.getAccountToConnect())) {
                detailView.setText(account.getTradingUsername() + " (" + account.getAccountToConnect() + ")");
            } else {
                detailView.setText(account.getTradingUsername());
            }

            // The orange badge is shown only for the active account.
            if (account.isActive()) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }

            this.updateButtons();
        }

    }
}
