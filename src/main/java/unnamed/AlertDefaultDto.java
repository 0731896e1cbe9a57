/*
 * Holds a study code and a list of series configurations, created empty by the constructor, that
 * callers fill through addSeries and search by code through findSeries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AlertDefaultDto {

	public String studyCode;
	
	public List<SeriesConfig> seriesList;

	public AlertDefaultDto(){
		seriesList = new ArrayList<>();
	}
	
	public void addSeries(SeriesConfig s){
		this.seriesList.add(s);
	}
	
	/**
	 * Scans in insertion order and returns the first entry whose getCode equals label, or null
	 * when none matches; label must be non-null because equals is called on it.
	 */
	public SeriesConfig findSeries(String label){
		SeriesConfig result = null;
		for (int i = 0; i < this.seriesList.size(); i++) {
			SeriesConfig current = this.seriesList.get(i);
			if(label.equals(current.getCode()))
				return current;
		}
		return result;
	}
	
	/**
	 * @return the studyCode
	 */
	public String getStudyCode() {
		return studyCode;
	}



	/**
	 * @param studyCode the studyCode to set
	 */
	public void setStudyCode(String studyCode) {
		this.studyCode = studyCode;
	}



	@Override
	public String toString() {
		return "AlertDefaultDTO [studyCode=" + studyCode + ", seriesList="
				+ seriesList + "]";
	}
	
}
