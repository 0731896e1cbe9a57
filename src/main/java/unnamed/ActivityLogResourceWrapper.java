package unnamed;

/**
 * The Class ActivityLogResourceWrapper. Wraps an activity log resource.
 */
public class ActivityLogResourceWrapper {

    /**
     * The activity log source identifier.
     */
    public int activityLogSourceId;

    /**
     * The activity log type identifier.
     */
    public int activityLogTypeId;

    /**
     * The language identifier.
     */
    public int languageId;

    /**
     * The resource.
     */
    public String resource;

    /**
     * The category identifier.
     */
    public int categoryId;

    /**
     * Gets the activity log source identifier.
     *
     * @return the activity log source identifier
     */
    public int getActivityLogSourceId() {
        // The fields are public, so getters may return values written directly rather than through
        // the setters.
        return activityLogSourceId;
    }

    /**
     * Gets the activity log type identifier.
     *
     * @return the activity log type identifier
     */
    public int getActivityLogTypeId() {
        return activityLogTypeId;
    }

    /**
     * Gets the category identifier.
     *
     * @return the category identifier
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Gets the language identifier.
     *
     * @return the language identifier
     */
    public int getLanguageId() {
        return languageId;
    }

    /**
     * Gets the resource.
     *
     * @return the resource
     */
    public String getResource() {
        return resource;
    }

    /**
     * Sets the activity log source identifier.
     *
     * @param activityLogSourceId the new activity log source identifier
     */
    public void setActivityLogSourceId(int activityLogSourceId) {
        // Setters do no validation. Any int, including zero or a negative value, is stored as
        // given.
        this.activityLogSourceId = activityLogSourceId;
    }

    /**
     * Sets the activity log type identifier.
     *
     * @param activityLogTypeId the new activity log type identifier
     */
    public void setActivityLogTypeId(int activityLogTypeId) {
        this.activityLogTypeId = activityLogTypeId;
    }

    /**
     * Sets the category identifier.
     *
     * @param categoryId the new category identifier
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Sets the language identifier.
     *
     * @param languageId the new language identifier
     */
    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    /**
     * Sets the resource.
     *
     * @param resource the new resource
     */
    public void setResource(String resource) {
        // Null is accepted and kept. getResource then returns null.
        this.resource = resource;
    }

    /**
     * Lists all five fields. A null resource is printed as "null" by string concatenation, and the
     * int fields show 0 until set.
     */
    @Override
    public String toString() {
        return "ActivityLogResourceWrapper [activityLogSourceId=" + activityLogSourceId
            + ", activityLogTypeId="
            + activityLogTypeId
            + ", languageId="
            + languageId
            + ", resource="
            + resource
            + ", categoryId="
            + categoryId
            + "]";
    }

}
