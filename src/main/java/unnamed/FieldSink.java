package unnamed;

import java.util.Hashtable;

/**
 * Chart series of one request as they come from the quote server: one array per field id, filled
 * by DataProcessor.readSeries. The bar fields have their own arrays: 100 time stamps, 101 open,
 * 102 high, 103 low, 104 close, 105 volume, 106 open interest (doubles), 107 seller and 108 buyer
 * ids (strings). index is the last bar; advance() opens a new bar at the end, and once capacity
 * bars are held the oldest one is dropped.
 */
public abstract class FieldSink extends TypedCode {

    public static final short TIMESTAMPS = 100;
    public static final short OPENS = 101;
    public static final short HIGHS = 102;
    public static final short LOWS = 103;
    public static final short CLOSES = 104;
    public static final short VOLUMES = 105;
    public static final short OPEN_INTERESTS = 106;
    public static final short SELLER_IDS = 107;
    public static final short BUYER_IDS = 108;

    public int requestId;
    public final int capacity;
    public int precision;
    public int index = -1;
    public int lastRealTimestamp;

    public double[] timestamps;
    public double[] opens;
    public double[] highs;
    public double[] lows;
    public double[] closes;
    public double[] volumes;
    public double[] openInterests;
    public String[] sellerIds;
    public String[] buyerIds;

    public final Hashtable values = new Hashtable();
    public final Hashtable strings = new Hashtable();

    public FieldSink(byte code, int requestId, int capacity) {
        super(code);
        this.requestId = requestId;
        this.capacity = capacity;
    }

    public int getRequestId() {
        return this.requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return this.precision;
    }

    public synchronized double[] getValues(int field) {
        return (double[]) this.values.get(Short.valueOf((short) field));
    }

    public synchronized String[] getStrings(int field) {
        return (String[]) this.strings.get(Short.valueOf((short) field));
    }

    public synchronized void setValues(short field, double[] series) {
        this.values.put(Short.valueOf(field), series);
        switch (field) {
            case TIMESTAMPS:
                this.timestamps = series;
                this.index = series.length - 1;
                break;
            case OPENS:
                this.opens = series;
                break;
            case HIGHS:
                this.highs = series;
                break;
            case LOWS:
                this.lows = series;
                break;
            case CLOSES:
                this.closes = series;
                break;
            case VOLUMES:
                this.volumes = series;
                break;
            case OPEN_INTERESTS:
                this.openInterests = series;
                break;
            default:
                break;
        }
    }

    public synchronized void setStrings(short field, String[] series) {
        this.strings.put(Short.valueOf(field), series);
        if (field == SELLER_IDS) {
            this.sellerIds = series;
        } else if (field == BUYER_IDS) {
            this.buyerIds = series;
        }
    }

    /**
     * Opens a new bar after the last one. The arrays grow until they hold capacity bars (a capacity
     * below 1 sets no limit); after that every array moves one place down and the oldest bar is
     * dropped. The new slot holds NaN (null for the id arrays) until it is filled.
     */
    public synchronized void advance() {
        int length = this.timestamps == null ? 0 : this.timestamps.length;
        boolean slide = this.capacity > 0 && this.index + 1 >= this.capacity && length > 0;
        if (slide) {
            for (java.util.Iterator it = this.values.keySet().iterator(); it.hasNext();) {
                Short field = (Short) it.next();
                shift((double[]) this.values.get(field));
            }
            for (java.util.Iterator it = this.strings.keySet().iterator(); it.hasNext();) {
                Short field = (Short) it.next();
                shift((String[]) this.strings.get(field));
            }
            return;
        }
        this.index++;
        if (this.index >= length) {
            for (java.util.Iterator it = new java.util.ArrayList(this.values.keySet()).iterator(); it.hasNext();) {
                Short field = (Short) it.next();
                setValues(field.shortValue(), grow((double[]) this.values.get(field), this.index + 1));
            }
            for (java.util.Iterator it = new java.util.ArrayList(this.strings.keySet()).iterator(); it.hasNext();) {
                Short field = (Short) it.next();
                setStrings(field.shortValue(), grow((String[]) this.strings.get(field), this.index + 1));
            }
            if (this.timestamps == null) {
                setValues(TIMESTAMPS, grow(new double[0], this.index + 1));
            }
        }
    }

    private static void shift(double[] series) {
        System.arraycopy(series, 1, series, 0, series.length - 1);
        series[series.length - 1] = Double.NaN;
    }

    private static void shift(String[] series) {
        System.arraycopy(series, 1, series, 0, series.length - 1);
        series[series.length - 1] = null;
    }

    private static double[] grow(double[] series, int length) {
        double[] grown = new double[length];
        System.arraycopy(series, 0, grown, 0, Math.min(series.length, length));
        for (int i = series.length; i < length; i++) {
            grown[i] = Double.NaN;
        }
        return grown;
    }

    private static String[] grow(String[] series, int length) {
        String[] grown = new String[length];
        System.arraycopy(series, 0, grown, 0, Math.min(series.length, length));
        return grown;
    }
}
