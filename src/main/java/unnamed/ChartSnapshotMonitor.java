/*
 * Tracks one chart snapshot request. It holds a Params value with symbol, time scale, point count,
 * point skip and before-date, the listener for snapshot results, and a price request for the same
 * symbol. requestId and feedRequestId start at -1 and are assigned later through the public field
 * or setFeedRequestId. The getters read through Params' static accessors, and getFirst and getLast
 * turn skip and count into a start and an end.
 */
package unnamed;

public class ChartSnapshotMonitor
{
    /**
     * An inner class, not static, so each Params is bound to the monitor that created it, and
     * equality includes that monitor.
     */
    public class Params
    {
        public String symbol;
        public int timeScale;
        public int pointsCount;
        public int pointsSkip;
        public double beforeDate;

        public Params(String symbol, int timeScale, int pointsCount, int pointsSkip, double beforeDate)
        {
            this.symbol = symbol;
            this.timeScale = timeScale;
            this.pointsCount = pointsCount;
            this.pointsSkip = pointsSkip;
            this.beforeDate = beforeDate;
        }
        
        /**
         * Static accessors used by the outer class' getters and toString; each expects a non-null
         * Params.
         */
        public static String symbolOf(Params snapshotKey)
        {
            return snapshotKey.symbol;
        }
        public static int timeScaleOf(Params snapshotKey)
        {
            return snapshotKey.timeScale;
        }
        public static int pointsCountOf(Params snapshotKey)
        {
            return snapshotKey.pointsCount;
        }
        public static int pointsSkipOf(Params snapshotKey)
        {
            return snapshotKey.pointsSkip;
        }
        public static double beforeDateOf(Params snapshotKey)
        {
            return snapshotKey.beforeDate;
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Requires an exact class match, so a subclass instance never equals a plain Params.
            if (getClass() != obj.getClass())
                return false;
            Params other = (Params)obj;
            // ChartSnapshotMonitor keeps Object's identity equals, so two Params with identical
            // fields built by different monitors are unequal.
            if (!getOuter().equals(other.getOuter()))
                return false;
            // Comparing the bits makes NaN equal NaN and treats 0.0 and -0.0 as different, unlike
            // ==.
            if (Double.doubleToLongBits(beforeDate) != Double.doubleToLongBits(other.beforeDate))
                return false;
            if (pointsCount != other.pointsCount)
                return false;
            if (pointsSkip != other.pointsSkip)
                return false;
            if (symbol == null)
            {
                if (other.symbol != null)
                    return false;
            } else if (!symbol.equals(other.symbol))
                return false;
            if (timeScale != other.timeScale)
                return false;
            return true;
        }

        public final ChartSnapshotMonitor getOuter()
        {
            return ChartSnapshotMonitor.this;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Uses the monitor's identity hash, matching the outer check in equals.
            result = prime * result + getOuter().hashCode();
            long temp;
            temp = Double.doubleToLongBits(beforeDate);
            // Folds the 64 bits of the date into an int by XORing the high half onto the low half,
            // the same scheme Double.hashCode uses.
            result = prime * result + (int)(temp ^ (temp >>> 32));
            result = prime * result + pointsCount;
            result = prime * result + pointsSkip;
            result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
            result = prime * result + timeScale;
            return result;
        }

    }
    
    public Params params;
    /**
     * Both ids start at -1 until assigned. requestId has no setter and is written through the
     * public field; feedRequestId goes through setFeedRequestId.
     */
    public int requestId = -1;
    public int feedRequestId = -1;

    public SnapshotListener listener;
    public final MonitorPriceRequest priceRequest;

    public ChartSnapshotMonitor(String symbol, int timeScale, int pointsCount, int pointsSkip, double beforeDate, SnapshotListener callback)
    {
        params = new Params(symbol, timeScale, pointsCount, pointsSkip, beforeDate);
        this.listener = callback;
        // The price request targets the same symbol but carries the shared no-op listener, so its
        // callbacks do nothing. Snapshot results go to listener instead.
        priceRequest = new MonitorPriceRequest(symbol, noOpListener);
    }

    /**
     * One shared instance serves every monitor. Static initialization runs before any constructor,
     * so the field is already set when the constructor passes it on. Every callback ignores its
     * arguments.
     */
    public static final MonitorPriceListener noOpListener = new MonitorPriceListener() {

        @Override
        public void onSuccess(MonitorPriceRequest request, ValueSource monitorPrices)
        {
        }

        @Override
        public void onFailure(MonitorPriceRequest request, String errorMessage)
        {
        }

        @Override
        public void onProgress(MonitorPriceRequest request, TypedValues resultMap)
        {
        }
    };

    @Override
    public String toString()
    {
        // Labels itself MonitorChartRequest and includes the listener and price request through
        // their own toString.
        return "MonitorChartRequest [requestId=" + requestId + ", feedRequestId=" + feedRequestId + ", symbol=" + Params.symbolOf(params)
                + ", timeScale=" + Params.timeScaleOf(params) + ", pointsCount=" + Params.pointsCountOf(params) + ", pointsSkip=" + Params.pointsSkipOf(params) + ", beforeDate=" + Params.beforeDateOf(params)
                + ", callback=" + listener + ", monitorPriceRequest=" + priceRequest + "]";
    }


    public final double getBeforeDate()
    {
        return Params.beforeDateOf(params);
    }

    public final SnapshotListener getCallback()
    {
        return listener;
    }

    public final int getFeedRequestId()
    {
        return feedRequestId;
    }

    public final int getPointsCount()
    {
        return Params.pointsCountOf(params);
    }

    public final int getPointsSkip()
    {
        return Params.pointsSkipOf(params);
    }

    /** The first point asked for: the points already held are skipped. */
    public final int getFirst()
    {
        return getPointsSkip();
    }

    /** The end of the points asked for, so getLast() - getFirst() is the points count. */
    public final int getLast()
    {
        // With pointsSkip 100 and pointsCount 50, getFirst returns 100 and getLast returns 150.
        return getPointsSkip() + getPointsCount();
    }

    public final String getSymbol()
    {
        return Params.symbolOf(params);
    }

    public final int getTimeScale()
    {
        return Params.timeScaleOf(params);
    }

    public final void setFeedRequestId(int i)
    {
        // Only the feed id has a setter; params and listener are replaced through their public
        // fields.
        feedRequestId = i;
    }
}
