/*
 * Holds a name and a description, both passed through NullChecks.e at construction, plus an
 * optional tag that stays null until setTag is called.
 */
package unnamed;

public final class NameDescription {
  public String description;
  public String name;
  public String tag;

  public NameDescription(String name, String description) {
    NullChecks.e(name, "name");
    NullChecks.e(description, "description");
    this.name = name;
    this.description = description;
  }

  public final String getDescription() {
    return description;
  }

  public final String getName() {
    return name;
  }

  public final String getTag() {
    return tag;
  }

  public final void setTag(String tag) {
    this.tag = tag;
  }
}
