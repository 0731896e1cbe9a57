package com.veldefen.ui.views.editableTabs;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import unnamed.BaseTradingSession;

/**
 * One tab of the editable tab bar: its shown name, the group it is listed under, the key that
 * finds it, its icon, the activity that it opens, and whether it is shown, fixed, deletable and
 * enabled.
 */
public class TabItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String parent;
    public final String key;
    public int iconResId;
    public final Class activityClass;
    public boolean visible;
    public final boolean fixed;
    public boolean deletable;
    public boolean enabled;
    /** Order the tab was added in (its time stamp), and its place in the tab bar; 0 until set. */
    public long order;
    public int position;

    /**
     * A tab with no icon, group or target class, shown in the tab bar (TabManager builds the general tabs of the
     * configured tab order with it).
     */
    public TabItem(String name, String key, boolean fixed) {
        this(name, null, key, 0, null, true, fixed);
    }

    public TabItem(String name, String parent, String key, int iconResId, Class activityClass, boolean visible) {
        this(name, parent, key, iconResId, activityClass, visible, false);
    }

    public TabItem(String name, String parent, String key, int iconResId, Class activityClass, boolean visible, boolean fixed) {
        this.name = name;
        this.parent = parent;
        this.key = key;
        this.iconResId = iconResId;
        this.activityClass = activityClass;
        this.visible = visible;
        this.fixed = fixed;
        this.enabled = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getParent() {
        return parent;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The intent that the tab's content is started with; null for a tab without a target class.
     */
    public Intent createIntent(BaseTradingSession session, Context context) {
        if (activityClass == null) {
            return null;
        }
        return new Intent(context, activityClass);
    }

    /**
     * Whether the session can no longer show this tab. A plain tab is always available.
     */
    public boolean isUnavailable(BaseTradingSession session) {
        return false;
    }

    /**
     * A tab that the session can no longer show is taken off the tab bar.
     */
    public boolean isRemovable(BaseTradingSession session) {
        return isUnavailable(session);
    }

    /**
     * Two tabs are the same tab when their keys match (TabManager merges restored tabs with the configured ones
     * and finds persisted tabs by this).
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof TabItem && key != null && key.equals(((TabItem) other).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return "TabItem [name=" + name + ", key=" + key + ", parent=" + parent + ", visible=" + visible + "]";
    }
}
