package com.veldefen.trade.api.util;

/**
 * Preferences for full reports: the report format and whether date filtering is supported.
 */
public class FullReportPreferences {

    private Format format;
    private boolean isDateFilteringSupported;

    /**
     * Both values are fixed at construction, since the class has no setters.
     */
    public FullReportPreferences(Format format, boolean isDateFilteringSupported) {
        this.format = format;
        this.isDateFilteringSupported = isDateFilteringSupported;
    }

    public Format getFormat() {
        return format;
    }

    public boolean isDateFilteringSupported() {
        return isDateFilteringSupported;
    }

    /**
     * Supported reports formats.
     */
    public enum Format {
        /**
         * ONLINE_BACK_OFFICE is listed beside the file formats HTML, PDF and XLS.
         */
        ONLINE_BACK_OFFICE,
        HTML,
        PDF,
        XLS
    }
}
