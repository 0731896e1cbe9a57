/*
 * Gives AFXCMMessage the type code U50. All reading and writing of fields is inherited, so getType
 * is the only behaviour this class adds.
 */
package com.pridaria.fix.custom.news;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.custom.AFXCMMessage;

/**
 * FXCM news message (U50): the parameters and addons of AFXCMMessage.
 */
public class FXCMNewsRequest extends AFXCMMessage {

    public static final ICode OBJ_TYPE = new FXCMNewsRequestType();

    public FXCMNewsRequest() {
        super();
    }

    public FXCMNewsRequest(AFXCMMessage theOriginal) {
        super(theOriginal);
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Code U50, name FXCMNewsRequest, with an empty description.
     */
    public static class FXCMNewsRequestType extends ACode {
        public FXCMNewsRequestType() {
            super("U50", "FXCMNewsRequest", "");
        }
    }
}
