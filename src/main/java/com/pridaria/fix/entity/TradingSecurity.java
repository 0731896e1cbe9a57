/*
 * Adapts the FIX trading security into an IEntity keyed by its FXCM symbol ID. The symbol serves
 * as both name and description. The primary key is kept in step with the inherited symbol ID in
 * both directions: setting the ID rebuilds the key, and setting the key copies its integer ID
 * back. Status, timestamps and flags are fixed, and their setters do nothing.
 */
package com.pridaria.fix.entity;

import com.pridaria.entity.ACode;
import com.pridaria.entity.GenericPK;
import com.pridaria.entity.ICode;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.IStatus;

import java.util.Date;

public class TradingSecurity extends com.pridaria.fix.TradingSecurity
  implements IEntity {

  public static final String INSTRDB_FINDALL = "INSTR_01";
  public static final String INSTRDB_LOAD = "INSTR_00";

  // members
  protected IPK mPK = null;

  /** Signature of the entity */
  public static final ICode OBJ_TYPE = new ACode("TradingSecurity", "TradingSecurity", "") {};

  /**
   * Creates a new instance of TradingSecurity
   */
  public TradingSecurity() {
  }

  /**
   * Creates a new instance of TradingSecurity
   */
  public TradingSecurity(String symbol, int fxcmSymID, int secType, String desc, double ptValue) {
    // Both constructors only forward to the superclass and do not assign mPK here. getPK therefore
    // stays null until setPK or setFXCMSymID is called.
    super(symbol, fxcmSymID, secType, desc, ptValue);
  }

  public TradingSecurity(
    String symbol,
    int fxcmSymID,
    int fxcmSymPrecision,
    double dPipSize,
    int nFXPip,
    String sDesc,
    double dMinQuantity
    ) {
    super(
      symbol,
      fxcmSymID,
      fxcmSymPrecision,
      dPipSize,
      nFXPip,
      sDesc,
      dMinQuantity
      );
  }

  public Date getCreationTime() {
    return null;
  }

  public String getDesc() {
    return mSymbol;
  }

  public Date getModificationTime() {
    return null;
  }

  public String getName() {
    return mSymbol;
  }

  public IPK getPK() {
    return mPK;
  }

  public IStatus getStatus() {
    return null;
  }

  public ICode getType() {
    return OBJ_TYPE;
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

  public void setCreationTime(Date t) {}

  public void setDeleted() {}

  public void setDesc(String s) {}

  /**
   * Overrides the inherited setter so the primary key tracks the ID; for example, setFXCMSymID(42)
   * leaves getPK() holding a GenericPK built from 42.
   */
  public void setFXCMSymID(int nID) {
    super.setFXCMSymID(nID);
    mPK = new GenericPK(nID);
  }

  public void setModificationTime(Date t) {}

  public void setName(String s) {}

  public void setNew() {}

  /**
   * A null key clears mPK but keeps mFXCMSymID at its previous value, so after setPK(null) the key
   * and the ID no longer match.
   */
  public void setPK(IPK pk) {
    mPK = pk;
    if(pk != null)
      mFXCMSymID = pk.getIntID();
  }

  public void setStatus(IStatus status)
    throws com.pridaria.GenericException {}

  public void touch() {
    mTouchTime = System.currentTimeMillis();
  }

}
