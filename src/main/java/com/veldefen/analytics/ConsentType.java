/*
 * Consent categories: ad storage and analytics storage.
 */
package com.veldefen.analytics;

public enum ConsentType {
    AD_STORAGE, ANALYTICS_STORAGE;
}
