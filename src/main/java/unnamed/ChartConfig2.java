/*
 * Holds one chart configuration as a bag of public, mostly mutable sub-objects that callers read
 * and replace through plain getters and setters. The constructor gives most references a fresh
 * default object, so getters return non-null values except where noted. The three margins start at
 * -1 and keep that value until a setter assigns one. The items list is filled through addItem and
 * searched by findItem, and the listeners list is filled through addProvider; both getters return
 * the live lists, so changes made through them show up in this object.
 */
package unnamed;

import com.veldefen.core.trading.TradingProvider;

import java.util.ArrayList;
import java.util.List;

public class ChartConfig2 {
public boolean enabled;
public final ThemeCollection store;
public List<ChartSkinInfo> items;
/**
 * Replaced only through direct field access, since no setter exists; the constructor gives it a
 * fresh KeyValuePair.
 */
public KeyValuePair provider;
/** White-label section; its entry value, when blank, leaves guests unrestricted. */
public final ConfigSection section = new ConfigSection();
public final List<TradingProvider> listeners;
public StringList filter;
public ColumnDescriptor settings;
/**
 * Left null by the constructor, so getRequestCount returns null until setRequestCount is called;
 * the setter autoboxes the int it receives.
 */
public Integer requestCount;
public final BrokerInfo2 cache;
public TextOptions theme;
/**
 * Not set by the constructor, so getParent returns null until setParent is called.
 */
public StringPair parent;
public StringPair defaults;
public float marginLeft, marginTop, marginRight;

public ChartConfig2() {
    this.marginLeft = -1;
    this.marginTop = -1;
    this.marginRight = -1;
    this.store = new ThemeCollection();
    this.cache = new BrokerInfo2();
    this.provider = new KeyValuePair();
    this.defaults = new StringPair();
    this.listeners = new ArrayList<>(); // Create the list
    this.filter = new StringList();
    this.layout = new TreeNode2();
    this.settings = new ColumnDescriptor();
    this.theme = new TextOptions();
    this.items = new ArrayList<>(); // Create the list
}

public float getMarginLeft() {
    return marginLeft;
}

public void setMarginLeft(float value) {
    marginLeft = value;
}

public float getMarginTop() {
    return marginTop;
}

public void setMarginTop(float value) {
    marginTop = value;
}

public float getMarginRight() {
    return marginRight;
}

public void setMarginRight(float value) {
    marginRight = value;
}

public StringList getFilter() {
    return filter;
}

public Integer getRequestCount() {
    return requestCount;
}

public void setRequestCount(int value) {
    requestCount = value;
}

/**
 * Linear scan in insertion order that returns the first item whose name equals the argument, or
 * null when none matches or the list is empty. It calls equals on each scanned item's name, so
 * every item checked before a match must have a non-null name.
 */
public ChartSkinInfo findItem(String name) {
    for (int i = 0; i < this.items.size(); ++i) {
        if (this.items.get(i).getName().equals(name)) {
            return this.items.get(i);
        }
    }
    return null;
}

public ThemeCollection getStore() {
    return store;
}

public boolean isEnabled() {
    return enabled;
}

public void setEnabled(boolean enabled) {
    this.enabled = enabled;
}

public TextOptions getTheme() {
    return theme;
}

public ConfigSection getSection() {
    return section;
}

public KeyValuePair getProvider() {
    return provider;
}

public List<TradingProvider> getListeners() {
    return listeners;
}

public TreeNode2 getLayout() {
    return layout;
}

public void setLayout(TreeNode2 layout) {
    this.layout = layout;
}

public BrokerInfo2 getCache() {
    return cache;
}

public ColumnDescriptor getSettings() {
    return settings;
}

public void addItem(ChartSkinInfo item) {
    this.items.add(item);
}

public void addProvider(TradingProvider value) {
    this.listeners.add(value);
}

public StringPair getDefaults() {
    return defaults;
}

public void setDefaults(StringPair defaults) {
    this.defaults = defaults;
}

/**
 * Returns the live list behind a raw List type, so callers can add elements of any type without a
 * compile-time check.
 */
public List getItems() {
    return items;
}

public StringPair getParent() {
    return parent;
}

public void setParent(StringPair value) {
    this.parent = value;
}

/**
 * Declared after the methods but still assigned a fresh TreeNode2 in the constructor, so getLayout
 * is non-null until setLayout passes null.
 */
public TreeNode2 layout;

/** The legal pages the app links to; no URL is set until the config names one. */
public final LegalLinks legalLinks = new LegalLinks();

/** The chart image the share action renders. */
public final ShareImageSettings shareImageSettings = new ShareImageSettings();

public ShareImageSettings getShareImageSettings() {
    return shareImageSettings;
}

public LegalLinks getLegalLinks() {
    return legalLinks;
}

/**
 * Holds the terms-of-service address; termsUrl stays null until a caller assigns the public field,
 * since no setter exists.
 */
public static class LegalLinks {
    public String termsUrl;

    public String getTermsUrl() {
        return termsUrl;
    }
}
}
