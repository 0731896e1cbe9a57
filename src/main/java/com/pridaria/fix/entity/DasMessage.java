/*
 * Wraps the DAS message type as a persistable entity, so it can be handled through the generic
 * IEntity contract and still be passed to DasMessageAnalyzer. Only the primary key and the touch
 * timestamp hold state; the other IEntity accessors return fixed values and their setters do
 * nothing.
 */
package com.pridaria.fix.entity;

import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.IStatus;

import java.util.Date;

public class DasMessage extends com.pridaria.fix.custom.zdas.DasMessage
  implements IEntity {

  // members
  protected long mTouchTime = 0;
  protected IPK mPK = null;

  /** Creates a new instance of DasMessage */
  public DasMessage() {
    // Stamps the touch time at creation, so lastTouch reports the creation time until touch is
    // called again.
    touch();
  }

  public Date getCreationTime() {
    return null;
  }

  public String getDesc() {
    return null;
  }

  public Date getModificationTime() {
    return null;
  }

  public String getName() {
    return "DasMessage";
  }

  public IPK getPK() {
    return mPK;
  }

  public IStatus getStatus() {
    return null;
  }

  public boolean isDeleted() {
    return false;
  }

  public boolean isNew() {
    return false;
  }

  public long lastTouch() {
    return mTouchTime;
  }

  /**
   * Builds one line from the entity accessors. With the fixed values here it reads like
   * "DasMessage; <pk>; existing", and the PK part is left out while mPK is null. A null stream
   * falls back to System.out.
   */
  public void printState(java.io.PrintStream out) {

    String s = getName();

    if(getPK() != null)
      s += "; " + getPK().toString();

    if(getStatus() != null)
      s += "; " + getStatus().getLabel();

    s += "; " + (isDeleted()
      ? "deleted"
      : (isNew()
        ? "new"
        : "existing"));

    if(getDesc() != null)
      s += "; " + getDesc();

    if(out == null)
      System.out.println(s);
    else
      out.println(s);

  }

  public void setCreationTime(Date t) {}

  public void setDeleted() {}

  public void setDesc(String s) {}

  public void setModificationTime(Date t) {}

  public void setName(String s) {}

  public void setNew() {}

  public void setPK(IPK pk) {
    mPK = pk;
  }

  public void setStatus(IStatus status)
    throws com.pridaria.GenericException {}

  public void touch() {
    mTouchTime = System.currentTimeMillis();
  }
}
