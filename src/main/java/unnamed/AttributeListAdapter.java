/*
 * Presents two parallel Vectors of attribute names and values through SAX's AttributeList and
 * reports every type as CDATA. Index i in names pairs with index i in values; the vectors are
 * stored as passed, not copied.
 */
package unnamed;

import java.util.Vector;

import org.xml.sax.AttributeList;

public class AttributeListAdapter implements AttributeList {
  /** {@inheritDoc} */
  @Override
  public int getLength() {
    return names.size();
  }

  /** {@inheritDoc} */
  @Override
  public String getName(int index) {
    // An index outside the Vector throws ArrayIndexOutOfBoundsException from elementAt.
    return (String) names.elementAt(index);
  }

  /** {@inheritDoc} */
  @Override
  public String getValue(int index) {
    return (String) values.elementAt(index);
  }

  /** {@inheritDoc} */
  @Override
  public String getValue(String qName) {
    // If a name appears twice, the first match wins; a missing name gives null.
    int index = names.indexOf(qName);
    return (index == -1) ? null : (String) values.elementAt(index);
  }

  /** {@inheritDoc} */
  @Override
  public String getType(int index) {
    return "CDATA";
  }

  /** {@inheritDoc} */
  @Override
  public String getType(String qName) {
    return "CDATA";
  }

  public AttributeListAdapter(ParserOwner owner, Vector names2, Vector values2) {
    this.owner = owner;
    this.names = names2;
    this.values = values2;
  }

  public final ParserOwner owner;

  public final Vector names;

  public final Vector values;
}
