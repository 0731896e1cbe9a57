package unnamed;

import cfh.trading.clientdata.MarginComputedAt;

import java.util.Arrays;

/**
 * Plain holder of one user's client settings. Fields are public, so the accessors add no checks
 * and any field may be null except where a default is set.
 */
public class ClientData
{

   /**
    * The accounts rights of this user.
    */
   public AccountRights[] accountsRights;
   
   /**
    * The data of the user's counterpart.
    */
   public MarginRequirement counterpartData;
   
   /**
    * The id of the user's counterpart.
    */
   public int counterpartId;
   
   /**
    * The name of the user's counterpart.
    */
   public String counterpartName;
   
   /**
    * The level at which margin is computed.
    */
   public MarginComputedAt marginComputedAt = MarginComputedAt.ACCOUNT_LEVEL;
   
   /**
    * The maximum order size.
    */
   public double maximumOrderSize;
   
   /**
    * The user name.
    */
   public String userName;
   
   
   /**
    * Indicates if tracks are enabled for this user.
    */
   public boolean tracksAreEnabled;

   
   /**
    * 
    * @return {@link #accountsRights}
    */
   public AccountRights[] getAccountsRights()
   {
      // Returns the stored array itself, so changes to its elements by a caller show up in this
      // object.
      return accountsRights;
   }

   /**
    * 
    * @return {@link #counterpartData}
    */
   public MarginRequirement getCounterpartData()
   {
      return counterpartData;
   }

   /**
    * 
    * @return {@link #counterpartId}
    */
   public int getCounterpartId()
   {
      return counterpartId;
   }

   /**
    * 
    * @return {@link #counterpartName}
    */
   public String getCounterpartName()
   {
      return counterpartName;
   }

   /**
    * 
    * @return {@link #marginComputedAt}
    */
   public MarginComputedAt getMarginComputedAt()
   {
      return marginComputedAt;
   }

   /**
    * 
    * @return {@link #maximumOrderSize}
    */
   public double getMaximumOrderSize()
   {
      return maximumOrderSize;
   }

   /**
    * 
    * @return {@link #userName}
    */
   public String getUserName()
   {
      return userName;
   }

   /**
    * 
    * @return {@link #tracksAreEnabled}
    */
   public boolean isTracksAreEnabled()
   {
      return tracksAreEnabled;
   }
   
   /**
    * 
    * @param accountsRights the accountsRights to set
    */
   public void setAccountsRights(AccountRights[] accountsRights)
   {
      // Keeps the given array reference as is; null is accepted.
      this.accountsRights = accountsRights;
   }

   /**
    * 
    * @param counterpartData the counterpartData to set
    */
   public void setCounterpartData(MarginRequirement counterpartData)
   {
      this.counterpartData = counterpartData;
   }

   /**
    * 
    * @param counterpartId the counterpartId to set
    */
   public void setCounterpartId(int counterpartId)
   {
      this.counterpartId = counterpartId;
   }

   /**
    * 
    * @param counterpartName the counterpartName to set
    */
   public void setCounterpartName(String counterpartName)
   {
      this.counterpartName = counterpartName;
   }

   /**
    * 
    * @param marginComputedAt the marginComputedAt to set
    */
   public void setMarginComputedAt(MarginComputedAt marginComputedAt)
   {
      // Null is accepted here and replaces the ACCOUNT_LEVEL default.
      this.marginComputedAt = marginComputedAt;
   }

   /**
    * 
    * @param maximumOrderSize the maximumOrderSize to set
    */
   public void setMaximumOrderSize(double maximumOrderSize)
   {
      this.maximumOrderSize = maximumOrderSize;
   }

   /**
    * 
    * @param tracksAreEnabled the tracksAreEnabled to set
    */
   public void setTracksAreEnabled(boolean tracksAreEnabled)
   {
      this.tracksAreEnabled = tracksAreEnabled;
   }

   /**
    * 
    * @param userName the userName to set
    */
   public void setUserName(String userName)
   {
      this.userName = userName;
   }

   @Override
   public String toString()
   {
      // Arrays.toString prints each account right, or "null" when the array is unset.
      // counterpartData relies on its own toString.
      return "ClientData [counterpartName=" + counterpartName
            + ", counterpartId=" + counterpartId + ", userName=" + userName
            + ", accountsRights=" + Arrays.toString(accountsRights)
            + ", tracksAreEnabled=" + tracksAreEnabled 
               + ", maximumOrderSize=" + maximumOrderSize
               + ", marginComputedAt=" + marginComputedAt
               + ", counterpartData=" + counterpartData + "]";
   }
}
