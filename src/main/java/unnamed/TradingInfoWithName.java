package unnamed;

import com.veldefen.trade.api.VeldeFenTradingInfo;

/**
 * Adds a name field, which stays null until setName is called.
 */
public class TradingInfoWithName extends VeldeFenTradingInfo {
    public String name;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
}
