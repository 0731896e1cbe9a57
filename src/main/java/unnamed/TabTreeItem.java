package unnamed;

/**
 * Class to represent Instrument
 */
public class TabTreeItem implements Comparable {
  public String id;
  public String alias;
  public String parent;
  public String parentKey;
  public int kind;
  public long timestamp;
  public String extra;
  public int position;

  /**
   * Instrument Class with display alias
   *
   * @param alias - Display Label, the key is used when null.
   * @param key   - Instrument key.
   */
  public TabTreeItem(String alias, String key) {
    String realKey = key;

    this.id = realKey;
    this.alias = ((alias == null) ? key : alias);
  }

  /**
   * Minimal instrument using only its key.
   *
   * @param key - Instrument key.
   */
  public TabTreeItem(String key) {
    this.id = key;
    this.alias = key;
  }

  /**
   * The category is stored as both parent and parentKey.
   */
  public TabTreeItem(int kind, String instId, String alias, String category, long timestamp, String extra) {
    this.kind = kind;
    this.id = instId;
    this.alias = (alias != null) ? alias : instId;
    this.timestamp = timestamp;
    this.parentKey = category;
    this.parent = category;
    this.extra = extra;
  }

  public String getAlias() {
    return alias;
  }

  /**
   * Sorts by parent followed by the display label, where the label is the alias or else the id.
   * For example, parent "FX" with alias "EURUSD" compares as "FXEURUSD". Items without a parent
   * compare on the label alone. If both alias and id are null, this throws NullPointerException.
   */
  public int compareByDisplay(TabTreeItem o2) {
    String a1 = (alias != null) ? alias : id;
    String a2 = (o2.alias != null) ? o2.alias : o2.id;

    if (parent != null) {
      // sort them by parent if necessary
      a1 = parent + a1;
    }
    if (o2.parent != null) {
      // same as above
      a2 = o2.parent + a2;
    }

    return a1.compareTo(a2);
  }

  @Override
  public int compareTo(Object another) {
    // Passing anything other than an TabTreeItem throws ClassCastException.
    return this.compareByDisplay((TabTreeItem) another);
  }

  /**
   * The copy is built through the category constructor, so its parentKey is set from parent, not
   * from this instance's parentKey. Kind, timestamp, extra and position carry over.
   */
  public TabTreeItem copy() {
    TabTreeItem copy = new TabTreeItem(kind,
      (id == null) ? id : new String(id),
      (alias == null) ? null : new String(alias),
      (parent == null) ? null : new String(parent),
      timestamp,
      (extra == null) ? null : new String(extra));
    copy.setPosition(position);

    return copy;
  }

  public int getPosition() {
    return position;
  }

  public String getId() {
    return id;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String toString() {
    return "id: " + id + "; alias: " + alias + "; parent: " + parent;
  }
}
