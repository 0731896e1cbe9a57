package com.pridaria.messaging.util;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * A field group based message with a session ID and a message type.<br>
 */

public class UniversalMessage extends UniversalFieldGroup implements IMessage
{
    /**
     * The message type is stored as an ordinary field under this key. toString prints it on its
     * own first line.
     */
    protected static final String TAG_MSGTYPE = "35";

    /**
     * Constructs an empty message.
     */
    public UniversalMessage()
    {
    }

    /**
     * Constructs a message of the specified type. Sets the sessionID and the message type of this message as provided
     * as according arguments.
     * 
     * @param sessionID the session ID that owns this message.
     * @param msgType the message type
     */
    public UniversalMessage( String sessionID, String msgType )
    {
        // Null arguments still create both fields, with no value.
        setSessionID( sessionID );
        setMsgType( msgType );
    }

    /**
     * Constructs a message. Copy all field from given field group to the message field group.
     * 
     * @param fieldGroup the field group used to create the message.
     */
    public UniversalMessage( IFieldGroup fieldGroup )
    {
        // A null group gives an empty message.
        super( fieldGroup );
    }

    /**
     * Returns the message type.
     * 
     * @return message type.
     */
    public String getMsgType()
    {
        return getValueString( TAG_MSGTYPE );
    }

    /**
     * Returns session id that owns this message.
     * 
     * @return session ID
     */
    public String getSessionID()
    {
        // The session ID is stored as an ordinary field under the key "SID".
        return getValueString( "SID" );
    }

    /**
     * Displays current state of the message.
     * 
     * @param printStream to display the current state of the message.
     */
    public void printState( PrintStream printStream )
    {
        // If the stream is null, output falls back to System.out.
        final String message = toString();
        // check print stream
        if( printStream == null )
        {
            // print on stdout
            System.out.println( message );
        }
        else
        {
            // print on given stream
            printStream.println( message );
        }
    }

    /**
     * Sets the message type.
     * 
     * @param msgType the new message type.
     * @return always true.
     */
    public boolean setMsgType( String msgType )
    {
        setValue( TAG_MSGTYPE, msgType );
        return true;
    }

    /**
     * Sets the sessionID.
     * 
     * @param sessionID the new session ID
     * @return always true.
     */
    public boolean setSessionID( String sessionID )
    {
        setValue( "SID", sessionID );
        return true;
    }

    public String toString()
    {
        String ret = "Message type=" + getMsgType() + "\n";
        for( Iterator iter = keySet().iterator(); iter.hasNext(); )
        {
            final String fileldName = (String)iter.next();
            // This field is skipped here because the first line already shows it.
            if( !TAG_MSGTYPE.equals( fileldName ) )
            {
                ret += get( fileldName ) + "\n";
            }
        }

        return ret;
    }

}
