/*
 * Wraps one boolean as an alert value. It copies itself, prints as "true" or "false", saves as a
 * "bool" element, and compares and hashes by the flag alone. The offset methods report no offset
 * type, a zero offset and a non-constant value.
 */
package unnamed;

import com.veldefen.alert.object.OffsetType;

import org.w3c.dom.Element;

public class BooleanAlertValue extends NullInstrumentHolder {
   public boolean value;
   
   public BooleanAlertValue(boolean value) {
      this.value = value;
   }

	@Override
	public void destroy() {
		
	}

	@Override
	public BooleanAlertValue copy() {
		return new BooleanAlertValue(value);
	}

	
	public String asText() {
		// Concatenating with an empty string turns the flag into "true" or "false".
		return "" + value; // NOSONAR
	}

	@Override
	public void save(Element basicAttributesNode) {
  	XmlUtils.setAttribute(basicAttributesNode, "type", "bool");
  	// The value goes on a child "bool" element, while the type marker goes on the passed node
  	// itself.
  	final Element rootNode = XmlUtils.addElement(basicAttributesNode, "bool");
  	XmlUtils.setAttribute(rootNode, "value", value ? "true" : "false");
	}

	@Override
	public OffsetType getOffsetType() {
		return null;
	}

	@Override
	public String toString() {
		return asText();
	}

	@Override
	public boolean equals(final Object that) {
      if(this == that) {
          return true;
      }
      if(that instanceof BooleanAlertValue)
          return ((BooleanAlertValue)that).value == value;
      return false;
	}

	@Override
	public int hashCode() {
		// These are the same constants Boolean.hashCode uses, so equal values hash alike.
		return value ? 1231 : 1237;
	}

	@Override
	public double getOffset() {
		return 0;
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public String getDescription() {
		// Picks the localized true or false text by the flag.
		return StudyServices.getStrings().getText(value ? "alert.trueText" : "alert.falseText");
	}
}
