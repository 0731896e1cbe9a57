/*
 * Mutable holder for an alert template's id, name, description, path and title, with value-based
 * equality. equals and hashCode both use all five fields, and two null strings count as equal, so
 * instances with matching fields collide in hashed maps and sets. Every field is public and
 * settable, so changing one after the object is stored in a hashed collection changes its hash and
 * can make it unfindable there.
 */
package unnamed;

public class AlertTemplateInformation {

	public int templateId;
	
	public String templateName;
	
	public String templateDescription;
	
	public String templatePath;
	
	public String title;
	
	/**
	 * Leaves title null; only setTitle assigns it.
	 */
	public AlertTemplateInformation(int templateId, String templateName, String templateDescription, String templatePath) {
		this.templateId = templateId;
		this.templateName = templateName;
		this.templateDescription = templateDescription;
		this.templatePath = templatePath;
	}
	
	/**
	 * Leaves all strings null and templateId zero, for filling in through the setters.
	 */
	public AlertTemplateInformation() {
		
	}
	
	
	public String getTitle() {
		return title;
	}
	public String getTemplateDescription() {
		return templateDescription;
	}
	public int getTemplateId() {
		return templateId;
	}
	public String getTemplateName() {
		return templateName;
	}
	public String getTemplatePath() {
		return templatePath;
	}
	
	
	/**
	 * Compares the exact runtime class, so a subclass instance never equals a base instance even
	 * when every field matches.
	 */
	@Override
	public boolean equals(Object object) {
		 if (this == object) return true;
	        if (object == null) return false;
	        if (getClass() != object.getClass()) return false;
	        AlertTemplateInformation other = (AlertTemplateInformation) object;
	        if (title == null) {
	        	if (other.title != null) return false;
	        } else if (!title.equals(other.title)) return false;
	        if (templateDescription == null) {
	        	if (other.templateDescription != null) return false;
	        } else if (!templateDescription.equals(other.templateDescription)) return false;
	        if (templateId != other.templateId) return false;
	        if (templateName == null) {
	        	if (other.templateName != null) return false;
	        } else if (!templateName.equals(other.templateName)) return false;
	        if (templatePath == null) {
	        	if (other.templatePath != null) return false;
	        } else if (!templatePath.equals(other.templatePath)) return false;
	        return true;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setTemplateDescription(String templateDescription) {
		this.templateDescription = templateDescription;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	/**
	 * Accumulates with multiplier 31 over the same fields equals compares, with a null string
	 * adding 0. For example, all strings null and templateId 5 gives
	 * 1→31→961→29796→923676→28633956.
	 */
	@Override
	public int hashCode() {
		  final int prime = 31;
	        int result = 1;
	        result = prime * result + ((title == null) ? 0 : title.hashCode());
	        result = prime * result + ((templateDescription == null) ? 0 : templateDescription.hashCode());
	        result = prime * result + templateId;
	        result = prime * result + ((templateName == null) ? 0 : templateName.hashCode());
	        result = prime * result + ((templatePath == null) ? 0 : templatePath.hashCode());
	        return result;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	/**
	 * Title is left out of the text although equals compares it, so two unequal instances can
	 * print the same.
	 */
	@Override
	public String toString() {
		return "AlertTemplateInformation [templateId=" + templateId + ", templateName=" + templateName + ", templateDescription="
				+ templateDescription + ", templatePath=" + templatePath + "]";
	}
}
