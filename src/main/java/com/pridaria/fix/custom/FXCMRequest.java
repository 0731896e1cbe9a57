/*
 * Concrete single-request message that adds only its type to AFXCMMessage, so building, filling
 * and copying all come from the parent class.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;

public class FXCMRequest extends AFXCMMessage {

    /**
     * Type of this message.
     */
    public static final ICode OBJ_TYPE;

    //--------------------------------------------------------------------------
    // Initialize static objects.
    //--------------------------------------------------------------------------
    static {
        // A single shared instance, built when the class loads and returned by every getType call.
        OBJ_TYPE = new FXCMRequestType();
    }

    /**
     * Basic Constructor.
     */
    public FXCMRequest() {
        super();
    }

    /**
     * Copy Constructor.
     */
    public FXCMRequest(AFXCMMessage theOriginal) {
        // Copies through AFXCMMessage.copy, which shares the parameter and addon collections; the
        // transact time is kept only when both types are equal.
        super(theOriginal);
    }

    /**
     * @see com.pridaria.fix.custom.AFXCMMessage#getType()
     */
    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * This is the FXCMRequest type.
     */
    public static class FXCMRequestType extends ACode {
        public FXCMRequestType() {
            super("U54", "FXCMRequest", "");
        }
    }

}
