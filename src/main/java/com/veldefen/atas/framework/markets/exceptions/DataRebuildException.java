/*
 * Unchecked exception with one shared instance, which StudyData.update catches to send a rebuild
 * notification instead of an update.
 */
package com.veldefen.atas.framework.markets.exceptions;

public class DataRebuildException extends RuntimeException {
    private static final long serialVersionUID = -7739411622697627012L;
    public static final DataRebuildException INSTANCE = new DataRebuildException();
}
