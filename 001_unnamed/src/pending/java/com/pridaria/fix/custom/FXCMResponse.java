package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;

/**
 * The answer of the server to an FXCMRequest (U55): the parameters and addons of AFXCMMessage.
 */
public class FXCMResponse extends AFXCMMessage {

    public static final ICode OBJ_TYPE = new FXCMResponseType();

    public FXCMResponse() {
        super();
    }

    public FXCMResponse(AFXCMMessage theOriginal) {
        super(theOriginal);
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public static class FXCMResponseType extends ACode {
        public FXCMResponseType() {
            super("U55", "FXCMResponse", "");
        }
    }
}
