/*
 * Describes one parameter of a study: its position, owning study code, parameter code, allowed
 * domain and default value. It also supplies a localized label for the parameter.
 */
package unnamed;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StudyParameterProperty {

	public final int index;
	
	public final String studyCode;
	
	public final String code;
		
	public final ParameterDomain domain;
	
	public final Object defaultValue;

	public StudyParameterProperty(int index, String studyCode,String code,
								  Object defaultValue, ParameterDomain domain) {
		this.index = index;
		this.studyCode = studyCode;
		this.code = code;
		this.defaultValue = defaultValue;		
		this.domain = domain;
	}

	/**
	 * Builds the key from studyCode, ".parameter.", code and ".label". For study "S" and code "p"
	 * it looks up "S.parameter.p.label". If the bundle or the key is missing, it falls back to the
	 * raw parameter code.
	 */
	public String getLabel(Locale locale) {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.veldefen.atas.framework.markets.i18n.StudiesI18N", locale);
			return rb.getString(studyCode + ".parameter" + "." + code + "." + "label");
		}catch(MissingResourceException e){
			return code;
		}
	}
	
	public final String getCode() {
		return code;
	}

	public ParameterDomain getDomain() {
		return domain;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
	
	@Override
	public String toString(){
		return "StudyParameterProperty [studyCode="+studyCode+", code="+code+", domain="+domain+", defaultValue="+defaultValue+ "]";
	}

}
