package com.pridaria.messaging.util;

import com.pridaria.entity.ACode;
import com.pridaria.messaging.IField;

/**
 * The AFieldDataType class describes a data types supported by the Field.
 */
public abstract class AFieldDataType extends ACode implements IField.DataType {

	/**
	 * code
	 */
	final int  miCode;
	
	
	public AFieldDataType(int aiCode, String  astrType) {
		// The code is also passed as its decimal string, e.g. 7 becomes "7".
		super( aiCode + "", astrType, astrType );
		miCode = aiCode;
	}
	
	
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Equal only for the same concrete class with the same code.
		if (o == null || getClass() != o.getClass())
			return false;

		final AFieldDataType type = (AFieldDataType) o;

		if (miCode != type.miCode)
			return false;
		return true;
	}
	
	/**
	 * @return class name
	 */
	public String getClassName() {
		return getLabel();
	}
	
	/**
	 * Returns integer <code>code</code> of this element.
	 * @return integer <code>code</code>
	 */
	public int getIntCode() {
		return miCode;
	}
	
	
	public int hashCode() {
		// Agrees with equals because equal objects share miCode.
		return miCode;
	}
	
}
