/*
 * Holds one addon: a text value and optional name/value parameters, carried as one group inside a
 * message's tag 9055 list. toGroup writes the text under 9056 and the parameters as a 9016 list of
 * 9017/9018 pairs, and fill reads that same layout back. clone gives the copy its own parameter
 * map, so cloned addons can be changed independently.
 */
package com.pridaria.fix.custom;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessageFactory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the Addon message entity.
 *
 */
public class Addon {

    /**
     * Starts empty rather than null; setText and fill can replace it with whatever they are given.
     */
    private String mText = "";
    /**
     * Created lazily as a Hashtable by setParam; null means toGroup writes no tag 9016.
     */
    private Map mParams = null;

    /**
     * Basic Constructor.
     */
    public Addon() {
        super();
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // The text reference is shared. Parameters held in a Hashtable are cloned; any other Map
        // is copied into a new HashMap.
        Addon theCopy = new Addon();
        theCopy.mText = this.mText;
        if (this.mParams instanceof Hashtable) {
            theCopy.mParams = (Map) ((Hashtable) this.mParams).clone();
        }
        else if (this.mParams != null) {
            theCopy.mParams = new HashMap(this.mParams);
        }
        return theCopy;
    }

    public boolean fill(IFieldGroup theGroup) {
        String strName;
        String strValue;
        IFieldGroupList theParams;
        IFieldGroup theParam;
        List theFields;
        int iLen;
        // Both fields are cleared first, so nothing from earlier content survives when the group
        // lacks tag 9016.
        this.mText = "";
        this.mParams = null;
        this.setText(theGroup.getValueString("9056"));
        theParams = theGroup.getValueList("9016");
        if (theParams != null) {
            theFields = theParams.getFields();
            iLen = theFields.size();
            for (int i = 0; i < iLen; i++) {
                theParam = (IFieldGroup) theFields.get(i);
                strName = theParam.getValueString(
                        "9017");
                strValue = theParam.getValueString(
                        "9018");
                // Entries with a null name are skipped and null values are stored as "", through
                // setParam.
                this.setParam(strName, strValue);
            }
        }
        return true;
    }

    public String getParam(String strName) {
        String strResult = null;
        if (this.mParams != null && strName != null) {
            strResult = (String) this.mParams.get(strName);
        }
        return strResult;
    }

    public Map getParams() {
        return this.mParams;
    }

    public String getText() {
        return this.mText;
    }

    /**
     * A null name is ignored and a null value becomes "", since the Hashtable created here accepts
     * no null values; an existing name is overwritten.
     */
    public void setParam(String strName, String strValue) {
        if (strName != null) {
            if (this.mParams == null) {
                this.mParams = new Hashtable();
            }
            if (strValue == null) {
                this.mParams.put(strName, "");
            }
            else {
                this.mParams.put(strName, strValue);
            }
        }
    }

    public void setParams(Map theParams) {
        this.mParams = theParams;
    }

    public void setText(String strText) {
        this.mText = strText;
    }

    public IFieldGroup toGroup(IMessageFactory theFactory) {
        IFieldGroup theGroup;
        String strName;
        IFieldGroupList theParams;
        IFieldGroup theParam;
        String strValue;
        Iterator theIterator;
        theGroup = theFactory.createFieldGroup();
        // The text is written even when it is empty; the parameter list is added only when at
        // least one parameter exists.
        theGroup.setValue("9056", this.getText());
        if (this.mParams != null && this.mParams.size() > 0) {
            theParams = theFactory.createFieldGroupList();
            theIterator = this.mParams.keySet().iterator();
            while (theIterator.hasNext()) {
                theParam = theFactory.createFieldGroup();
                strName = (String) theIterator.next();
                strValue = (String) this.mParams.get(strName);
                theParam.setValue("9017",
                        strName);
                theParam.setValue("9018",
                        strValue);
                theParams.put(theParam);
            }
            theGroup.setValue("9016",
                    theParams);
        }
        return theGroup;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer theBuffer= new StringBuffer();
        theBuffer.append("mText=");
        theBuffer.append(this.mText);
        if (this.mParams != null && this.mParams.size() > 0) {
            char c;
            theBuffer.append(",mParams={");
            // A space precedes the first entry and ';' each later one, giving for example
            // "mText=x,mParams={ a=1;b=2}".
            c = ' ';
            Iterator theIterator = this.mParams.keySet().iterator();
            while (theIterator.hasNext()) {
                theBuffer.append(c);
                String strName = (String) theIterator.next();
                theBuffer.append(strName);
                theBuffer.append('=');
                theBuffer.append(this.mParams.get(strName));
                c = ';';
            }
            theBuffer.append("}");
        }
        return theBuffer.toString();
    }

}
