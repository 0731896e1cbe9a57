package cfh.trading.commons.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import unnamed.CreditEntity;

/**
 * Client trading account
 * 
 */
public class Account extends CreditEntity {

    /**
     * Account trading rights enumeration
     */
    public enum AccountTradingRights {
        /**
         * The numbers 1 to 3 are the external values looked up through fromValue, not ordinals.
         */
        ENABLED_FOR_TRADING(1), DISABLED_UNTIL_EOD(2), DISABLED_UNTIL_MANUAL_INTERVENTION(3);

        private int value;

        /**
         * Must keep no initializer. Enum static fields are initialized after the constants, so an
         * initializer would replace the map the constructors just filled.
         */
        public static Map valueMap;

        private AccountTradingRights(int val) {
            this.value = val;
            // Each constant registers itself while the enum is being initialized; getValueMap
            // creates the map on the first call.
            getValueMap().put(val, this);
        }

        /**
         * Returns the enum equivalent to an int value.
         * 
         * @param x the given value.
         * @return the appropriate instance.
         */
        public static AccountTradingRights fromValue(int x) {
            // Returns null for values that have no constant, such as 0 or 4.
            return (AccountTradingRights) getValueMap().get(x);

        }

        /**
         * Returns the map keeping enum values.
         * 
         * @return a <code>HashMap</code> instance.
         */
        public static Map getValueMap() {
            if (valueMap == null) {
                valueMap = new HashMap();
            }
            return valueMap;
        }

        public int getValue() {
            return value;
        }
    }

    // account number
    public String accountNumber;

    // Account type identifier
    public AccountType accountType;

    // Account type identifier
    public int type;

    // account balance
    public BigDecimal balance;

    // Currency Code
    public String currencyCode;

    // active flag
    public boolean active;

    // price group id -- identifies the group of prices received for this
    // account
    public int priceGroupId;

    // commission group id -- identifies the group of commissions for this
    // account
    public Integer commissionGroupId;

    // security deposit amount
    public BigDecimal securityDeposit;

    // the account trading rights
    public AccountTradingRights tradingRights;

    // the is b-book flag
    public boolean bBook;

    // ID of the counterpart that consolidates the account
    public int counterpartId;

    /**
     * Sets the account's trading rights.
     * 
     * @param tradingRights
     */
    public void setTradingRights(AccountTradingRights tradingRights) {
        this.tradingRights = tradingRights;
    }

    /**
     * The name followed by the id in parentheses; for example, name "Main" and id 42 give
     * "Main(42)".
     */
    public String getDisplayName() {
        return getName() + "(" + getId() + ")";
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * Returns the int type field, which is independent of accountType; setting one does not update
     * the other.
     */
    public int getType() {
        return this.type;
    }

    /**
     * @return the balance
     */
    public BigDecimal getBalance() {
        return balance;
    }

    public double getBalanceAsDouble() {
        // A null balance reads as 0. The double may lose precision that the BigDecimal holds.
        return balance == null ? 0 : balance.doubleValue();
    }

    /**
     * @return the counterpartId
     */
    public int getCounterpartId() {
        return counterpartId;
    }

    /**
     * @return the currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPriceGroupId() {
        return priceGroupId;
    }

    /**
     * @return the security deposit
     */
    public BigDecimal getSecurityDeposit() {
        return securityDeposit;
    }

    public double getSecurityDepositAsDouble() {
        // A null deposit reads as 0. The double may lose precision that the BigDecimal holds.
        return securityDeposit == null ? 0 : securityDeposit.doubleValue();
    }

    /**
     * getter
     * 
     * @return trading rights
     */
    public AccountTradingRights getTradingRights() {
        return tradingRights;
    }

    /**
     * Checks if the account's status is active.
     * 
     * @return whether the client is active
     */
    public boolean isActive() {
        return active;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Starts with the CreditEntity text. The account type and trading rights are not included.
        return super.toString() + ", counterpartId: " + getCounterpartId() +
                ", type: [" + getType() + "], No:  " + getAccountNumber() +
                ", currencyCode: " + getCurrencyCode() +
                ", balance: " + getBalance() +
                ", active: " + isActive() +
                ", priceGroupId: [" + getPriceGroupId() + "]" +
                ", commisionGroupID: " + commissionGroupId +
                ", securityDeposit: " + getSecurityDeposit() +
                ", isBBook: " + isBBook();
    }

    /**
     * Tells if the account is b-book or not.
     * 
     * @return true if b-book, false otherwise
     */

    public boolean isBBook() {
        return bBook;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @param bBook the bBook to set
     */
    public void setBBook(boolean bBook) {
        this.bBook = bBook;
    }

    /**
     * @param balance the balance to set
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * @param currencyCode the currencyCode to set
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * @param securityDeposit the securityDeposit to set
     */
    public void setSecurityDeposit(BigDecimal securityDeposit) {
        this.securityDeposit = securityDeposit;
    }
}
