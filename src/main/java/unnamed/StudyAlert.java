/*
 * Models an alert condition on one output series of a study, placed by a bar count and a range,
 * with an optional offset that may be a percentage. It can be built from values, by copy, or from
 * an XML node. save writes it back as fromBar and barsBack, which the XML constructor reads into
 * the same count and kind. Series text and counts come from the shared repository in
 * StudyServices, and display text comes from its string provider. An optional parent adjustment
 * supplies the instrument, is cloned by copy and is destroyed with the alert.
 */
package unnamed;

import com.veldefen.alert.object.OffsetType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StudyAlert extends SeriesCondition  {
	/**
	 * Selects which output series of the study is watched; the XML constructor also passes it to
	 * setField.
	 */
	public int seriesIndex;
	public SeriesDefinition studyInfo;
	/**
	 * Looks up series names and counts under the study's key.
	 */
	public DataRepository series;
	public Adjustment parent;
	/**
	 * Holds an opaque payload that copies share by reference and that equals ignores.
	 */
	public Object extra;

	public StudyAlert(long timestamp, int seriesIndex, int barOffset, int timeRange, 
	OffsetType offsetType, double offsetValue,
	SeriesDefinition studyInfo){
		this(null,timestamp, seriesIndex, barOffset, timeRange,offsetType,offsetValue,studyInfo);
	}

	public StudyAlert(Adjustment parent, long timestamp, 
	int seriesIndex,int barOffset,int timeRange,
	OffsetType offsetType,double offsetValue,SeriesDefinition studyInfo){
		this(parent, timestamp, seriesIndex, barOffset, timeRange,offsetType,offsetValue,studyInfo,null);
	}

	/**
	 * barOffset becomes count and timeRange becomes kind; a non-null adjustment sets the
	 * instrument before the other fields.
	 */
	public StudyAlert(Adjustment adjustment, long timestamp, int seriesIndex, int barOffset, int timeRange, OffsetType offsetType, double offsetValue, SeriesDefinition studyInfo, Object extra) {
		this.series = StudyServices.getRepository();
		this.parent = adjustment;
		if(parent != null){
			setInstrument(parent.getInstrument());
		}
		this.timestamp = timestamp;
		this.seriesIndex = seriesIndex;
		this.count = barOffset;
		this.kind = timeRange;
		this.offsetType = offsetType;
		this.offset = offsetValue;
		this.studyInfo = studyInfo;
		this.extra = extra;
	}

	public StudyAlert(Node node,LabeledValue instrument,long timestamp) {
		this.series = StudyServices.getRepository();
		setInstrument(instrument);
		this.timestamp = timestamp;
		this.studyInfo = new SeriesDefinition(node);

		// The node needs a field attribute, because the Integer result is unboxed into an int.
		this.seriesIndex = XmlUtils.getIntegerAttribute(node, "field");
		// kind starts as a single bar, so a node with only barsAgo keeps kind 1.
		kind = 1;
		Integer bars;
		if ((bars = XmlUtils.getIntegerAttribute(node, "barsAgo")) != null) {
			count = bars.intValue();
		} else {
			if ((bars = XmlUtils.getIntegerAttribute(node, "fromBar")) != null) {
				count = bars.intValue();
			}
			// toBar turns the range into a span: with fromBar 5 and toBar 2, kind is max(1, 3) = 3
			// and count is 2; equal bars still give kind 1.
			if ((bars = XmlUtils.getIntegerAttribute(node, "toBar")) != null) {
				kind = Math.max(1, Math.abs(bars.intValue() - count));
				count = Math.min(count, bars.intValue());
			}
			// barsBack, which save writes, overrides any span computed from toBar.
			if ((bars = XmlUtils.getIntegerAttribute(node, "barsBack")) != null) {
				kind = bars.intValue();
			}
		}
		Integer offsetType;
		// Missing offsetType or offset attributes leave the inherited values untouched.
		if ((offsetType = XmlUtils.getIntegerAttribute(node, "offsetType")) != null) {
			this.offsetType = OffsetType.fromValue(offsetType);
		}
		Double offsetVal;
		if ((offsetVal = XmlUtils.getDoubleAttribute(node, "offset")) != null) {
			this.offset = offsetVal.doubleValue();
		}
		setField(this.seriesIndex);
	}

	/**
	 * A range of one bar counts as a constant condition.
	 */
	@Override
	public boolean isConstant() {
		return (this.kind == 1);
	}

	@Override
	public void setTimeScale(long timestamp){
		this.timestamp = timestamp;
	}

	@Override
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append(getStudyName());
		StringProvider lang = StudyServices.getStrings();
		sb.append(" " + lang.getText("alert.onText") + " ");
		sb.append(getValueText());
		// Shows "[count]" for one bar and "[count, kind]" for a range; for example, count 2 and
		// kind 3 show as "[2, 3]".
		if ( this.kind == 1) {
			sb.append(" [" + this.count + "]");
		} else {
			sb.append(" [" + this.count + ", " + this.kind + "]");
		}
		if (this.offset != 0.0D) {
			sb.append(" ");
			String offsetLabel = lang.getText("alert.offset");
			sb.append(offsetLabel + " " + NumberFormatter.format(this.offset));
			// The % sign is added only for PERCENT; other types show the bare number.
			if (OffsetType.PERCENT.equals(this.offsetType)) {
				sb.append("%");
			}
			sb.append(" ");
		}
		return sb.toString();
	}

	@Override
	public void destroy() {
		// The parent is destroyed before the study data is cleared.
		if(parent != null){
			parent.destroy();
		}
		this.studyInfo.clearData();
	}

	@Override
	public int getCount(){
		return this.count;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj instanceof StudyAlert)) {
			StudyAlert comparedAlertCondition = (StudyAlert)obj;

			if ((this.instrument != comparedAlertCondition.getInstrument()) &&
			((this.instrument == null) || 
			(!this.instrument.equals(comparedAlertCondition.getInstrument())))) {
				return false;
			}

			if (this.timestamp != comparedAlertCondition.timestamp) {
				return false;
			}
			if (this.seriesIndex != comparedAlertCondition.seriesIndex) {
				return false;
			}

			if (!this.studyInfo.equals(comparedAlertCondition.studyInfo)) {
				return false;
			}

			if (this.count != comparedAlertCondition.count) {
				return false;
			}

			if (this.kind != comparedAlertCondition.kind) {
				return false;
			}

			// offsetType is compared by reference.
			if (this.offsetType != comparedAlertCondition.offsetType) {
				return false;
			}

			return this.offset == comparedAlertCondition.offset;
		}
		return false;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public SeriesCondition copy() {
		StudyAlert copy;
		if (this.parent != null) {
			copy = new StudyAlert((Adjustment)this.parent.clone(),this.timestamp, this.seriesIndex, this.count, this.kind, 
			this.offsetType, this.offset, this.studyInfo.clone());
		} else {
			copy = new StudyAlert( this.timestamp, this.seriesIndex, this.count, this.kind, 
			this.offsetType, this.offset, this.studyInfo.clone());
		}
		// getInstrument must be non-null here; the clone replaces any instrument copied from the
		// cloned parent.
		copy.setInstrument((LabeledValue)getInstrument().clone());
		copy.setExtra(extra);
		return copy;
	}

	public long getTimeScale() {
		return this.timestamp;
	}

	public String getStudyName() {
		return this.studyInfo == null ? null : this.studyInfo.getDisplayName();
	}

	public String getValueText() {
		return this.series.formatByKey(this.studyInfo.key, this.seriesIndex);
	}

	@Override
	public boolean isEditable() {
		return this.studyInfo.isValid();
	}

	public Adjustment getParent() {
		return this.parent;
	}

	/**
	 * Concatenates the serialized study, an "I" marker, the series index and the instrument's
	 * name, display name and value; each part is followed by the delimiter, including the last.
	 */
	public String buildKey(String delimiter) {
		StringBuffer sb = new StringBuffer();
		sb.append(this.studyInfo.serialize(delimiter));
		sb.append("I").append(delimiter);
		sb.append(this.seriesIndex).append(delimiter);
		LabeledValue lv = getInstrument();
		sb.append(lv.getName()).append(delimiter);
		sb.append(lv.getDisplayName()).append(delimiter);
		sb.append(lv.getValue()).append(delimiter);
		return sb.toString();
	}

	public String getLabel() {
		String label = getStudyName();
		// Adds the series text through alert.onText.params only when the study key has more than
		// one series; otherwise the label is the study name.
		if (this.series.countByKey(this.studyInfo.key) > 1) {
			String name = getValueText();
			if (name.contains("%")) {
				name = name.replaceAll("%", "%%");
			}
			StringProvider language = StudyServices.getStrings();
			label = language.getFormatted("alert.onText.params", new Object[] {label, name});
		}
		return label;
	}

	public int getSeriesIndex(){
		return this.seriesIndex;
	}

	public SeriesDefinition getStudyInfo(){
		return this.studyInfo;
	}

	// Writes the study and its nested child studies; returns the top-level study element.
	public final Element writeStudyElement(Element parent) {
		// Writes the root study with its first input series as the source; the returned element is
		// the one from toXml, not necessarily this new child.
		Element child = XmlUtils.addElement(parent, "study");
		Element element = this.studyInfo.toXml(child, 
		((Number)this.studyInfo.getInputSeries().get(0)).toString());

		// With no chained child studies, the fields go on the root element.
		if (this.studyInfo.getChild() == null) {
			this.studyInfo.writeFields(element);
		} else {
			int size = this.studyInfo.getChildCount();

			SeriesDefinition study = null;
			Element current = element;
			Number inputSource = null;
			// Each child nests inside the previous one. With two children the result is
			// root/child0/child1. Child 0 takes the root's input, and child 1 takes child 0's
			// input.
			for (int i = 0; i < size; i++) {
				study = this.studyInfo.getChildAt(i);
				current = XmlUtils.addElement(current, "study");
				if (i == 0) {
					inputSource = (Number)this.studyInfo.getInputSeries().get(0);
				} else {
					inputSource = (Number)this.studyInfo.getChildAt(i - 1).getInputSeries().get(0);
				}

				study.toXml(current, inputSource.toString());
			}
			// Fields are written only on the innermost child element.
			study.writeFields(current);
		}
		return element;
	}

	public void setExtra(Object extra){
		this.extra = extra;
	}

	@Override
	public void save(Element parent) {
		// Marks the parent as a study condition; the bar and offset attributes go on the study
		// element that writeStudyElement returns.
		XmlUtils.setAttribute(parent,"type", "study");
		Element e =writeStudyElement(parent);
		XmlUtils.setAttribute(e, "field", 
		Integer.valueOf(this.seriesIndex).toString());
		XmlUtils.setAttribute(e, "fromBar", Integer.toString(this.count));
		XmlUtils.setAttribute(e, "barsBack", Integer.toString(this.kind));
		// Offset attributes are written only with a type, so a null offsetType drops any offset
		// value.
		if(offsetType != null){
			XmlUtils.setAttribute(e, "offsetType", Integer.toString(offsetType.getValue()));
			XmlUtils.setAttribute(e, "offset", Double.toString(offset));
		}
	}


	@Override
	public String toString(){
		return ("timeScale=" + this.timestamp +
		", indexSerie=" + this.seriesIndex + ", studyInfo=" + this.studyInfo.toString());
	}
}
