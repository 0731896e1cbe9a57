/*
 * Byte tags naming the element type of a FieldValue array; TYPE_OBJECT_END is the one tag no
 * FieldValue constructor assigns.
 */
package veldefen.alerts.map.impl;

public interface FieldTypes {
	final byte TYPE_OBJECT_END = 0;
	final byte TYPE_OBJECT = 1;
	final byte TYPE_STRING = 2;
	final byte TYPE_BOOLEAN = 3;
	final byte TYPE_BYTE = 4;
	final byte TYPE_SHORT = 5;
	final byte TYPE_CHAR = 6;
	final byte TYPE_INT = 7;
	final byte TYPE_LONG = 8;
	final byte TYPE_FLOAT = 9;
	final byte TYPE_DOUBLE = 10;
}
