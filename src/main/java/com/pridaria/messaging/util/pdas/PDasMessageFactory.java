/*
 * Writes messages as a compact XML text and builds the Universal message, field, group and list
 * objects behind IMessageFactory. serializeMessage wraps a message in an m element and hands its
 * fields to serializeFieldGroup. serializeFieldGroup writes one element per non-null field and
 * recurses into list fields. toXml puts a batch of job requests inside a single fxmsg root
 * element, and fromXml hands text back to PXmlParser. The PrintStream and StringBuffer overloads
 * produce the same markup; only the PrintStream ones add a line break after each message.
 */
package com.pridaria.messaging.util.pdas;

import com.pridaria.GenericException;
import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.util.UniversalField;
import com.pridaria.messaging.util.UniversalFieldGroup;
import com.pridaria.messaging.util.UniversalFieldGroupList;
import com.pridaria.messaging.util.UniversalMessage;
import com.pridaria.messaging.util.pdas.statemachine.IJob;
import com.pridaria.messaging.util.pdas.xml.PXmlParser;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

public class PDasMessageFactory implements IMessageFactory{


  /**
   * Returns the shared instance created when the class is initialized, so no locking is needed
   * here.
   */
  public static PDasMessageFactory getInstance(){
    return cPDasMessageFactory ;
  }

  /**
   * Each field becomes one element keyed by its name in the n attribute. Int, long and double
   * fields add t="i", t="l" or t="d"; string fields and any other type carry no t attribute. For
   * example an int field count=5 gives <f n="count" t="i">5</f>.
   */
  public static void serializeFieldGroup(IFieldGroup group, PrintStream out) {
    List fielddata = group.getFields();
    IField field;
    String key;
    String value;
    
    for (int i = 0; i < fielddata.size(); i++) {
      field = (IField) fielddata.get(i);
      key = field.getName();
      // Fields with a null value are skipped entirely and leave no element behind.
      if (! field.isNullValue()) {
        if (IField.DATATYPE_STRING.equals(field.getDatatype())) {
          value = field.getValueString();
          // A string containing < or & goes into CDATA, so "a<b" becomes <f
          // n="x"><![CDATA[a<b]]></f>. Other strings are written as is.
          if (hasMarkupSymbols(value)) {
            out.print("<f n=\"" + key + "\"><![CDATA[" + value + "]]></f>");
          } else {
            out.print("<f n=\"" + key + "\">" + value + "</f>");
          }
        } else if (IField.DATATYPE_LIST.equals(field.getDatatype())) {
          // A list becomes an l element holding one g element per child group. Each child is
          // written by recursion, so nesting depth follows the data.
          out.print("<l n=\"" + key + "\">");
          List szSub = field.getValueList().getFields();
          for (int j = 0; j < szSub.size(); j++) {
            IFieldGroup child = (IFieldGroup) szSub.get(j);
            out.print("<g>");
            serializeFieldGroup(child, out);
            out.print("</g>");
          }
          out.print("</l>");
        } else if (IField.DATATYPE_INT.equals(field.getDatatype())) {
          out.print("<f n=\"" + key + "\" t=\"i\">" + field.getValueString()
              + "</f>");
        } else if (IField.DATATYPE_LONG.equals(field.getDatatype())) {
          out.print("<f n=\"" + key + "\" t=\"l\">" + field.getValueString()
              + "</f>");
        } else if (IField.DATATYPE_DOUBLE.equals(field.getDatatype())) {
          out.print("<f n=\"" + key + "\" t=\"d\">" + field.getValueString()
              + "</f>");
        } else {
          out.print("<f n=\"" + key + "\">" + field.getValueString() + "</f>");
        }
      }
    }

  }
 /**
  * Builds the same text as the PrintStream overload, appending it piece by piece to the buffer.
  */
 public static void serializeFieldGroup(IFieldGroup group, StringBuffer out) {
    List fielddata = group.getFields();
    IField field;
    String key;
    String value;
    
    for (int i = 0; i < fielddata.size(); i++) {
      field = (IField) fielddata.get(i);
      key = field.getName();
      if (! field.isNullValue()) {
        if (IField.DATATYPE_STRING.equals(field.getDatatype())) {
          value = field.getValueString();
          if (hasMarkupSymbols(value)) {
            out.append("<f n=\"");
            out.append(key);
            out.append("\"><![CDATA[");
            out.append(value);
            out.append("]]></f>");
          } else {
            out.append("<f n=\"");
            out.append(key);
            out.append("\">");
            out.append(value);
            out.append("</f>");
          }
        } else if (IField.DATATYPE_LIST.equals(field.getDatatype())) {
          out.append("<l n=\"");
          out.append(key);
          out.append("\">");
          List szSub = field.getValueList().getFields();
          for (int j = 0; j < szSub.size(); j++) {
            IFieldGroup child = (IFieldGroup) szSub.get(j);
            out.append("<g>");
            serializeFieldGroup(child, out);
            out.append("</g>");
          }
          out.append("</l>");
        } else if (IField.DATATYPE_INT.equals(field.getDatatype())) {
          out.append("<f n=\"");
          out.append(key);
          out.append("\" t=\"i\">");
          out.append(field.getValueString());
          out.append("</f>");
        } else if (IField.DATATYPE_LONG.equals(field.getDatatype())) {
          out.append("<f n=\"");
          out.append(key);
          out.append("\" t=\"l\">");
          out.append(field.getValueString());
          out.append("</f>");
        } else if (IField.DATATYPE_DOUBLE.equals(field.getDatatype())) {
          out.append("<f n=\"");
          out.append(key);
          out.append("\" t=\"d\">");
          out.append(field.getValueString());
          out.append("</f>");
        } else {
          out.append("<f n=\"");
          out.append(key);
          out.append("\">");
          out.append(field.getValueString());
          out.append("</f>");
        }
      }
    }

  }


  /**
   * Wraps the PStream in a PrintStream and adds a line separator after </m>. The q attribute is
   * always written as "0".
   */
  public static void serializeMessage(IMessage message, PStream pStream) {
    PrintStream out = new PrintStream(pStream);
    out.print("<m t=\"" + message.getMsgType() + "\" q=\"0\">");
    serializeFieldGroup(message, out);
    out.println("</m>");
    out.flush() ;
  }
 /**
  * Unlike the stream overloads, this adds no line separator after </m>.
  */
 public static void serializeMessage(IMessage message, StringBuffer out) {
    out.append("<m t=\"");
    out.append(message.getMsgType());
    out.append("\" q=\"0\">");
    serializeFieldGroup(message, out);
    out.append("</m>");
  }
 

  public static void serializeMessage(IMessage message, PrintStream out) {
    out.print("<m t=\"" + message.getMsgType() + "\" q=\"0\">");
    serializeFieldGroup(message, out);
    out.println("</m>");
    out.flush() ;
  }

  /**
   * Opens the batch root element, with customHeader as its v attribute; batchTail closes it.
   */
  public static void batchHead(  OutputStream outStream , int count, String customHeader) {
      PrintStream out = new PrintStream(outStream);
      out.print("<fxmsg v=\"" + customHeader + "\">");
    }

  public static void batchTail( OutputStream outStream ) {
      PrintStream out = new PrintStream(outStream);
      out.print("</fxmsg>");
    }

  /**
   * Each element of messages must be an IJob, whose request is serialized. Only the
   * serializeMessage call sits inside the loop, so batchTail runs once after it despite its
   * indentation. Two jobs give <fxmsg v="h"><m ...>...</m> followed by a second m element and
   * </fxmsg>. The method always returns true.
   */
  public static boolean toXml(PStream pStream, Vector messages, String customHeader) {
      batchHead(pStream, messages.size(), customHeader);
      for (int i = 0; i < messages.size(); i++)
        PDasMessageFactory.serializeMessage(((IJob) messages.get(i)).getRequest(), pStream);
        batchTail(pStream);
        return true;
    }

  /**
   * Parses the given XML text with a new PXmlParser, passing pStream to it, and returns the Vector
   * that parser produces.
   */
  public static Vector fromXml(PStream pStream, String xml) throws GenericException{
    return new PXmlParser(xml).fromXml(pStream);
  }



  /**
   * @see com.pridaria.messaging.IMessageFactory#createField()
   */
  public IField createField() {
    return new UniversalField();
  }

  /**
   * @see com.pridaria.messaging.IMessageFactory#createFieldGroup()
   */
  public IFieldGroup createFieldGroup() {
    return new UniversalFieldGroup();
  }
  
  /**
   * @see com.pridaria.messaging.IMessageFactory#createFieldGroupList()
   */
  public IFieldGroupList createFieldGroupList() {
    return new UniversalFieldGroupList();
  }
  

  /**
   * @see com.pridaria.messaging.IMessageFactory#createMessage(String)
   */
  public IMessage createMessage(String szMsgType) {
    // Delegates with a null namespace.
    return createMessage(null, szMsgType);
  }

  /**
   * @see com.pridaria.messaging.IMessageFactory#createMessage(String, String)
   */
  public IMessage createMessage(String namespace, String szMsgType) {
    return new UniversalMessage(namespace, szMsgType);
  }

  /**
   * @see com.pridaria.messaging.IMessageFactory#createMessage(IFieldGroup)
   */
  public IMessage createMessage(IFieldGroup fieldGroup) {
    return new UniversalMessage(fieldGroup);
  }
  
  /**
   * value must be non-null, since indexOf is called on it. For example "a&b" gives true, while
   * "a>b" gives false because only < and & are checked.
   */
  public static boolean hasMarkupSymbols(String value){
    if( value.indexOf('<') >= 0 ) return true;
    if( value.indexOf('&') >= 0 ) return true;                
    return false;
  }


  /**
   * Eagerly created singleton returned by getInstance.
   */
  static PDasMessageFactory cPDasMessageFactory = new PDasMessageFactory(); 
}
