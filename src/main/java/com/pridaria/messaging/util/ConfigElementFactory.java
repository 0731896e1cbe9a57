/*
 * Maps configuration tag names to the element classes that represent them and builds new instances
 * by name. The static block loads each class by reflection into the elClasses table. The
 * class-reference fields are still null at that point, so every lookup runs, and a missing class
 * stops class initialization with NoClassDefFoundError.
 */
package com.pridaria.messaging.util;

import java.util.Hashtable;

public class ConfigElementFactory implements IConfigElementFactory, IHostXDefs{

  private static Hashtable elClasses = new Hashtable();

  static Class hostListClass;
  static Class opentokenElementClass;
  static Class hostElementClass;
  static Class stationListClass;
  static Class stationElementClass;
  static Class urlListClass;
  static Class urlElementClass;

  static{
  	Class c = hostListClass;
  	if(c==null){
  		c = classForName("com.pridaria.messaging.util.HostList");
    	hostListClass = c;
  	}
  	elClasses.put("hosts",c);
  	
  	c = opentokenElementClass;
  	if(c==null){
  		c = classForName("com.pridaria.messaging.util.OpentokenElement");
  		opentokenElementClass = c;
  	}
  	elClasses.put("opentoken",c);
  	
  	c = hostElementClass;
  	if(c==null){
  		c = classForName("com.pridaria.messaging.util.HostElement");
  		hostElementClass = c;
  	}
  	elClasses.put("host",c);
  	
  	c = stationListClass;
  	if(c==null){
  		c = classForName("com.pridaria.messaging.util.StationList");
  		stationListClass = c;
  	}
  	elClasses.put("stations",c);
  	
  	c = stationElementClass;
  	if(c==null){
  		c = classForName("com.pridaria.messaging.util.StationElement");
  		stationElementClass = c;
  	}
  	elClasses.put("station",c);
  	
  	c = urlListClass;
  	if(c==null){
  		c = classForName("com.pridaria.messaging.util.UrlList");
  		urlListClass = c;
  	}
  	elClasses.put("urls",c);
  	
  	c = urlElementClass;
  	if(c==null){
  		c = classForName("com.pridaria.messaging.util.UrlElement");
  		urlElementClass = c;
  	}
  	elClasses.put("url",c);
  }

  // loads a class by name, turning a missing class into NoClassDefFoundError
  private static Class classForName(String name) {
    try{
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex){
      // initCause keeps the ClassNotFoundException attached as the cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * The name must match a key exactly, case included; an unknown name, or a class that cannot be
   * built through its no-argument constructor or cast to ConfigElement, yields null rather than an
   * exception.
   */
  public ConfigElement createElement(String name) {
    Class cl = (Class) elClasses.get(name);
    if(cl!=null){
      try{
        return (ConfigElement)cl.newInstance();
      }
      catch(Exception ex){
        return null;
      }
    }
    return null;
  }
}
