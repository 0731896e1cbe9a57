package com.pridaria.messaging;

/**
 * Interface defining factory of basic data objects.
 */
public interface IMessageFactory {
	/**
	 * Creates a new IField object.
	 *
	 * @return new IField object. 
	 */
	public IField createField();

	/**
	 * Creates a new IFieldGroup.
	 *
	 * @return new IFieldGroup. 
	 */
	public IFieldGroup createFieldGroup();

	/**
	 * Creates a new IFieldGroupList object.
	 *
	 * @return new IFieldGroupList object. 
	 */
	public IFieldGroupList createFieldGroupList();

	/**
	 * Creates new IMessage.
	 */
	public IMessage createMessage(IFieldGroup iFieldGroup);

	/**
	 * Creates new IMessage with given type.
	 *
	 * @param strType of type String Message type.
	 */
	public IMessage createMessage(String strType);

	/**
	 * Creates new IMessage with given type and session.
	 *
	 * @param strType of type String Message type.
	 * @param strSessionID of type String Session ID.
	 */
	public IMessage createMessage(String strType, String strSessionID);
}
