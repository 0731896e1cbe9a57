package unnamed;

import java.time.DayOfWeek;

/**
 * One frame of an instrument's quoting or trading session: the day and the start and end of the
 * frame within that day, as the MT4 server gives them.
 */
public class TradingSessionFrame {
    public final DayOfWeek day;
    public final int start;
    public final int end;

    public TradingSessionFrame(DayOfWeek day, int start, int end) {
        this.day = day;
        this.start = start;
        this.end = end;
    }

    public DayOfWeek getDay() {
        return day;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
