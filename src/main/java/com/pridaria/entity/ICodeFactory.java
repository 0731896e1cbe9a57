/*
 * Maps an int or string code to its ICode.
 */
package com.pridaria.entity;

public interface ICodeFactory
{
  
  public abstract ICode toCode(int code);
  
  public abstract ICode toCode(String code);
}
