package unnamed;

import java.util.ArrayList;

/**
 * A signals_config provider: its name and the partner timeframes of its partener children, in
 * document order.
 */
public class SignalsProvider extends ArrayList<PartnerTimeframe> {

    public final String name;

    public SignalsProvider(String name) {
        this.name = name;
    }
}
