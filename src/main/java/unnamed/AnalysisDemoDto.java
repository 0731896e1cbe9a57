/*
 * Immutable holder of three strings (demo id, period, feature type), set once in the constructor
 * and readable both as public final fields and through getters.
 */
package unnamed;

public class AnalysisDemoDto {

    public final String demoId;
    public final String demoPeriod;
    public final String featureType;

    public AnalysisDemoDto(String demoId, String demoPeriod, String featureType) {
        this.demoId = demoId;
        this.demoPeriod = demoPeriod;
        this.featureType = featureType;
    }

    public String getDemoId() {
        return demoId;
    }

    public String getDemoPeriod() {
        return demoPeriod;
    }

    public String getFeatureType() {
        return featureType;
    }

    @Override
    public String toString() {
        // Each value is printed inside single quotes, and a null field prints as the text null,
        // e.g. AnalysisDemoDto{demoId='null', ...}.
        final StringBuffer sb = new StringBuffer("AnalysisDemoDto{");
        sb.append("demoId='").append(demoId).append('\'');
        sb.append(", demoPeriod='").append(demoPeriod).append('\'');
        sb.append(", featureType='").append(featureType).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
