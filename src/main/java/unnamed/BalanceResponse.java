/*
 * Plain data holder for a balance amount and a security deposit, with getters, setters and a
 * toString that prints both values in brackets.
 */
package unnamed;

public class BalanceResponse {

    public double amount;
    public double securityDeposit;

    public double getAmount() {
        return amount;
    }

    public double getSecurityDeposit() {
        return securityDeposit;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setSecurityDeposit(double securityDeposit) {
        this.securityDeposit = securityDeposit;
    }

    @Override
    public String toString() {
        return "BalanceResponse [amount=" + amount + "; securityDeposit=" + securityDeposit + "]";
    }
}
