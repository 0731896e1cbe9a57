package com.pridaria.messaging.util;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * Creates universal messages, fields, field groups and field group lists.<br>
 * <br>
 */
public class UniversalMessageFactory implements IMessageFactory
{
    /**
     * Creates a message of specified type.
     * 
     * @param sessionID The session ID that owns the created message.
     * @param msgType The type of the message we want to create.
     * @return created message.
     */
    public IMessage createMessage( String sessionID, String msgType )
    {
        return new UniversalMessage( sessionID, msgType );
    }

    /**
     * Creates a message of specified type. The session ID is initialized with <CODE>null</CODE>.
     * 
     * @param msgType The type of the message we want to create.
     * @return created message.
     */
    public IMessage createMessage( String msgType )
    {
        // The "SID" field is still created, with no value.
        return createMessage( null, msgType );
    }

    public IMessage createMessage( IFieldGroup fieldGroup )
    {
        // The fields are copied, so the message shares no field objects with the given group.
        return new UniversalMessage( fieldGroup );
    }

    public IField createField()
    {
        // The field has no name and DATATYPE_NONE until set is called.
        return new UniversalField();
    }

    public IFieldGroup createFieldGroup()
    {
        return new UniversalFieldGroup();
    }

    public IFieldGroupList createFieldGroupList()
    {
        return new UniversalFieldGroupList();
    }

}
