/*
 * Concrete batch response message: it adds its own type, a wrapped toString, and addResponse and
 * getResponses, which delegate to ABatchMessage's addMessage and getMessages.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.messaging.ITransportable;

import java.util.Iterator;

/**
 * Represents the Batch Response message type.
 * 
 */
public class BatchResponse extends ABatchMessage {

	/**
	 * Type of this message.
	 */
	public static final ICode OBJ_TYPE;

	static {
		// A single shared instance, built when the class loads and returned by every getType call.
		OBJ_TYPE = new BatchResponseType();
	}

	/**
	 * Default Constructor.
	 */
	public BatchResponse() {
		super();
	}

	/**
	 * Copy Constructor.
	 */
	public BatchResponse(ABatchMessage theOriginal) {
		super(theOriginal);
	}

	/**
	 * Delegates to addMessage; getResponses reads back through getMessages.
	 */
	public void addResponse(ITransportable theResponse) {
		this.addMessage(theResponse);
	}

	public Iterator getResponses() {
		return this.getMessages();
	}

	/**
	 * @see com.pridaria.fix.custom.AFXCMMessage#getType()
	 */
	public ICode getType() {
		return OBJ_TYPE;
	}

	/**
	 * @see ABatchMessage#toString()
	 */
	public String toString() {
		StringBuffer theBuffer = new StringBuffer();
		// Output takes the form BatchResponse{...}, with the parent's text between the braces.
		theBuffer.append("BatchResponse{");
		theBuffer.append(super.toString());
		theBuffer.append('}');
		return theBuffer.toString();
	}

	public static class BatchResponseType extends ACode {
		public BatchResponseType() {
			super("U54.Batch", "BatchResponse", "");
		}
	}

}
