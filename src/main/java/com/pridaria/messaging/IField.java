package com.pridaria.messaging;

import com.pridaria.entity.ICode;
import com.pridaria.messaging.util.AFieldDataType;

import java.io.Serializable;

/**
 * Field, a pair name-value: the smallest data atom of a message. The value is a string, int, long, double, byte
 * array or a nested field group list; its data type tells which.
 */
public interface IField extends Serializable {

	/**
	 * The data type of a field value. The integer codes are the labels that UniversalField switches on.
	 */
	public interface DataType extends ICode {
		public int getIntCode();

		public String getClassName();
	}

	public static final DataType DATATYPE_NONE = new AFieldDataType(0, "null") {};
	public static final DataType DATATYPE_INT = new AFieldDataType(1, "java.lang.Integer") {};
	public static final DataType DATATYPE_STRING = new AFieldDataType(2, "java.lang.String") {};
	public static final DataType DATATYPE_LIST = new AFieldDataType(3, "com.pridaria.messaging.IFieldGroupList") {};
	public static final DataType DATATYPE_DOUBLE = new AFieldDataType(4, "java.lang.Double") {};
	public static final DataType DATATYPE_LONG = new AFieldDataType(5, "java.lang.Long") {};
	public static final DataType DATATYPE_BYTES = new AFieldDataType(6, "[B") {};

	public DataType getDatatype();

	public String getName();

	public byte[] getValueBytes();

	public double getValueDouble();

	public int getValueInt();

	public IFieldGroupList getValueList();

	public long getValueLong();

	public String getValueString();

	public boolean isNullValue();

	public void set(IField sourceField);

	public void setName(String newName);

	public void setValue(double newValue);

	public void setValue(int newValue);

	public void setValue(long newValue);

	public void setValue(String newValue);

	public void setValue(IFieldGroupList newValue);

	public void setValueBytes(byte[] newValue);
}
