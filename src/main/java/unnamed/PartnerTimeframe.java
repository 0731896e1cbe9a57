package unnamed;

/**
 * One partener element of a signals_config provider: the partner code, the timeframes (in the
 * order given) its signals cover, and its description.
 */
public class PartnerTimeframe {

    public final String code;
    public final int[] timeframes;
    public final String desc;

    public PartnerTimeframe(String code, int[] timeframes, String desc) {
        this.code = code;
        this.timeframes = timeframes;
        this.desc = desc;
    }
}
