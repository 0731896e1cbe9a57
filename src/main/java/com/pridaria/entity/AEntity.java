/*
 * Base for entities that hold a primary key, a type code, a name, a description, a status,
 * timestamps and a last-touch time. The new, valid and deleted flags are derived from those
 * fields. Status changes go through setStatus, which checks the transition against the subclass's
 * StateGraph and throws GenericException when the graph forbids it. toString and printState build
 * the same one-line summary.
 */
package com.pridaria.entity;

import com.pridaria.GenericException;

import java.io.PrintStream;
import java.util.Date;

public abstract class AEntity
  implements IEntity
{
  
  private static final String MSG_INVALIDSTATUS = "Invalid state transition. Code : ";
  private static final String LABEL_INVALID = "Invalid";
  
  /**
   * A null key marks the entity as new; setNew clears it and isNew tests for null.
   */
  private IPK mPK;
  private ICode mType;
  private String msName;
  private String msDesc;
  private IStatus mStatus;
  private Date mCreationTime;
  private Date mModificationTime;
  /**
   * Milliseconds since the epoch at the last touch(); 0 until touch is first called.
   */
  private long mTouchTime;
  
  public AEntity(ICode type)
  {
    mType = type;
  }
  
  public Date getCreationTime()
  {
    return mCreationTime;
  }
  
  public String getDesc()
  {
    return msDesc;
  }
  
  public Date getModificationTime()
  {
    return mModificationTime;
  }
  
  public String getName()
  {
    return msName;
  }
  
  public IPK getPK()
  {
    return mPK;
  }
  
  public abstract StateGraph getStateGraph();
  
  public IStatus getStatus()
  {
    return mStatus;
  }
  
  public ICode getType()
  {
    return mType;
  }
  
  public boolean isDeleted()
  {
    // A null status counts as not deleted; otherwise the status object decides.
    return getStatus() != null ? getStatus().isDeleted() : false;
  }
  
  public boolean isNew()
  {
    return getPK() == null;
  }
  
  public boolean isValid()
  {
    // Needs a key, a status and a name, so a new entity is never valid.
    return getPK() != null && getStatus() != null && getName() != null;
  }
  
  public long lastTouch()
  {
    return mTouchTime;
  }
  
  public void printState(PrintStream stream)
  {
    // Appends key, status label, lifecycle word and description to the name. For example, "Order",
    // key 42, label "Open" and no description give "Order; 42; Open; existing"; a null name prints
    // as "null".
    Object text = getName();
    if (getPK() != null)
      text = (new StringBuffer()).append(((String) (text))).append("; ").append(getPK().toString()).toString();
    if (getStatus() != null)
      text = (new StringBuffer()).append(((String) (text))).append("; ").append(getStatus().getLabel()).toString();
    // Deleted is checked before new, so a deleted entity with no key still shows "; deleted".
    String state = isDeleted() ? "; deleted" : isNew() ? "; new" : "; existing";
    text = (new StringBuffer()).append(((String) (text))).append(state).toString();
    if (getDesc() != null)
      text = (new StringBuffer()).append(((String) (text))).append("; ").append(getDesc()).toString();
    if (stream == null)
      System.out.println(text);
    else
      stream.println(text);
  }
  
  public void setCreationTime(Date date)
  {
    mCreationTime = date;
  }
  
  public void setDeleted()
  {
  }
  
  public void setDesc(String desc)
  {
    msDesc = desc;
  }
  
  public void setModificationTime(Date date)
  {
    mModificationTime = date;
  }
  
  public void setName(String name)
  {
    msName = name;
  }
  
  public void setNew()
  {
    setPK(null);
  }
  
  public void setPK(IPK pk)
  {
    mPK = pk;
  }
  
  public void setStatus(IStatus status)
    throws GenericException
  {
    // The graph is asked only when both the current and the new status are non-null and a graph
    // exists. The first status, a reset to null, and any entity without a graph accept any value.
    if (mStatus != null && status != null && getStateGraph() != null && !getStateGraph().isPossible(getStatus(), status))
      throw new GenericException((new StringBuffer()).append("Invalid state transition. Code : ").append(getStatus().getCode()).append("->").append(status.getCode()).toString());
    else {
      mStatus = status;
    }
  }
  
  public String toString()
  {
    Object text = getName();
    if (getPK() != null)
      text = (new StringBuffer()).append(((String) (text))).append("; ").append(getPK().toString()).toString();
    if (getStatus() != null)
      text = (new StringBuffer()).append(((String) (text))).append("; ").append(getStatus().getLabel()).toString();
    String state = isDeleted() ? "; deleted" : isNew() ? "; new" : "; existing";
    text = (new StringBuffer()).append(((String) (text))).append(state).toString();
    if (getDesc() != null)
      text = (new StringBuffer()).append(((String) (text))).append("; ").append(getDesc()).toString();
    return ((String) (text));
  }
  
  public void touch()
  {
    mTouchTime = System.currentTimeMillis();
  }
}
