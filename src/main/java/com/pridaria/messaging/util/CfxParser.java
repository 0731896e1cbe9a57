package com.pridaria.messaging.util;

import com.pridaria.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.ByteArrayInputStream;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

import unnamed.ParserOwner;

/**
 * Parses configuration XML into a tree of <code>ConfigElement</code> objects.
 */
public class CfxParser extends ParserOwner {
    
    /**
	 * <code>logger</code>
	 */
	private static final Log      moLogger = Util.getLog(CfxParser.class) ;    


	//////////////////////////////////////////////////////////////////////////////
	/////  Private Members

	private IConfigElementFactory ifactory = null;
	private ConfigElement         root     = null;
	private ConfigElement         currentElement = null;
	// Store parent element in the Stack
	private Stack                 elements = new Stack();


	//////////////////////////////////////////////////////////////////////////////
	/////  Constructors
	
	
	/**
	 * default constructor; the element factory is created when parsing starts
	 */
	public CfxParser() {
	}
	/**
	 * custom consctructor with specified Element factory
	 * @param ofactory user defined factory
	 */
	public CfxParser(IConfigElementFactory ofactory) {
		// A null factory here is replaced by a ConfigElementFactory on the first parse.
		ifactory = ofactory;
	}
	

	//////////////////////////////////////////////////////////////////////////////
	/////  Main part
	
	/**
	 * Process Element attributes 
	 * @param element  parsed element
	 * @param attlist  attribute list
	 */
	private void processAttributes(ConfigElement element, AttributeList attlist) throws SAXException {
		String attname, attval;
		
		if (moLogger.isDebugEnabled()) {
    		moLogger.debug("Processing attributes for element: " + element.getType());
    	}
        
		// The first attribute the element refuses aborts the whole parse.
		for (int i=0; i<attlist.getLength(); i++) {
			attname = attlist.getName(i);
		    attval  = attlist.getValue(i);
		    
		    if (moLogger.isDebugEnabled()) {
	    		moLogger.debug("-attribute: " + attname);
	    	}

		    if (element.addAttribute(attname,attval)) {
		    	if (moLogger.isDebugEnabled()) {
		    		moLogger.debug("attribute '" + attname + "' successufully added to element's storage.");
		    	}
		    	continue;
		    }

		    throw new SAXException("Invalid XML - unable to add attribute '" + attname + "' to element '" + element.getType() + "'");
		}
	}
	

	/**
	 * parses file and returns root element
	 *
	 * @param astrURI file name
	 * @return root element
	 */
	public ConfigElement parseFile(String astrURI) {
	    ConfigElement    el = null;
	    FileInputStream fis = null;

	    try {
		    // The resolved factory is stored and kept for later parses until clear().
		    if (ifactory == null &&
			    (ifactory = getElementFactory()) == null) {
			    throw new CfxParserException("P: Unable to parse. Element factory " +
				    " does not exist or has not been specified.");
		    }

		    try {
			    // Call reset() before reusing the parser, or the new document is built under the
			    // previous root.
			    fis = new FileInputStream(astrURI);
			    parse(new InputStreamReader(fis));
			    // The result is whatever root the handlers built; it stays null if the document
			    // had no element.
			    el = root;
		    }
		    catch (FileNotFoundException f) {
			    throw new CfxParserException   ("P: File not found: " +
							      f.getMessage());
		    }
		    catch (SecurityException s) {
			    throw new CfxParserException   ("P: Security : " +
							      s.getMessage());
		    }
		    catch (Exception e) {
			    throw new CfxParserException    ("P: Generic : " +
							      e.getMessage());
		    }
	    }
	    finally {
		    if (fis != null) {
			    // Close errors are ignored so they cannot hide the parse result or its exception.
			    try { fis.close(); } catch (Exception z) {;}
		    }
	    }
	    return el;
	}
        
    /**
	 * parses content and returns root element
     * 
     * @param content string with content
	 * @return root element
	 */
	public ConfigElement parseContent(String content) {
		ByteArrayInputStream fis;
		// Same lazy factory rule as parseFile.
		if (ifactory == null && (ifactory=getElementFactory()) == null) {
			throw new CfxParserException("P: Unable to parse. Element factory  does not exist or has not been specified.");
		}
		try {
			fis = new ByteArrayInputStream(content.getBytes("UTF-8"));
			parse(new InputStreamReader(fis, "UTF-8"));
        	return root;
		} catch (Exception e) {
			throw new CfxParserException ("P: Generic : " + e.getMessage());	
		}
	}
    
    /**
	 * Reset parser , to make it reusable
	 */
	public void reset() {
		root = null;
		currentElement = null;
		elements.removeAllElements();
	}

	/**
	 * Clear the parser, and it's element factory
	 */
	public void clear() {
		reset();
		// The next parse then creates a new default factory instead of reusing a user one.
		ifactory = null;
	}	
	
	/**
	 * Function to obtain the parser's element factory.
	 */
	private IConfigElementFactory getElementFactory() {
		return ifactory!=null?ifactory:new ConfigElementFactory();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/////  Implementation of ParserOwner
	
	/**    
	 * SAX calls this method passing it the body of an element. 
	 * The element rappresented is formed from the content 
	 * passed in the arguments 
	 *
	 * @param ch values to fill the field with
	 * @param start start position in ar
	 * @param length  count of characters
	 * @exception SAXException will be generated if parser fails
	 */
	public void characters(char ch[],int start,int length) throws SAXException {
		// Text before the root element is dropped.
		if (currentElement != null) {
		    // SAX may split one text node into several calls, so the chunks are joined.
		    String stringValue = new String(ch, start, length);
		    if (moLogger.isDebugEnabled()) {
		    	moLogger.debug("Add data : "+stringValue+" for element "+currentElement.getClass().getName());
		    }
		    String s = currentElement.getData();
		    if(s == null) {
		    	currentElement.setData(stringValue);
		    } else {
		    	currentElement.setData( s + stringValue);
		    }
		}
	}
	/**    
	 * SAX calls this method whenever there's the end document tag 
	 * of the xml document being parsed
	 *
	 * @exception SAXException will be generated if parser fails
	 */	
	public void endDocument() throws SAXException {
		moLogger.debug("End document");
	}
	/**    
	 * SAX calls this method passing it the end tag of an element
	 * The element rappresented is formed from the content 
	 * passed in the arguments 
	 *
	 * @param element element type
	 * @exception SAXException will be generated if parser fails
	 */		
	public void endElement(String element) throws SAXException {
		if (moLogger.isDebugEnabled()) {
			moLogger.debug("endElement: "+element);
		}
	    try {	   
	    	// The parent was pushed when this element started; for the root the stack is empty,
	    	// the pop fails silently and currentElement stays at the root.
	    	currentElement = (ConfigElement)elements.pop();
	    } catch (Exception e) {
	    	// ignore errors
	    }
	}
	
	/**    
	 * Sax calls this method whenever there's the start document tag 
	 * of the xml document being parsed
	 *
	 * @exception SAXException will be generated if parser fails
	 */	
	public void startDocument() throws SAXException{
		moLogger.debug("Start document");
	}
	/**    
	 * Sax calls this method passing it the start tag of an element
	 * The element rappresented is formed from the content 
	 * passed in the arguments 
	 *
	 * @param element element type
	 * @param attlist attribute list
	 * @exception SAXException will be generated if parser fails
	 */		
	public void startElement(String element,AttributeList attlist) throws SAXException {
		if (currentElement == null) {                            // Root element.
			// The first element seen becomes the root and is never pushed.
			currentElement = root = ifactory.createElement(element);
			if (moLogger.isDebugEnabled()) {
				moLogger.debug("It's root. Root element created , using class: "+root.getClass().getName());
			}
		} else { // Not a root.		
			ConfigElement tempElement = ifactory.createElement(element);
			if (moLogger.isDebugEnabled()) {
				moLogger.debug("Object for element '"+element+"' created, using class:"+tempElement.getClass().getName());
	      	}
			if (currentElement.addElement(tempElement)) {
				moLogger.debug("Element successfully added to parent's storage");
				// The parent is saved so endElement can return to it.
				elements.push(currentElement);
				currentElement = tempElement;
			} else {
			    throw new SAXException("Invalid XML: unable to add element to the parent element.");
			}
		}
		// Attributes go to the new element only after it is current and attached to its parent.
		processAttributes(currentElement, attlist);              // Process the attributes of the tag, if exist.
	}

}
