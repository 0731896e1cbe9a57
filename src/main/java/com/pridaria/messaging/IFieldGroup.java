package com.pridaria.messaging;

import java.io.Serializable;
import java.util.List;

/**
 * IField group is a set of IFields. It represents order, price, table request or any more complex structure of the server.
  */
public interface IFieldGroup extends Serializable {

	
	/**
	 * Retrieves first IField with given tag.
	 *
	 * @param strTag -- tag of the IField to be retrieved.
	 *
	 * @return matched IField if it was found, null otherwise. 
	 */
	public IField getField(String strTag);

	/**
	 * Returns IFields of this group.
	 *
	 * @return IFields objects in List representation. 
	 */
	public List getFields();

	
	/**
	 * Sets cursor at the beginning of the list.
	 *
	 * @return first IField of this group. 
	 */
	public IField getFirst();

	/**
	 * Gets IField pointed by inner pointer.
	 *
	 * @return the current IField. 
	 */
	public IField getNext();

	/**
	 * Method to get value presented as byte array
	 * (Returns null if there is no field with requested tag or the value can`t be converted to byte array).
	 *
	 * @param strTag Tag name string
	 * @return byte array
	 */
	public byte[] getValueBytes(String strTag);

	/**
	 * Method to get value presented as double type variable
	 * (Returns Double.NaN if there is no field with requested tag or the value can`t be converted to double type).
	 *
	 * @param strTag A name of field to be retrieved
	 * @return double value representation
	 */
	public double getValueDouble(String strTag);

	/**
	 * Method to get value presented as int type variable.
	 *
	 * @param strTag A name of field to be retrieved
	 * @return integer value representation
	 */
	public int getValueInt(String strTag);
	
	/**
	 * Method to get Field Group List value
	 *
	 * @param strTag A name of field to be retrieved
	 * @return IFieldGroupList value.
	 */
	public IFieldGroupList getValueList(String strTag);

	/**
	 * Method to get value presented as long type variable.
	 *
	 * @param strTag A name of field to be retrieved
	 * @return long value representation
	 */
	public long getValueLong(String strTag);

	/**
	 * Method to get field value of field with given tag.
	 *
	 * @param strTag Tag of IField to search for value.
	 * @return null if no such IField is found, or value if found.
	 */
	public String getValueString(String strTag);

	/**
	 * Puts given IField in the group.
	 *
	 * @param field of type IField new IField to put to the group.
	 */
	public void putField(IField field);

	/**
	 * Method to set value to the field with given tag. If there is no such field - it is being created
	 *
	 * @param strTag A name of field to be set
	 * @param newValue Value to set
	 */
	public void setValue(String strTag, double newValue);

	/**
	 * Method to set value to the field with given tag. If there is no such field - it is being created
	 *
	 * @param strTag A name of field to be set
	 * 
	 */
	public void setValue(String strTag, int newValue);
	
	/**
	 * Method to set value to the field with given tag. If there is no such field - it is being created
	 *
	 * @param strTag A name of field to be set
	 * 
	 * 
	 */
	public void setValue(String strTag, long newValue);

	/**
	 * Method to set a value to the nested field group list
	 *
	 * @param strTag A name of field to be set
	 * 
	 */
	public void setValue(String strTag, IFieldGroupList newValue);

	/**
	 * Method to set value to the field with given tag. If there is no such field - it is being created
	 *
	 * @param strTag A name of field to be set
	 * 
	 */
	public void setValue(String strTag, String newValue);
	
	/**
	 * Method to set value to the field with given tag. If there is no such field - it is being created
	 *
	 * @param strTag A name of field to be set
	 * 
	 */
	public void setValue(String strTag, byte[] newValue);
}
