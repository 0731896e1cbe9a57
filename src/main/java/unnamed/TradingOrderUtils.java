/*
 * Static helpers for the trading screens, grouped around accounts, orders, positions and
 * instrument categories. The account helpers refresh, pick, copy and label trading accounts. The
 * order helpers show the cancel-confirmation dialog and open the order entry screen after
 * readiness and entitlement checks. They also turn an Order into an OrderRequest edit model, whose
 * stop and limit values are either prices or pip distances from getPipDistance. The remaining
 * helpers sort and search orders, positions and instrument categories and build order book entries
 * from quotes or a price book. The class is abstract and has only static members, so it keeps no
 * mutable state between calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.config.user.workspace.InstrumentInfoStatus;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.trading.OrderActivity;
import com.veldefen.ui.trading.OrderType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class TradingOrderUtils {
    /**
     * Read once, at class initialisation, from index 5 of TradingUtils.powersOfTen.
     */
    public static final double defaultPipFactor = TradingUtils.powersOfTen[5];

    /**
     * Rebuilds the account group entries for the current session. The session's default trade
     * connection record is always updated. Each secondary record is updated only when its
     * account's provider has the same id and environment as provider, and records with no account
     * are skipped.
     */
    public static void refreshAccountsForProvider(AbstractBaseApplication app, TradingProvider provider) {
        AccountGroup accountGroup = new AccountGroup(app, app.getUserConfig());
        BaseTradingSession activeTradingSession = app.getCurrentSession();
        AccountRecord defaultAccount = activeTradingSession.getTradingClientOf().getTradeConnection();
        // The default record is cleared before the group reads it, whereas matching secondary
        // records below are cleared after the group has read them.
        defaultAccount.clearEntries();
        accountGroup.update(defaultAccount);
        Iterator it = activeTradingSession.getAppConfig().getSecondaryList().iterator();
        while (it.hasNext()) {
            AccountRecord record = (AccountRecord) it.next();
            VeldeFenTradingAccount tacc = record.getAccount();
            if (tacc != null) {
                TradingProviderInfo prov2 = tacc.getProvider();

                // Both id and environment must match, so the same provider in another environment
                // is left alone. prov2 must not be null, since getId is called on it directly.
                if (prov2.getId().equals(provider.getId())) {
                    if (prov2.getEnvironment() == provider.getEnvironment()) {
                        accountGroup.update(record);
                        record.clearEntries();
                    }
                }
            }
        }
        // Code 2 is fired on the config store once, only after every record in the loop has been
        // handled.
        app.getConfigStore().fire(2);
    }

    /**
     * Removes only the first element that TradingUtils.isSamePosition matches with position, and
     * returns true if one was removed; later matches stay. The iterator must support remove, or
     * the call throws UnsupportedOperationException.
     */
    public static boolean removeMatchingPosition(Iterable<PositionWrapper> list, PositionWrapper position) {
        Iterator<PositionWrapper> it = list.iterator();
        boolean success = false;
        while (it.hasNext()) {
            if (TradingUtils.isSamePosition(it.next(), position)) {
                it.remove();
                success = true;
                break;
            }
        }
        return success;
    }

    public static void showCancelOrderDialog(Activity activity, Order order, VeldeFenTradingAccount account, TradingAccountService service) {
        // When the account is not ready, no dialog is built; a long toast reports that the account
        // is not connected instead.
        if (TradingUtils.isAccountReady(account, service)) {
            ThemedAlertDialog dialog = new ThemedAlertDialog(activity);
            dialog.setTitle(StringRes.cancel_order);
            dialog.setMessage(activity.getString(StringRes.cancel_order_confirmation));
            // Confirming hands the delete to
            // OrderDeleteListener.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringRes.yes), new OrderDeleteListener(order, service, account, activity));
            // The neutral button's listener does nothing, so cancelling leaves the order
            // untouched.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
            return;
        }
        Toast.makeText(activity, StringRes.account_not_connected, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the trading-not-allowed message, formatted with the provider's package name.
     * acc.getProvider() must be a TradingProvider, or the cast throws ClassCastException.
     */
    public static void showAccountErrorDialog(BaseActivity activity, VeldeFenTradingAccount acc) {
        String appStorePackageName = ((TradingProvider) acc.getProvider()).getPackageName();
        // A null package name is replaced so the formatted message never contains the text "null".
        if (appStorePackageName == null) {
            appStorePackageName = "";
        }
        AppUtils.showDialogWithBundle(activity, null, activity.getString(StringRes.trading_not_allowed, appStorePackageName));
    }

    /**
     * Same as openOrder, with a null side.
     */
    public static void openOrderDialog(WorkspaceInstrument instrumentInfo, FragmentActivity context, OrderType orderType, TradingAccountService service) {
        openOrder(instrumentInfo, context, orderType, service, null);
    }

    /**
     * A read-only account goes straight to the read-only notice. Otherwise the call returns
     * silently if the service has no instrument info for the symbol. It then reports a missing or
     * unconnected account, then lets handleTradingRestriction block it, and opens the order screen
     * only when every check passes. context must be a BaseActivity, since it is cast on two paths.
     */
    public static void openOrder(final WorkspaceInstrument instrumentInfo, FragmentActivity context, final OrderType orderType, final TradingAccountService service, OrderSide side) {
        VeldeFenTradingAccount account = service.findAccount(instrumentInfo.getAccountId(), instrumentInfo.getUsername());
        if (account == null || !account.isReadOnly()) {
            // This lookup runs even when account is null, so the no-account toast below is reached
            // only when the service still returns instrument info for a null account.
            if (service.getInstrumentInfo(account, instrumentInfo.getSymbol()) == null) {
                return;
            }
            if (account == null) {
                Toast.makeText(context, StringRes.no_trading_account, Toast.LENGTH_LONG).show();
            } else if (!TradingUtils.isAccountReady(account, service)) {
                Toast.makeText(context, StringRes.account_not_connected, Toast.LENGTH_LONG).show();
            } else if (!handleTradingRestriction(instrumentInfo, (BaseActivity) context, service, account)) {
                // Tablets show an OrderDialogFragment whose tag is the order type's string form
                // followed by "OrderDialog"; other devices start OrderActivity instead.
                if (AbstractBaseApplication.isTablet) {
                    new OrderDialogFragment(null, account, instrumentInfo, orderType, side).show(context.getSupportFragmentManager(), orderType + "OrderDialog");
                    return;
                }
                Intent intent = new Intent(context, OrderActivity.class);
                // OrderActivity receives the instrument id, the order type and the side under
                // these extra keys. The side is null when the call comes through openOrderDialog.
                intent.putExtra("com.veldefen.quote", instrumentInfo.getInstrumentId());
                intent.putExtra("com.veldefen.order_type", orderType);
                intent.putExtra("order_side", side);
                context.startActivity(intent);
            }
        } else {
            AppUtils.openDetailPage(context.getString(StringRes.read_only_account_message), StringRes.read_only_account_title, StringRes.cancel, (BaseActivity) context);
        }
    }

    /**
     * Shows message under the localized error title.
     */
    public static void showErrorMessage(BaseActivity activity, String message) {
        AppUtils.showDialogWithBundle(activity, AbstractBaseApplication.resources.getString(StringRes.error), message);
    }

    /**
     * Returns true when it has already shown an explanation and the caller must not open the order
     * screen; false means trading may go ahead. An instrument status of NotAllowed is checked
     * first and shows the status message. Otherwise the entitlement checks show the account error
     * dialog.
     */
    public static boolean handleTradingRestriction(WorkspaceInstrument instrumentInfo, BaseActivity activity, TradingAccountService service, VeldeFenTradingAccount account) {
        if (instrumentInfo.getStatus() != null && instrumentInfo.getStatus().getStatusCode() == InstrumentInfoStatus.StatusCode.NotAllowed) {
            showErrorMessage(activity, instrumentInfo.getStatus().getMessage());
            return true;
        }
        Boolean allowed = activity.getAppInstance().getCurrentSession().getMarketData().getWorkspaceEntitlement(instrumentInfo);
        // without a per-instrument answer, the global entitlement check decides
        if (allowed != null ? Boolean.FALSE.equals(allowed) : !EntitlementChecker.getPriceAllowed()) {
            showAccountErrorDialog(activity, account);
            return true;
        }
        return false;
    }

    /**
     * Sorts in place, newest transaction time first. The list must hold only Order. An order
     * without a transaction time is placed ahead of any order that has one.
     */
    public static void sortOrdersByTransactionTimeDesc(List orders) {
        Collections.sort(orders, new Comparator() {


            public int compareOrders(Order o1, Order o2) {
                if (o1.getTransactionTime() == null) {
                    return o2.getTransactionTime() == null ? 0 : -1;
                }
                if (o2.getTransactionTime() == null) {
                    return 1;
                }
                // The arguments are swapped so later times sort first: for times t1 earlier than
                // t2, the order at t2 comes first.
                return o2.getTransactionTime().compareTo(o1.getTransactionTime());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareOrders((Order) o1, (Order) o2);
            }

        });
    }

    /**
     * Sorts in place by price, lowest first when asc is true and highest first otherwise. For
     * example, prices 1.2, 1.1, 1.3 with asc false give 1.3, 1.2, 1.1. The list must hold only
     * Order.
     */
    public static void sortOrdersByPrice(List orders, boolean asc) {
        Collections.sort(orders, new Comparator() {
            public int compareOrders(Order o1, Order o2) {
                if (asc) {
                    return Double.compare(o1.getPrice(), o2.getPrice());
                }
                return Double.compare(o2.getPrice(), o1.getPrice());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareOrders((Order) o1, (Order) o2);
            }
        });
    }

    /**
     * Sorts positions in place, newest first, by the same rule as orders. A position without a
     * time goes ahead of every timed one, and two untimed positions compare equal. The list must
     * hold only PositionWrapper.
     */
    public static void sortPositionsByTime(List positions) {
        Collections.sort(positions, new Comparator() {


            public int comparePositions(PositionWrapper o1, PositionWrapper o2) {
                if (o1.getTime() == null) {
                    return o2.getTime() == null ? 0 : -1;
                }
                if (o2.getTime() == null) {
                    return 1;
                }
                return o2.getTime().compareTo(o1.getTime());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return comparePositions((PositionWrapper) o1, (PositionWrapper) o2);
            }

        });
    }

    /**
     * Returns the trading username, followed by the account to connect in parentheses only when
     * that value is non-blank and the rank is above 1. For example, user1 with account 12345 gives
     * "user1 (12345)" at rank 2, but just "user1" at rank 1. A null account gives an empty string.
     */
    public static String getAccountDisplayName(VeldeFenTradingAccount account, String s) {
        if (account == null) {
            return "";
        }
        StringBuilder name = new StringBuilder();
        name.append(account.getTradingUsername());
        if (!StringUtils3.isBlank(account.getAccountToConnect()) && account.getRank() > 1) {
            name.append(" (");
            name.append(account.getAccountToConnect());
            name.append(")");
        }
        return name.toString();
    }

    /**
     * Builds a prefix, then s, then the trading username. The prefix is, in order of preference:
     * buildAccountDisplayName when the provider has a non-empty display name, the notes when
     * non-blank, then the provider name when non-blank. If none applies, neither prefix nor s is
     * added and the result is the username alone.
     */
    public static String getAccountTitle(VeldeFenTradingAccount account, String s) {
        if (account == null) {
            return "";
        }
        StringBuilder title = new StringBuilder();
        // The display name is checked by length only, so a name made only of spaces still counts;
        // the notes and provider name are trimmed first.
        if (account.getProvider() == null || account.getProvider().getDisplayName() == null || account.getProvider().getDisplayName().length() <= 0) {
            if (account.getNotes() == null || account.getNotes().trim().length() <= 0) {
                if (account.getProviderName() != null && account.getProviderName().trim().length() > 0) {
                    title.append(account.getProviderName());
                    title.append(s);
                }
            } else {
                title.append(account.getNotes());
                title.append(s);
            }
        } else {
            title.append(buildAccountDisplayName(account, AbstractBaseApplication.appContext));
            title.append(s);
        }
        return title.append(account.getTradingUsername()).toString();
    }

    /**
     * Splits the configured trading URL at each "|" and appends the statistics path to every part,
     * so two bases separated by "|" yield two URLs. The path is appended with no separator, so
     * each base must end with a slash. String.split drops trailing empty parts.
     */
    public static String[] getStatisticsUrls(AbstractBaseApplication app) {
        String[] stats = app.getActiveConfig().getCache().getTradingUrl().split("\\|");
        for (int i = 0; i < stats.length; i++) {
            stats[i] = stats[i] + "api/v2-2/statistics/trading-accounts";
        }
        return stats;
    }

    /**
     * Starts an asynchronous login task for forAccount on the application executor, using the core
     * of the current session's trading client.
     */
    public static void refreshAccountStatistics(BaseActivity activity, VeldeFenTradingAccount forAccount, boolean includeRealAccounts) {
        AbstractBaseApplication app = activity.getAppInstance();
        TradingSessionManager tradingSessionManager = app.getCurrentSession().getTradingClientOf().getCore();
        new TradingAccountLoginTask(tradingSessionManager, forAccount, null, includeRealAccounts, null, app) {
            // A cancelled run is routed to saveDefaultAccount with its exception and result. The
            // result must be a Boolean or null, or the cast throws ClassCastException.
            @Override
            public void onCancelled(Exception exc, Object result) {
                saveDefaultAccount(exc, (Boolean) result);
            }

            @Override
            public void saveDefaultAccount(Exception exception, Boolean success) {
                super.saveDefaultAccount(exception, success);
            }
        }.start(app.getExecutor());
    }

    /**
     * Copies only these ten settings from source to target. Any other field of target, such as its
     * username or provider, is left as it was.
     */
    public static void copyAccountSettings(VeldeFenTradingAccount source, VeldeFenTradingAccount target) {
        target.setExpiryDate(source.getExpiryDate());
        target.setCreatedDate(source.getCreatedDate());
        target.setNotes(source.getNotes());
        target.setAutoLogin(source.isAutoLogin());
        target.setRememberPassword(source.isRememberPassword());
        target.setDefaultAccount(source.getDefaultAccount());
        target.setAttributes(source.getAttributes());
        target.setPriority(source.getPriority());
        target.setAccountToConnect(source.getAccountToConnect());
        target.setActive(source.isActive());
    }

    /**
     * Starts from the provider's display name. When the account has a label other than
     * "trading_station" (in any case), it appends a space and the localized string named
     * "platform_" plus the label. If no such resource exists, it appends the raw label instead,
     * giving the display name, a space and the label.
     */
    public static String buildAccountDisplayName(VeldeFenTradingAccount account, Context context) {
        TradingProviderInfo accProvider = account.getProvider();
        String response = accProvider.getDisplayName();
        if (account.getLabel() != null) {
            if ("trading_station".equalsIgnoreCase(account.getLabel())) {
                response = accProvider.getDisplayName();
            } else {
                int stringResId = getStringResourceId(context, account.getLabel());
                // getIdentifier returns 0 when no resource matches, hence the greater-than-zero
                // test.
                if (stringResId > 0) {
                    String str = " ";
                    // String.valueOf turns a null display name into "null" instead of throwing.
                    response = new StringBuilder(String.valueOf(accProvider.getDisplayName())).append(str).append(context.getResources().getString(stringResId)).toString();
                } else {
                    response = new StringBuilder(String.valueOf(accProvider.getDisplayName())).append(" ").append(account.getLabel()).toString();
                }
            }
        }
        return response;
    }

    /**
     * Flattens the instruments of each top-level category into one new list, without visiting
     * subcategories. It also records symbol to category name in instrumentToCategory, which the
     * caller supplies and which is added to, not cleared. A symbol found in several categories
     * keeps the last category's name, while the list keeps every occurrence. Categories with a
     * null instrument list are skipped.
     */
    public static List collectInstruments(List categories, HashMap instrumentToCategory) {
        List instruments = new ArrayList();
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            InstrumentCategory category = (InstrumentCategory) it.next();
            List categoryInstruments = category.getAllInstruments();
            if (categoryInstruments != null) {
                Iterator it2 = categoryInstruments.iterator();
                while (it2.hasNext()) {
                    InstrumentInformation instr = (InstrumentInformation) it2.next();
                    instruments.add(instr);
                    instrumentToCategory.put(instr.getSymbol(), category.getName());
                }
            }
        }
        return instruments;
    }

    /**
     * Depth-first search: each category is checked by name, then its whole subtree, before the
     * next sibling. The first match in that order is returned. A null name, a null list or no
     * match gives null.
     */
    public static InstrumentCategory findCategoryByName(String name, List categories) {
        if (!(categories == null || name == null)) {
            Iterator it = categories.iterator();
            while (it.hasNext()) {
                InstrumentCategory category = (InstrumentCategory) it.next();
                if (name.equals(category.getName())) {
                    return category;
                }
                InstrumentCategory found = findCategoryByName(name, category.getSubcategories());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike findCategoryByName, every category on one level is checked before any subtree is
     * searched, so a shallower match wins over a deeper one in an earlier sibling. A matching
     * category with a null instrument list yields null. In a nested call, that null lets the
     * parent loop go on to the next sibling's subtree.
     */
    public static List findInstrumentsInCategory(String name, List categories) {
        if (!(categories == null || name == null)) {
            Iterator it = categories.iterator();
            while (it.hasNext()) {
                InstrumentCategory category = (InstrumentCategory) it.next();
                if (name.equals(category.getName())) {
                    return category.getAllInstruments();
                }
            }
            Iterator it2 = categories.iterator();
            while (it2.hasNext()) {
                List found = findInstrumentsInCategory(name, ((InstrumentCategory) it2.next()).getSubcategories());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts from the order type's text and replaces it with a trailing label whenever the
     * trailing type is anything but NONE, including null. DYNAMIC gives "Trailing (dynamic)". Any
     * other value gives the fixed form, with the fluctuate points truncated to an int, so 12.7
     * points shows as "Trailing fixed 12 pips".
     */
    public static String getOrderTypeLabel(Order order) {
        String label = getOrderTypeText(order.getOrderType());
        if (order.getTrailingType() == null || order.getTrailingType() != TrailingType.NONE) {
            if (order.getTrailingType() == TrailingType.DYNAMIC) {
                label = "Trailing" + " (dynamic)";
            } else {
                label = "Trailing fixed " + ((int) order.getFluctuatePoints()) + " pips";
            }
        } else if (order.getOrderType() == com.veldefen.trade.commons.order.OrderType.STOP_LOSS) {
            label = getOrderTypeText(com.veldefen.trade.commons.order.OrderType.STOP_LOSS);
        } else if (order.getOrderType() == com.veldefen.trade.commons.order.OrderType.LIMIT_TP) {
            label = getOrderTypeText(com.veldefen.trade.commons.order.OrderType.LIMIT_TP);
        }
        return label;
    }

    public static SpannableString formatOrderPrice(Order order) {
        // The price is formatted with all of the instrument's decimals, then passed with the pip
        // decimal count to PriceFormatter.formatPriceSmall.
        String price = TradingUtils.getDecimalFormat(order.getInstrumentInformation().getAllDecimals()).format(order.getPrice());
        return PriceFormatter.formatPriceSmall(price, order.getInstrumentInformation().getPipDecimals());
    }

    /**
     * Builds an OrderRequest for editing order, or returns null for a null order. The limit part
     * and the stop part are each filled from the attached order if there is one. Failing that,
     * they come from order itself when it is a limit or stop tied to a position or another order;
     * otherwise that part is disabled with a value of 0.
     */
    public static OrderRequest createOrderEditModel(Order order) {
        if (order == null) {
            return null;
        }
        OrderRequest model = new OrderRequest(order.getInstrumentInformation(), order.getOrderSide(), order.getAmount(), order.getOrderDuration(), order.getPrice());
        model.setOrder(order);
        model.setMaxFillPrice(order.getMaxFillPrice());
        model.setExpiry(order.getExpiryDate());
        model.setTriggerSide(order.getTriggerSide());
        if (order.getLimitOrder() != null) {
            model.setLimitEnabled(true);
            model.setLimitAmount(order.getLimitOrder().getAmount());
            // A rate-based order keeps its absolute price. Otherwise the value becomes the pip
            // distance from getPipDistance and the in-pips flag is set, so the value's meaning
            // depends on that flag.
            if (order.getLimitOrder().isPriceAsRate()) {
                model.setLimitInPips(false);
                model.setLimitValue(order.getLimitOrder().getPrice());
            } else {
                model.setLimitInPips(true);
                model.setLimitValue(getPipDistance(order.getLimitOrder()));
            }
        } else if (order.isLimit() && (order.isRelatedToPosition() || order.isRelatedToOrder())) {
            model.setLimitEnabled(true);
            model.setLimitAmount(order.getAmount());
            if (order.isPriceAsRate()) {
                model.setLimitInPips(false);
                model.setLimitValue(order.getPrice());
            } else {
                model.setLimitInPips(true);
                model.setLimitValue(getPipDistance(order));
            }
        } else {
            model.setLimitEnabled(false);
            model.setLimitValue(0.0d);
        }
        if (order.getStopOrder() != null) {
            model.setStopEnabled(true);
            model.setStopAmount(order.getStopOrder().getAmount());
            if (order.getStopOrder().isPriceAsRate()) {
                model.setStopInPips(false);
                model.setStopValue(order.getStopOrder().getPrice());
            } else {
                model.setStopInPips(true);
                model.setStopValue(getPipDistance(order.getStopOrder()));
            }
            // Trailing settings come from the attached stop. When there is no stop at all,
            // trailing is reset to NONE with 0 points.
            model.setTrailingType(order.getStopOrder().getTrailingType());
            model.setTrailingPoints(order.getStopOrder().getFluctuatePoints());
        } else if (order.isStop() && (order.isRelatedToPosition() || order.isRelatedToOrder())) {
            model.setStopEnabled(true);
            model.setStopAmount(order.getAmount());
            if (order.isPriceAsRate()) {
                model.setStopInPips(false);
                model.setStopValue(order.getPrice());
            } else {
                model.setStopInPips(true);
                model.setStopValue(getPipDistance(order));
            }
            model.setTrailingType(order.getTrailingType());
            model.setTrailingPoints(order.getFluctuatePoints());
        } else {
            model.setStopEnabled(false);
            model.setStopValue(0.0d);
            model.setTrailingType(TrailingType.NONE);
            model.setTrailingPoints(0.0d);
        }
        // Attaching a further stop or limit is allowed only for an order that is not
        // ELS-contingent and is not itself tied to a position or another order.
        if (OrderContingentType.ELS.equals(order.getContingentType()) || order.isRelatedToPosition() || order.isRelatedToOrder()) {
            model.setCanAttachStop(false);
            model.setCanAttachLimit(false);
        } else {
            model.setCanAttachStop(true);
            model.setCanAttachLimit(true);
        }
        return model;
    }

    /**
     * Maps each type in the switch to its localized text. A null type gives an empty string, and
     * any type not listed gives null, which callers such as getOrderTypeLabel pass on.
     */
    public static String getOrderTypeText(com.veldefen.trade.commons.order.OrderType orderType) {
        if (orderType == null) {
            return "";
        }
        switch (orderType) {
            case LIMIT:
                return AbstractBaseApplication.resources.getString(StringRes.order_type_limit);
            case LIMIT_TP:
                return AbstractBaseApplication.resources.getString(StringRes.order_type_limit_tp);
            case MARKET:
                return AbstractBaseApplication.resources.getString(StringRes.order_type_market);
            case STOP:
                return AbstractBaseApplication.resources.getString(StringRes.order_type_stop);
            case STOP_LOSS:
                return AbstractBaseApplication.resources.getString(StringRes.order_type_stop_loss);
            case STOP_LIMIT:
                return AbstractBaseApplication.resources.getString(StringRes.order_type_stop_limit);
            default:
                return null;
        }
    }

    /**
     * Looks up a string resource named "platform_" plus the label in the app's own package; 0
     * means there is none.
     */
    public static int getStringResourceId(Context context, String label) {
        return context.getResources().getIdentifier("platform_" + label, "string", context.getPackageName());
    }

    /**
     * True only for a non-null entry with a non-empty trade list.
     */
    public static boolean hasTrades(PositionInfoWrapper posOrOrder) {
        if (posOrOrder == null) {
            return false;
        }
        List<PositionInfoWrapper> trades = posOrOrder.getTrades();
        if (trades == null || trades.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Measures in pips how far a stop or limit sits from what it is attached to, and a parent
     * order takes precedence over a parent position. With a parent order, it scales that parent's
     * limit or stop price distance, chosen by whether this order is a limit. With a parent
     * position, it scales the gap between the open price and this order's price, for example
     * |1.1000 − 1.1050| × 10000 = 50. With neither, it returns 0.
     */
    public static double getPipDistance(Order order) {
        double pipFactor = order.getInstrumentInformation().getTenPowerOfPipDecimals();
        if (order.getParentOrder() != null) {
            return (order.isLimit() ? order.getParentOrder().getLimitPriceDistance() : order.getParentOrder().getStopPriceDistance()) * pipFactor;
        } else if (order.getParentPosition() == null) {
            return 0.0d;
        } else {
            // Math.abs keeps the distance positive whether the order lies above or below the open
            // price.
            return Math.abs(order.getParentPosition().getOpenPrice() - order.getPrice()) * pipFactor;
        }
    }

    /**
     * Returns the zero-based index, in the collection's iteration order, of the first element that
     * matches position. Returns -1 when either argument is null or nothing matches.
     */
    public static int indexOfPosition(Collection<PositionInfoWrapper> positions, PositionInfoWrapper position) {
        if (!(positions == null || position == null)) {
            int i = 0;
            for (PositionInfoWrapper p : positions) {
                if (TradingUtils.isSamePosition(p, position)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Picks the first authenticated account, failing that the first with auto-login set, failing
     * that the first in the list. For [A not logged in, B auto-login, C authenticated], C is
     * returned. Null or empty input gives null.
     */
    public static VeldeFenTradingAccount selectActiveAccount(List<VeldeFenTradingAccount> accounts, TradingAccountService tas) {
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        VeldeFenTradingAccount selected = null;
        for (VeldeFenTradingAccount nda : accounts) {
            if (tas.getLoginState(nda) == LoginState.AUTHENTICATED) {
                selected = nda;
                break;
            }
        }
        if (selected == null) {
            Iterator it = accounts.iterator();
            while (it.hasNext()) {
                VeldeFenTradingAccount nda2 = (VeldeFenTradingAccount) it.next();
                if (nda2.isAutoLogin()) {
                    selected = nda2;
                    break;
                }
            }
        }
        if (selected == null) {
            selected = accounts.get(0);
        }
        return selected;
    }

    /**
     * Sums the amounts of the position's related orders into separate limit and stop totals; an
     * order that is both adds to both. exit selects the limit total, stopLoss the stop total, both
     * give their sum and neither gives 0. For limits of 1000 and 2000 and a stop of 500, exit
     * alone returns 3000 and both flags return 3500. A null position gives 0.
     */
    public static double sumRelatedOrderAmounts(PositionWrapper position, boolean stopLoss, boolean exit) {
        double limitOrderAmount = 0.0d;
        double stopOrderAmount = 0.0d;
        if (position != null) {
            Iterator<Order> it = position.getRelatedOrders();
            while (it.hasNext()) {
                Order o = it.next();
                if (o.isLimit()) {
                    limitOrderAmount += o.getAmount();
                }
                if (o.isStop()) {
                    stopOrderAmount += o.getAmount();
                }
            }
        }
        if (exit && stopLoss) {
            return limitOrderAmount + stopOrderAmount;
        }
        if (exit) {
            return limitOrderAmount;
        }
        if (stopLoss) {
            return stopOrderAmount;
        }
        return 0.0d;
    }

    /**
     * Finds what replaces oldPosition after an update. If the old entry had trades, or the new one
     * has none, position itself is returned. Otherwise the new entry's trade with the old entry's
     * order id is returned; when none matches, a warning is logged and null is returned.
     */
    public static PositionInfoWrapper getUpdatedTradeOrPosition(PositionInfoWrapper oldPosition, PositionInfoWrapper position) {
        if (hasTrades(oldPosition)) {
            return position;
        }
        if (hasTrades(position)) {
            for (PositionInfoWrapper t : position.getTrades()) {
                if (t.getOrderID() != null && t.getOrderID().equals(oldPosition.getOrderID())) {
                    return t;
                }
            }
            Log.w("Trading", "getUpdatedTradeOrPosition() inconsistent positions: \n old=" + oldPosition + "\n new=" + position);
            return null;
        }
        return position;
    }

    /**
     * Returns null when qty is below the instrument's minimum order size, or when side is neither
     * BUY nor SELL. A buy is built from the asks and a sell from the bids.
     */
    public static OrderBookBuilder.OrderBookEntry createQuoteOrderBookEntry(double qty, InstrumentInformation instrInfo, SideQuotes quotes, OrderSide side) {
        if (qty < instrInfo.getMinOrderSize()) {
            return null;
        }
        if (side == OrderSide.BUY) {
            return OrderBookBuilder.createEntry(instrInfo, quotes.getAsks(), qty);
        }
        if (side == OrderSide.SELL) {
            return OrderBookBuilder.createEntry(instrInfo, quotes.getBids(), qty);
        }
        return null;
    }

    /**
     * Same rules as createQuoteOrderBookEntry, but reads the asks and bids from a PriceBook.
     */
    public static OrderBookBuilder.OrderBookEntry createPriceBookEntry(double qty, InstrumentInformation instrInfo, PriceBook priceBook, OrderSide side) {
        if (qty < instrInfo.getMinOrderSize()) {
            return null;
        }
        if (side == OrderSide.BUY) {
            return OrderBookBuilder.createEntry(instrInfo, priceBook.getAsks(), qty);
        }
        if (side == OrderSide.SELL) {
            return OrderBookBuilder.createEntry(instrInfo, priceBook.getBids(), qty);
        }
        return null;
    }

    public static boolean isAuthenticated(VeldeFenTradingAccount acc, TradingAccountService service) {
        return service.getLoginState(acc) == LoginState.AUTHENTICATED;
    }

    public static boolean isFxcmProvider(AccountCallback accountCallback) {
        return isFxcmName(accountCallback.getProvider().getProviderName());
    }

    /**
     * Uppercases with Locale.ROOT so the result does not depend on the device language, then looks
     * for the fixed token anywhere in the name. providerName must not be null.
     */
    public static boolean isFxcmName(String providerName) {
        return providerName.toUpperCase(Locale.ROOT).contains("FXCM");
    }

    /**
     * True exactly when getPipDistance has a parent order or position to measure from, rather than
     * returning 0.
     */
    public static boolean hasParentOrderOrPosition(Order order) {
        return order.getParentOrder() != null || order.getParentPosition() != null;
    }
}
