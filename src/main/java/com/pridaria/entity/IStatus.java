/*
 * Status code that also reports its lifecycle phase: initial, active, inactive or deleted.
 */
package com.pridaria.entity;

public interface IStatus
  extends ICode
{
  
  public abstract boolean isActive();
  
  public abstract boolean isDeleted();
  
  public abstract boolean isInactive();
  
  public abstract boolean isInitial();
}
