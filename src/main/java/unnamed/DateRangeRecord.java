/*
 * Mutable holder pairing three public text fields with a start and end Date.
 */
package unnamed;

import java.util.Date;

public class DateRangeRecord {
	public String title;
	public String summary;
	public String reference;
	public Date startDate;
	public Date endDate;
}
