/*
 * Named item that reports an analysis time frame; every concrete subclass must supply both that
 * and its own equals.
 */
package unnamed;

import com.veldefen.common.NDChartAnalysisTimeFrame;

public abstract class TimeFrameAnalysis extends BaseNamedItem {

    public TimeFrameAnalysis(String name) {
        super(name);
    }

    public abstract NDChartAnalysisTimeFrame getTimeFrame();

    @Override
    public abstract boolean equals(Object obj);



}
