/*
 * Mutable name/value pair that getTextContent joins as name=value into the query string or POST
 * body.
 */
package com.pridaria.messaging.util.web;

public class HttpParameter {

    public String sName;
    public String sValue;

    public HttpParameter() {
        sName = "";
        sValue = "";
    }

    public HttpParameter(String name, String value) {
        sName = name;
        sValue = value;
    }
}
