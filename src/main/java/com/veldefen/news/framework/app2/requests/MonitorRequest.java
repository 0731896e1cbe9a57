/*
 * Monitor-kind search request using the shared paging and ordering defaults.
 */
package com.veldefen.news.framework.app2.requests;

public class MonitorRequest extends SearchRequestBase {

	public MonitorRequest() {
		super(Type.MONITOR);
	}
}
