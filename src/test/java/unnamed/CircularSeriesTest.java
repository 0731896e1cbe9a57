package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * A study's fixed-size buffer: once full, new values overwrite the oldest, and copies read the
 * newest values back oldest first.
 */
public class CircularSeriesTest {

    @Test
    public void wrappedBufferCopiesItsNewestValues() {
        CircularSeries series = new CircularSeries(null, null, null, 6, 0);
        for (int i = 1; i <= 10; i++) {
            series.append(i);
        }

        double[] newest = new double[2];
        series.copyTo(0, newest, 0, 2);
        assertArrayEquals(new double[]{9, 10}, newest, 0);

        double[] oldest = new double[2];
        series.copyTo(4, oldest, 0, 2);
        assertArrayEquals(new double[]{5, 6}, oldest, 0);
    }
}
