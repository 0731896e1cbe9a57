/*
 * Root element, tagged hosts, that finds host children by status or by name and returns the first
 * opentoken child.
 */
package com.pridaria.messaging.util;

import java.util.Vector;

public class HostList extends ConfigElement implements IHostXDefs {

    public HostList() {
        super("hosts");
    }

    public Vector getActiveHosts() {
    	return getElements("host", "status", "active"); 
    }

    /**
     * Returns the first host whose name matches; any lookup exception, such as an empty result,
     * yields null.
     */
    public HostElement getHost(String name) {
        try {
            return (HostElement) getElements("host", "name", name).elementAt(0);            
        } catch (Exception e) {
        	return null;
        }
    }

    public Vector getHosts() {
    	return getElements("host");
    }
    
    public OpentokenElement getOpentoken() {
        try {
            return (OpentokenElement) getElements("opentoken").elementAt(0);
        } catch (Exception e) {
        	return null;
        }
    }
	
	public String toString(String indent) {
		// Adds an XML declaration ahead of the base class's text so that the output is a complete
		// document.
		return "<?xml version=\"1.0\" ?>\n" + super.toString(indent);
	}

}
