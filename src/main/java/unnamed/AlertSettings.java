/*
 * Alert configuration holder. It pairs fixed tables, namely four comparison signs, two pairs of
 * short type codes, email labels and a per-process random token, with mutable bounds, a date
 * pattern, hour-to-millisecond offsets and lists of alerts and listeners. All mutable state is
 * reached through plain getters and setters with no validation. Callers can store any int,
 * including negative offsets or a lower bound above the upper one.
 */
package unnamed;

import com.veldefen.core.alerts.component.Sign;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AlertSettings {
	/**
	 * Holds four comparison signs in the order lower, greater, lower-or-equal, greater-or-equal.
	 */
	public static final Sign[] SIGN_FILTERS = new Sign[] {Sign.LOWER, Sign.GREATER, Sign.LOWER_EQUALS, Sign.GREATER_EQUALS };
	
	/**
	 * Two rows of two short codes each; callers index by row and then by position.
	 */
	public static final Short[][] TYPE_CODES = new Short[][] {
		new Short[] {(short) 10, (short) 11},
		new Short[] {(short) 1, (short) 6}
	};
	
	public static final String[] EMAIL_LABELS = new String[] { "Email address" };
	/**
	 * Generated once when the class loads, so it is the same for every instance in a process and
	 * differs between runs; nextLong can make it negative.
	 */
	public static final String RANDOM_TOKEN = String.valueOf(new SecureRandom().nextLong());
	
	/**
	 * Both bounds start at -1 until a setter changes them.
	 */
	public int upperBound = -1;
	public int lowerBound = -1;
	/**
	 * Default pattern: two-digit day, dot, abbreviated month, space, four-digit year.
	 */
	public String dateFormatPattern = "dd.MMM yyyy";
	/**
	 * All four offsets start at 0.
	 */
	public int hoursOffset;
	public int minutesOffset;
	public int secondsOffset;
	public int millisOffset;
	
	/**
	 * Raw lists: addAlert and addListener restrict the element type, but nothing else does.
	 */
	public List alerts = new ArrayList();
	public List listeners = new ArrayList();
	
	public void addAlert(IdLabel alert) {
		this.alerts.add(alert);
	}
	
	public void addListener(ValueGroup listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made through it alter these settings.
	 */
	public Collection getAlerts() {
		return this.alerts;
	}
	
	public Collection getListeners() {
		return this.listeners;
	}

	public int getUpperBound() {
		return upperBound;
	}

	public int getLowerBound() {
		return lowerBound;
	}

	public String getDateFormatPattern() {
		return dateFormatPattern;
	}

	public int getHoursOffset() {
		return hoursOffset;
	}

	public int getMinutesOffset() {
		return minutesOffset;
	}

	public int getSecondsOffset() {
		return secondsOffset;
	}

	public int getMillisOffset() {
		return millisOffset;
	}

	public void setUpperBound(int upperBound) {
		this.upperBound = upperBound;
	}

	public void setLowerBound(int lowerBound) {
		this.lowerBound = lowerBound;
	}

	public void setDateFormatPattern(String dateFormatPattern) {
		this.dateFormatPattern = dateFormatPattern;
	}

	public void setHoursOffset(int hoursOffset) {
		this.hoursOffset = hoursOffset;
	}

	public void setMinutesOffset(int minutesOffset) {
		this.minutesOffset = minutesOffset;
	}

	public void setSecondsOffset(int secondsOffset) {
		this.secondsOffset = secondsOffset;
	}

	public void setMillisOffset(int millisOffset) {
		this.millisOffset = millisOffset;
	}
}
