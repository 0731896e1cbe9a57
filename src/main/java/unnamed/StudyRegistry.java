/*
 * Stores study entries by string id, each wrapped in a StudyDataXmlNode built with the provider's
 * size at the time of insertion.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.Executor;

import com.veldefen.atas.framework.markets.StudyData;

public class StudyRegistry {

    public HashMap studies;
    public final Sized studyProvider;

    public StudyRegistry(Executor executor, Sized studyProvider) {
        this.studyProvider = studyProvider;
        studies = new HashMap<String, StudyDataXmlNode>();
    }

    public void putStudy(String id, StudyData study, AlertSourceMap alertAttachmentPoints) {
        // size() is read once per insert, so an entry keeps the size it had when added, e.g. 3.
        StudyDataXmlNode chartEntry = new StudyDataXmlNode(studyProvider.size(), study, alertAttachmentPoints);

        // An existing entry under the same id is replaced.
        studies.put(id, chartEntry);
    }

    public void addStudy(StudyData study, AlertSourceMap attachmentPoints) {
        String studyCode = study.getStudyCode();
        putStudy(studyCode, study, attachmentPoints);
    }

    public HashMap copyStudies() {
        // Copies the map, not the entries; both maps share the same StudyDataXmlNode objects.
        return new HashMap(studies);
    }

    public StudyDataXmlNode getStudy(String id) {
        return (StudyDataXmlNode)studies.get(id);
    }

    public void removeStudy(String s) {
        studies.remove(s);
    }

    /**
     * Null leaves the current map. A non-null map is adopted as is, not copied, so later changes
     * by either holder are shared.
     */
    public void setStudies(HashMap chartState) {
        if(chartState != null) {
            studies = chartState;
        }
    }
}
