/*
 * Wraps a line trading analysis as a time frame analysis, taking the partner from its headline and
 * resolving the time frame from its code on each getTimeFrame call; equality and hash delegate to
 * the analysis.
 */
package unnamed;

import com.veldefen.common.NDChartAnalysisTimeFrame;
import com.veldefen.finchart.LineTradingAnalysis;

public class LineTradingTimeFrame extends TimeFrameAnalysis {
  public final LineTradingAnalysis analysis;

  public LineTradingTimeFrame(LineTradingAnalysis analysis) {
    super(analysis.getAnalysisDetail().getNewsHeadline().getPartner());
    this.analysis = analysis;
  }

  @Override
  public NDChartAnalysisTimeFrame getTimeFrame() {
    return NDChartAnalysisTimeFrame.fromCode(analysis.getAnalysisDetail().getNewsId().getTfCode());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    // Only the exact same class compares equal, so a subclass instance never equals this one.
    if (o != null && this.getClass() == o.getClass()) {
      LineTradingTimeFrame that = (LineTradingTimeFrame)o;
      return this.analysis.equals(that.analysis);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.analysis.hashCode();
  }
}
