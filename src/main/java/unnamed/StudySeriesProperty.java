/*
 * Immutable description of one output series of a study: its position, the study and series codes,
 * colour components and draw type and style, plus a localized label. The fields are final, but
 * getComponents returns the array itself, so callers can change its elements.
 */
package unnamed;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StudySeriesProperty {

	public final String code;
	public final SeriesColor[] components;
	public final DrawType drawType;
	public final DrawStyle drawStyle;
	public final String studyCode;
	public final int index;

	public StudySeriesProperty(int index, String studyCode, String code, SeriesColor[] components, DrawType drawType, DrawStyle drawStyle) {
		this.index = index;
		this.studyCode = studyCode;
		this.code = code;
		this.components = components;
		this.drawType = drawType;
		this.drawStyle = drawStyle;
	}

	public final String getCode() {
		return code;
	}

	public final SeriesColor[] getComponents() {
		return components;
	}

	public final DrawType getDrawType() {
		return drawType;
	}

	/**
	 * Looks up "studyCode.series.code.label" in the StudiesI18N bundle for the locale; for
	 * example, study "X" with series "y" gives "X.series.y.label". A missing bundle or key throws
	 * MissingResourceException, which is caught so the raw series code is returned.
	 */
	public String getLabel(Locale locale) {
		try {
			ResourceBundle b = ResourceBundle.getBundle("com.veldefen.atas.framework.markets.i18n.StudiesI18N", locale);
			String key = "" + studyCode + ".series." + code + ".label";
			return b.getString(key);
		} catch (MissingResourceException e) {

			return code;

		}
	}

	public final int getIndex() {
		return index;
	}

	public final String getStudyCode() {
		return studyCode;
	}

	@Override
	public String toString() {
		return "StudySeriesProperty [studyCode=" + studyCode + ", code=" + code + "]";
	}

}
