/*
 * One entry of account operation history: a currency code, an operation date, an integer amount, a
 * comment and the operation type (balance or credit). The constructor sets all five fields, and
 * setters let any of them be changed later. Equality is by value over all five fields, with nulls
 * allowed for the comment and currency, and hashCode uses the same fields so that entries behave
 * consistently in hash sets and maps. The amount is stored as a long but read back through
 * getAmount as a double. Both equals and hashCode compare it by the bit pattern of that widened
 * double rather than as a long.
 */
package com.veldefen.trade.api.account;

public class AccountOperationsHistoryWrapper {
    private long amount;
    private String comment;
    private String currencyCode;
    private long operationDate;
    private AccountOperationTypeWrapper operationType;

    public AccountOperationsHistoryWrapper(String currencyCode, long operationDate, long amount, String comment, AccountOperationTypeWrapper operationType) {
        this.currencyCode = currencyCode;
        this.operationDate = operationDate;
        this.amount = amount;
        this.comment = comment;
        this.operationType = operationType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AccountOperationsHistoryWrapper other = (AccountOperationsHistoryWrapper) obj;
        // The long amount is widened to double before its bits are compared, matching how hashCode
        // hashes it.
        if (Double.doubleToLongBits(amount) != Double.doubleToLongBits(other.amount))
            return false;
        if (comment == null) {
            if (other.comment != null)
                return false;
        } else if (!comment.equals(other.comment))
            return false;
        if (currencyCode == null) {
            if (other.currencyCode != null)
                return false;
        } else if (!currencyCode.equals(other.currencyCode))
            return false;
        // The date is a plain long and is compared directly.
        if (operationDate != other.operationDate)
            return false;
        // Enum constants are singletons, so reference comparison is enough, and two null types
        // count as equal.
        if (operationType != other.operationType)
            return false;
        return true;
    }

    /**
     * Widens the stored long, so callers see whole-number doubles such as 250.0.
     */
    public double getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getOperationDate() {
        return operationDate;
    }

    public AccountOperationTypeWrapper getOperationType() {
        return operationType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // Hashes the amount through the same double bit pattern that equals compares, so equal
        // entries get equal hashes.
        temp = Double.doubleToLongBits(amount);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((comment == null) ? 0 : comment.hashCode());
        result = prime * result + ((currencyCode == null) ? 0 : currencyCode.hashCode());
        result = prime * result + (int) (operationDate ^ (operationDate >>> 32));
        result = prime * result + ((operationType == null) ? 0 : operationType.hashCode());
        return result;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setOperationDate(long operationDate) {
        this.operationDate = operationDate;
    }

    public void setOperationType(AccountOperationTypeWrapper operationType) {
        this.operationType = operationType;
    }
}
