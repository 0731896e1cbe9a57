package com.veldefen.core.config.user.entitlements;

/**
 * The access type enum. Determines how an access is performed.
 *
 */
public enum AccessType {
	/**
	 * Allow anything.
	 */
	ALLOW_ANY,
    /**
     * Only those that are defined in a list is allowed.
     */
    ALLOW_ONLY,
    /**
     * Allow anything except those defined in a list.
     */
    ALLOW_ALL_EXCEPT,
    /**
     * Deny anything.
     */
    DISSALOW;
    
    /**
     * Returns all access types in a new array.
     * @return The array.
     */
    public static AccessType[] allTypes() {
        return new AccessType[] {ALLOW_ANY, ALLOW_ONLY, ALLOW_ALL_EXCEPT, DISSALOW};
    }
}
