/*
 * Balances held in one currency: the free balance, the total balance, a quoted form of the free
 * balance and a portfolio figure. Instances come either from the no-argument constructor plus
 * setters, or from the nested builder. The builder collects values through chained calls and hands
 * them over in build, which sets all five fields on a new wallet. Nothing is checked or derived
 * here, so any relation between free and total balance is up to whoever fills the object. toString
 * prints every field and is the only behaviour beyond storing and returning values.
 */
package com.veldefen.trade.api.account;

public class Wallet {

    private String currencyName;
    private double freeBalanceQuoted;
    private double totalBalance;
    private double freeBalance;
    private double portfolio;

    /**
     * Any field not set before build stays null for the name and 0.0 for the numbers.
     */
    public static class WalletBuilder {
        private String currencyName;
        private double freeBalanceQuoted;
        private double totalBalance;
        private double freeBalance;
        private double portfolio;

        /**
         * Each call creates a new Wallet, so the builder can be reused, and changing it afterwards
         * does not alter wallets already built.
         */
        public Wallet build() {
            Wallet wallet = new Wallet();
            wallet.setCurrencyName(currencyName);
            wallet.setFreeBalanceQuoted(freeBalanceQuoted);
            wallet.setTotalBalance(totalBalance);
            wallet.setFreeBalance(freeBalance);
            wallet.setPortfolio(portfolio);
            return wallet;
        }

        /**
         * Each setter returns this builder, so calls can be chained ending in build().
         */
        public WalletBuilder currencyName(String currencyName) {
            this.currencyName = currencyName;
            return this;
        }

        public WalletBuilder freeBalance(double freeBalance) {
            this.freeBalance = freeBalance;
            return this;
        }

        public WalletBuilder freeBalanceQuoted(double freeBalanceQuoted) {
            this.freeBalanceQuoted = freeBalanceQuoted;
            return this;
        }

        public WalletBuilder portfolio(double portfolio) {
            this.portfolio = portfolio;
            return this;
        }

        public WalletBuilder totalBalance(double totalBalance) {
            this.totalBalance = totalBalance;
            return this;
        }
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public double getFreeBalance() {
        return freeBalance;
    }

    public double getFreeBalanceQuoted() {
        return freeBalanceQuoted;
    }

    public double getPortfolio() {
        return portfolio;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setFreeBalance(double freeBalance) {
        this.freeBalance = freeBalance;
    }

    public void setFreeBalanceQuoted(double freeBalanceQuoted) {
        this.freeBalanceQuoted = freeBalanceQuoted;
    }

    public void setPortfolio(double portfolio) {
        this.portfolio = portfolio;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    /**
     * Lists all five fields by name.
     */
    @Override
    public String toString() {
        return "Wallet [currencyName=" + currencyName + ", freeBalanceQuoted=" + freeBalanceQuoted + ", totalBalance=" + totalBalance + ", freeBalance="
                + freeBalance + ", portfolio=" + portfolio + "]";
    }
    
}
