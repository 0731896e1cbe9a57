/*
 * Primary key that wraps one Comparable value: a Long when built from a long or from a string of
 * digits, and otherwise the string itself. Equality, ordering and the hash code all follow that
 * value.
 */
package com.pridaria.entity;

public class GenericPK
  implements IPK
{
  
  protected Comparable mKey;
  
  public GenericPK(long id)
  {
    setID(id);
  }
  
  public void setID(long id)
  {
    mKey = new Long(id);
  }
  
  public void setID(String id)
  {
    mKey = id;
    // Only strings that start with a digit are parsed, so "123" becomes Long 123, while "12a"
    // (parse fails) and "-5" stay strings.
    if (id != null && id.length() > 0 && "0123456789".indexOf(id.charAt(0)) >= 0)
      try
      {
        long value = Long.parseLong(id);
        mKey = new Long(value);
      }
      catch (NumberFormatException e) { /* not a number: keep the string key */ }
  }
  
  public GenericPK(String id)
  {
    setID(id);
  }
  
  public int compareTo(Object obj)
  {
    if (this == obj)
      return 0;
    if (!(obj instanceof IPK))
      return -1;
    // The same key reference counts as equal, including when both keys are null.
    if (mKey == ((IPK)obj).getObjectID())
      return 0;
    if (mKey != null)
      try
      {
        return mKey.compareTo(((IPK)obj).getObjectID());
      }
      catch (ClassCastException e)
      {
        // A Long compared with a String key throws, so both keys fall back to their text; for
        // example 5 against "abc" compares "5" with "abc".
        return getStringID().compareTo(((IPK)obj).getStringID());
      }
    return -1;
  }
  
  public boolean equals(Object obj)
  {
    return compareTo(obj) == 0;
  }
  
  public Object getID()
  {
    return mKey;
  }
  
  public int getIntID()
  {
    // -1 is returned for a null or non-numeric key.
    return mKey != null && (mKey instanceof Number) ? ((Number)mKey).intValue() : -1;
  }
  
  public long getLongID()
  {
    return mKey != null && (mKey instanceof Number) ? ((Number)mKey).longValue() : -1L;
  }
  
  public Object getObjectID()
  {
    return mKey;
  }
  
  public String getStringID()
  {
    return mKey != null ? mKey.toString() : null;
  }
  
  public int hashCode()
  {
    return mKey != null ? mKey.hashCode() : 0;
  }
  
  public String toString()
  {
    return getStringID();
  }
}
