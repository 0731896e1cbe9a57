/*
 * Contract for keyed entities with a type, a status and timestamps. AEntity implements it, treats
 * a null key as new and checks status changes against a state graph.
 */
package com.pridaria.entity;

import com.pridaria.GenericException;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;

public interface IEntity
  extends Serializable
{
  
  public abstract Date getCreationTime();
  
  public abstract String getDesc();
  
  public abstract Date getModificationTime();
  
  public abstract String getName();
  
  public abstract IPK getPK();
  
  public abstract IStatus getStatus();
  
  public abstract ICode getType();
  
  public abstract boolean isDeleted();
  
  public abstract boolean isNew();
  
  public abstract boolean isValid();
  
  /**
   * In AEntity, this is the time in milliseconds of the last touch() call, or 0 if touch was never
   * called.
   */
  public abstract long lastTouch();
  
  public abstract void printState(PrintStream stream);
  
  public abstract void setCreationTime(Date date);
  
  public abstract void setDeleted();
  
  public abstract void setDesc(String desc);
  
  public abstract void setModificationTime(Date date);
  
  public abstract void setName(String name);
  
  public abstract void setNew();
  
  public abstract void setPK(IPK pk);
  
  /**
   * Throws GenericException when the move from the current status to the given one is not allowed.
   */
  public abstract void setStatus(IStatus status)
    throws GenericException;
  
  public abstract void touch();
}
