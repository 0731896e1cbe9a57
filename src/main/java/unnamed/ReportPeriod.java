package unnamed;

/**
 * A report period: start and end in epoch milliseconds and the title shown for it. The bounds are
 * changed in place when the user picks custom dates.
 */
public class ReportPeriod {
    public long start;
    public long end;
    public String title;

    public ReportPeriod(long start, long end, String title) {
        this.start = start;
        this.end = end;
        this.title = title;
    }
}
