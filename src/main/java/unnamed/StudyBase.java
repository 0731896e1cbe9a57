/*
 * Holds a study's title, its start and end indexes, and its keys, values and labels lists as
 * public mutable fields with plain getters and setters. The setters store values as given, with no
 * checks that the lists match or that startIndex stays within endIndex.
 */
package unnamed;

import java.util.List;

public abstract class StudyBase {
    public String title;
    public int startIndex;
    public int endIndex;
	public List keys;
    public List values;
	public List labels;

	public List getKeys() {
		return keys;
	}

	public String getTitle() {
		return title;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public List getLabels() {
		return labels;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public List getValues() {
		return values;
	}

	public void setKeys(List keys) {
		this.keys = keys;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setLabels(List labels) {
		this.labels = labels;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public void setValues(List values) {
		this.values = values;
	}
}
