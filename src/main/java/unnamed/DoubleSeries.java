/*
 * An indexed series of doubles. It offers bulk copy in and out, a subset, a start offset, and
 * links to its study property and market data.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

public interface DoubleSeries {

    public double valueAt(int index);

    public void copyTo(int index, double[] values, int offset, int count);

    public boolean isValid();

    public StudySeriesProperty getDataSeries();

    double getValue(int index);

    public void copyFrom(int index, double[] values, int offset, int count);

    boolean isEmpty();

    DoubleSeries subset();

    int getStart();

    public StudyData getMarket();

    int length();

    double[] toArray();

    double value();

}
