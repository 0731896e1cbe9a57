package unnamed;

import java.util.ArrayList;

/**
 * A signals_config provider: its name and the partner timeframes of its partener children, in
 * document order.
 */
public class ServiceException2 extends ArrayList<PartnerTimeframe> {

    public final String name;

    public ServiceException2(String name) {
        this.name = name;
    }
}
