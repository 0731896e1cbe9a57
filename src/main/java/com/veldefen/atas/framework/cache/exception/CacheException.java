/*
 * Checked exception type with no added fields, constructors or methods.
 */
package com.veldefen.atas.framework.cache.exception;

public class CacheException extends Exception {
}
