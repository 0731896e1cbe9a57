/*
 * Fixed holder for a code, a label and a description, used as the base for ICode values; equality
 * depends only on the runtime class of the other object.
 */
package com.pridaria.entity;

public abstract class ACode
  implements ICode
{
  
  private String msCode;
  private String msLabel;
  private String msDesc;
  
  public ACode(String code, String label, String desc)
  {
    msCode = code;
    msLabel = label;
    msDesc = desc;
  }
  
  public boolean equals(Object obj)
  {
    return getClass().isInstance(obj);
  }
  
  /**
   * Constant, because equality above depends only on the runtime class and may hold across subclasses.
   */
  public int hashCode()
  {
    return ACode.class.hashCode();
  }
  
  public String getCode()
  {
    return msCode;
  }
  
  public String getDesc()
  {
    return msDesc;
  }
  
  public String getLabel()
  {
    return msLabel;
  }
  
  public String toString()
  {
    // The prefix is the literal "ACode" for every subclass; for example code "A", label "Active"
    // and no description print ACode{msCode=A,msLabel=Active,msDesc=null}.
    return (new StringBuffer()).append("ACode").append("{msCode=").append(msCode).append(",msLabel=").append(msLabel).append(",msDesc=").append(msDesc).append('}').toString();
  }
}
