/*
 * Mutable record of one trade position: amounts, entry price, leverage, fee, margin, status,
 * ticket, label and date, plus a cached profit or loss. The full constructor computes that figure
 * once against the entry price; afterwards it changes only through calculateProfitLoss with a
 * current price or a direct setProfitLoss.
 */
package unnamed;

import java.util.Date;

public class TradePosition {
    /**
     * Cached result of the last calculateProfitLoss call or a value set directly; the amount and
     * price setters do not refresh it.
     */
    public double profitLoss;
    public int status;
    public int leverage;
    public double amount;
    public double closedAmount;
    public double price;
    public Integer ticket;
    public int level;
    public double fee;
    public String label;
    public Date date;
    public double margin;

    public TradePosition() {
    }

    public TradePosition(int status, int leverage, double amount, double price, Integer ticket,
                         int level, double fee, String label, Date date, double margin) {
        this.status = status;
        this.leverage = leverage;
        this.amount = amount;
        // A new position starts with nothing closed.
        closedAmount = 0d;
        this.price = price;
        this.ticket = ticket;
        this.level = level;
        this.fee = fee;
        this.label = label;
        this.date = date;
        this.margin = margin;
        // Valued at its own entry price, so the starting profit or loss is zero for any finite
        // price.
        calculateProfitLoss(price);
    }

    public double calculateProfitLoss(double price) {
        // Amount times the move from the entry price, e.g. amount 2, entry 1.5, current 1.8 gives
        // about 0.6; leverage, fee and closedAmount play no part.
        profitLoss = amount * (price - this.price);
        return profitLoss;
    }

    public int getLevel() {
        return level;
    }

    public double getAmount() {
        return amount;
    }

    public double getClosedAmount() {
        return closedAmount;
    }

    public double getFee() {
        return fee;
    }

    public String getLabel() {
        return label;
    }

    public Date getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public double getPrice() {
        return price;
    }

    public Integer getTicket() {
        return ticket;
    }

    public double getProfitLoss() {
        return profitLoss;
    }

    public double getMargin() {
        return margin;
    }

    public int getLeverage() {
        return leverage;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setClosedAmount(double closedAmount) {
        this.closedAmount = closedAmount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setTicket(Integer ticket) {
        this.ticket = ticket;
    }

    public void setProfitLoss(double profitLoss) {
        this.profitLoss = profitLoss;
    }

    public void setLeverage(int leverage) {
        this.leverage = leverage;
    }

    @Override
    public String toString() {
        return "Amount: " + getAmount() + ", price: " + getPrice() + ", P/L: " + getProfitLoss() + ", closed amount: " + getClosedAmount();
    }
}
