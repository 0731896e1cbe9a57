/*
 * Holds one account's balances, profit and loss figures and status flags, and derives equity, net
 * profit/loss and margin ratios from them when no direct value is supplied. Equity and net
 * profit/loss use NaN to mean "not supplied". getEquity then builds equity from balance, credit,
 * collateral and getNetProfitLoss, which in turn builds net profit/loss from open profit/loss,
 * commission and roll. Several Boolean fields use null for "unknown", and their getters turn that
 * into a fixed default. update merges a newer snapshot into this one, overwriting the figures but
 * keeping identity fields and tri-state flags when the incoming value is null.
 */
package com.veldefen.trade.api.account;

import java.util.Map;

public  class AccountData {

  //has to be NullableDouble?
  private double equity = Double.NaN;
  private double openProfitLoss;
  private double closedProfitLoss;
  private double balance;
  private double marginUsed;
  private double nonCashCollateral = 0.0;
  private double credit = 0.0;
  private AccountTradingRights accountTradingRight = AccountTradingRights.ENABLED_FOR_TRADING;
  private String accountCurrency;
  private String equityCurrency;
  private String accountId;
  private String accountName;
  private double commission;
  private double accumulatedRoll;
  private Map<?, ?> rawInfo;
  private String type;
  private Boolean isDemo;
  private Boolean canChangePassword = null; // it means we do not know
  /**
   * NaN makes getNetProfitLoss derive the value; any other number is returned as is.
   */
  private double netProfitLoss = Double.NaN;
  private Boolean readOnlyAccess = null; // it means we do not know
  private Boolean tracksEnabled;
  private Boolean addClosedPLToEquity = null; // it means we do not know
  private int leverage = 0; // it means we do not know
  private boolean isHedging;
  private int amountScale;
  /**
   * With exact true the stored equity currency is returned even when it is null; otherwise a null
   * equity currency falls back to the account currency.
   */
  public String getEquityCurrency(boolean exact)  {
      if ((exact) || (equityCurrency != null)) {
          return equityCurrency;
      }
      return accountCurrency;
  }
  /**
   * Equity as a percentage of margin used, e.g. equity 5000 and margin 1000 give 500.0. No usable
   * margin (NaN or zero) gives null or 0.0 as requested, and equity that is NaN or not positive
   * gives 0.0.
   */
  public Double getMarginLevelRatio(boolean nullIfUnknown) {
      if ((Double.isNaN(marginUsed) || (marginUsed == 0))) {
          return nullIfUnknown ? null : 0.0;
      }
      double ae = getEquity();
      if ((Double.isNaN(ae) || (ae <= 0)))//note NaN returns false anyway
      {
          return 0.0;
      }
      return (100 * ae / marginUsed);
  }
  public String getEquityCurrency() {
      return getEquityCurrency(false);
  }
  /**
   * Passes false, so unknown margin yields 0.0 rather than null and the unboxing cannot fail.
   */
  public double getMarginLevelRatio() {
      return getMarginLevelRatio(false);
  }
  
  public String getAccountCurrency() {
    return accountCurrency;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getAccountName() {
    return accountName;
  }
  
  public AccountTradingRights getAccountTradingRight() {
      return accountTradingRight;
  }

  public double getAccumulatedRoll() {
      return accumulatedRoll;
  }
  /**
   * A null flag, meaning unknown, counts as false, so closed profit/loss is left out of derived
   * equity.
   */
  public boolean getAddClosedPLToEquity() {
      return (Boolean.TRUE.equals(this.addClosedPLToEquity));
  }

  public int getAmountScale() {
      return amountScale;
  }

  /**
   * Derived equity minus margin used; this goes negative when margin exceeds equity.
   */
  public double getAvailableForTrading() {
    return getEquity() - this.marginUsed;
  }

  public double getBalance() {
    return balance;
  }

  /**
   * Unknown (null) is reported as true.
   */
  public boolean getCanChangePassword() {
      return (this.canChangePassword == null) ? true : this.canChangePassword.booleanValue();
      }

  public double getClosedProfitLoss() {
    return closedProfitLoss;
  }

  public double getCredit() {
    return credit;
  }
  
  /**
   * Sum of closed and open profit/loss, e.g. closed 20 and open -50 give -30.
   */
  public double getDayProfitLoss() {
    return closedProfitLoss + openProfitLoss; 
  }

  /**
   * A stored equity wins. Only NaN, the initial value or one set by setEquity(Double.NaN),
   * switches to the derived sum.
   */
  public double getEquity() {
      if (!Double.isNaN(equity)) {
          return equity;
      }
      // Example: balance 1000, credit 100, collateral 0 and net P/L -50 give 1050. If the
      // closed-P/L flag is true and closed P/L is 20, the result is 1070.
      double ae = balance + credit + nonCashCollateral + getNetProfitLoss();
      if (getAddClosedPLToEquity()) {
          ae += getClosedProfitLoss();
      }
      return ae;
  }

  public int getLeverage() {
      return leverage;
  }

  /**
   * Margin used as a percentage of equity, the inverse of the margin level, e.g. margin 1000
   * against equity 4000 gives 25.0. Equity of zero or below gives 0.0, which avoids dividing by
   * zero.
   */
  public double getMarginRatio() {
      double ae = getEquity();
      if (ae <= 0) {
          return 0.0;
        }
      return  100 * this.marginUsed / ae;
  }

  public double getMarginUsed() {
    return marginUsed;
  }

  public double getNetProfitLoss()
  {
      if (!Double.isNaN(netProfitLoss)) {
          return netProfitLoss;
      }
      // Fallback when no net value was set, e.g. open 200, commission 15 and roll -5 give 180.
      return openProfitLoss - commission + accumulatedRoll;
  }
  
  public double getOpenProfitLoss() {
    return openProfitLoss;
  }

  public Map<?, ?> getRawInfo() {
      return rawInfo;
    }

  public Boolean getReadOnlyAccess() {
      return readOnlyAccess;
  }

  public String getType() {
      return type;
    }

  /**
   * Any nonzero credit counts, including a negative one.
   */
  public boolean hasCredit() {
    return credit != 0;
  }

  public boolean hasReadOnlyAccess() {
      return Boolean.TRUE.equals(readOnlyAccess);
  }

  public Boolean isDemo() {
    return isDemo;
  }

  public boolean isHedging() {
      return this.isHedging;
    }
  
  /**
   * Unknown (null) counts as disabled.
   */
  public boolean isTracksEnabled() {
      return (tracksEnabled!= null && tracksEnabled);
  }

  public void setAccountCurrency(String accountCurrency) {
    this.accountCurrency = accountCurrency;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public void setAccountTradingRight(AccountTradingRights accountTradingRight) {
    this.accountTradingRight = accountTradingRight;
  }
  public void setAcumulatedRoll(double accumulatedRoll) {
      this.accumulatedRoll = accumulatedRoll;
  }

  public void setAddClosedPLToEquity(Boolean addClosedPLToEquity) {
      this.addClosedPLToEquity = addClosedPLToEquity;
  }

  public void setAmountScale(int amountScale) {
      this.amountScale = amountScale;
  }

  public void setBalance(double balance) {
    this.balance = balance;
  }
  public void setCanChangePassword(Boolean canChangePassword) {
      this.canChangePassword = canChangePassword;
      }

  public void setClosedProfitLoss(double closedProfitLoss) {
    this.closedProfitLoss = closedProfitLoss;
  }

  public void setCommission(double commission) {
      this.commission = commission;
    }

  public void setCredit(double credit) {
    this.credit = credit;
  }

  /**
   * Takes a primitive, so once called the demo flag can no longer be null here; update can still
   * copy a null in.
   */
  public void setDemo(boolean demo) {
    isDemo = demo;
  }

  public void setEquity(double equity) {
    this.equity = equity;
  }

  public void setEquityCurrency(String equityCurrency) {
      this.equityCurrency = equityCurrency;
  }

  public void setHedging(boolean isHedging) {
      this.isHedging = isHedging;
  }

  public void setLeverage(int leverage) {
      this.leverage = leverage;
  }

  public void setMarginUsed(double marginUsed) {
    this.marginUsed = marginUsed;
  }

  public void setNetProfitLoss(double netProfitLoss) {
       this.netProfitLoss = netProfitLoss;
    }

  public void setNonCashCollateral(double nonCashCollateral) {
      this.nonCashCollateral = nonCashCollateral;
  }

  public void setOpenProfitLoss(double openProfitLoss) {
    this.openProfitLoss = openProfitLoss;
  }

  public void setRawInfo(Map<?, ?> rawInfo) {
      this.rawInfo = rawInfo;
    }

  public void setReadOnlyAccess(Boolean readOnlyAccess) {
      this.readOnlyAccess = readOnlyAccess;
  }

  public void setTracksEnabled(Boolean tracksEnabled) {
      this.tracksEnabled = tracksEnabled;
  }

  public void setType(String type) {
      this.type = type;
    }
  
  // copies "other" values to "this"; some fields are kept when "other" has them null
  public void update(AccountData other)  {
      if ( other.tracksEnabled != null ) {
          this.tracksEnabled = other.tracksEnabled;
      }

      if ( other.accountCurrency != null ) {
          this.accountCurrency = other.accountCurrency;
      }

      if ( other.accountId != null ) {
          this.accountId = other.accountId;
      }

      if ( other.accountName != null ) {
          this.accountName = other.accountName;
      }
      
      if ( other.accountTradingRight != null )  {
          this.accountTradingRight = other.accountTradingRight;
      }

      this.closedProfitLoss = other.closedProfitLoss;
      this.openProfitLoss = other.openProfitLoss;
      this.marginUsed = other.marginUsed;
      // Equity and net profit/loss are copied even when NaN, so after the merge this object
      // derives them exactly as the other one does.
      this.equity = other.equity;
      this.balance = other.balance;
      this.nonCashCollateral = other.nonCashCollateral;
      this.credit = other.credit;
      this.commission = other.commission;
      this.accumulatedRoll = other.accumulatedRoll;
      this.rawInfo = other.rawInfo;
      this.type = other.type;
      // Copied even when null, unlike the other Boolean flags, which keep their current value when
      // the incoming one is null.
      this.isDemo = other.isDemo;
      if (other.canChangePassword != null) {
          canChangePassword = other.canChangePassword;
      }
      this.netProfitLoss = other.netProfitLoss;

      if (other.readOnlyAccess != null) {
          readOnlyAccess = other.readOnlyAccess;
      }
      if (other.addClosedPLToEquity != null) {
          this.addClosedPLToEquity = other.addClosedPLToEquity;
      }
      if (other.equityCurrency != null) {
          this.equityCurrency = other.equityCurrency;
      }
      this.isHedging = other.isHedging;
      
  }
  
}
