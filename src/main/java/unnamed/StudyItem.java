/*
 * Base for a chart study entry with a fixed id and an AlertSourceMap of settings. The subclass
 * supplies the study through getStudy and writes it as XML. Name, label, code and text are read
 * from that study. Candlestick pattern studies take their name and label from their pattern
 * algorithm in the AppGlobals.language locale.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPattern;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternProperty;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * A study whose properties are a CandleStickPatternProperty must be a CandleStickPattern with
 * CandleStickPatternSettings, or the casts in the name and label helpers throw ClassCastException.
 */
public abstract class StudyItem {
   public final int id;
   public HashMap extras;
   public final AlertSourceMap settings;

   public StudyItem(int id, AlertSourceMap settings) {
      this.settings = settings;
      this.id = id;
   }

   public final String getName2() {
      return getDisplayName(this.getStudy());
   }

   /**
    * Candlestick pattern studies use their algorithm's label localized to AppGlobals.language; all
    * other studies use their signature.
    */
   public static String getDisplayName(StudyData study) {
      StudyProperty properties = study.getProperties();
      return properties instanceof CandleStickPatternProperty
         ? ((CandleStickPatternSettings)((CandleStickPattern)study).getSettings())
            .getCandleStickAlgo()
            .getLabel(new Locale(AppGlobals.language))
         : study.getSigniature();
   }

   public HashMap getExtras() {
      return this.extras;
   }

   /**
    * Unlike getDisplayName, a non-candlestick study uses its properties' label in the
    * AppGlobals.language locale, not its signature.
    */
   public static String getLabel2(StudyData study) {
      StudyProperty properties = study.getProperties();
      return properties instanceof CandleStickPatternProperty
         ? ((CandleStickPatternSettings)((CandleStickPattern)study).getSettings())
            .getCandleStickAlgo()
            .getLabel(new Locale(AppGlobals.language))
         : properties.getLabel(new Locale(AppGlobals.language));
   }

   /**
    * Returns a clone, whereas getSettings3 returns the shared instance. Changes to the clone do
    * not reach this item.
    */
   public final AlertSourceMap copySettings() {
      return this.settings.clone();
   }

   public final int getId() {
      return this.id;
   }

   public final String getJavaText() {
      return this.getStudy().getJavaString();
   }

   public final AlertSourceMap getSettings3() {
      return this.settings;
   }

   public final String getCode() {
      return this.getStudy().getStudyCode();
   }

   public abstract StudyData getStudy();

   public final String getStudyLabel() {
      return getLabel2(this.getStudy());
   }

   public final boolean isCandleStickStudy(StudyData study) {
      return study.getProperties() instanceof CandleStickPatternProperty;
   }

   public boolean isCandleStick() {
      return this.isCandleStickStudy(this.getStudy());
   }

   public void setExtras(HashMap extraParams) {
      this.extras = extraParams;
   }

   public abstract void writeXml(XmlSerializer map, ChartStudies code) throws IOException;

   // Drops the arguments of every CHART(...) call, keeping "CHART()".
   public static String stripChartParams(String text) {
      StringBuilder builder = new StringBuilder();

      for(int index = 0; index < text.length(); ++index) {
         // Example: for "CHART(a,b)+1", "CHART(" is appended and index jumps to the ")" at 9. That
         // ")" is appended, and the loop resumes at "+", giving "CHART()+1".
         if (text.startsWith("CHART(", index)) {
            builder.append("CHART(");
            index += 6;
            index = text.indexOf(")", index);
         }

         builder.append(text.charAt(index));
      }

      return builder.toString();
   }
}
