/*
 * Turns an XML byte buffer into a list of messages by handling SAX start, character and end
 * callbacks. A root tag's version must match the configured format, each m tag starts a new
 * message, f tags carry typed field values, g tags open field groups and l tags open named lists
 * of groups; any other tag is rejected. Two stacks track nesting. A finished field or list is
 * stored into the innermost open group, or into the last message when no group is open, and a
 * finished group is put into the innermost open list. fromXml resets this shared state, parses,
 * and returns the collected messages.
 */
package com.pridaria.messaging.util.pdas.xml;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.PDasMessageFactory;
import com.pridaria.messaging.util.pdas.PStream;

import java.io.ByteArrayInputStream;
import java.util.Stack;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.AttributeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.ParserOwner;

/** SAX parser that builds messages, field groups and group lists
 * from XML-formed incoming data.
 */
public class PXmlParser extends ParserOwner
{
    /**
     * Debug output of each tag and of the whole input is guarded by isDebugEnabled, so the string
     * building is skipped otherwise.
     */
    private Log moLog = LogFactory.getLog(PXmlParser.class);
    
    /**
     * One entry per open l element: a FieldGroupListEnvelop, or null for a list without a name.
     */
    private Stack mFieldGroupListEnvelopStack;

    /**
     * Messages collected during one fromXml call; created fresh at its start and nulled before it
     * returns.
     */
    Vector mMessages;

    /**
     * Open field groups; the top one receives fields and lists that end inside it.
     */
    Stack mStkFieldGroup;

    private String msFldName;

    private String msFldType;

    /**
     * True from a named f start until its end; gates character buffering and stops a nested f
     * start from replacing the current field name and type.
     */
    private boolean mbInsideF;

    private boolean mbInsideG;

    private boolean mbInsideL;

    private String msDataFormat;
     
	/**
	 * Text of the current field; cleared at every start tag so text from earlier elements never
	 * leaks into a field.
	 */
	private StringBuffer mDataChars;

	public static final String TAG_ROOT = "fxmsg";

	public static final String TAG_MESSAGE = "m";

	public static final String TAG_FIELD = "f";

	public static final String TAG_GROUP = "g";

	public static final String TAG_LIST = "l";
    
	public static final String ATTR_TYPE = "t";
	
	public static final String ATTR_VERSION = "v";
    
	public static final String ATTR_NAME = "n";

	/**
	 * Codes for the t attribute; any other code is stored as a string.
	 */
	public static final String TYPE_STRING = "s";

	public static final String TYPE_INTEGER = "i";

	public static final String TYPE_DOUBLE = "d";

	public static final String TYPE_LONG = "l";

    public static final String WS = " \t\n\r";

    /** Convenience class for list of groups 
     */
    public class FieldGroupListEnvelop
    {
        /**
         * Pairs the list being filled with the field name it is stored under when its l element
         * ends.
         */
        IFieldGroupList mFieldGroupList; 
        String msName;

        public FieldGroupListEnvelop(String name, IFieldGroupList list)
        {
            mFieldGroupList = list;
            msName = name;
        }
    }

    /**
     * A null format falls back to "pdas", so the root must then carry v="pdas".
     */
    public PXmlParser(String messageFormat)
    {
        super(256, 128);
        if (messageFormat != null)
            msDataFormat = messageFormat;
        else
            msDataFormat = "pdas";
    }

    /**
     * SAX may deliver one text node in several chunks, so chunks are appended rather than
     * replacing the buffer.
     */
    public void characters(char[] ac, int start, int length)
    {
        if (mbInsideF)
            mDataChars.append(ac, start, length);
    }

    public void endElement(String tag) throws org.xml.sax.SAXException
    {
        // The trimmed value decides emptiness and feeds integer parsing; other values are parsed
        // from the untrimmed buffer.
        String sValue = mDataChars.toString().trim();
		if (moLog.isDebugEnabled())
			moLog.debug("end " + tag);
        // Example: t="i" with text " 42 " trims to "42" and stores Integer 42. Text that trims to
        // empty stores nothing. A malformed number throws NumberFormatException, which fromXml
        // wraps.
        if (TAG_FIELD.equals(tag))
        {
            if (mbInsideF)
            {
                IFieldGroup fg = null;
                if (mStkFieldGroup.size() > 0)
                    fg = (IFieldGroup) mStkFieldGroup.peek();
                if (fg == null)
                    fg = (IFieldGroup) mMessages.lastElement();
                if (fg != null)
                {
                    if (sValue.length() > 0)
                    {
                        {
                            if (TYPE_DOUBLE.equals(msFldType))
                            {
                            	// Double.parseDouble ignores surrounding whitespace itself, so "
                            	// 1.5 " still parses to 1.5.
                            	fg.setValue(msFldName, Double
    									.parseDouble(mDataChars.toString()));
                            }
                            else if (TYPE_LONG.equals(msFldType))
                            {
                            	fg.setValue(msFldName, Long
    									.parseLong(sValue));
                            }
                            else if (TYPE_INTEGER.equals(msFldType))
                            {
                            	fg.setValue(msFldName, Integer
    									.parseInt(sValue));
                            }                           
                            else
                                fg.setValue(msFldName, mDataChars.toString());
                        }
                        
                    }
                    mbInsideF = false;
                }
                
            }
        }
        else if (TAG_GROUP.equals(tag))
        {
            // A group must sit inside an l element, or peek on the empty stack throws. Under an
            // unnamed list the envelope is null, so the group is dropped.
            IFieldGroup fg = (IFieldGroup) mStkFieldGroup.pop();
            FieldGroupListEnvelop envelop = (FieldGroupListEnvelop) mFieldGroupListEnvelopStack
                    .peek();
            if (fg != null)
            {
                if (envelop != null)
                    envelop.mFieldGroupList.put(fg);
            }
            mbInsideG = false;
        }
        else if (TAG_LIST.equals(tag))
        {
            // The list's own groups have already been popped, so the top of the group stack is the
            // group enclosing this list, if any.
            FieldGroupListEnvelop envelop = (FieldGroupListEnvelop) mFieldGroupListEnvelopStack
                    .pop();
            IFieldGroup fg = null;
            if (mStkFieldGroup.size() > 0)
                fg = (IFieldGroup) mStkFieldGroup.peek();
            if (fg == null)
                fg = (IFieldGroup) mMessages.lastElement();
            if (fg != null)
            {
                if (envelop != null)
                    fg.setValue(envelop.msName, envelop.mFieldGroupList);
            }
            mbInsideL = false;
        }
    }
     
    /**
     * Only the first getDataLen bytes of the stream's buffer are parsed. Any exception during
     * parsing is logged and rethrown as GenericException with its class name and message.
     */
    public Vector fromXml(PStream stream) throws GenericException
     {
        mMessages = new Vector();
        mStkFieldGroup = new Stack();
        mFieldGroupListEnvelopStack = new Stack();
		mDataChars = new StringBuffer();
        try
        {
            byte buf[] = stream.getBuffer();
			if (moLog.isDebugEnabled())
			{
			String s = new String(buf, 0, stream.getDataLen());
				moLog.debug("Parsing:\n" + s);
			}
            InputSource is = new InputSource(new ByteArrayInputStream(buf, 0,
                    stream.getDataLen()));
            parse(is);
        }
        catch (Exception e)
        {
        	moLog.error("Exception of xml formed message parsing:", e);
            throw new GenericException("Exception of xml formed message parsing: " + e.getClass().getName() + " " + e.getMessage(), e);
        }
        // Returns null rather than an empty vector when the input held no m elements.
        Vector messages = mMessages.size() > 0 ? mMessages : null;
        mDataChars = null;
        mStkFieldGroup = null;
        mFieldGroupListEnvelopStack = null;
        mMessages = null;
        return messages;
     }

    public void startElement(String tag, AttributeList attributes)
     		throws org.xml.sax.SAXException
     {
		mDataChars.setLength(0);
		if (moLog.isDebugEnabled())
			moLog.debug("start " + tag);
		// The v attribute must equal the configured format exactly; a missing one is rejected too.
		if (TAG_ROOT.equals(tag))
        {
            String v = attributes.getValue(ATTR_VERSION);
            if (v == null || !msDataFormat.equals(v)) throw new SAXException(
                    "Received data format is not supported.");
        }
        else if (TAG_MESSAGE.equals(tag))
        {
            // Fields and lists that end outside any group attach to the most recently created
            // message.
            IMessage msg = PDasMessageFactory.getInstance().createMessage(null, null);            
            mMessages.add(msg);
        }
        else if (TAG_FIELD.equals(tag))
        {
            // An f without an n attribute leaves mbInsideF false, so its text is not buffered and
            // its end tag stores nothing.
            if (!mbInsideF)
            {
                String name = attributes.getValue(ATTR_NAME);
                if (name != null)
                {
                    mbInsideF = true;
                    msFldName = name;
                    String sType = attributes.getValue(ATTR_TYPE);
                    if (sType != null)
                    {
                        msFldType = sType; 
                    }
                    else
                        msFldType = TYPE_STRING;                    
                }
            }
        }
        else if (TAG_LIST.equals(tag))
        {
            String name = attributes.getValue(ATTR_NAME);
            // A list with no name is pushed as an empty placeholder, so nothing is stored for it.
            if (name != null)
            {
                mbInsideL = true;
                mFieldGroupListEnvelopStack.push(new FieldGroupListEnvelop(
                        name, PDasMessageFactory.getInstance()
                                .createFieldGroupList()));
            }
            else
                mFieldGroupListEnvelopStack.push(null);
        }
        else if (TAG_GROUP.equals(tag))
        {
            // The group stays on the stack until its end tag, so fields and lists inside it land
            // on it.
            mbInsideG = true;
            IFieldGroup fg = PDasMessageFactory.getInstance().createFieldGroup();
            mStkFieldGroup.push(fg);
        }
        else
            throw new SAXException("Incorect response format. Unexpected tag in response");
    }
 }
