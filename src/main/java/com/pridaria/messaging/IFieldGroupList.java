package com.pridaria.messaging;

import java.io.Serializable;
import java.util.List;

/**
 * Interface for a list of field groups.
 */
public interface IFieldGroupList extends Serializable {

	/**
	 * Method returns list representation of the IField Group List object
	 */
	public List getFields();
	
	/**
	 * Moves the cursor to the first element and returns it.
	 *
	 * @return the first IFieldGroup. 
	 */
	public IFieldGroup getFirst();

	/**
	 * Returns element pointed by inner pointer.
	 *
	 * @return the current IFieldGroup. 
	 */
	public IFieldGroup getNext();

	/**
	 * Puts new IFieldGroup into list.
	 *
	 * @param newFieldGroup - IFieldGroup to be added to the list.
	 */
	public void put( IFieldGroup newFieldGroup );
	
	/**
	 * Gets number of IFieldGroups in IFieldGroup list
	 */
	public int size();
}
