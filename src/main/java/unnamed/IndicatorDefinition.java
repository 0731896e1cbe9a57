/*
 * Defines a study definition: a title and abbreviation, and script texts for variables, init, run,
 * deinit and a condition. It also holds an instrument, a chart field and a time scale. It can
 * generate Java code, evaluate a pair of prices, save itself into a DOM Element and clone itself.
 */
package unnamed;

import org.w3c.dom.Element;

public interface IndicatorDefinition {
   public String getConditionTitle();

   public String getAbbreviation();

   public String getVariablesScript();

   public String getInitScript();

   public String getRunScript();

   public String getDeinitScript();

   public String getConditionScript();

   public LabeledValue getInstrument();

   public void setInstrument(LabeledValue inst);

   public String getChartField();

   public long getTimeScale();

   public void setTimeScale(long frameSize);

   public void setAbbreviation(String abbr);

   public void setChartField(String chartField);

   public void encodeJava(LabeledValue instrument, String in, String signalCondition, boolean chart3d, boolean compact, boolean chartIndex);

   public boolean isEditable();

   public boolean evaluateExpression(double price1, double price2);

   public void save(Element studyEle);

   public Object clone();
}
