/*
 * Two consent outcomes, granted or denied, for a consent type.
 */
package com.veldefen.analytics;

public enum ConsentStatus {
    GRANTED, DENIED;
}
