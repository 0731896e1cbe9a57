/*
 * Serializes one study setup as a favorite XML document. A base CHART entry with the OHLCV series
 * names comes first, then the study tree under the given node, all wrapped in favorite and its
 * elements.
 */
package unnamed;

import java.io.IOException;

public class EntryEncoder extends XmlConfigWriter
{

    public EntryEncoder(ChartStudies chartStudies)
            throws IOException
    {
        super(chartStudies);
    }

    public String encode(StudyDataXmlNode settingsMainStudy)
            throws IOException
    {
        // startConfig must run before any tag is written, and finish must run before toXmlString
        // reads the text.
        startConfig();
        serializer.startTag("", "favorite");
        writeEntry(settingsMainStudy);
        serializer.endTag("", "favorite");
        finish();
        return toXmlString();
    }

    public final void writeEntry(StudyDataXmlNode settingsMainStudy)
            throws IOException
    {
        serializer.startTag("", "its");
        writeChart(null, null, "CHART", ChartStudies.getOhlcvNames(), null);
        writeParentStudies("CHART", settingsMainStudy.getStudy(), settingsMainStudy);
        serializer.endTag("", "its");
    }
}
