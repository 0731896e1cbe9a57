/*
 * One key value readable as an Object, an int, a long or a string, comparable with other keys and
 * settable from a long or a string.
 */
package com.pridaria.entity;

import java.io.Serializable;

public interface IPK
  extends Comparable, Serializable
{
  
  public abstract Object getID();
  
  public abstract int getIntID();
  
  public abstract long getLongID();
  
  public abstract Object getObjectID();
  
  public abstract String getStringID();
  
  public abstract void setID(long id);
  
  public abstract void setID(String id);
}
