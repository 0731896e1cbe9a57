/*
 * Describes one trading provider in one environment. Identity fields are fixed by the constructor,
 * and display, pricing, download and subtype details are set afterwards through public fields or
 * setters. The id joins providerId and environment, so the same provider gets a separate id in
 * demo (environment 0) and in any other environment. The Booleans for availability and support
 * read as false until set, and status starts at AVAILABLE_FOR_DOWNLOAD. copy carries over every
 * field, duplicating the tags array and the icon but sharing the subtype list with the original.
 */
package com.veldefen.core.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AccountCallback;
import unnamed.ItemCollection;

public class TradingProvider implements TradingProviderInfo {
    public final String providerCode;
    public final String providerName;
    public final String providerId;
    public final String className;
    public final String displayName;
    /**
     * 0 means demo here; getEnvironmentName reports any other value as "Real".
     */
    public final int environment;
    public final Source source;
    /**
     * The constructor sets it to AVAILABLE_FOR_DOWNLOAD, and only setStatus or a direct write
     * changes it.
     */
    public Status status;
    /**
     * Null means not set; isAvailable reads null as false.
     */
    public Boolean available;
    public String apiEndpoint;
    public String logoUrl;
    public Float price;
    public String priceLabel;
    public String shortName;
    public String minVersion;
    public Integer sortOrder;
    /**
     * Null means not set; isSupported reads null as false.
     */
    public Boolean supported;
    public String version;
    public String helpUrl;
    public String description;
    public String downloadUrl;
    /**
     * getTags hands out this array itself, while copy gives the copy its own array.
     */
    public String[] tags;
    public String helpText;
    public String iconUrl;
    public ItemCollection icon;
    public String packageName;
    /**
     * Raw list; addSubtype fills it with AccountCallback objects, and it stays null until
     * addSubtype or setSubtypes runs.
     */
    public List subtypes;
    public String notes;
    public boolean hidden;
    /** Whether the provider's price book drives its quotes; off until set. */
    public boolean priceBookEnabled;
    /** The code of the quote list (workspace) that holds the provider's instruments; none until set. */
    public String workspaceId;
    /** The broker's numeric id in the trading-intent statistics; none until set. */
    public String brokerId;

    public TradingProvider(final Source source, final int environment,
                           final String providerId, final String providerName,
                           final String providerCode, final String className,
                           final String displayName) {
        this.source = source;
        this.environment = environment;
        this.providerId = providerId;
        this.providerName = providerName;
        this.providerCode = providerCode;
        this.className = className;
        this.displayName = displayName;
        this.status = Status.AVAILABLE_FOR_DOWNLOAD;
    }

    /**
     * Joins the id and the environment with an underscore: "abc" and 1 give "abc_1"; through
     * string concatenation a null id gives "null_1".
     */
    public static String formatId(final String setTradingProviderId,
                                  final int tradingProviderEnvironment) {
        return setTradingProviderId + "_"
                + Integer.toString(tradingProviderEnvironment);

    }

    /**
     * Only environment 0 counts as demo, which matches getEnvironmentName.
     */
    public boolean isDemo() {

        return environment == 0;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isPriceBookEnabled() {
        return priceBookEnabled;
    }

    public void setPriceBookEnabled(boolean priceBookEnabled) {
        this.priceBookEnabled = priceBookEnabled;
    }

    @Override
    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setShortName(final String shortName) {
        this.shortName = shortName;
    }

    public void setApiEndpoint(final String endpoint) {
        this.apiEndpoint = endpoint;
    }

    public void setHelpUrl(final String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setIcon(final ItemCollection icon) {
        this.icon = icon;
    }

    /**
     * Writes the price and its label in one call so the pair is set together.
     */
    public void setPrice(final Float price, final String label) {
        this.price = price;
        this.priceLabel = label;
    }

    public void setSortOrder(final Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setTags(final String[] tags) {
        this.tags = tags;
    }

    public void setMinVersion(final String minVersion) {
        this.minVersion = minVersion;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public void setHelpText(final String helpText) {
        this.helpText = helpText;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public void setSubtypes(final List subtypes) {
        this.subtypes = subtypes;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setAvailable(final Boolean available) {
        this.available = available;
    }

    public void setSupported(final Boolean supported) {
        this.supported = supported;
    }

    public void setLogoUrl(final String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public boolean isAvailable() {
        // Reads an unset flag as false instead of unboxing null, which would throw.
        if (this.available == null) {
            return false;
        } else {
            return this.available;
        }
    }

    /**
     * getAll returns a fresh array in declaration order.
     */
    public enum Status {
        UNAVAILABLE, AVAILABLE_FOR_DOWNLOAD, OUT_OF_DATE, INSTALLED;

        public static Status[] getAll() {
            return new Status[]{UNAVAILABLE, AVAILABLE_FOR_DOWNLOAD,
                    OUT_OF_DATE, INSTALLED};
        }
    }

    /**
     * getAll returns a fresh array in declaration order.
     */
    public enum Source {
        DEFAULT, REMOTE, LOCAL;

        public static Source[] getAll() {
            return new Source[]{DEFAULT, REMOTE, LOCAL};
        }
    }

    public String getDescription() {
        return description;
    }

    public ItemCollection getIcon() {
        return icon;
    }

    public final String getEnvironmentName() {
        // Any environment other than 0 reads as "Real".
        return environment == 0 ? "Demo" : "Real";
    }

    public final String getProviderName() {
        return providerName;
    }

    public String getProviderId() {
        return providerId;
    }

    public boolean isSupported() {
        if (this.supported == null) {
            return false;
        } else {
            return this.supported;
        }
    }

    public final String getClassName() {
        return className;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final int getEnvironment() {
        return environment;
    }

    public final String getId() {
        // Composite id built by formatId, such as "abc_1", unlike getProviderId, which returns the
        // raw providerId.
        return formatId(providerId, environment);
    }

    public final Status getStatus() {
        return status;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public void addSubtype(final String name, final String displayName,
                           final String minVersion, final String description,
                           final String helpUrl2, final String downloadUrl) {
        // The list is created on first use. Once it exists, a copy made afterwards shares it, so a
        // subtype added on either object shows up on both.
        if (this.subtypes == null) {
            this.subtypes = new ArrayList();
        }
        // Each subtype keeps a back reference to this provider along with the given details.
        this.subtypes.add(new AccountCallback(this, name, displayName, minVersion,
                description, helpUrl2, downloadUrl));
    }

    public TradingProvider copy() {

        // Passes the final identity fields through the constructor, then assigns every other field
        // below.
        final TradingProvider copy = new TradingProvider(source, environment,
                providerId, providerName, providerCode, className, displayName);
        copy.logoUrl = this.logoUrl;
        copy.helpUrl = this.helpUrl;
        copy.status = this.status;
        copy.available = this.available;
        copy.sortOrder = this.sortOrder;
        copy.version = this.version;
        copy.downloadUrl = this.downloadUrl;
        copy.minVersion = this.minVersion;
        copy.description = this.description;
        // Same list object, not a copy, so an existing subtype list is shared between original and
        // copy.
        copy.subtypes = this.subtypes;
        copy.priceLabel = this.priceLabel;
        copy.price = this.price;
        copy.helpText = this.helpText;
        copy.iconUrl = this.iconUrl;
        copy.packageName = this.packageName;
        if (tags != null) {
            // tags gets a new array, and icon is duplicated through its own copy; a null tags or
            // icon stays null in the copy.
            copy.tags = Arrays.copyOf(tags, tags.length);
        }
        copy.apiEndpoint = this.apiEndpoint;
        copy.hidden = this.hidden;
        copy.supported = this.supported;
        copy.shortName = this.shortName;
        copy.notes = this.notes;
        copy.priceBookEnabled = this.priceBookEnabled;
        copy.workspaceId = this.workspaceId;
        copy.brokerId = this.brokerId;

        if (this.icon != null) {
            copy.icon = this.icon.copy();
        }

        return copy;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getApiEndpoint() {
        return this.apiEndpoint;
    }

    public String getHelpUrl() {
        return this.helpUrl;
    }

    public String getVersion() {
        return this.version;
    }

    public String getPriceLabel() {
        return this.priceLabel;
    }

    public Integer getSortOrder() {
        return this.sortOrder;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String[] getTags() {
        return this.tags;
    }

    public String getMinVersion() {
        return this.minVersion;
    }

    public String getHelpText() {
        return this.helpText;
    }

    public final Source getSource() {
        return source;
    }

    public List getSubtypes() {
        return this.subtypes;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public String toString() {
        // The subtypes list prints through its own toString, or as null when unset.
        return "TradingProvider [tradingProvider=" + providerName
                + ", displayName=" + displayName + ", subtypes=" + subtypes
                + "]";
    }

}
