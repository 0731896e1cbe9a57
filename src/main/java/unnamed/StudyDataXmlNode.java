/*
 * Wraps one StudyData as a study item. writeXml asks ChartStudies to compute the study's
 * renderers, passing -1, -1 and the inherited extras and settings, then has each renderer write
 * itself in list order.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import com.veldefen.atas.framework.markets.StudyData;

import org.xmlpull.v1.XmlSerializer;

public class StudyDataXmlNode extends StudyItem {
	public final StudyData studyData;

	public StudyDataXmlNode(int id,  StudyData studyData, AlertSourceMap aMap) {
		super(id, aMap);
		this.studyData = studyData;
	}

	@Override
	public final StudyData getStudy() {
		return studyData;
	}

	@Override
	public void writeXml( XmlSerializer serializer,  ChartStudies cSt) throws IOException {
		List renderers = cSt.computeStudy(-1, -1, extras, settings, studyData);
		for (int i = 0; i < renderers.size(); i++) {
			SeriesRenderer nodeB = (SeriesRenderer) renderers.get(i);
			nodeB.writeXml(serializer);
		}
	}
}
