/*
 * Gives AFXCMMessage the type code U51. The copy constructor and all field handling come from the
 * parent, so the class differs only in the type getType returns.
 */
package com.pridaria.fix.custom.news;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.custom.AFXCMMessage;

/**
 * FXCM news message (U51): the parameters and addons of AFXCMMessage.
 */
public class FXCMNewsTopicRequest extends AFXCMMessage {

    public static final ICode OBJ_TYPE = new FXCMNewsTopicRequestType();

    public FXCMNewsTopicRequest() {
        super();
    }

    public FXCMNewsTopicRequest(AFXCMMessage theOriginal) {
        super(theOriginal);
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Code U51 with an empty description.
     */
    public static class FXCMNewsTopicRequestType extends ACode {
        public FXCMNewsTopicRequestType() {
            super("U51", "FXCMNewsTopicRequest", "");
        }
    }
}
