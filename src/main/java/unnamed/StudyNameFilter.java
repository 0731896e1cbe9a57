/*
 * Matches a query when the filter name contains it, ignoring case, or, failing that, when the
 * study's code starts with it, ignoring case.
 */
package unnamed;

public class StudyNameFilter extends SeriesFilter {
	public final StudyProperty	study;

	public StudyNameFilter(StudyProperty study, String name) {
		super(name);
		this.study = study;
	}

	@Override
	public boolean matches(String s) {
		boolean valid = StringUtils3.containsIgnoreCase(name, s);
		if (!valid && study != null) {
			valid = StringUtils3.startsWithIgnoreCase(study.getStudyCode(), s);
		}
		return valid;
	}

	@Override
	public StudyProperty getStyle() {
		return study;
	}
}
