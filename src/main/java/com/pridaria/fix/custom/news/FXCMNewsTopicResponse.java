/*
 * Gives AFXCMMessage the type code U53. Parameters, addons and message conversion are all
 * inherited, so getType is the only place where this response differs from its siblings.
 */
package com.pridaria.fix.custom.news;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.custom.AFXCMMessage;

/**
 * FXCM news message (U53): the parameters and addons of AFXCMMessage.
 */
public class FXCMNewsTopicResponse extends AFXCMMessage {

    public static final ICode OBJ_TYPE = new FXCMNewsTopicResponseType();

    public FXCMNewsTopicResponse() {
        super();
    }

    public FXCMNewsTopicResponse(AFXCMMessage theOriginal) {
        super(theOriginal);
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Code U53, name FXCMNewsTopicResponse, empty description.
     */
    public static class FXCMNewsTopicResponseType extends ACode {
        public FXCMNewsTopicResponseType() {
            super("U53", "FXCMNewsTopicResponse", "");
        }
    }
}
