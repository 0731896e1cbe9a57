/*
 * Builds a band operand from two sub-operands, upper and lower, and forwards most Operand calls to
 * both of them. The XML constructor handles each side the same way. It reads the "type" attribute
 * of the "upper" or "lower" child, then builds the matching operand from the grandchild element of
 * that name. The second constructor takes ready-made operands and is what copy() uses. save()
 * writes the band out, and the XML constructor reads such a band back. Getters for instrument,
 * description, field and offset return null or 0, because the band has no single value of its own.
 */
package unnamed;

import com.veldefen.alert.object.OffsetType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BandCondition implements Operand {

	/**
	 * Set by either constructor and dereferenced by setInstrument, copy, setTimeScale, destroy,
	 * isEditable, save and equals, so it must be non-null before any of those run. The same holds
	 * for lower.
	 */
	public Operand upper;
	public Operand lower;

    /** Creates a new instance of BandCondition
     */
    public BandCondition(Node node, final LabeledValue instrument, final long secondary) {
        // The "type" attribute also names the grandchild element that holds the settings. For
        // example, type="price" makes the next line read the <price> element's field, offsetType,
        // offset and pips.
        Node upperNode = XmlUtils.getChildByName(node, "upper");
        String op1Type = XmlUtils.getStringAttribute(upperNode, "type");
        Node op1Node = XmlUtils.getChildByName(upperNode, op1Type);
        if ("study".equals(op1Type)) {
        	upper = new StudyAlert(op1Node, instrument, secondary);
        } else if ("price".equals(op1Type)) {
        	// For a price operand, a missing offsetType, offset or pips falls back to 0, so
        	// QuoteOperand never receives null for them.
        	Integer field = XmlUtils.getIntegerAttribute(op1Node, "field");
        	Integer offsetType = XmlUtils.getIntegerAttribute(op1Node, "offsetType");
            if(offsetType == null) {
                offsetType = 0;
            }
            Double offset = XmlUtils.getDoubleAttribute(op1Node, "offset");
            if(offset == null) {
                offset = 0.0;
            }
            Integer pips = XmlUtils.getIntegerAttribute(op1Node, "pips");
            if(pips == null) {
                pips = 0;
            }
        	upper = new QuoteOperand(instrument, field, OffsetType.fromValue(offsetType), offset, pips);
        } else if ("chart".equals(op1Type)) {
        	// fromBar wins over barsAgo. If neither is present the bar offset stays 0. For
        	// example, with no fromBar and barsAgo="3", offsetDate becomes 3.
        	Integer offsetField = XmlUtils.getIntegerAttribute(op1Node, "fromBar");
        	int offsetDate = 0;
        	if(offsetField != null) {
        		offsetDate = offsetField;
        	} else {
        		offsetField = XmlUtils.getIntegerAttribute(op1Node, "barsAgo");
        		if(offsetField != null) {
        			offsetDate = offsetField;
        		}
        	}
        	Integer barsBack = XmlUtils.getIntegerAttribute(op1Node, "barsBack");
            // For the upper chart operand, a missing barsBack means 1.
            int backBar = 1;
        	if(barsBack != null) {
        		backBar = barsBack;
        	}
            Integer offsetType = XmlUtils.getIntegerAttribute(op1Node, "offsetType");
            // Unlike the price branch, a missing offsetType leaves the chart's offset type null
            // instead of mapping 0 through OffsetType.fromValue.
            OffsetType offType = null;
        	if(offsetType != null) {
        		offType = OffsetType.fromValue(offsetType);
        	}
            Double offset = XmlUtils.getDoubleAttribute(op1Node, "offset");
            double val = 0D;
        	if(offset != null) {
        		val = offset;
        	}
        	Integer field = XmlUtils.getIntegerAttribute(op1Node, "field");
        	upper = new ChartAlert(instrument, field, secondary, offsetDate, backBar, offType, val);
        } else if ("function".equals(op1Type)) {
            upper = new FunctionEntry(op1Node, instrument, secondary);
        } else if ("bool".equals(op1Type)) {
            upper = new BooleanAlertValue(XmlUtils.getBooleanAttribute(op1Node, "value"));
        } else {
        	upper = new DoubleLevel(XmlUtils.getDoubleAttribute(op1Node, "value"));
        }

        // The lower side is parsed by the same rules as the upper side, apart from the barsBack
        // default further down.
        Node lowerNode = XmlUtils.getChildByName(node, "lower");
        String op2Type = XmlUtils.getStringAttribute(lowerNode, "type");
        Node op2Node = XmlUtils.getChildByName(lowerNode, op2Type);
        if ("study".equals(op2Type)) {
        	lower = new StudyAlert(op2Node, instrument, secondary);
        } else if ("price".equals(op2Type)) {
        	Integer lField = XmlUtils.getIntegerAttribute(op2Node, "field");
        	Integer lOffsetType = XmlUtils.getIntegerAttribute(op2Node, "offsetType");
            if(lOffsetType == null) {
                lOffsetType = 0;
            }
            Double lOffset = XmlUtils.getDoubleAttribute(op2Node, "offset");
            if(lOffset == null) {
                lOffset = 0.0;
            }
            Integer lPips = XmlUtils.getIntegerAttribute(op2Node, "pips");
            if(lPips == null) {
                lPips = 0;
            }
        	lower = new QuoteOperand(instrument, lField, OffsetType.fromValue(lOffsetType), lOffset, lPips);
        } else if ("chart".equals(op2Type)) {
        	Integer lBar = XmlUtils.getIntegerAttribute(op2Node, "fromBar");
        	int lOffsetDate = 0;
        	if(lBar != null) {
        		lOffsetDate = lBar;
        	} else {
        		lBar = XmlUtils.getIntegerAttribute(op2Node, "barsAgo");
        		if(lBar != null) {
        			lOffsetDate = lBar;
        		}
        	}
            Integer lOffsetField = XmlUtils.getIntegerAttribute(op2Node, "field");
        	Integer lBarsBack = XmlUtils.getIntegerAttribute(op2Node, "barsBack");
            // For the lower chart operand, a missing barsBack means 0.
            int lBackBar = 0;
        	if(lBarsBack != null) {
        		lBackBar = lBarsBack;
        	}
            Integer lOffsetType = XmlUtils.getIntegerAttribute(op2Node, "offsetType");
            OffsetType lOffType = null;
        	if(lOffsetType != null) {
        		lOffType = OffsetType.fromValue(lOffsetType);
        	}
            Double lOffset = XmlUtils.getDoubleAttribute(op2Node, "offset");
            double lVal = 0D;
        	if(lOffset != null) {
        		lVal = lOffset;
        	}
            lower = new ChartAlert(instrument, lOffsetField, secondary, lOffsetDate, lBackBar, lOffType, lVal);
        } else if ("function".equals(op2Type)) {
            lower = new FunctionEntry(op2Node, instrument, secondary);
        } else if ("bool".equals(op2Type)) {
            lower = new BooleanAlertValue(XmlUtils.getBooleanAttribute(op2Node, "value"));
        } else {
        	lower = new DoubleLevel(XmlUtils.getDoubleAttribute(op2Node, "value"));
        }
    }

    /** Creates a new instance of BandCondition
     */
    public BandCondition(Operand op1, Operand op2) {
        // Stores the two operands as given; copy() passes in operands returned by their own
        // copy().
        this.upper = op1;
        this.lower = op2;
    }

	///Implementation of Operand
	public LabeledValue getInstrument() {
		// A band has no instrument of its own; setInstrument pushes a new one down to both
		// operands instead.
		return null;
	}
	public void setInstrument(LabeledValue instrument) {
		upper.setInstrument(instrument);
		lower.setInstrument(instrument);
	}
	public Operand copy() {
		return new BandCondition(upper.copy(), lower.copy());
	}
	public void setTimeScale( final long secondary) {
		upper.setTimeScale(secondary);
		lower.setTimeScale(secondary);
	}
	public String getDescription() {
		return null;
	}
	public int getField() {
		return 0;
	}
	public OffsetType getOffsetType() {
		return null;
	}
	public double getOffset() {
		return 0;
	}
    /**
     * Reports false even when both operands are constant.
     */
    public boolean isConstant() {
		return false;
    }
    public void destroy() {
    	upper.destroy();
    	lower.destroy();
    }
	public boolean isEditable() {
		// Editable only when both operands are editable.
		return upper.isEditable() && lower.isEditable();
	}
	public void save( final Element node) {

        // Output is type="band" on node, plus a <band> child holding <upper> and <lower> elements
        // that each operand fills. The XML constructor looks up "upper" and "lower" directly under
        // the node it receives, so to read this back it must be given the band element.
        XmlUtils.setAttribute(node, "type", "band");
        Element bandNode = XmlUtils.addElement(node, "band");
        upper.save(XmlUtils.addElement(bandNode, "upper"));
        lower.save(XmlUtils.addElement(bandNode, "lower"));
	}
	public boolean equals( final Object obj) {
        if (this == obj) return true;
        if (obj instanceof BandCondition) {
        	BandCondition bc = (BandCondition) obj;
        	// Equality compares the operands position by position, so swapping upper and lower
        	// makes the bands unequal.
        	if (!upper.equals(bc.upper)) return false;
        	if (!lower.equals(bc.lower)) return false;
        } else {
        	return false;
        }
        return true;
	}
	public boolean containsCondition() {
		// Checks only the two direct operands, not anything nested inside them.
		return (upper instanceof SeriesCondition) || (lower instanceof SeriesCondition);
	}
	
	///Getters
	public Operand getLower() {
		return lower;
	}
	public Operand getUpper() {
		return upper;
	}
}
