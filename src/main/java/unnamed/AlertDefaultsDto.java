/*
 * Holds a version, which stays -1 until set, and a list of per-study alert defaults that can be
 * appended to and searched by study code.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Default values for alerts.
 */
public class AlertDefaultsDto {

	public float version = -1f;
	public List children = new ArrayList();
	
	public void addChild(AlertDefaultDto child){
		children.add(child);
	}
	
	
	/**
	 * Scans in insertion order and returns the first child whose study code equals the argument,
	 * or null if none match. Every element must be an AlertDefaultDto for the cast to succeed.
	 */
	public AlertDefaultDto findChild(String studyCode) {
		for(int i = 0; i < children.size(); i ++){
			if(studyCode.equals(((AlertDefaultDto)children.get(i)).getStudyCode())){
				return (AlertDefaultDto)children.get(i);
			}
		}
		return null;
	}
	
	/**
	 * @return the version
	 */
	public float getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(float version) {
		this.version = version;
	}


	@Override
	public String toString() {
		return "AlertDefaultsDTO [version=" + version +", children=" + children + "]";
	}
	
	
	
}
