/*
 * Read-only view of a coded value: code, display label and description.
 */
package com.pridaria.entity;

import java.io.Serializable;

public interface ICode
  extends Serializable
{
  
  public abstract String getCode();
  
  public abstract String getDesc();
  
  public abstract String getLabel();
}
