/*
 * Study item wrapping one market as its study, with a revision counter callers can raise. Writing
 * XML recomputes the study through the supplied ChartStudies and lets each resulting renderer
 * write itself, in list order, to the same serializer.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import com.veldefen.atas.framework.markets.StudyData;

public class MarketItem
  extends StudyItem
{
  public final StudyData market;
  public int revision = 0;

  public MarketItem(int position, StudyData m, AlertSourceMap dataSource, int revision) {
    super(position, dataSource);
    this.market = m;
    this.revision = revision;
  }

  @Override
  public final StudyData getStudy() {
    return market;
  }

  @Override
  public void writeXml(XmlSerializer s, ChartStudies ss) throws IOException {
    List rs = ss.computeStudy(-1, -1, extras, settings, market);

    for (int i = 0; i < rs.size(); i++) {
      SeriesRenderer r = (SeriesRenderer)rs.get(i);
      r.writeXml(s);
    }
  }

  public int getRevision() {
    return revision;
  }

  public void bumpRevision() {
    revision += 1;
  }
}
