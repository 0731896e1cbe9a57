package com.veldefen.nfta.client.custom;

/**
 * The kinds of request the RequestManager deduplicates: a monitored series of analyses, the latest
 * analysis only, and a one-off snapshot.
 */
public enum Type {
	MONITOR_FULL_ANALYSES,
	MONITOR_LAST_ANALYSIS,
	SNAPSHOT_TEST_ANALYSES
}
