package unnamed;

import com.veldefen.trade.api.VeldeFenTradingInfo;

/**
 * Trading info that an installed provider is built from: the common fields, settable, plus the
 * provider's code.
 */
public class MutableTradingInfo extends VeldeFenTradingInfo {

    protected String providerCode;

    public String getProviderCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }
}
