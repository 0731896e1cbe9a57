/*
 * Looks up a Duplicable for study data and a series property, optionally at an interval. Two
 * shared instances come from SessionFactory and ItemFactory.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

public interface QuoteSource {

    QuoteSource defaultInstance = SessionFactory.getInstance();
    QuoteSource fallbackInstance = ItemFactory.getInstance();

    Duplicable getQuote(StudyData studyData, StudySeriesProperty studySeriesProperty);

    Duplicable getQuoteForInterval(StudyData studyData, int interval,
                                          StudySeriesProperty studySeriesProperty);

}
