/*
 * Holds one batch of activity-log resources with a total result count, exposed through plain
 * getters and setters and a toString that prints the array contents.
 */
package unnamed;

import java.util.Arrays;

public class ActivityLogResourcesResponse {
    public ActivityLogResourceWrapper[] activityLogResources;
    /**
     * Set independently of the array; nothing here keeps it equal to the array length.
     */
    public int totalResults;

    public ActivityLogResourceWrapper[] getActivityLogResources() {
        return this.activityLogResources;
    }

    public int getTotalResults() {
        return this.totalResults;
    }

    public void setActivityLogResources(ActivityLogResourceWrapper[] activityLogResources2) {
        this.activityLogResources = activityLogResources2;
    }

    public void setTotalResults(int totalResults2) {
        this.totalResults = totalResults2;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array instead of throwing.
        return "ActivityLogResourcesResponse [activityLogResources=" + Arrays.toString(this.activityLogResources) + ", totalResults=" + this.totalResults + "]";
    }
}
