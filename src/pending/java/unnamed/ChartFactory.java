/*
 * Builds a Response2 from a ChartRequest that supplies a series source, a point count and start
 * and end indexes.
 */
package unnamed;

public interface ChartFactory {

    public interface ChartRequest {

        int getEndIndex();

        HttpRequest2 getSeriesSource();

        Response2 createChart(HttpRequest2 request2);

        int getPointCount();

        int getStartIndex();
    }

    Response2 buildChart(ChartRequest modelResponse);
}
