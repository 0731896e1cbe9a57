package unnamed;

/**
 * An index IndexUtils.allocate found free.
 */
public class IndexResult {
    public final Integer index;

    public IndexResult(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return this.index;
    }
}
