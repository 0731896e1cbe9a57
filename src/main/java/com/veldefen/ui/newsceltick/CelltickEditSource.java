/*
 * Node of a news filter tree: one language, source, country or type entry with per-provider
 * display names, a checked state, level, sort index, id and an optional parent. equals and
 * hashCode use only the name map, the type and the parent chain. Two entries with different ids,
 * levels, states or explicit names therefore still compare equal.
 */
package com.veldefen.ui.newsceltick;

import com.veldefen.ui.views.State;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.StateView;

/**
 * Selectable news filter entry (language, source, country or type).
 */

public class CelltickEditSource implements StateView {

    public enum Type {
        LANGUAGE, SOURCE, COUNTRY, TYPE;

        /**
         * Returns a new array of the four types in declaration order.
         */
        public static Type[] getAll() {
            return new Type[]{LANGUAGE, SOURCE, COUNTRY, TYPE};
        }
    }

    public String name;

    /**
     * Maps a provider key to the display name that provider uses for this entry.
     */
    public Map itemNames = new HashMap();
    public int level;
    public int sortIndex;
    public int sourceId;
    public State state = State.UNCHECKED;

    public final Type type;
    public CelltickEditSource parent;

    public CelltickEditSource(int id, Type type) {
        this.sourceId = id;
        this.type = type;
    }

    @Override
    public String getName() {
        // An explicit name wins. Otherwise the first value in the map's iteration order is
        // returned, which is arbitrary when several providers exist, and "" when the map is empty.
        String str;
        if (this.name != null) {
            str = this.name;
        } else {
            str = "";
            Iterator<String> iterator = itemNames.values().iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return str;

    }

    public String getItemName(String provider) {
        String name;
        if (itemNames == null) {
            return null;
        }

        // A provider without an entry yields "". Null is returned only when the map itself is
        // null.
        if (itemNames.get(provider) != null) {
            name = (String) itemNames.get(provider);
        } else {
            name = "";
        }
        return name;
    }

    @Override
    public void setState(State state) {
        this.state = state;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CelltickEditSource filters = (CelltickEditSource) obj;

        if (!itemNames.equals(filters.itemNames)) {
            return false;
        }
        if (type != filters.type) {
            return false;
        }
        // Compares parents recursively up the chain. Two entries with null parents match at this
        // step.
        equals = parent != null ? parent.equals(filters.parent) : filters.parent == null;

        return equals;
    }

    public boolean hasItemName(String providerId) {
        return itemNames.keySet().contains(providerId);
    }

    @Override
    public CelltickEditSource getParent() {
        return parent;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void putItemName(String provider, String name) {
        itemNames.put(provider, name);
    }

    @Override
    public int hashCode() {
        // Mixes the same three parts that equals compares, so equal entries hash alike.
        int result = itemNames.hashCode();
        result = 31 * result + (type.hashCode());
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * The provider argument is not used. The whole map is returned and created first if it is
     * null.
     */
    public Map getItemNames(String provider) {
        if (itemNames == null) {
            itemNames = new HashMap();
        }
        return itemNames;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParent(CelltickEditSource parent) {
        this.parent = parent;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public String toString() {
        return "CelltickEditSource{" +
                "id='" + sourceId + "'}" +
                "itemNameByProvider= '" + itemNames + "'}";
    }
}
