/*
 * Mutable holder for a name, symbol, enabled flag, item list, timestamp, precision and lot digit
 * count, each with a plain getter and setter and no checks.
 */
package unnamed;

import java.util.List;

public class TradeRecord {
    public boolean enabled;
    public List items;
    public int lotDigits;
    public String name;
    public int precision;
    public long timestamp;
    public String symbol;

    public String getName() {
        return this.name;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public List getItems() {
        return this.items;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getLotDigits() {
        return this.lotDigits;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setSymbol(String str) {
        this.symbol = str;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show through
     * getItems.
     */
    public void setItems(List list) {
        this.items = list;
    }

    public void setTimestamp(long j) {
        this.timestamp = j;
    }

    public void setPrecision(int i) {
        this.precision = i;
    }

    public void setLotDigits(int i) {
        this.lotDigits = i;
    }
}
