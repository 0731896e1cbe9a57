package com.veldefen.core.trading;

import unnamed.ItemCollection;

/**
 * Read-only view of a provider; accounts reach their provider only through this type.
 */
public interface TradingProviderInfo {

    boolean isAvailable();

    String getDescription();

    ItemCollection getIcon();

    String getEnvironmentName();

    String getProviderName();

    String getProviderId();

    boolean isSupported();

    String getClassName();

    String getDisplayName();

    int getEnvironment();

    String getId();

    TradingProvider.Status getStatus();

    String getProviderCode();

    /**
     * Whether the provider's own price book drives the quotes shown for its instruments.
     */
    boolean isPriceBookEnabled();

    /**
     * The code of the quote list (workspace) that holds the provider's instruments, or null.
     */
    String getWorkspaceId();

}
