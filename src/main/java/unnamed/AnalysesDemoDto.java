/*
 * Groups analysis demo entries under a days-to-announce value and a server, with an optional demo
 * ID and period. Entries are appended to a list and searched in order, and each finder returns the
 * first entry whose feature type or demo ID equals its argument.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnalysesDemoDto {
    public final String daysToAnnounce;

    public final String server;

    /**
     * The finders cast every element to AnalysisDemoDto, so anything else added here makes them
     * throw ClassCastException; getAnalysisDemoList returns this same list, so callers can change
     * it.
     */
    public final List analysisDemoList = new ArrayList();

    public final String demoId;

    public final String demoPeriod;

    /**
     * daysToAnnounce and server must be non-null or a NullPointerException is thrown; demoId and
     * demoPeriod may be null, as the two-argument constructor passes.
     */
    public AnalysesDemoDto(String daysToAnnounce, String server, String demoId, String demoPeriod) {
        if (daysToAnnounce == null || server == null) {
            throw new NullPointerException("No param can be null");
        }
        this.daysToAnnounce = daysToAnnounce;
        this.server = server;
        this.demoId = demoId;
        this.demoPeriod = demoPeriod;
    }

    public AnalysesDemoDto(String daysToAnnounce, String server) {
        this(daysToAnnounce, server, null, null);
    }

    public void addAnalysis(AnalysisDemoDto analysisDemoDto) {
        analysisDemoList.add(analysisDemoDto);
    }

    /**
     * A null name returns null without scanning; when feature types repeat, the earliest added
     * entry wins.
     */
    public AnalysisDemoDto findAnalysisByName(String analysisName) {
        if (analysisName == null) {
            return null;
        }
        for (Iterator it = analysisDemoList.iterator(); it.hasNext(); ) {
            AnalysisDemoDto analysisDemoDto = (AnalysisDemoDto) it.next();
            if (analysisName.equals(analysisDemoDto.getFeatureType())) {
                return analysisDemoDto;
            }
        }
        return null;
    }

    /**
     * Same ordered scan as findAnalysisByName, matching on getDemoId instead.
     */
    public AnalysisDemoDto findAnalysisById(String param) {
        if (param == null) {
            return null;
        }
        for (Iterator it = analysisDemoList.iterator(); it.hasNext(); ) {
            AnalysisDemoDto analysisDemoDto = (AnalysisDemoDto) it.next();
            if (param.equals(analysisDemoDto.getDemoId())) {
                return analysisDemoDto;
            }
        }
        return null;
    }

    public List getAnalysisDemoList() {
        return analysisDemoList;
    }

    public String getDaysToAnnounce() {
        return daysToAnnounce;
    }

    public String getServer() {
        return server;
    }

    @Override
    public String toString() {
        final StringBuffer outBuffer = new StringBuffer();

        outBuffer.append("AnalysesDemoDto").append('{');

        outBuffer.append("daysToAnnounce=").append('\'').append(daysToAnnounce).append('\'');
        outBuffer.append(", server=").append('\'').append(server).append('\'');
        outBuffer.append(", analysisDemoDtoList=").append(analysisDemoList);
        outBuffer.append(", demoId=").append('\'').append(demoId).append('\'');
        outBuffer.append(", demoPeriod=").append('\'').append(demoPeriod).append('\'');

        outBuffer.append('}');

        return outBuffer.toString();

    }
}
