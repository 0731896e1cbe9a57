/*
 * Decides whether market data such as prices or news may be shown for an instrument, and records
 * granted permissions. Market-wide checks fetch the server info from AppEnvironment2, find the
 * access rule for the instrument's market and an entitlement type name, and ask that rule about
 * the symbol. When the info or the rule is missing, they fall back to defaultGranted. Instruments
 * with a trading account key go to the WorkspaceEntitlements provider, others to the
 * EntitlementRegistry store. Builder decides which of these exist, and calls that need a missing
 * one return false or null, or do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.inapppurchase.NewVeldefenPurchaseActivity;
import com.veldefen.user.EntitlementType;

public final class EntitlementChecker {

    /**
     * This is the answer for any server-info lookup that finds no rule. It is static and mutable,
     * so a change applies to every checker at once.
     */
    public static boolean defaultGranted = true;
    /**
     * Global switches that are read only through the static getters below. All start false except
     * priceAllowed, and nothing in this class changes them.
     */
    public static boolean newsEnabled;
    public static boolean chartEnabled;
    public static boolean alertEnabled;
    public static boolean scannerEnabled;
    public static boolean screenerEnabled;
    public static boolean priceAllowed = true;
    public static boolean tradingAllowed;
    public static boolean portfolioAllowed;
    public static boolean exportAllowed;
    public final WorkspaceEntitlements workspaceProvider;
    public final EntitlementRegistry entitlementStore;
    /**
     * Always false, since the only constructor sets it so.
     */
    public final boolean restricted;

    public EntitlementChecker(WorkspaceEntitlements workspaceProvider,
            EntitlementRegistry entitlementStore) {
        this.restricted = false;
        this.workspaceProvider = workspaceProvider;
        this.entitlementStore = entitlementStore;
    }

    public static boolean getDefaultGranted() {
        return defaultGranted;
    }

    public static boolean getAlertEnabled() {
        return alertEnabled;
    }

    public static boolean getPriceAllowed() {
        return priceAllowed;
    }

    public static boolean getTradingAllowed() {
        return tradingAllowed;
    }

    public static boolean getChartEnabled() {
        return chartEnabled;
    }

    public static boolean getNewsEnabled() {
        return newsEnabled;
    }

    public static boolean getScreenerEnabled() {
        return screenerEnabled;
    }

    public static boolean getScannerEnabled() {
        return scannerEnabled;
    }

    public static boolean getPortfolioAllowed() {
        return portfolioAllowed;
    }

    public static boolean getExportAllowed() {
        return exportAllowed;
    }

    /**
     * Without a provider, no subscription is reported.
     */
    public boolean hasSubscription(AlertMapListener alertMapListener) {
        if (this.workspaceProvider != null) {
            return this.workspaceProvider.hasSubscription(alertMapListener);
        }

        return false;
    }

    /**
     * Example: for a market whose rule exists under the type's name, the result is that rule's
     * answer for the symbol. With no server info or no such rule, the result is defaultGranted,
     * which is true unless changed. The instrument must be non-null, because its market is read
     * directly.
     */
    public Boolean getEntitlement(WorkspaceInstrument instrument, EntitlementType entitlementType) {
        AccessRule entitlement;
        EntryList serverInfo = AppEnvironment2.getInstance().getServerInfo();
        if (serverInfo == null || (entitlement = serverInfo
                .findEntry(instrument.getMarket(), entitlementType.name())) == null) {
            return defaultGranted;
        }
        return entitlement.isAllowed(instrument.getSymbol());
    }

    /**
     * Same lookup as getEntitlement fixed to the news type, but returned as a primitive boolean.
     */
    public boolean hasNewsEntitlement(WorkspaceInstrument instrument) {
        AccessRule entitlement;
        EntryList serverInfo = AppEnvironment2.getInstance().getServerInfo();
        if (serverInfo == null || (entitlement = serverInfo
                .findEntry(instrument.getMarket(), EntitlementType.news.name())) == null) {
            return defaultGranted;
        }
        return entitlement.isAllowed(instrument.getSymbol());
    }

    /**
     * Grants everything; the field is ignored.
     */
    public boolean allowAll(String field) {
        return true;
    }

    /**
     * A null instrument is denied outright. An instrument with a trading account key is decided by
     * the provider and gets null, not false, when there is no provider, so callers that unbox the
     * result must check for null. All other instruments use the market-wide price rule.
     */
    public Boolean getWorkspaceEntitlement(WorkspaceInstrument instrument) {
        if (instrument == null) {
            return Boolean.FALSE;
        }
        if (instrument.getTradingAccountKey() != null) {
            return this.workspaceProvider != null ? this.workspaceProvider
                    .getInstrumentEntitlement(instrument) : null;
        }
        return getPriceEntitlement(instrument.getMarket(), instrument.getSymbol());
    }

    /**
     * Matches getEntitlement with EntitlementType.price, but takes the market and symbol as plain
     * strings.
     */
    public Boolean getPriceEntitlement(String market, String symbol) {
        AccessRule entitlement;
        EntryList serverInfo = AppEnvironment2.getInstance().getServerInfo();
        if (serverInfo == null || (entitlement = serverInfo
                .findEntry(market, EntitlementType.price.name())) == null) {
            return defaultGranted;
        }
        return entitlement.isAllowed(symbol);
    }

    /**
     * Routes the same way as getWorkspaceEntitlement. Without a trading account key the store is
     * updated, otherwise the provider, both through clearEntitlement with the symbol before the
     * market. If the chosen target is null nothing happens, and the other target is not tried.
     */
    public void setEntitlement(WorkspaceInstrument instrument, boolean permission) {
        if (instrument.getTradingAccountKey() == null) {
            if (this.entitlementStore != null) {
                this.entitlementStore.clearEntitlement(instrument.getSymbol(),
                        instrument.getMarket(), permission);
            }
        } else if (this.workspaceProvider != null) {
            this.workspaceProvider
                    .clearEntitlement(instrument.getSymbol(), instrument.getMarket(), permission);
        }
    }

    /**
     * Always targets the provider, even for instruments without a trading account, and does
     * nothing when there is no provider.
     */
    public void setEntitlementForUser(String symbol, String market, boolean allowed) {
        if (this.workspaceProvider != null) {
            this.workspaceProvider.setEntitlement(symbol, market, allowed);
        }
    }

    /**
     * Returns the store's removeListener result for the product, or false when no store was built.
     */
    public boolean hasProduct(Product instrumentType) {
        if (this.entitlementStore != null) {
            return this.entitlementStore.removeListener(instrumentType);
        }
        return false;
    }

    /**
     * Same fallback as hasSubscription: false without a provider.
     */
    public boolean hasEntitlement(AlertMapListener alertMapListener) {
        if (this.workspaceProvider != null) {
            return this.workspaceProvider.hasEntitlement(alertMapListener);
        }
        return false;
    }

    /**
     * Only FREE users or users without credentials see a dialog; for anyone else this method does
     * nothing.
     */
    public void showUpgradeDialog(UserAccount user, final Activity currActivity) {
        if (FeatureTypeEnum.FREE.toString().equals(user.getFeatureType())
                || !user.isCredentialsSet()) {
            ThemedAlertDialog alert = new ThemedAlertDialog(currActivity);
            alert.setTitle(StringRes.upgrade_dialog_title);
            // -2 and -1 match DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE. The cancel
            // button runs no action of its own.
            alert.setButton(-2,
                    currActivity.getResources().getString(StringRes.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alert.setMessage(
                    currActivity.getResources().getString(StringRes.upgrade_dialog_message) + " "
                            + currActivity.getResources()
                            .getString(StringRes.upgrade_dialog_message_suffix));
            // Only a FREE user with credentials is sent to the purchase screen. Anyone without
            // credentials is offered login instead, whatever their feature type.
            if (FeatureTypeEnum.FREE.toString().equals(user.getFeatureType()) && user
                    .isCredentialsSet()) {
                alert.setButton(-1,
                        currActivity.getResources().getString(StringRes.upgrade),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(currActivity,
                                        NewVeldefenPurchaseActivity.class);
                                currActivity.startActivity(i);
                            }
                        });
            } else {
                alert.setButton(-1,
                        currActivity.getResources().getString(StringRes.login),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(currActivity, LoginActivity.class);
                                currActivity.startActivity(i);
                            }
                        });
            }
            alert.show();
        }
    }

    /**
     * priceEnabled yields a price-type store plus a provider that wraps the trading account
     * service and that store. Failing that, defaultOnly yields the store alone; otherwise neither
     * exists. defaultOnly has no setter here, so it stays false unless the public field is written
     * before build.
     */
    public static class Builder {

        public final TradingAccountService tradingAccountService;
        public boolean priceEnabled;
        public boolean defaultOnly;

        public Builder(TradingAccountService tradingAccountService) {
            this.tradingAccountService = tradingAccountService;
        }

        public Builder setPriceEnabled(boolean priceEnabled) {
            this.priceEnabled = priceEnabled;
            return this;
        }

        public EntitlementChecker build() {
            EntitlementRegistry store;
            WorkspaceEntitlements provider;
            if (this.priceEnabled) {
                store = new EntitlementRegistry(EntitlementType.price);
                provider = new WorkspaceEntitlements(this.tradingAccountService, store);
            } else if (this.defaultOnly) {
                store = new EntitlementRegistry(EntitlementType.price);
                provider = null;
            } else {
                store = null;
                provider = null;
            }

            return new EntitlementChecker(provider, store);
        }
    }

}
