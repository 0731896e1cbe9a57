/*
 * Enumerates the three price sides an alert can watch, each tied to a record field number. Fixed
 * side groups are exposed as arrays, and a static map built after all constants exist resolves a
 * field number back to its side. Display text comes from the shared string provider.
 */
package com.veldefen.alert.condition;

import java.util.HashMap;
import java.util.Map;

import unnamed.StudyServices;
import unnamed.StringProvider;

public enum AlertPriceSide {
	BID(10),  // bid
    ASK(11),  // ask
    LAST(6); // last
   
    public static AlertPriceSide[] lastOnly = new AlertPriceSide[]{LAST};
    public static AlertPriceSide[] bidAsk = new AlertPriceSide[]{BID, ASK};
    public static AlertPriceSide[] allSides = new AlertPriceSide[]{LAST, BID, ASK};
    /**
     * Keys are Integer objects boxed from getFieldValue, so get(10) returns BID and get(6) returns
     * LAST.
     */
    public static Map sideByFieldValue=new HashMap();

    static {
        AlertPriceSide[] sides= AlertPriceSide.values();
        for (AlertPriceSide side: sides) {
            sideByFieldValue.put(side.getFieldValue(), side);
        }
    }

    private int fieldValue;
    private StringProvider i18n ;
    
    AlertPriceSide(int fieldValue) {
        this.fieldValue=fieldValue;
        // Fetched once per constant while the enum class initializes, so the provider must already
        // be available at that point.
        i18n= StudyServices.getStrings();
    }
    
    /**
     * @return record field value associated to enum item
     */
    public int getFieldValue() {
        return fieldValue;
    }
    
    /**
     * @return localized description 
     */    
    @Override
    public String toString() {
    	// Looks up a key such as "alert.field.BID" or "alert.field.LAST".
    	return i18n.getText("alert.field." + name());
    }


    
}
