/*
 * Presents a host configuration element, tagged host, through accessors for its attributes and for
 * its first stations and urls children.
 */
package com.pridaria.messaging.util;

public class HostElement extends ConfigElement implements IHostXDefs {
	
    public HostElement() {
        super("host");
    }

    public String getHostType() {
    	return getAttribute("type");
    }

    public String getInactiveText() {
    	return getAttribute("inactive_text");
    }

    public String getName() {
    	return getAttribute("name");
    }
    
    public String getPriceChannelHostName() {
    	return getAttribute("price_terminal");
    }

    /**
     * Returns the first stations child, or null when getElements yields none or the cast fails.
     */
    public StationList getStations() {
        try {
            return (StationList) getElements("stations").elementAt(0);
        } catch (Exception e) {
        	return null;
        }
    }

    public String getStatus() {
    	return getAttribute("status");
    }

    /**
     * Same first-child-or-null rule as getStations, for the urls child.
     */
    public UrlList getUrls() {
        try {
            return (UrlList) getElements("urls").elementAt(0);
        } catch (Exception e) {
        	return null;
        }
    }

}
