/*
 * Concrete batch request message: it adds only its own type and a wrapped toString to the batch
 * behaviour inherited from ABatchMessage.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;

/**
 * Represents the Batch Request message type.
 * 
 */
public class BatchRequest extends ABatchMessage {

	/**
	 * Type of this message.
	 */
	public static final ICode OBJ_TYPE;

	static {
		// A single shared instance, built when the class loads and returned by every getType call.
		OBJ_TYPE = new BatchRequestType();
	}

	/**
	 * Default Constructor.
	 */
	public BatchRequest() {
		super();
	}

	/**
	 * Copy Constructor.
	 */
	public BatchRequest(ABatchMessage theOriginal) {
		super(theOriginal);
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
		// Output takes the form BatchRequest{...}, with the parent's text between the braces.
		theBuffer.append("BatchRequest{");
		theBuffer.append(super.toString());
		theBuffer.append('}');
		return theBuffer.toString();
	}

	public static class BatchRequestType extends ACode {
		public BatchRequestType() {
			super("U54.Batch.Req", "BatchRequest", "");
		}
	}

}
