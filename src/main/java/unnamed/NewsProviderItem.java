package unnamed;

/**
 * One news provider row of the provider editor: its row id and tree level, the shown name, the
 * parent row (-1 for none), whether the provider is external, and the provider's id, code and
 * display name. Rows sort by shown name.
 */
public class NewsProviderItem implements Comparable<NewsProviderItem> {

    public final long id;

    public final int level;

    public final String name;

    public final long parentId;

    public final boolean external;

    public final String source;

    public final String code;

    public final String displayName;

    public NewsProviderItem(long id, int level, String name, long parentId, boolean external, String source, String code, String displayName) {
        this.id = id;
        this.level = level;
        this.name = name;
        this.parentId = parentId;
        this.external = external;
        this.source = source;
        this.code = code;
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public boolean isExternal() {
        return external;
    }

    /** The provider id. */
    public String getSource() {
        return source;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int compareTo(NewsProviderItem other) {
        return String.CASE_INSENSITIVE_ORDER.compare(name, other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
