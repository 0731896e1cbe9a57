/*
 * Unchecked exception that TreeViewList.setAdapter throws for a non-TreeChartAdapter adapter.
 */
package com.veldefen.ui.views.editableTreeView;

public class TreeConfigurationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TreeConfigurationException(String checkConfig) {
		super(checkConfig);
	}

}
