/*
 * Monitor-kind request model taking its query source and label directly.
 */
package com.veldefen.news.framework.requests.model;

import unnamed.HeadlineSource;

public class MonitorRequestModel extends BaseNewsRequestModel {

	public MonitorRequestModel(HeadlineSource query, String label) {
		super(Type.MONITOR, query, label);
	}
}
